/*
 * Shows a charge monitor prompt whose root view slides up once onCreate has filled it in. Cancel
 * only dismisses. The ok button calls SettingClickListener and then dismisses. When showAd is
 * true, the ad icon is shown and the header uses an ad SDK's app name string; otherwise the icon
 * is hidden and the header reads as the charge monitor title.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

public class ChargeMonitorDialog extends BaseDialog{

	private SettingClickListener listener;
	private Context context;
	private View rootView;
	private int type;
	private boolean showAd;

	public interface SettingClickListener{
		void OnClickSettingBtn();
	}
	/**
	 * This private constructor fixes the theme and clears the window background. The public
	 * constructor chains to it and then stores the settings.
	 */
	private ChargeMonitorDialog(Context context, int theme) {
		super(context, theme);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public ChargeMonitorDialog(Context context, int type, boolean showAd, SettingClickListener listener) {
		this(context, R.style.Transparent);
		this.context = context;
		this.type = type;
		this.listener = listener;
		this.showAd = showAd;
	}

	private void playEnterAnimation() {
		Animation openAnim = AnimationUtils.loadAnimation(context, R.anim.tran_dow_to_up);
		rootView.startAnimation(openAnim);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_charge_monitor);
		rootView = findViewById(R.id.root);
		// The icon id comes from the ad library's resource class, so the inflated layout must
		// contain a view with that id.
		View mainIcon = findViewById(com.facebook.ads.R.id.icon);
		TextView headerText = (TextView) findViewById(R.id.header_text);
		// Outside taps are ignored, so only the two buttons or back can close the prompt.
		setCanceledOnTouchOutside(false);
		if (showAd) {
			mainIcon.setVisibility(View.VISIBLE);
			headerText.setText(context.getResources().getText(
					net.pubnative.lite.sdk.R.string.app_name));
		} else {
			mainIcon.setVisibility(View.GONE);
			headerText.setText(context.getResources().getText(R.string.charge_monitor));
		}
		findViewById(R.id.cancel_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
		findViewById(R.id.ok_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.OnClickSettingBtn();
						dismiss();
					}
				});
		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		String description;
		// Types 1 and 2 join a title and content line, and add an ad notice line when showAd is
		// true. For example, type 2 with an ad gives three lines: over title, over content,
		// notice. Type 3 shows the auto content alone. Any other type keeps the layout's text.
		switch (type) {
		case 1:
			description = context.getResources().getString(R.string.charge_dialog_low_title) + "\n" +  context.getResources().getString(R.string.charge_dialog_auto_content);
			if (showAd){
				description += "\n" + context.getResources().getString(R.string.smartlock_dialog_ad_notice);
			}
			descriptionText.setText(description);
			break;
		case 2:
			description = context.getResources().getString(R.string.charge_dialog_over_title) + "\n" +  context.getResources().getString(R.string.charge_dialog_over_content);
			if (showAd){
				description += "\n" + context.getResources().getString(R.string.smartlock_dialog_ad_notice);
			}
			descriptionText.setText(description);
			break;
		case 3:
			description = context.getResources().getString(R.string.charge_dialog_auto_content);
			descriptionText.setText(description);
			break;
		}
		// The animation starts after all views are populated, so the slide-in shows the final
		// content.
		playEnterAnimation();
	}
}
