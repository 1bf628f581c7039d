/*
 * Shows an ad built from an AdData. onCreate sets the title and description and loads the image by
 * URL through AQuery, with a default drawable as fallback. The main button is wired only when
 * adInfo is non-null; it passes the click URL to UserTypeHelper.clickShuffleAds before dismissing.
 * The close icon always dismisses, and back is swallowed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.FacebookSdk;
import com.sytenia.powerclean2020.R;

public class ShuffleAdDialog extends AlertDialog implements View.OnClickListener {
    private AdData adInfo;
    public ShuffleAdDialog(Context context, int themeResId,AdData adInfo) {
        super(context, themeResId);
        this.adInfo = adInfo;
    }

    public ShuffleAdDialog(Context context,AdData adInfo) {
        // A theme id of 0 lets AlertDialog fall back to its default theme.
        this(context, 0,adInfo);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_google:
                // The click goes through the application context held by the Facebook SDK rather
                // than the dialog's own context.
                UserTypeHelper.clickShuffleAds(FacebookSdk.getApplicationContext(),adInfo.clickUrl);
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_applock_with_google);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        findViewById(R.id.iv_close).setOnClickListener(this);
        ImageView iv_ad = (ImageView) findViewById(R.id.iv_ad);
        AQuery viewQuery = new AQuery(iv_ad);
        if(adInfo != null){
            findViewById(R.id.btn_google).setOnClickListener(this);
            tv_title.setText(adInfo.title);
            tv_content.setText(adInfo.desc);
            // AQuery caches the image in memory and on file, with no target width, and shows the
            // default drawable if loading fails.
            viewQuery.image(adInfo.imageUrl,true,true,0,R.drawable.dialog_applock_with_gp_default_drawable);
        }
    }

}
