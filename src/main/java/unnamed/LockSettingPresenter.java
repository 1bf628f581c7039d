package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.locker.AppLockSettingActivity;
import com.sytenia.powerclean2020.locker.view.PasswordView;
import com.sytenia.powerclean2020.locker.view.PatternView;

public class LockSettingPresenter {
	public LockConfig lockConfig;
	public boolean changingPassword = false;
	public String newPassword, newPattern;
	private final AppLockSettingActivity activity;
	private LockSettingCallback callback;

	private final LockPrefs prefs;
	private LockEmailDialog emailDialog;
	private LockSettingDialog lockSettingDialog;

	public LockSettingPresenter(AppLockSettingActivity activity,
			LockSettingCallback callback) {
		this.activity = activity;
		this.callback = callback;

		lockConfig = new LockConfig(activity);
		prefs = new LockPrefs(activity);
		emailDialog = new LockEmailDialog(activity);
	}

	public void dimssDialog() {

		if (emailDialog != null && emailDialog.isShowing()) {
			emailDialog.dismiss();
		}

		if (lockSettingDialog != null && lockSettingDialog.isShowing()) {
			lockSettingDialog.dismiss();
		}
	}

	public void doComparePassword(final PasswordView view, final Context context) {
		if (view.getPassword().equals(lockConfig.password)) {
			long unlockTime = System.currentTimeMillis();
			LockPrefs locksharedPreferences = new LockPrefs(context);
			locksharedPreferences.put(
					R.string.pref_key_powerclean_unlocktime, unlockTime);
			locksharedPreferences.apply();

			view.clearPassword();

			if (changingPassword) {
				changingPassword = false;
			}

			this.callback.onLoadApps();

		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ToastUtils.showToast(
							context,
							context.getResources().getString(
									R.string.locker_invalid_password));
					view.clearPassword();
					LockSettingPresenter.this.callback.onUpdatePassword();
					if (view != null) {
						view.buttonEnablea();
					}
				}
			}, 200);

		}
	}

	public void doComparePattern(final PatternView view, final Context context) {
		String pattern = view.getPatternString();
		if (pattern.equals(this.lockConfig.pattern)) {
			long unlockTime = System.currentTimeMillis();
			LockPrefs prefs = new LockPrefs(context);
			prefs.put(R.string.pref_key_powerclean_unlocktime, unlockTime);
			prefs.apply();

			this.callback.onLoadApps();

		} else if (this.lockConfig.toastOnWrongPattern) {
			ToastUtils.showToast(context,
					context.getResources().getString(
							R.string.locker_invalid_pattern));
			view.clearPattern();
			view.setEnabled(true);
		} else {
			view.setDisplayMode(PatternView.DisplayMode.Wrong);
			view.clearPattern(600L);
		}
	}

	public boolean doConfirmPassword(PasswordView view, Context context) {
		boolean isSuccess = false;
		String password = view.getPassword();
		if (!password.equals(this.newPassword)) {
			ToastUtils.showToast(context, context.getResources().getString(
					R.string.password_change_not_match));
			view.clearPassword();
			this.callback.onMatchFailure();
			view.buttonEnablea();
		} else {
			LockPrefs mPrefs = new LockPrefs(context);

			mPrefs.put(R.string.pref_key_password, password);
			mPrefs.putString(R.string.pref_key_lock_type,
					R.string.pref_val_lock_type_password);
			mPrefs.apply();

			mPrefs.put(R.string.pref_key_powerclean_unlocktime,
					System.currentTimeMillis());
			mPrefs.apply();

			if (changingPassword) {
				changingPassword = false;
			}
			isSuccess = true;

			ToastUtils.showToast(context,
					context.getResources().getString(
							R.string.password_change_saved));

		}
		return isSuccess;
	}

	public boolean doConfirmPattern(PatternView view, Context context) {
		boolean isSuccess = false;
		String pattern = view.getPatternString();
		if (!pattern.equals(this.newPattern)) {
			view.setDisplayMode(PatternView.DisplayMode.Wrong);
			view.clearPattern(600L);
			this.callback.onMatchFailure();

		} else {
			LockPrefs mPrefs = new LockPrefs(context);
			mPrefs.put(R.string.pref_key_pattern, pattern);
			mPrefs.putString(R.string.pref_key_lock_type,
					R.string.pref_val_lock_type_pattern);
			mPrefs.put(R.string.pref_key_pattern_size,
					String.valueOf(this.lockConfig.patternSize));
			mPrefs.apply();
			mPrefs.put(R.string.pref_key_powerclean_unlocktime,
					System.currentTimeMillis());
			mPrefs.apply();
			isSuccess = true;

		}
		return isSuccess;
	}

	public void loadsubview(int requestCode) {
		lockConfig = new LockConfig(activity);
		switch (lockConfig.lockType) {
		case 1:
			if (lockConfig.password != null) {
				this.callback.onShowPasswdView();
			} else {
				this.callback.onLoadApps();
			}
			break;
		case 2:
			if (requestCode == -1 && lockConfig.pattern == null) {
				this.callback.onLoadApps();
			} else {
				this.callback.onShowPatternView();
			}
			break;
		}
	}

	public void showEmailSettingDialog(final AppInfo4 appInfo) {
		try {
			if (this.emailDialog != null) {
				this.emailDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								View vew = activity.getWindow()
										.peekDecorView();
								if (vew != null) {
									InputMethodManager imm = (InputMethodManager) activity
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											vew.getWindowToken(), 0);
								}

							}
						});
				emailDialog.setListener(new LockEmailDialog.LockEmailListener() {

					@Override
					public void CancelBtn() {

					}

					@Override
					public void OkBtn(String email) {
						ApplicationEx app = ApplicationEx.getInstance();
						SharedPreferences mGlobalSettingPreference = app
								.getGlobalSettingPreference();
						mGlobalSettingPreference.edit()
								.putString("lock_safe_email", email).commit();

						LockSettingPresenter.this.callback
								.onEmailSetting(appInfo);

						emailDialog.closeInput();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								emailDialog.dismiss();
								emailDialog.initEdit();
							}
						}, 600);
					}
				});
				emailDialog.show();

				DisplayUtils.openKeyBoard(emailDialog.getEd_enter_email(),
						"open");

			}
		} catch (Exception e) {
		}

	}

	public void showLockSettingDialog(final Context context) {
		try {
			final LockPrefs prefs = new LockPrefs(context);

			boolean isShowPath = prefs.getDrawPathBoo();
			boolean isMinutesAdd = prefs.getDefaultDelayLockStatus();
			boolean isPasswordRetry = prefs.getBoolean(
					"password_retry_limit", true);
			boolean isPasswordWrong = prefs.getBoolean("applock_waring",
					false);
			boolean isScreenOff = prefs.getBoolean(
					R.string.pref_key_relock_after_screenoff,
					R.bool.pref_def_relock_after_screenoff);
			lockSettingDialog = new LockSettingDialog(context, isShowPath,
					isMinutesAdd, isScreenOff, isPasswordRetry,
					isPasswordWrong);
			lockSettingDialog.setListener(new LockSettingDialog.LockSettingListener() {
				@Override
				public void isShowPath(boolean ischeck) {
					if (ischeck) {
						prefs.setDrawPathBoo(R.bool.pref_def_draw_patt_path);
					} else {
						prefs.setDrawPathBoo(R.bool.pref_def_dont_draw_patt_path);
					}
					prefs.apply();
				}

				@Override
				public void minutesAddLock(boolean ischeck) {
					if (ischeck) {
						prefs.putBoolean(R.string.pref_key_delay_status,
								R.bool.pref_def_delay_status);
					} else {
						prefs.putBoolean(R.string.pref_key_delay_status,
								R.bool.pref_def_dont_delay_status);
					}
					prefs.apply();
				}

				@Override
				public void passwordRetryLimit(boolean ischeck) {
					prefs.putBoolean("password_retry_limit", ischeck);
					prefs.apply();
				}

				@Override
				public void passwordWrongAlert(boolean ischeck) {
					prefs.putBoolean("applock_waring", ischeck);
					prefs.apply();
					if (ischeck) CompatActivityHelper.requestPermissions(activity, new String[] { android.Manifest.permission.CAMERA }, 0);
				}

				@Override
				public void changepassword() {
					LockConfig lockConfig = new LockConfig(context);
					int item = 0;
					if (lockConfig.lockType == 1) {
						if (lockConfig.password == null
								|| lockConfig.password.length() == 4) {
							item = 0;
						} else {
							item = 1;
						}
					} else {
						item = 2;
					}

					SingleChoiceDialog2 singleChoiceDialog = new SingleChoiceDialog2(
							context, new String[] { context.getResources()
									.getString(
											R.string.lock_dialog_item_number_pw_4),
									context.getResources()
											.getString(
													R.string.lock_dialog_item_number_pw_6),
									context.getResources()
											.getString(
													R.string.lock_dialog_item_pattern_pw) },
							null, item,
							context.getResources().getString(
									R.string.lock_dialog_change_pw_title));
					singleChoiceDialog
							.setListener(new SingleChoiceDialog2.ChoiceListener() {
								@Override
								public void changePW(int position) {
									LockSettingPresenter.this.callback
											.changePW(position);
								}
							});
					if (!activity.isFinishing()) {
						singleChoiceDialog.show();
					}

				}

				@Override
				public void changeEmail() {
					showEmailSettingDialog(null);

				}

				@Override
				public void screenOffAddLock(boolean ischeck) {
					if (ischeck) {
						prefs.putBoolean(R.string.pref_key_relock_after_screenoff,
								R.bool.pref_def_relock_after_screenoff);
					} else {
						prefs.putBoolean(R.string.pref_key_relock_after_screenoff,
								R.bool.pref_def_dont_relock_after_screenoff);
					}
					prefs.apply();
				}

			});
			if (!activity.isFinishing()) {
				lockSettingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showRepeatPermissionDialog() {
		RepeatPermissionDialog repeatPermissionDialog = new RepeatPermissionDialog(
				activity);
		repeatPermissionDialog
				.setListener(new RepeatPermissionDialog.DialogClickListener() {
					@Override
					public void clickOk() {
						LockSettingPresenter.this.callback.openSystemsting();
					}

					@Override
					public void clickCancel() {
					}
				});
		repeatPermissionDialog.setCanceledOnTouchOutside(false);
		repeatPermissionDialog.show();
	}

	public static interface LockSettingCallback {
		public void onUpdatePassword();

		public void onMatchFailure();

		public void openSystemsting();

		public void changePW(int position);

		public void onEmailSetting(AppInfo4 appInfo);

		public void onShowPasswdView();

		public void onShowPatternView();

		public void onLoadApps();
	}

}
