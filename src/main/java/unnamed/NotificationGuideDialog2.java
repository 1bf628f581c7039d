/*
 * Shows a full-screen notification-cleaning guide with a settings icon and a time label, and
 * closes when the guide layout is tapped. The time comes from the constructor, or from the current
 * clock when none was given.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.Date;

public class NotificationGuideDialog2 extends Dialog implements View.OnClickListener{
    private Context context;
    private ImageView settingGuide;
    private String time;
    private View guideLayout;

    public NotificationGuideDialog2(Context context,String time) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.time = time;
    }

    private void initViews(){
        guideLayout = this.findViewById(R.id.guide_layout);
        guideLayout.setOnClickListener(this);
        settingGuide = (ImageView) this.findViewById(R.id.setting_guide);
        // Builds the icon from an XML font-icon definition through FontIconDrawable.
        settingGuide.setBackgroundDrawable(FontIconDrawable.inflate(context,R.xml.font_icon16));
        TextView timeTxt = (TextView) findViewById(R.id.guide_time);

        // A null time is replaced with the current time in 24-hour HH:mm form, such as 14:05, and
        // that value is kept in the field.
        if (time == null){
            time = DateFormat.format("HH:mm", new Date(System.currentTimeMillis())).toString();
        }
        timeTxt.setText(time);
    }

    @Override
    public void onClick(View v) {
        // The guide layout is the only view with this listener, so every tap closes the dialog.
        switch (v.getId()){
            case R.id.guide_layout:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notificationsclean_guideline);
        this.initViews();
    }
}
