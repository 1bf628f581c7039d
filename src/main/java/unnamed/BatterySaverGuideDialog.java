/*
 * Shows a guide overlay for a battery saver entry: a white font icon, an HTML tip from the given
 * string resource, and a bubble background with its arrow at the bottom. Tapping the outer layout
 * acts like back: it notifies onBackPressed and dismisses. Any other wired view opens
 * PowerBoostActivity, notifies onClick and dismisses. When showGuide is true, both show and those
 * taps log a guide event.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;
import com.sytenia.powerclean2020.view.BubbleRelativeLayout;
import com.shamanland.fonticon.FontIconDrawable;

public class BatterySaverGuideDialog extends Dialog implements
		View.OnClickListener {

	private BatterySaverListener listener;
	private Context context;
	private int textRes;
	private boolean showGuide = false;

	public BatterySaverGuideDialog(Context context, int textRes,boolean showGuide) {
		super(context, R.style.Transparent);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
		this.textRes = textRes;
		this.showGuide = showGuide;
	}

	private void initViews(){
		FontIconDrawable iconDrawable = FontIconDrawable.inflate(context, R.xml.font_icon08);
		iconDrawable.setTextColor(context.getResources().getColor(R.color.white));
		ImageView img = (ImageView) findViewById(R.id.img_battery_saver);
		img.setImageDrawable(iconDrawable);

		findViewById(R.id.btn_battery_saver).setOnClickListener(this);
		findViewById(R.id.guide_hand).setOnClickListener(this);
		findViewById(R.id.battery_saver_layout).setOnClickListener(this);

		TextView txt_tip = (TextView) findViewById(R.id.guide_txt_tip);
		// The tip is parsed as HTML, so markup inside the string resource is rendered instead of
		// shown literally.
		txt_tip.setText(Html.fromHtml(context.getResources().getString(textRes)));
		BubbleRelativeLayout brlBackground = (BubbleRelativeLayout) findViewById(R.id.brlBackground);
		// The 78dp value is converted to pixels for the current density before it is passed with
		// the bottom arrow side.
		brlBackground.setBubbleParams(BubbleRelativeLayout.ArrowSide.BOTTOM, DisplayUtils.dpToPx(context,78));
		brlBackground.setOnClickListener(this);
	}


	@Override
	public void onBackPressed() {
		if(listener != null){
			listener.onBackPressed();
		}
		dismiss();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A tap on the surrounding layout goes through onBackPressed, so it notifies the
			// listener and dismisses exactly like the back key.
			case R.id.battery_saver_layout:
				onBackPressed();
				break;
			// The icon button, the guide hand and the bubble all fall through to here, so any of
			// them starts the boost screen.
			default:
				if(showGuide){
					FlurryEventLogger.mainPageNewGuide("首页新手引导点击","Battery Saver");
				}
				// Casting null to String[] selects the array overload of start.
				PowerBoostActivity.start(context, (String[]) null);
				if(listener != null){
					listener.onClick();
				}
				this.dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_battery_saver_guide);
		initViews();
	}

	public void setListener(BatterySaverListener listener) {
		this.listener = listener;
	}
	public interface BatterySaverListener {
		void onClick();
		void onBackPressed();
	}

	@Override
	public void show() {
		super.show();
		if(showGuide){
			FlurryEventLogger.mainPageNewGuide("首页新手引导展示","Battery Saver");
		}
	}
}
