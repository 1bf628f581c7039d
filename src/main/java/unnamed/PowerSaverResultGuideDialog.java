/*
 * Shows a guide card on the battery saver result page, with text built from a template and up to
 * three app icons, and logs an event when shown. initViews fills the text and icons from the
 * constructor values. A tap on the empty layout counts as back. A tap on the card logs a click,
 * starts PowerBoostActivity and then also goes through onBackPressed. The listener set with
 * setListener is therefore notified for both kinds of tap.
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

import java.util.List;

public class PowerSaverResultGuideDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private BackPressListener listener;
    private String description,textTemplate;
    private List<String> packageNames;
    private boolean hideMargin;

    public interface BackPressListener{
        void onBackPressed();
    }

    /**
     * textTemplate must not be null; description is optional, and packageNames may be null or
     * empty.
     */
    public PowerSaverResultGuideDialog(Context context, String textTemplate, String description, List<String> packageNames, boolean hideMargin) {
        super(context, R.style.Transparent);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.textTemplate = textTemplate;
        this.description = description;
        this.packageNames = packageNames;
        this.hideMargin = hideMargin;
    }

    private void initViews(){
        findViewById(R.id.card_item).setOnClickListener(this);
        findViewById(R.id.battery_saver_result_guide_layout).setOnClickListener(this);

        if (hideMargin){
            findViewById(R.id.margin_view2).setVisibility(View.GONE);
        }

        TextView textViewTips = (TextView) findViewById(R.id.txt_small_banner_description);
        // With a description, the template is used as a format string, so "Saved %s" with "5 min"
        // becomes "Saved 5 min"; the result is parsed as HTML.
        if (description != null && !description.equals("")){
            textViewTips.setText(Html.fromHtml(String.format(textTemplate, description)));
        }else {
            // Without a description, the template is shown as HTML with newlines turned into <br>
            // tags, because HTML rendering collapses plain line breaks.
            textViewTips.setText(Html.fromHtml(textTemplate.replace("\n", "<br>")));
        }

        ImageView pkgImg1 = (ImageView) findViewById(R.id.pkc_image1);
        ImageView pkgImg2 = (ImageView) findViewById(R.id.pkc_image2);
        ImageView pkgImg3 = (ImageView) findViewById(R.id.pkc_image3);

        // Shows one icon per package, up to three; any names past the third are ignored, so five
        // names show the first three icons.
        if (packageNames != null && packageNames.size() > 0) {
            int pkgCount = packageNames.size();
            if (pkgCount == 1){
                pkgImg1.setImageDrawable(AppInfoUtil.getPackageIcon(context, packageNames.get(0)));
                pkgImg1.setVisibility(View.VISIBLE);
            }else if (pkgCount == 2){
                pkgImg1.setImageDrawable(AppInfoUtil.getPackageIcon(context, packageNames.get(0)));
                pkgImg1.setVisibility(View.VISIBLE);
                pkgImg2.setImageDrawable(AppInfoUtil.getPackageIcon(context, packageNames.get(1)));
                pkgImg2.setVisibility(View.VISIBLE);
            }else if (pkgCount >= 3) {
                pkgImg1.setImageDrawable(AppInfoUtil.getPackageIcon(context, packageNames.get(0)));
                pkgImg1.setVisibility(View.VISIBLE);
                pkgImg2.setImageDrawable(AppInfoUtil.getPackageIcon(context, packageNames.get(1)));
                pkgImg2.setVisibility(View.VISIBLE);
                pkgImg3.setImageDrawable(AppInfoUtil.getPackageIcon(context, packageNames.get(2)));
                pkgImg3.setVisibility(View.VISIBLE);
            }
        }else {
            // With no packages, the whole icon row is hidden rather than left empty.
            findViewById(R.id.pkg_icon_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (listener != null){
            listener.onBackPressed();
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.battery_saver_result_guide_layout:// 空白地区代表命中
                onBackPressed();
                break;
            default:
                FlurryEventLogger.ResultPageNewGuide("结果页新手引导点击", "Battery Saver");
                // The cast gives the null argument the type String[].
                PowerBoostActivity.start(context, (String[]) null);
                // Runs the back path as well, so the listener is notified and the dialog is
                // dismissed before the dismiss call below.
                onBackPressed();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_battery_saver_result_guide);
        this.initViews();
    }

    public void setListener(BackPressListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        FlurryEventLogger.ResultPageNewGuide("结果页新手引导展示", "Battery Saver");
    }
}
