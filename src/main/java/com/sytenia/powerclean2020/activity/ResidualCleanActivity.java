/*
 * Lists the leftover folders of one app that arrive by intent, lets the user untick any of them,
 * and deletes the ticked ones. onCreate turns the intent extras into pending items with measured
 * sizes. initViews then binds the header and the list and posts a message that starts a
 * progress-ring animation. Each repeat of that animation moves one pending item into the visible
 * list, and the end moves the rest, so the list fills while the ring spins. The bottom button
 * deletes the ticked paths on a background thread and opens the result screen, and finish removes
 * the cached app icon file.
 */
package com.sytenia.powerclean2020.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.CircleProgressBar;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.AppIconLoader;
import unnamed.CacheCleaner;
import unnamed.DisplayUtils;
import unnamed.FileSizeFormatter;
import unnamed.FileSizeUtil;
import unnamed.ResidualFolderDialog;
import unnamed.ThemeUtil;
import unnamed.ToastUtils;

public class ResidualCleanActivity extends BaseActivity{

    /**
     * Header total read from the "foldSize" extra (default 0) and shown as given; it is not
     * recomputed from the folder sizes measured in readIntentExtras.
     */
    private long foldSize;
    /**
     * Must be present in the intent: readIntentExtras iterates it directly, so a missing extra
     * gives null and the loop throws NullPointerException.
     */
    private String[] dirList;
    private String pkgName;
    private String appName;
    /**
     * The same instance is handed to JunkAdapter, so adding to it and calling notifyDataSetChanged
     * updates the list; the clean button also reads tick state from here.
     */
    private ArrayList<JunkItem> junkItems;
    /**
     * Measured folders not yet shown; the animation drains them into junkItems.
     */
    private ArrayList<JunkItem> pendingItems;
    private ViewGroup junkInfoView;
    private ImageView iconView;
    private ListView listView;
    private ButtonFillet cleanButton;
    private CircleProgressBar progressBar;
    private TextView noteView;
    private JunkAdapter adapter;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * the main thread. Only message 0 does anything, starting the scan animation; other codes are
     * ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    startScanAnimation();
                    break;
            }
        }
    };

    /**
     * While the ring runs, the result views are hidden and the app icon is shown; each cycle
     * drives the bar's "progress" property from 0 to 100 over 800 ms.
     */
    private void startScanAnimation(){
        if(progressBar!=null){
            cleanButton.setVisibility(View.GONE);
            junkInfoView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            ObjectAnimator animator=ObjectAnimator.ofInt(progressBar,"progress",0,100);
            animator.setDuration(800);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            animator.setRepeatCount(2);
            animator.addListener(new ObjectAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restores the result views that startScanAnimation hid.
                    junkInfoView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    cleanButton.setVisibility(View.VISIBLE);
                    // Adds whatever the repeats did not reveal. For example, with 5 folders and 2
                    // repeats, 2 items appear one at a time and the other 3 appear here, so the
                    // note reads 5.
                    junkItems.addAll(pendingItems);
                    noteView.setText(Html.fromHtml(getResources().getString(R.string.residual_clean_des,junkItems.size())));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // swap the ring colours and reveal one more pending item on each repeat
                    int temp=progressBar.getCircleProgressBgColor();
                    progressBar.setCircleProgressBgColor(progressBar.getCirclePaintColor());
                    progressBar.setCirclePaintColor(temp);
                    // The guard covers having fewer folders than repeats, for example 1 folder:
                    // the second repeat finds nothing to move.
                    if(pendingItems.size()>0){
                        junkItems.add(pendingItems.get(0));
                        pendingItems.remove(0);
                    }
                    // The note's count follows each reveal, so it reads 1, 2, and so on as the
                    // ring cycles.
                    noteView.setText(Html.fromHtml(getResources().getString(R.string.residual_clean_des,junkItems.size())));
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Must run before initViews, which builds the adapter over junkItems and reads its size.
     * Folder sizes are measured synchronously here, on the calling thread.
     */
    private void readIntentExtras(){
        Intent intent=getIntent();
        foldSize=intent.getLongExtra("foldSize",0);
        dirList=intent.getStringArrayExtra("dirList");
        pkgName=intent.getStringExtra("pkgName");
        appName=intent.getStringExtra("appName");
        pendingItems=new ArrayList<JunkItem>();
        junkItems =new ArrayList<JunkItem>();
        for(String dirPth:dirList){
            JunkItem item=new JunkItem();
            item.path=dirPth;
            item.size= FileSizeUtil.getFilesSizeOfPath(dirPth);
            // Every folder starts ticked, so pressing clean without touching the list deletes all
            // of them.
            item.checked=true;
            pendingItems.add(item);
        }
    }

    private void initViews(){
        junkInfoView=(ViewGroup) findViewById(R.id.junk_info);
        iconView=(ImageView) findViewById(R.id.icon);
        // Loads the cached icon for pkgName at 56 dp, falling back to the platform default app
        // icon.
        AppIconLoader.getInstance().loadFileImage(
                getFilesDir()+File.separator+AppConstants.appIconDir+pkgName,
                DisplayUtils.dpToPx(getApplicationContext(),56),
                android.R.drawable.sym_def_app_icon,iconView);

        ImageView comBackIcon = (ImageView) findViewById(R.id.font_icon_back);
        FontIconDrawable iconDrawBack = FontIconDrawable.inflate(this, R.xml.font_icon40);
        iconDrawBack.setTextColor(ThemeUtil.getThemColor());
        comBackIcon.setImageDrawable(iconDrawBack);

        RelativeLayout comBackBtnRan = (RelativeLayout) findViewById(R.id.font_icon_back_click_range);
        comBackBtnRan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView comBackTitle = (TextView) findViewById(R.id.tv_title_back);
        CharSequence title=Html.fromHtml(getResources().getString(R.string.common_residual,appName));
        comBackTitle.setText(title);
        // Single line with middle ellipsis, so a long app name keeps both its start and its end;
        // the right padding keeps the text 16 dp from the edge.
        comBackTitle.setSingleLine();
        comBackTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        comBackTitle.setPadding(0, 0, DisplayUtils.dpToPx(this, 16), 0);

        ImageView infoIcon = (ImageView) findViewById(R.id.iv_seicon_icon);
        infoIcon.setImageDrawable(FontIconDrawable.inflate(this,R.xml.font_icon33));

        TextView junkSize=(TextView) findViewById(R.id.junk_size);
        junkSize.setText(FileSizeFormatter.formatSize(foldSize));

        TextView unit=(TextView) findViewById(R.id.unit);
        unit.setText(FileSizeFormatter.getUnitString(foldSize));

        noteView=(TextView) findViewById(R.id.residual_note);
        // junkItems is still empty at this point, so the note shows 0 until the animation reveals
        // items.
        noteView.setText(Html.fromHtml(getResources().getString(R.string.residual_clean_des,junkItems.size())));

        listView=(ListView) findViewById(R.id.list_junk_file);
        adapter=new JunkAdapter(junkItems,this);
        listView.setAdapter(adapter);
        // Tapping a row opens a dialog with that folder's path and formatted size; ticking is
        // handled separately by the row's check area in JunkAdapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JunkItem item=(JunkItem) adapter.getItem(position);
                ResidualFolderDialog dialog=new ResidualFolderDialog(
                        ResidualCleanActivity.this,
                        appName,
                        pkgName,
                        item.path,
                        FileSizeFormatter.formatSizewithUnit(item.size)
                );
                dialog.show();
            }
        });

        progressBar=(CircleProgressBar) findViewById(R.id.animationProgressBar);
        // A zero delay still defers the start to the view's message queue, so the animation begins
        // after onCreate has finished and every view field, including cleanButton, is assigned.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        },0);

        cleanButton=(ButtonFillet) findViewById(R.id.bottom_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sums only ticked items. For example, ticked folders of 3 MB and 2 MB give two
                // paths and a totalSize of 5 MB, which is passed as "results".
                List<String> selectedPaths=new ArrayList<String>();
                long totalSize=0;
                for(JunkItem item: junkItems){
                    if(item.checked){
                        selectedPaths.add(item.path);
                        totalSize+=item.size;
                    }
                }
                // With nothing ticked, only a toast is shown and the screen stays open.
                if(selectedPaths.size()!=0){
                    final String[] paths=new String[selectedPaths.size()];
                    selectedPaths.toArray(paths);
                    // Deletion runs on a new thread while the result screen opens at once, so that
                    // screen reports the precomputed totalSize, not space measured after deleting.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CacheCleaner.deleteFileAndDir(paths);
                        }
                    }).start();
                    Intent intent1 = new Intent(ResidualCleanActivity.this, FullScreenResultActivity.class);
                    intent1.putExtra("result_mode", 10);
                    intent1.putExtra("results", totalSize);
                    intent1.putExtra("appName", appName);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    finish();
                }else{
                    ToastUtils.showToast(ResidualCleanActivity.this,getResources().getString(R.string.select_one_file));
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        File f = new File(getFilesDir()+File.separator+ AppConstants.appIconDir + pkgName+".png");
        if(f.exists()){
            f.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; MainActivity is then started with
        // NEW_TASK and CLEAR_TOP, and the second finish only re-runs the icon cleanup.
        super.onBackPressed();
        Intent intent = new Intent(ResidualCleanActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_residual_clean);
        readIntentExtras();
        initViews();
    }

    /**
     * One folder row; size is whatever FileSizeUtil returned for the path, and checked is flipped
     * by the row's check area and read by the clean button.
     */
    class JunkItem{
        String path;
        long size;
        boolean checked;
    }

    /**
     * Wraps the activity's live list by reference without copying, so new items show after
     * notifyDataSetChanged.
     */
    class JunkAdapter extends BaseAdapter{
        private ArrayList<JunkItem> items;
        private Context context;

        public JunkAdapter(ArrayList<JunkItem> items,Context context){
            this.items=items;
            this.context=context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.download_item,null);
            }
            final JunkItem item=(JunkItem) getItem(position);
            ImageView bgImg=(ImageView) convertView.findViewById(R.id.item_icon);
            final ImageView iconImg=(ImageView) convertView.findViewById(R.id.icon);
            bgImg.setImageResource(R.drawable.background_item_icon_doc);

            FontIconDrawable fileIconDrawable=FontIconDrawable.inflate(context,R.xml.font_icon24);
            fileIconDrawable.setTextColor(context.getResources().getColor(R.color.background_first_color));
            iconImg.setImageDrawable(fileIconDrawable);

            TextView fileName=(TextView) convertView.findViewById(R.id.item_name);
            fileName.setText(item.path);

            TextView fileDes=(TextView) convertView.findViewById(R.id.item_desc);
            fileDes.setVisibility(View.GONE);

            TextView fileSize=(TextView) convertView.findViewById(R.id.download_size);
            fileSize.setText(FileSizeFormatter.formatSizewithUnit(item.size));

            final TextView checkView=(TextView) convertView.findViewById(R.id.check);
            if(item.checked){
                checkView.setBackgroundResource(R.drawable.checked);
            }else{
                checkView.setBackgroundResource(R.drawable.unchecked);
            }
            View checkLayout=convertView.findViewById(R.id.check_layout);
            // The toggle writes into the JunkItem itself, which the clean button reads later, and
            // updates the check image directly, so no adapter refresh is needed.
            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.checked){
                        item.checked=false;
                        checkView.setBackgroundResource(R.drawable.unchecked);
                    }else{
                        item.checked=true;
                        checkView.setBackgroundResource(R.drawable.checked);
                    }
                }
            });
            return convertView;
        }
    }
}
