package com.sytenia.powerclean2020.locker;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.InterstitialAd;
import com.sytenia.powerclean2020.ApplicationEx;

/**
 * Shows the app-lock interstitial that ApplicationEx holds, once: it is cleared first, so
 * LockMonitor does not start this screen again, and the screen finishes at once.
 */
public class InterstitialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialAd ad = ApplicationEx.getInstance().getInterstitialAd_applock();
        ApplicationEx.getInstance().setInterstitialAd_applock(null);
        if (ad != null && ad.isLoaded()) {
            ad.show();
        }
        finish();
    }
}
