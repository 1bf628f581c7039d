/*
 * Overlays a first-run guide that points at the junk clean button and sends the user either on to
 * JunkClearActivity or back out. initViews, run from onCreate, routes taps from the hand, the
 * button view, the bubble and the outer guide layout to one onClick. A tap on the outer layout
 * behaves like the back key, while any other registered view logs an event, starts the activity,
 * notifies the listener and dismisses. show() logs a display event each time it is called.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.view.BubbleRelativeLayout;

public class JunkGuideDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private JunkGuideListener listener;

    public JunkGuideDialog(Context context) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    private void initViews() {
        findViewById(R.id.guide_hand).setOnClickListener(this);
        findViewById(R.id.junk_clean_button_view).setOnClickListener(this);
        findViewById(R.id.junk_clean_guide_layout).setOnClickListener(this);

        ((TextView) findViewById(R.id.guide_txt_tip)).setText(Html.fromHtml(context
                .getResources().getString(R.string.guid_junck_clean)));


        BubbleRelativeLayout brlBackground = (BubbleRelativeLayout)findViewById(R.id.brlBackground);

        // The bubble's arrow sits on its bottom edge, offset by 88 dp converted to pixels for this
        // screen.
        brlBackground.setBubbleParams(BubbleRelativeLayout.ArrowSide.BOTTOM, DisplayUtils.dpToPx(context, 88));

        brlBackground.setOnClickListener(this);
    }



    @Override
    public void onBackPressed() {
        if(listener != null){
            listener.onBackPressed();
        }
        dismiss();
    }


    public void onClick(View view) {
        switch (view.getId()){
            case R.id.junk_clean_guide_layout:
                onBackPressed();
                break;
            // default covers the hand, the button view and the bubble, and all of them open the
            // junk clean screen.
            default:
                FlurryEventLogger.mainPageNewGuide("首页新手引导点击", "Junk Clean");
                Intent intent = new Intent(getContext(), JunkClearActivity.class);
                context.startActivity(intent);
                if(listener != null){
                    listener.onClick();
                }
                dismiss();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_junk_clean_guide);

        initViews();
    }

    public void setListener(JunkGuideListener listener){
        this.listener = listener;
    }

    public interface JunkGuideListener{
        public void onBackPressed();  //cancel
        public void onClick(); //ok
    }

    @Override
    public void show() {
        super.show();
        FlurryEventLogger.mainPageNewGuide("首页新手引导展示", "Junk Clean");
    }
}
