/*
 * Prompts the user to open a system setting and records the choice. Cancel and OK each set optedIn
 * before dismissing, and OK first calls the optional OpenSettingListener. dismiss is overridden to
 * log, so every dismissal sends a Y or N value to both FlurryEventLogger and AnalyticsLogger,
 * however the dialog closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import java.util.HashMap;
import java.util.Map;

public class SettingGuideDialog extends Dialog implements View.OnClickListener {
    /**
     * Starts false, so any dismissal not triggered by OK logs N.
     */
    private boolean optedIn;
    private String contentText;

    public interface OpenSettingListener{
        public void opensystemsting();
    }


    private OpenSettingListener listener;

    /**
     * Puts the same Y or N value into a map for Flurry and into a Bundle for the analytics logger.
     * The two branches differ only in that value.
     */
    private void logPromptChoice(boolean opt_in) {
        Map<String, String> eventMap = new HashMap<String, String>();
        Bundle bundle = new Bundle();
        if (opt_in) {
            bundle.putString("Prompt dialog", "Y");
            eventMap.put("Prompt dialog", "Y");
            FlurryEventLogger.logEvent("PowerBoost授权提示对话框", eventMap);
        } else {
            bundle.putString("Prompt dialog", "N");
            eventMap.put("Prompt dialog", "N");
            FlurryEventLogger.logEvent("PowerBoost授权提示对话框", eventMap);
        }
        AnalyticsLogger.getInstance().logEvent("Click SetingGuidDialog", bundle);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Logged after super.dismiss on each call, including calls made from outside onClick.
        logPromptChoice(optedIn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                optedIn = false;
                dismiss();
                break;
            case R.id.ok_button:
                optedIn = true;
                if (listener != null) listener.opensystemsting();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_seting_guid);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        // When contentText is null, the layout's own text is kept.
        if (contentText != null) {
            TextView textView = (TextView) findViewById(R.id.content_text);
            textView.setText(contentText);

        }
    }

    /**
     * Uses the default dialog theme, with no transparent-window setup.
     */
    protected SettingGuideDialog(Context context) {
        super(context);
    }
}
