/*
 * Shows the "LION_FAMILY" ad set as one large featured ad plus a grid of the remaining ads.
 * onCreate splits the ad list first, then builds the grid over `relatedAds`, and reports a begin
 * event or shows an error page depending on whether a featured ad exists. Each resume binds the
 * featured ad's views and refreshes the grid. Tapping an ad opens its click URL and records the
 * click if the app is not installed, otherwise it launches the app. onDestroy reports success only
 * when onCreate reported a begin.
 */
package com.sytenia.powerclean2020.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.MyGridView;
import com.shamanland.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdData;
import unnamed.AdDataManager;
import unnamed.AdManager;
import unnamed.FamilyGridAdapter;
import unnamed.FlurryEventLogger;
import unnamed.StorageInfo;
import unnamed.UserTypeHelper;

public class LionFamilyActivity extends BaseActivity {

    /**
     * Null when no ad is available or when a requested focus app matches no ad. Null switches the
     * screen to its error page.
     */
    private AdData featuredAd;

    private MyGridView gridView;
    private AQuery viewHelper;

    private FamilyGridAdapter adapter;
    /**
     * The grid adapter wraps this same list, so splitAds must fill it before initViews, or the
     * grid starts empty until notified.
     */
    private ArrayList<AdData> relatedAds = new ArrayList<AdData>();
    private String sourceType = "LION_FAMILY";

    /**
     * Splits the ads into the featured one and the rest. Normally the first ad is featured, so [A,
     * B, C] gives A and [B, C]. When opened from the result page with a non-empty "focus_app", the
     * ad whose package matches it ignoring case becomes featured. With focus "b", the result is B
     * and [A, C]. If no package matches, every ad goes to the grid and featuredAd stays null. A
     * null list leaves both untouched.
     */
    private void splitAds() {
        List<AdData> adList = AdDataManager.getInstance(getApplicationContext())
                .getAllAdDataWithSourceType(sourceType);
        if (adList != null) {
            boolean fromResult = getIntent().getBooleanExtra("from_result_page", false);
            if (fromResult) {
                if (adList.size() > 0) {
                    String focusApp = getIntent().getStringExtra("focus_app");
                    if (focusApp != null && !focusApp.equals("")) {
                        for (AdData data : adList) {
                            // If several ads match, the last one is featured and none of the
                            // matches go into the grid.
                            if (data.packageName.equalsIgnoreCase(focusApp)) {
                                featuredAd = data;
                            } else {
                                relatedAds.add(data);
                            }
                        }
                    } else {
                        featuredAd = adList.size() > 0 ? adList.get(0) : null;
                        if (adList.size() > 1) {
                            List<AdData> subList = adList.subList(1, adList.size());
                            relatedAds.addAll(subList);
                        }
                    }
                }
            } else {
                featuredAd = adList.size() > 0 ? adList.get(0) : null;
                if (adList.size() > 1) {
                    List<AdData> subList = adList.subList(1, adList.size());
                    relatedAds.addAll(subList);
                }
            }
        }
    }

    private void onAdClicked(AdData data) {
        // The install check runs at click time, so an app installed since the screen opened is
        // launched rather than advertised again.
        boolean isInstalled = StorageInfo.isAppInstalled(
                ApplicationEx.getInstance().getApplicationContext(), data.packageName);
        if (!isInstalled) {
            UserTypeHelper.clickShuffleAds(getApplicationContext(), data.clickUrl);
            AdManager.getInstance(this).onClickAd(sourceType, data);
        } else {
            StorageInfo.openApp(this, data.packageName);
        }
    }

    private void initViews() {
        viewHelper.id(R.id.tv_title_back)
                .text(R.string.lionmobi_products)
                .id(R.id.font_icon_back)
                .image(FontIconDrawable.inflate(this, R.xml.font_icon40))
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LionFamilyActivity.this.onBackPressed();
                    }
                });

        // Focus is turned off for the grid below.
        gridView = (MyGridView) findViewById(R.id.layout_gridview);
        adapter = new FamilyGridAdapter(this, relatedAds);
        gridView.setAdapter(adapter);
        gridView.setFocusable(false);

    }

    /**
     * Does nothing without a featured ad, so the error page set in onCreate stays as it is.
     */
    private void refreshAd() {
        if (featuredAd != null) {
            bindAdViews();
            adapter.notifyDataSetChanged();
        }
    }

    private void bindAdViews() {
        // Any exception during binding is swallowed, which leaves the featured views partly
        // filled.
        try {
            viewHelper.id(R.id.iv_family_main_pic)
                    .image(featuredAd.imageUrl, false, true)
                    .id(R.id.iv_family_main_icon)
                    .image(featuredAd.iconUrl, false, true)
                    .id(R.id.tv_family_main_name)
                    .text(featuredAd.name)
                    .id(R.id.iv_family_main_des)
                    .text(featuredAd.description)
                    .id(R.id.tv_family_main_price)
                    .text(getResources().getString(R.string.free))
                    .id(R.id.iv_family_main_comment_num)
                    .text(" " + featuredAd.commentCount)
                    .id(R.id.tv_upload_action)
                    .text(TextUtils.isEmpty(featuredAd.actionText) ? (StorageInfo.isAppInstalled(getApplicationContext(),
                            featuredAd.packageName) ? getResources().getString(R.string.use)
                            : getResources().getString(R.string.download)) :
                            (StorageInfo.isAppInstalled(getApplicationContext(),
                                    featuredAd.packageName) ? getResources().getString(R.string.use) : featuredAd.actionText))
                    .id(R.id.layout_family_main_item)
                    .clicked(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onAdClicked(featuredAd);
                        }
                    });
            // Both the whole item and its main picture send the tap to onAdClicked.
            viewHelper.id(R.id.iv_family_main_pic).clicked(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onAdClicked(featuredAd);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lion_family);
        viewHelper = new AQuery(LionFamilyActivity.this);
        splitAds();
        initViews();
        // The second argument to recordLionFamily is 0 when an ad is shown and 1 when the error
        // page is shown instead.
        if (featuredAd != null) {
            AdManager.getInstance(this).onMultiAdsShowBegin(sourceType);
            FlurryEventLogger.recordLionFamily(getApplicationContext(), 0);
        } else {
            viewHelper.id(R.id.layout_error_page).visibility(View.VISIBLE);
            viewHelper.id(R.id.ad_view).visibility(View.GONE);
            FlurryEventLogger.recordLionFamily(getApplicationContext(), 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same null check as onCreate, so a success is only reported after a matching
        // begin.
        if (featuredAd != null) {
            AdManager.getInstance(this).onMultiAdsShowSuccess(sourceType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAd();
    }

}
