/*
 * Shows a bottom prompt with two modes, set by whether an AppInfo4 is given. With an app, it shows
 * the app's icon or a fallback, an HTML text with its name and rank count, and a stop-scan label;
 * tapping the card opens PowerBoostActivity for that package. Without an app, it shows a
 * recommendation text, and the card logs an event and opens SpecialCleanActivity in a new task.
 * Back is ignored and the close area dismisses at once. The backdrop dismisses only after one
 * second from onStart.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.savespace.whatsapp.SpecialCleanActivity;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.shamanland.fonticon.FontIconDrawable;

public class WhatsAppDialog extends BaseDialog implements View.OnClickListener{

    private Context context;
    private AppInfo4 appInfo;
    /**
     * This is copied from appInfo.rank in onCreate and formatted into the description.
     */
    private int count;
    /**
     * This private constructor fixes the theme and clears the window background. The public
     * constructor chains to it.
     */
    private WhatsAppDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public WhatsAppDialog(Context context, AppInfo4 appInfo) {
        this(context, R.style.Transparent);
        this.context = context;
        this.appInfo = appInfo;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_whats_app);
        ImageView mClose = (ImageView) findViewById(R.id.close);
        TextView contentText = (TextView) findViewById(R.id.tv_content);
        ImageView icon = (ImageView) findViewById(R.id.iv_icon);
        ButtonFillet btn_snackbar = (ButtonFillet) findViewById(R.id.btn_snackbar);

        View close_layout = findViewById(R.id.layout);
        if(appInfo != null){
            count = appInfo.rank;
            btn_snackbar.setText(context.getResources().getString(R.string.stop_scan));
            Drawable drawable = AppInfoUtil.getPackageIcon(context, appInfo.pkgName);
            // The name and count fill the placeholders of the format string, and the result is
            // parsed as HTML.
            contentText.setText(Html.fromHtml(context.getString(R.string.txt_restart_app_desc, appInfo.name, String.valueOf(count))));
            // A null package icon falls back to the bundled drawable.
            if(drawable != null){
                icon.setImageDrawable(drawable);
            }else {
                icon.setImageResource(R.drawable.lion_icon);
            }
        }else {
            contentText.setText(Html.fromHtml(context.getResources().getString(R.string.mainpage_whatsapp_recommend_text)));
        }
        // The slide-up animation plays on the card view, which is also the action target handled
        // under R.id.layout.
        Animation openAnim = AnimationUtils.loadAnimation(context, R.anim.tran_dow_to_up);
        close_layout.startAnimation(openAnim);
        mClose.setImageDrawable(FontIconDrawable.inflate(context, R.xml.font_icon71));
        close_layout.setOnClickListener(this);
        findViewById(R.id.root).setOnClickListener(this);
        findViewById(R.id.close_layout).setOnClickListener(this);
    }

    /**
     * This time is set in onStart, before any tap can arrive, and read only by the backdrop
     * handler.
     */
    private long lastStartTime;

    @Override
    protected void onStart() {
        super.onStart();
        // It is reset on every start, so the one-second guard applies again each time the dialog
        // is shown.
        lastStartTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // For example, a backdrop tap 800 ms after onStart is ignored, while one at 1200 ms
            // dismisses.
            case R.id.root:
                // ignore taps on the backdrop during the first second after showing
                if (System.currentTimeMillis() - lastStartTime > 1000){
                    dismiss();
                }
                break;
            case R.id.close_layout:
                dismiss();
                break;
            case R.id.layout:
                Intent intent = null;
                if(appInfo != null){
                    intent = PowerBoostActivity.createStartIntent(context,true,true,appInfo.pkgName);
                    // These two extras are added only on the app path, on top of what
                    // createStartIntent builds.
                    intent.putExtra("fromToolBar",1);
                    intent.putExtra("fromWarning",1);
                }else {
                    FlurryEventLogger.WhatsAppFloatingLayer(context,1);
                    intent = new Intent(context, SpecialCleanActivity.class);
                    // Only the recommendation path sets FLAG_ACTIVITY_NEW_TASK and the from_start
                    // extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from_start", "desktop");
                }
                context.startActivity(intent);
                // Both paths dismiss only after the activity has been started.
                this.dismiss();
                break;
        }
    }
}
