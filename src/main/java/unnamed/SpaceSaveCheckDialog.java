/*
 * Asks for confirmation before a space-saving clean. On OK it runs the CleanListener's clean and
 * then dismisses; Cancel just dismisses. The message is rendered as HTML, the OK button is
 * relabeled with the clean string, and the not_ask_layout row is hidden.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

public class SpaceSaveCheckDialog extends Dialog implements View.OnClickListener{
    public interface CleanListener {
        void clean();
    }
    /**
     * Not null-checked in onClick, so setListener must be called before the user can tap OK.
     */
    CleanListener listener = null;
    Context context;

    public SpaceSaveCheckDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // clean runs before dismiss, so the listener acts while the dialog is still
                // showing.
                listener.clean();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_space_save_check);

        ((TextView) findViewById(R.id.content_text)).setText(Html.fromHtml(context.getString(R.string.space_save_check_tips)));

        ButtonFillet okButton = (ButtonFillet) findViewById(R.id.ok_button);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        okButton.setOnClickListener(this);
        okButton.setText(context.getString(R.string.clean));

        // Hidden on every creation, so this dialog never offers that row.
        findViewById(R.id.not_ask_layout).setVisibility(View.GONE);
    }
    public void setListener(CleanListener listener) {
        this.listener = listener;
    }
}
