/*
 * A preference that, when clicked, adds a launcher shortcut to the cleaning shortcut activity and
 * toasts whether the shortcut was created or already present. The existence check looks for a
 * shortcut with the boost label and that activity's intent. createBoostShortcut picks the
 * API-specific way to add it.
 */
package com.sytenia.powerclean2020.view.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.CleanShortcutActivity;

import unnamed.ShortcutUtils;
import unnamed.ToastUtils;

public class SettingsOneBoostDialogPreference extends Preference implements
		DialogInterface.OnDismissListener {
	private Context context;

	public SettingsOneBoostDialogPreference(Context context) {
		super(context);
		this.context = context;
	}

	public SettingsOneBoostDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	private void addBoostShortcut() {

		try {
			if (!ShortcutUtils.isShortCutExist(this.context, getContext()
					.getResources().getString(R.string.boost), ShortcutUtils
					.getShortCutIntent(getContext(),
							CleanShortcutActivity.class.getName()))) {

				createBoostShortcut();

				ToastUtils
						.showToast(
								context,
								context.getResources().getString(
										R.string.tips_shortcut_created));

			} else {
				ToastUtils.showToast(
						context,
						context.getResources().getString(
								R.string.tips_shortcut_exists));
			}
		} catch (ShortcutUtils.ShortcutException e) {
			// If the existence check itself throws, the shortcut is created anyway, any error from
			// that attempt is ignored, and the created message follows in either case.
			try {
				createBoostShortcut();
			} catch (Exception ex) {

			}

			ToastUtils.showToast(context, context.getResources().getString(
					R.string.tips_shortcut_created));
		}

	}

	/**
	 * Create shortcut
	 */
	private void createBoostShortcut() {
		// Android O and later add the shortcut through a separate helper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 

		{
			ShortcutUtils.addShortCutOfMemory(context);
		} 
		else 
		{
			// Before Android O, the shortcut is built from the activity class name, the boost icon
			// and the boost label.
			ShortcutUtils.installShortcut(context,
					CleanShortcutActivity.class.getName(), R.drawable.boost_short_cut,
					context.getResources().getString(R.string.boost));
		}
		
	}

	@Override
	protected void onClick() {
		// The base click handling runs first, then the shortcut is added.
		super.onClick();
		addBoostShortcut();
	}

	public void onDismiss(DialogInterface arg0) {
	}

	
}
