/*
 * Shows a two-button prompt with the exit tip. The cancel button is relabelled as exit and calls
 * onExit. The ok button is relabelled as continue and calls onContinue. Either press then
 * dismisses the dialog. onClick reads the listener at tap time, so it may be set before or after
 * showing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;

public class ApkCleanExitDialog extends Dialog implements View.OnClickListener {
	Context context;
	private ExitListener listener;

	public ApkCleanExitDialog(Context context) {
		super(context, R.style.ProcessCleanDialog);
		// The window background is cleared so the inflated layout alone defines what is visible
		// around the content.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// The callback runs before dismiss. With no listener set, either button only closes the
		// dialog.
		switch (v.getId()) {
		case R.id.cancel_button:
			if (listener != null) {
				listener.onExit();
			}
			dismiss();
			break;
		case R.id.ok_button:
			if (listener != null) {
				listener.onContinue();
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_apk_clean);
		TextView contentText = (TextView) findViewById(R.id.content_text);
		contentText.setText(R.string.clean_exit_tips);
		ButtonFillet cancel_button = (ButtonFillet) findViewById(R.id.cancel_button);
		// The labels are set in code, so they replace whatever text the layout gives these two
		// buttons.
		cancel_button.setText(getContext().getResources().getString(R.string.exit_application));
		ButtonFillet ok_button = (ButtonFillet) findViewById(R.id.ok_button);
		ok_button.setText(getContext().getResources().getString(R.string.continue_));
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
	}

	public void setListener(ExitListener listener) {
		this.listener = listener;
	}

	public interface ExitListener {
		void onExit();
		void onContinue();
	}
}
