package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;

import com.sytenia.powerclean2020.R;

/**
 * Asks for a star rating. Four or five stars open the app's Google Play page; any rating ends
 * the rating prompts (AgreementPrefs). With sendLog the choice is logged.
 */
public class RatingDialog extends Dialog implements View.OnClickListener {
    private final boolean sendLog;
    private RatingBar ratingBar;

    public RatingDialog(Context context, boolean sendLog) {
        super(context);
        this.sendLog = sendLog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rating);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        findViewById(R.id.rating_rate).setOnClickListener(this);
        findViewById(R.id.rating_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rating_rate) {
            boolean toPlay = ratingBar.getRating() >= 4;
            if (toPlay) {
                openGooglePlay();
            }
            if (sendLog) {
                FlurryEventLogger.setRatingEvent(toPlay ? "Rate on Google Play" : "Low rating");
            }
            AgreementPrefs.setAgreeShowDialog(getContext(), false);
        } else if (sendLog) {
            FlurryEventLogger.setRatingEvent("Later");
        }
        dismiss();
    }

    private void openGooglePlay() {
        String packageName = getContext().getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, GooglePlayUtil.getGooglePlay(packageName));
            intent.setPackage("com.android.vending");
            getContext().startActivity(intent);
        } catch (Exception e) {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, GooglePlayUtil.getGooglePlay(packageName)));
            } catch (Exception ignored) {
            }
        }
    }
}
