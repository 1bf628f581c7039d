/*
 * Shows a guide bubble pointing at the memory boost button and logs an event each time it is
 * shown. A tap on the empty background counts as backing out: the listener's onBackPressed runs
 * and the dialog closes. A tap on the button view, the guide hand or the bubble logs a click
 * event, opens TaskActivity and closes the dialog without notifying the listener.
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
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.view.BubbleRelativeLayout;

public class MemoryBoostGuideDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private MemoryBoostGuideListener listener;

    public interface MemoryBoostGuideListener{
        void onBackPressed();
    }

    public MemoryBoostGuideDialog(Context context) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    private void initViews(){
        this.findViewById(R.id.memory_boost_button_view).setOnClickListener(this);
        this.findViewById(R.id.guide_hand).setOnClickListener(this);
        this.findViewById(R.id.memory_boost_guide_layout).setOnClickListener(this);
        TextView txtTips = (TextView) this.findViewById(R.id.guide_txt_tip);
        txtTips.setText(Html.fromHtml(context.getResources().getString(R.string.guide_memory_boost)));

        BubbleRelativeLayout bubbleRelativeLayout = (BubbleRelativeLayout) this.findViewById(R.id.brlBackground);
        // Puts the bubble's arrow on its bottom edge; the 88 dp value is converted to pixels for
        // the current screen before being passed on.
        bubbleRelativeLayout.setBubbleParams(BubbleRelativeLayout.ArrowSide.BOTTOM, DisplayUtils.dpToPx(context, 88));
        bubbleRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onBackPressed();
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.memory_boost_guide_layout:
                // 空白地区代表命中
                onBackPressed();
                break;
            // Every clickable view other than the background layout reaches this branch.
            default:
                FlurryEventLogger.mainPageNewGuide("首页新手引导点击", "Memory Boost");

                Intent intent = new Intent(getContext(), TaskActivity.class);
                // Starts the activity through the stored context with no new-task flag, so that
                // context is expected to be an Activity.
                context.startActivity(intent);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_memory_boost_guide);
        this.initViews();
    }

    public void setListener(MemoryBoostGuideListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // The shown event is logged only after super.show() returns.
        super.show();
        FlurryEventLogger.mainPageNewGuide("首页新手引导展示","Memory Boost");
    }
}
