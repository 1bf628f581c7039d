/*
 * App-lock settings sheet shown full width at the bottom of the screen. The constructor takes the
 * current values of five boolean settings, and onCreate draws each as an on or off image. A click
 * on a toggle row flips the local flag, reports the new value to the LockSettingListener and
 * redraws the image. The change-password and change-email rows forward to the listener and close
 * the dialog, while toggle rows leave it open. Toggle clicks have no effect until setListener has
 * been called.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sytenia.powerclean2020.R;

public class LockSettingDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Stays null until setListener is called, and toggles act only when it is set.
	 */
	private LockSettingListener listener;
	/**
	 * True when the path is shown. The hide-path switch is drawn as its opposite, so false shows
	 * the on image.
	 */
	private boolean showPath;
	private boolean minutesAlert;
	private boolean screenOffAlert;
	private boolean retryLimitAlert;
	private boolean wrongPasswordAlert;

	private ImageView screenOffImage;
	private ImageView minutesImage;
	private ImageView hidePathImage;
	private ImageView retryLimitImage;
	private ImageView wrongPasswordImage;
	public LockSettingDialog(Context context, boolean showPath,
							 boolean minutesAlert, boolean screenOffAlert, boolean retryLimitAlert, boolean wrongPasswordAlert) {
		super(context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Anchors the window at the bottom and applies the sheet's enter and exit animation.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.lock_dialog_style);
		this.showPath = showPath;
		this.minutesAlert = minutesAlert;
		this.screenOffAlert = screenOffAlert;
		this.retryLimitAlert = retryLimitAlert;
		this.wrongPasswordAlert = wrongPasswordAlert;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lock_change_password:
				if (listener != null) {
					// Notifies first and then dismisses, so the listener runs while the dialog is
					// still showing.
					listener.changepassword();
				}
				this.dismiss();
				break;
			case R.id.lock_change_email:
				if (listener != null) {
					listener.changeEmail();
				}
				this.dismiss();
				break;
			case R.id.lock_password_retry_limit:
				if (listener != null) {
					// Every toggle follows the same order: report the new value, store it, then
					// swap the image. The image fields are assigned in onCreate, so clicks depend
					// on it having run.
					if (retryLimitAlert) {
						listener.passwordRetryLimit(false);
						retryLimitAlert = false;
						retryLimitImage
								.setImageResource(R.drawable.setting_off);
					} else {
						listener.passwordRetryLimit(true);
						retryLimitAlert = true;
						retryLimitImage.setImageResource(R.drawable.setting_on);
					}
				}
				break;
			case R.id.lock_setting_screenOff_click:

				if (listener != null) {
					if (screenOffAlert) {
						listener.screenOffAddLock(false);
						screenOffAlert = false;
						screenOffImage.setImageResource(R.drawable.setting_off);
					} else {
						listener.screenOffAddLock(true);
						screenOffAlert = true;
						screenOffImage.setImageResource(R.drawable.setting_on);
					}
				}
				break;
			case R.id.lock_setting_3minutes_click:
				if (listener != null) {
					if (minutesAlert) {
						listener.minutesAddLock(false);
						minutesAlert = false;
						minutesImage.setImageResource(R.drawable.setting_off);
					} else {
						listener.minutesAddLock(true);
						minutesAlert = true;
						minutesImage.setImageResource(R.drawable.setting_on);
					}
				}
				break;
			case R.id.lock_setting_hidepath_click:
				if (listener != null) {
					// The image tracks hiding the path: setting showPath to false draws
					// setting_on, and setting it to true draws setting_off.
					if (showPath) {
						listener.isShowPath(false);
						showPath = false;
						hidePathImage.setImageResource(R.drawable.setting_on);
					} else {
						listener.isShowPath(true);
						showPath = true;
						hidePathImage.setImageResource(R.drawable.setting_off);
					}
				}
				break;
			case R.id.lock_wrong_password_alert:
				if (listener != null) {
					if (wrongPasswordAlert) {
						listener.passwordWrongAlert(false);
						wrongPasswordAlert = false;
						wrongPasswordImage
								.setImageResource(R.drawable.setting_off);
					} else {
						listener.passwordWrongAlert(true);
						wrongPasswordAlert = true;
						wrongPasswordImage
								.setImageResource(R.drawable.setting_on);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_lock_setting);
		// Widens the window to match its parent after the content view is set, which makes the
		// sheet full width.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		findViewById(R.id.lock_change_password).setOnClickListener(this);
		findViewById(R.id.lock_change_email).setOnClickListener(this);
		findViewById(R.id.lock_password_retry_limit).setOnClickListener(this);
		findViewById(R.id.lock_setting_screenOff_click)
				.setOnClickListener(this);
		findViewById(R.id.lock_setting_3minutes_click).setOnClickListener(this);
		findViewById(R.id.lock_setting_hidepath_click).setOnClickListener(this);
		findViewById(R.id.lock_wrong_password_alert).setOnClickListener(this);

		retryLimitImage = (ImageView) findViewById(R.id.lock_image_password_retry_limit);
		wrongPasswordImage = (ImageView) findViewById(R.id.lock_image_wrong_password_alert);
		screenOffImage = (ImageView) findViewById(R.id.lock_setting_image_screenOff);
		minutesImage = (ImageView) findViewById(R.id.lock_setting_image_3minutes);
		hidePathImage = (ImageView) findViewById(R.id.lock_setting_image_hidepath);

		// The initial images mirror the constructor flags, with the hide-path image inverted just
		// as in onClick.
		if (showPath) {
			hidePathImage.setImageResource(R.drawable.setting_off);
		} else {
			hidePathImage.setImageResource(R.drawable.setting_on);
		}
		if (minutesAlert) {
			minutesImage.setImageResource(R.drawable.setting_on);
		} else {
			minutesImage.setImageResource(R.drawable.setting_off);
		}
		if (screenOffAlert) {
			screenOffImage.setImageResource(R.drawable.setting_on);
		} else {
			screenOffImage.setImageResource(R.drawable.setting_off);
		}
		if (retryLimitAlert) {
			retryLimitImage.setImageResource(R.drawable.setting_on);
		} else {
			retryLimitImage.setImageResource(R.drawable.setting_off);
		}
		if (wrongPasswordAlert) {
			wrongPasswordImage.setImageResource(R.drawable.setting_on);
		} else {
			wrongPasswordImage.setImageResource(R.drawable.setting_off);
		}
	}

	public void setListener(LockSettingListener listener) {
		this.listener = listener;
	}

	public interface LockSettingListener {
		void changepassword();

		void changeEmail();

		/**
		 * Each toggle callback receives the value its flag has just been switched to; here, true
		 * means the path is now shown.
		 */
		void isShowPath(boolean isShow);

		void screenOffAddLock(boolean isAddLock);

		void minutesAddLock(boolean isAddLock);

		void passwordRetryLimit(boolean isRetryLimit);

		void passwordWrongAlert(boolean isWrongAlert);
	}

}
