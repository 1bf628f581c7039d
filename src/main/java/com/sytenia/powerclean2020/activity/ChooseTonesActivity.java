/*
 * Lists the device's internal notification sounds after a leading "none" row, lets the user
 * preview one and stores the choice. onCreate calls loadTones to build the list and then initViews
 * to bind it to ToneAdapter, which marks the row whose value equals the stored select_tone. Each
 * tap plays the sound through a single MediaPlayer, which is replaced on every tap and released in
 * onDestroy. The tap then saves the row's value and title to the global settings preferences,
 * where the charge-monitor settings screen reads the title back.
 */
package com.sytenia.powerclean2020.activity;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToastUtils;

public class ChooseTonesActivity extends BaseActivity {
    private List<ToneItem> tones;
    private TextView titleView;
    private ListView toneListView;
    private ToneAdapter adapter;
    /**
     * Player for the current preview; at most one exists at a time.
     */
    private MediaPlayer mp;
    private Uri toneUri;


    /**
     * Row 0 is the "none" entry with value "0", the same default that initViews uses for
     * select_tone, so with nothing stored that row is marked. Other rows come from internal audio
     * whose is_notification column is not 0, in _id order, and each uses its file path as both
     * path and value.
     */
    private void loadTones() {
        tones = new ArrayList<ToneItem>();
        ToneItem toneItem = new ToneItem();
        toneItem.path = "";
        toneItem.title = getResources().getString(R.string.no_consumption);
        toneItem.value = "0";
        tones.add(toneItem);
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{"_id", "_data", "title"},
                "is_notification != ?", new String[]{"0"}, "_id asc");
        // A null cursor leaves only the "none" row in the list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ToneItem item = new ToneItem();
                item.path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                item.value = item.path;
                item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                tones.add(item);
            }
            cursor.close();
        }
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title_back);
        titleView.setText(R.string.overcharging_reminder);
        ImageView back = (ImageView) findViewById(R.id.font_icon_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        ((RelativeLayout) findViewById(R.id.font_icon_back_click_range)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        toneListView = (ListView) findViewById(R.id.tones_list);
        // The adapter shares the list built by loadTones, so loadTones must run first.
        adapter = new ToneAdapter(getBaseContext(), tones, ApplicationEx.getInstance().getGlobalSettingPreference()
                .getString("select_tone", "0"));
        toneListView.setAdapter(adapter);

        toneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // A volume hint is shown only when the notification volume is zero and a real
                // tone, not row 0, was tapped.
                if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) <= 0) {
                    if (arg2 != 0)
                        ToastUtils.showToast(ChooseTonesActivity.this, getResources().getString(R.string.open_volume));
                }
                // The previous player is released before a new one is created.
                if (mp != null) {
                    mp.release();
                }
                mp = new MediaPlayer();
                // Any failure while setting up or starting playback is caught and printed; the
                // selection below is saved anyway.
                try {
                    toneUri = Uri.parse(tones.get(arg2).path);
                    mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    mp.setDataSource(ChooseTonesActivity.this, toneUri);
                    mp.prepare();
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Value and title are saved with separate commits; the title is what the settings
                // screen shows.
                adapter.setSelectTone(tones.get(arg2).value);
                adapter.notifyDataSetChanged();
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("select_tone", tones.get(arg2).value).commit();
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putString("select_tone_title", tones.get(arg2).title).commit();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tones);
        loadTones();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * Marks the row whose value equals selectedTone. Calling setSelectTone and then
     * notifyDataSetChanged moves the mark.
     */
    class ToneAdapter extends BaseAdapter {
        private List<ToneItem> tones;
        private Context context;
        private String selectedTone;

        public ToneAdapter(Context context, List<ToneItem> langs, String selectTone) {
            this.tones = langs;
            this.context = context;
            this.selectedTone = selectTone;
        }

        public void setSelectTone(String selectTone) {
            this.selectedTone = selectTone;
        }

        @Override
        public int getCount() {
            return tones.size();
        }

        @Override
        public Object getItem(int position) {
            return tones.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ToneItem item = (ToneItem) getItem(position);
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.language_item_layout, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.txt_lang);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_selected_lang);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (item.value.equals(selectedTone)) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            holder.title.setText(item.title);
            return convertView;
        }

        class ViewHolder {
            TextView title;
            ImageView icon;
        }

    }

    /**
     * value is "0" for the none row and the file path otherwise; path is what gets parsed for
     * playback.
     */
    class ToneItem {
        public String title;
        public String value;
        public String path;
    }


}
