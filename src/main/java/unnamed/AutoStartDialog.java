/*
 * Shows an auto-start prompt whose layout onCreate picks from the listeners and data present,
 * taking the first case that fits. With a DetailsListener and an app, it shows the undisable
 * details view. With a settings listener, it confirms either one selected item or all items at
 * once. With no listener but an app, it shows a non-cancelable progress view with both buttons
 * hidden. The ok button forwards the app or the one-item list built in onCreate to whichever
 * listeners are set, then dismisses. The mode is fixed in onCreate, so listeners and data must be
 * in place before the first show.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class AutoStartDialog extends Dialog implements View.OnClickListener {

	private DetailsListener unDisableListener;

	private SettingAutoStartListener settingListener;

	CustomTextView headerText;
	CustomTextView descText;
	CustomTextView contentText;
	ImageView iconView;
	ButtonFillet okButton;
	private ProgressBar progressBar;
	private AppInfo4 appInfo;

	/**
	 * This is a one-element list built in onCreate from selectedItem. It stays null in every other
	 * mode, so in the all-items mode onSettingAutoStart receives null.
	 */
	private List<SelectableItem<AppInfo4>> selectedList;
	private SelectableItem<AppInfo4> selectedItem;

	private Context context;
	/**
	 * It is used only to look up app icons by package name for the header image.
	 */
	private StorageInfo iconLoader;

	public AutoStartDialog(Context context, AppInfo4 appInfo) {
		super(context, R.style.ProcessCleanDialog);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		iconLoader = new StorageInfo(context);
		this.appInfo = appInfo;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		case R.id.ok_button:
			// The two listeners are checked independently, so if both are set, each is called
			// before the single dismiss.
			if (unDisableListener != null)
				unDisableListener.onDetails(appInfo);
			if (settingListener != null)
				settingListener.onSettingAutoStart(selectedList);
			dismiss();
			break;
		default:
			break;
		}
	}

	public void setUnDisableListener(DetailsListener disableListener) {
		this.unDisableListener = disableListener;
	}

	public interface DetailsListener {
		public void onDetails(AppInfo4 appInfo);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_autostart_item);

		headerText = (CustomTextView) findViewById(R.id.header_text);
		okButton = (ButtonFillet) findViewById(R.id.ok_button);
		descText = (CustomTextView) findViewById(R.id.desc_text);
		contentText = (CustomTextView) findViewById(R.id.content_text);
		progressBar = (ProgressBar) findViewById(R.id.pb_auto_loading_progress);
		iconView = (ImageView) findViewById(R.id.iv_autostart_app_icon);
		// The language decides whether the enable or disable word and the confirmation message are
		// joined with a space.
		String language = UserTypeHelper.getCurrentLanguage(getContext());
		// The details mode wins over the settings modes even if a SettingAutoStartListener is also
		// set, because it is tested first.
		if (unDisableListener != null && appInfo != null){
			descText.setVisibility(View.VISIBLE);
			headerText.setText(appInfo.getName());
			okButton.setText(getContext().getString(R.string.apk_detail));
			contentText.setText(getContext().getString(R.string.sys_cannot_disable_tips));
			contentText.setTextColor(getContext().getResources().getColor(R.color.danger_red_color));
			descText.setText(getContext().getString(R.string.default_undisable_desc));
			iconView.setImageDrawable(iconLoader.getAppIcon(appInfo.pkgName));
		} else if (settingListener != null && selectedItem != null){
			List<SelectableItem<AppInfo4>> items = new ArrayList<SelectableItem<AppInfo4>>();
			iconView.setImageDrawable(iconLoader.getAppIcon(selectedItem.getContent().pkgName));
			items.add(selectedItem);
			selectedList = items;
			okButton.setText(getContext().getString(R.string.ok_string));
			headerText.setText(selectedItem.getContent().getName());
			// ignored selects the disable wording. For a system app the plain prompt is replaced
			// by a red warning message.
			if (selectedItem.getContent().ignored ){
				if (selectedItem.getContent().type == AppInfo4.AppType.SYSTEM){
					contentText.setText(getContext().getString(R.string.disable_sys_autostart_dialog_message));
					contentText.setTextColor(getContext().getResources().getColor(R.color.danger_red_color));
				} else {
					// Chinese text is joined without a space
					if ("zh".equalsIgnoreCase(language) || "简体中文".equalsIgnoreCase(language)
							|| "zh_CN".equalsIgnoreCase(language) || "繁體中文".equalsIgnoreCase(language)) {
						contentText.setText(getContext().getString(R.string.disable) + getContext().getString(R.string.auto_start_item_confirm_msg));
					} else {
						// For example, an English locale gives the disable string, one space, then
						// the confirm message. The Chinese language values listed above skip that
						// space.
						contentText.setText(getContext().getString(R.string.disable) + " "+ getContext().getString(R.string.auto_start_item_confirm_msg));
					}
				}
			} else {
				if ("zh".equalsIgnoreCase(language) || "简体中文".equalsIgnoreCase(language)
						|| "zh_CN".equalsIgnoreCase(language) || "繁體中文".equalsIgnoreCase(language)) {
					contentText.setText(getContext().getString(R.string.enable) + getContext().getString(R.string.auto_start_item_confirm_msg));
				}else {
					contentText.setText(getContext().getString(R.string.enable) + " "+ getContext().getString(R.string.auto_start_item_confirm_msg));
				}
			}
		} else if (settingListener != null && selectedItem == null){
			iconView.setVisibility(View.GONE);
			okButton.setText(getContext().getString(R.string.ok_string));
			contentText.setText(getContext().getString(R.string.auto_start_confirm_msg));
		} else if(settingListener == null && unDisableListener == null && appInfo != null) {
			iconView.setImageDrawable(iconLoader.getAppIcon(appInfo.pkgName));
			contentText.setVisibility(View.GONE);
			findViewById(R.id.ll_auto_loading_progress).setVisibility(View.VISIBLE);
			descText.setVisibility(View.VISIBLE);
			// Here ignored picks the disabling message, matching its meaning in the confirmation
			// mode above.
			if (appInfo.ignored){
				descText.setText(getContext().getString(R.string.in_process_disabling) + ", " + getContext().getString(R.string.in_process_dialog));
			} else {
				descText.setText(getContext().getString(R.string.in_process_enabling) + ", " + getContext().getString(R.string.in_process_dialog));
			}
			headerText.setText(appInfo.getName());
			okButton.setText(getContext().getString(R.string.ok_string));
			okButton.setClickable(false);
			progressBar.setVisibility(View.VISIBLE);
			findViewById(R.id.cancel_button).setVisibility(View.GONE);
			findViewById(R.id.ok_button).setVisibility(View.GONE);
			setCancelable(false);
		}
		// The handlers are attached in every mode, including progress mode, where both buttons are
		// hidden.
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
	}


    public interface SettingAutoStartListener {
        public void onSettingAutoStart(List<SelectableItem<AppInfo4>> items);
    }
}
