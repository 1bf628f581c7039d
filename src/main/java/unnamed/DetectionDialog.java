/*
 * Guide dialog that uses an integer type from 0 to 4 to choose a prompt and a button that opens
 * one feature screen: power boost, CPU cooling, memory boost, junk cleaning or app-lock setup.
 * onCreate picks the layout and texts from type. Both buttons log a click event and then dismiss,
 * and the exit button also notifies an optional DetectionListener. Back presses shake the dialog
 * instead of closing it, so only the two buttons close it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.CPUBoostActivity;
import com.sytenia.powerclean2020.activity.JunkClearActivity;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.activity.TaskActivity;
import com.sytenia.powerclean2020.locker.ApplockStep1Activity;
import com.sytenia.powerclean2020.view.ButtonFillet;

import java.util.HashMap;
import java.util.Map;

public class DetectionDialog extends Dialog {

	private DetectionListener cancelListener;

	/**
	 * Selects the layout, texts and target screen. Any value outside 0 to 4 leaves the layout's
	 * own texts, and the ok button then opens no screen but still logs and dismisses.
	 */
	private int type;

	/**
	 * Number inserted into the type 0 prompt.
	 */
	private int appCount;

	private View rootView;

	public interface DetectionListener {
		void onClickCancelBtnListener();
	}

	/*
	 * 有震动的功能，所以只能用disss，不能用cancel
	 */
	@Override
	public void onBackPressed() {
		// Uses rootView, which is assigned in onCreate, and leaves the dialog open.
		rootView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shock_anim));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only type 4 uses the app-lock layout. Each layout must provide content_text, ok_button,
		// root and clear_now.
		if (type == 4) {
			setContentView(R.layout.dialog_detection_applock);
		} else {
			setContentView(R.layout.dialog_detection);
		}

		TextView contentText = (TextView) findViewById(R.id.content_text);
		ButtonFillet okButton = (ButtonFillet) findViewById(R.id.ok_button);

		rootView = findViewById(R.id.root);

		if (type == 0) {

			contentText.setText(getContext().getResources()
					.getString(R.string.apps_draining_battery_des, String.valueOf(appCount)));
			okButton.setText(getContext().getResources()
					.getString(R.string.btn_optimize));
		} else if (type == 1) {
			contentText.setText(getContext().getResources()
					.getString(R.string.optimize_content_cpu));

			okButton.setText(getContext().getResources()
					.getString(R.string.btn_check_uc));
		} else if (type == 2) {
			contentText.setText(getContext().getResources()
					.getString(R.string.optimize_memory_boost,
							getContext().getResources().getString(R.string.bt_main_RamBoost)));
			okButton.setText(getContext().getResources()
					.getString(R.string.btn_txt_try));
		} else if (type == 3) {
			contentText.setText(getContext().getResources()
					.getString(R.string.optimize_memory_boost,
							getContext().getResources().getString(R.string.bt_main_JunkFiles)));
			okButton.setText(getContext().getResources()
					.getString(R.string.btn_txt_try));
		} else if (type == 4) {
			contentText.setText(getContext().getResources().getString(R.string.introduction_guide_applock));

			okButton.setText(getContext().getResources()
					.getString(R.string.btn_txt_try));
		}

		findViewById(R.id.clear_now).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClickCancelBtnListener();
				}

				// Logs the exit click under the same event name the ok button uses.
				Map<String, String> fabricParam = new HashMap<>();
				fabricParam.put("类型", "exit");
				FlurryEventLogger.logEvent("新手引导对话框-点击", fabricParam);

				DetectionDialog.this.dismiss();
			}
		});

		findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Map<String, String> fabricParam = new HashMap<>();
				if (type == 0) {
					intent.setClass(getContext(), PowerBoostActivity.class);
					getContext().startActivity(intent);
					fabricParam.put("类型", "power_boost");
				} else if (type == 1) {

					intent.setClass(getContext(), CPUBoostActivity.class);
					// Reads the threshold as a string from global settings, defaulting to
					// defaultTemperatureThreshold, and parses it as an integer, so the stored
					// value must be numeric. A CPU temperature at or above the threshold sends
					// from 1, and a lower one sends from 2; for example, a threshold of 45 with a
					// temperature of 50 gives from 1. The click and side extras are the same
					// either way.
					if (ApplicationEx.cpuTemperature >= Integer.valueOf(ApplicationEx.getInstance().getGlobalSettingPreference()
							.getString("temp_value", String.valueOf(ApplicationEx.defaultTemperatureThreshold)))) {
						intent.putExtra("from", 1);
						intent.putExtra("click", 1);
						intent.putExtra("side", true);
					} else {
						intent.putExtra("from", 2);
						intent.putExtra("click", 1);
						intent.putExtra("side", true);
					}
					getContext().startActivity(intent);
					fabricParam.put("类型", "cpu_cooler");

					} else if (type == 2) {

				intent.setClass(getContext(), TaskActivity.class);
				getContext().startActivity(intent);
				fabricParam.put("类型", "memory_boost");

			} else if (type == 3) {

				intent.setClass(getContext(), JunkClearActivity.class);
				getContext().startActivity(intent);
				fabricParam.put("类型", "junk_clean");

			} else if (type == 4) {

				intent.setClass(getContext(), ApplockStep1Activity.class);
				getContext().startActivity(intent);
				fabricParam.put("类型", "applock");

			}
			// Runs for every type, including values with no matching branch, where the parameter
			// map stays empty.
			FlurryEventLogger.logEvent("新手引导对话框-点击", fabricParam);
			DetectionDialog.this.dismiss();
			}
		});
	}

	/**
	 * Protected, so the dialog is created only from this package or a subclass, using the default
	 * dialog theme.
	 */
	protected DetectionDialog(Context context) {
		super(context);
	}

}
