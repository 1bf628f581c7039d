/*
 * Builds the rows of a result page from a list of AdConfig entries, picking one of three layouts
 * per entry by its id and filling text, star ratings, logos and package icons with AQuery. Entries
 * of AD_TYPE_17 instead get a one-row horizontal GridView driven by the inner LionFamilyAdapter,
 * whose sub-cards each open LionFamilyActivity focused on one package. Entries of AD_TYPE_16 get a
 * click handler that installs a boost shortcut, plays a two-second progress-then-check animation
 * and reports the click on a background thread. Any exception thrown inside a click handler or a
 * report is swallowed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.CleanShortcutActivity;
import com.sytenia.powerclean2020.activity.LionFamilyActivity;
import com.sytenia.powerclean2020.view.CustomTextView;

import java.util.List;

public class ResultCardAdapter extends BaseAdapter {

    private Context context;
    private List<AdConfig> items;
    /**
     * Rebuilt on every getView call, so it only refers to the row being built at that moment.
     */
    private AQuery viewHolder;
    /**
     * Together with isPreview, decides whether boost clicks are reported: only pageType 1 outside
     * preview mode sends a report.
     */
    private int pageType;
    private boolean isPreview;

    public ResultCardAdapter(Context context, List<AdConfig> items, int pageType,boolean isPreview) {
        this.context = context;
        this.items = items;
        this.pageType = pageType;
        this.isPreview = isPreview;
    }

    /**
     * Makes the whole row a one-tap button. After a click, the row shows a spinner for 2000 ms,
     * then a check mark, and then stops taking clicks, so each bound row installs the shortcut at
     * most once unless it is rebuilt.
     */
    private void setBoostClickListener(final View convertView, int type, final AdConfig card) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Android O (API 26) and later use the ShortcutUtils memory-shortcut path.
                    // Older versions install a shortcut that launches CleanShortcutActivity with
                    // the boost icon and label.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                        ShortcutUtils.addShortCutOfMemory(context);
                    }else{
                        ShortcutUtils.installShortcut(context, CleanShortcutActivity.class.getName(),
                                R.drawable.boost_short_cut,
                                context.getResources().getString(R.string.boost));
                    }

                    // These views are looked up from the row passed in, so the row must have been
                    // inflated from a layout that has pb_circle, gou_view and card_click_tips.
                    // item_result_card is used for AD_TYPE_16 here.
                    final View pbCircle = convertView.findViewById(R.id.pb_circle);
                    final View gouView = convertView.findViewById(R.id.gou_view);
                    convertView.findViewById(R.id.card_click_tips).setVisibility(View.GONE);
                    pbCircle.setVisibility(View.VISIBLE);
                    // new Handler() binds to the looper of the calling thread. Click callbacks run
                    // on the main thread, so the delayed visibility changes also run there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pbCircle.setVisibility(View.GONE);
                            gouView.setVisibility(View.VISIBLE);
                            // Once this runs, further taps on the row are ignored, so the shortcut
                            // call and the report are not repeated.
                            convertView.setClickable(false);
                        }
                    }, 2000);
                    // The report is sent after the shortcut call and the UI change. If either of
                    // those throws, the catch below skips the report.
                    reportBoostClick("one_tap_boost");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs on a new thread so that building PromoReporter and sending the report do not block the
     * UI thread. Failures are dropped without any sign to the caller.
     */
    private void reportBoostClick(final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PromoReporter promoReporter = new PromoReporter(context);
                    if (pageType == 1 && !isPreview) {
                        promoReporter.clickResultCard("MEMORY_BOOST", type);
                    }
                } catch (Exception ep) {
                }
            }
        }).start();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * Every row reports id 0, so callers cannot tell rows apart by id.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Always inflates a fresh view and never reuses convertView. This is slower, but it ensures
     * that star images, visibility changes and click listeners set for one entry never carry over
     * to another. A null entry returns convertView unchanged, which may itself be null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        AdConfig adConfig = items.get(position);
        View view = convertView;
        if (adConfig != null) {

            int adType = adConfig.getId();

            // The layout is chosen by id: AD_TYPE_1 gets the app-promotion layout with ratings,
            // AD_TYPE_17 gets the grid layout, and every other id shares item_result_card.
            if (adType == AdConfig.AD_TYPE_1) {
                view = LayoutInflater.from(context).inflate(R.layout.item_result_cpa, null);
            } else if (adType == AdConfig.AD_TYPE_17) {
                view = LayoutInflater.from(context).inflate(R.layout.item_result_lionfamily, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.item_result_card, null);
            }

            viewHolder = new AQuery(view);

            // The AD_TYPE_17 branch fills only the grid. Title, description and logo binding
            // happen only in the else branch. A null or empty ad list leaves the inflated layout
            // unbound and without a click handler.
            if (adType == AdConfig.AD_TYPE_17) {
                List<AdData> ads = adConfig.getAdDataList();

                if (ads != null && ads.size() > 0) {
                    GridView gridView = (GridView) view.findViewById(R.id.item_lionfamily_gridview);

                    // The GridView is made exactly as wide as all its columns so that they sit in
                    // one horizontal row. For example, 3 ads at 130 dp each give a width of 390 dp
                    // and 3 columns.
                    int itemWidth = DisplayUtils.dpToPx(context, 130);

                    int width = ads.size() * itemWidth;

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                    gridView.setLayoutParams(params);
                    gridView.setHorizontalScrollBarEnabled(false);
                    gridView.setColumnWidth(itemWidth);
                    gridView.setNumColumns(ads.size());

                    LionFamilyAdapter adapter = new LionFamilyAdapter(ads);
                    gridView.setAdapter(adapter);

                    // Stops the grid from taking focus, which would otherwise keep the enclosing
                    // list row from receiving focus and clicks.
                    gridView.setFocusable(false);


                    TextView tvSponsored = (TextView) view.findViewById(R.id.tv_sponsored);
                    tvSponsored.setText("(" + context.getResources().getString(R.string.sponsored_txt) + ")");

                    // Tapping the card outside the sub-cards opens LionFamilyActivity with no
                    // extras. The sub-cards pass a package to focus on instead.
                    view.findViewById(R.id.card_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(context, LionFamilyActivity.class);
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });
                }

            } else {
                // With no title, the title view is left as inflated, and the description is
                // recoloured with text_normal_color.
                if (!TextUtils.isEmpty(adConfig.getTitle()) && adConfig.getTitle() != "") {
                    viewHolder.id(R.id.txt_small_banner_title).text(adConfig.getTitle()).visible();
                } else {
                    CustomTextView tv = (CustomTextView) view.findViewById(R.id.txt_small_banner_description);
                    tv.setTextColor(context.getResources().getColor(R.color.text_normal_color));
                }
                // When span text is present, the description is used as a format string with the
                // span text as its single argument before the HTML is parsed. For example, "Free
                // <b>%s</b>" with "2 GB" shows "Free 2 GB" in bold.
                if (adConfig.getSpantext() != null) {

                    viewHolder.id(R.id.txt_small_banner_description).text(Html.fromHtml(String.format(adConfig.getDescription(), adConfig.getSpantext())));
                } else {

                    // Newlines are turned into <br> because Html.fromHtml treats a plain newline
                    // as whitespace.
                    viewHolder.id(R.id.txt_small_banner_description).text(Html.fromHtml(adConfig.getDescription().replace("\n", "<br>")));
                }
                // A null or empty button text keeps the label from the layout.
                if (adConfig.getBtnTxt() != null && !"".equals(adConfig.getBtnTxt())) {
                    viewHolder.id(R.id.card_click_tips).text(adConfig.getBtnTxt());
                }
                if (adType == AdConfig.AD_TYPE_1) {

                    // Replace the trailing stars with half or empty ones to match the rating
                    float rating = adConfig.getApkRate();
                    // Whole ratings from 1 to 5 and values strictly between whole numbers from 1
                    // to 5 change a star. For example, 3.5 makes star 4 half and star 5 empty,
                    // 4.5 makes star 5 half, and a rating below 1 leaves only the first star.
                    if (rating > 0) {
                        // A rating of exactly 5 sets the fifth star to full explicitly. A rating
                        // above 5 matches no branch and leaves the stars as inflated.
                        if (rating == 5) {
                            viewHolder.id(R.id.iv_rating5).image(context.getResources().getDrawable(R.drawable.ic_star_full));
                        } else if (rating > 4 && rating < 5) {
                            viewHolder.id(R.id.iv_rating5).image(context.getResources().getDrawable(R.drawable.ic_star_half));
                        } else if (rating == 4) {
                            viewHolder.id(R.id.iv_rating5).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                        } else if (rating > 3 && rating < 4) {
                            viewHolder.id(R.id.iv_rating4).image(context.getResources().getDrawable(R.drawable.ic_star_half));
                            viewHolder.id(R.id.iv_rating5).image(context.getResources().getDrawable(R.drawable.ico_star_null));

                        } else if (rating == 3) {
                            viewHolder.id(R.id.iv_rating4).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                            viewHolder.id(R.id.iv_rating5).image(context.getResources().getDrawable(R.drawable.ico_star_null));

                        } else if (rating > 2 && rating < 3) {
                            viewHolder.id(R.id.iv_rating3).image(context.getResources().getDrawable(R.drawable.ic_star_half));
                            viewHolder.id(R.id.iv_rating4).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                            viewHolder.id(R.id.iv_rating5).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                        } else if (rating == 2) {
                            viewHolder.id(R.id.iv_rating3).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                            viewHolder.id(R.id.iv_rating4).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                            viewHolder.id(R.id.iv_rating5).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                        } else if (rating > 1 && rating < 2) {
                            viewHolder.id(R.id.iv_rating2).image(context.getResources().getDrawable(R.drawable.ic_star_half));
                            viewHolder.id(R.id.iv_rating3).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                            viewHolder.id(R.id.iv_rating4).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                            viewHolder.id(R.id.iv_rating5).image(context.getResources().getDrawable(R.drawable.ico_star_null));

                        } else if (rating <= 1) {
                            viewHolder.id(R.id.iv_rating2).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                            viewHolder.id(R.id.iv_rating3).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                            viewHolder.id(R.id.iv_rating4).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                            viewHolder.id(R.id.iv_rating5).image(context.getResources().getDrawable(R.drawable.ico_star_null));
                        }
                    }

                    // A count of zero or less leaves the layout's own text in place.
                    if (adConfig.getReviewCount() > 0) {
                        viewHolder.id(R.id.iv_family_main_comment_num).text(adConfig.getReviewCount() + "");
                    }

                    // Two packages use logos bundled as drawables. Every other package loads its
                    // logo from getLogo() with memory caching on and file caching off.
                    if ("com.lionmobi.battery".equals(adConfig.getPackageName())) {
                        viewHolder.id(R.id.img_small_banner_logo).image(context.getResources().getDrawable(R.drawable.ic_powerbattery_icon));
                    } else if ("com.lionmobi.netmaster".equals(adConfig.getPackageName())) {
                        viewHolder.id(R.id.img_small_banner_logo).image(context.getResources().getDrawable(R.drawable.network_icon));
                    } else {
                        viewHolder.id(R.id.img_small_banner_logo).image(adConfig.getLogo(), true, false);
                    }
                    // Clears the background behind the app image for AD_TYPE_1 rows only.
                    viewHolder.id(R.id.layout_app_img).background(R.color.transparent);

                } else if (adType == AdConfig.AD_TYPE_2) {

                    // Only the first package in the list supplies the logo.
                    List pagkageNames = adConfig.getPkgList();
                    String packageName = (String) pagkageNames.get(0);

                    if (packageName != null && !packageName.equals("")) {
                        ImageView logoImg = (ImageView) view.findViewById(R.id.img_small_banner_logo);

                        // The icon is loaded at 40 dp, and the system default app icon is the
                        // fallback.
                        AppIconLoader.getInstance().loadAppIcon(packageName, DisplayUtils.dpToPx(context, 40), android.R.drawable.sym_def_app_icon, logoImg);
                    }

                } else {

                    // Every id other than AD_TYPE_1 and AD_TYPE_2 takes its logo from a drawable
                    // resource id, including AD_TYPE_4, 7 and 16.
                    viewHolder.id(R.id.img_small_banner_logo).image(context.getResources().getDrawable(adConfig.getDrawableId()));
                }
                // These two types also show a strip of package icons, in addition to the logo set
                // above.
                if (adType == AdConfig.AD_TYPE_7 || adType == AdConfig.AD_TYPE_4) {
                    List<String> pkgs = adConfig.getPkgList();

                    if (pkgs != null && pkgs.size() > 0) {
                        int len = pkgs.size();

                        viewHolder.id(R.id.pkg_icon_layout).visibility(View.VISIBLE);
                        // At most three icons are shown. For example, a list of five packages
                        // shows the icons of the first three only.
                        if (len == 1) {
                            viewHolder.id(R.id.pkc_image1).image(AppInfoUtil.getPackageIcon(context, pkgs.get(0))).visible();
                        } else if (len == 2) {
                            viewHolder.id(R.id.pkc_image1).image(AppInfoUtil.getPackageIcon(context, pkgs.get(0))).visible();
                            viewHolder.id(R.id.pkc_image2).image(AppInfoUtil.getPackageIcon(context, pkgs.get(1))).visible();
                        } else if (len >= 3) {
                            viewHolder.id(R.id.pkc_image1).image(AppInfoUtil.getPackageIcon(context, pkgs.get(0))).visible();
                            viewHolder.id(R.id.pkc_image2).image(AppInfoUtil.getPackageIcon(context, pkgs.get(1))).visible();
                            viewHolder.id(R.id.pkc_image3).image(AppInfoUtil.getPackageIcon(context, pkgs.get(2))).visible();
                        }
                    } else {
                        viewHolder.id(R.id.pkg_icon_layout).visibility(View.GONE);
                    }
                }
            }

            // This runs after all the binding above, so the click listener is attached to the
            // fully built AD_TYPE_16 row.
            if (adType == AdConfig.AD_TYPE_16) {
                setBoostClickListener(view, adType, adConfig);
            }
        }
        return view;
    }

    /**
     * Supplies one sub-card per AdData to the AD_TYPE_17 grid. It reads context from the outer
     * adapter.
     */
    class LionFamilyAdapter extends BaseAdapter {
        private List<AdData> ads;

        public LionFamilyAdapter(List<AdData> ads) {
            this.ads = ads;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        /**
         * Returns null instead of throwing when the position is past the end of the list.
         */
        @Override
        public Object getItem(int position) {
            if (position < ads.size()) {
                return ads.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new sub-card for every position and never reuses convertView, so each card
         * gets its own click listener bound to its own ad.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AdData ad = ads.get(position);

            View view = LayoutInflater.from(context).inflate(R.layout.layout_lion_family_subcard, null);

            view.setBackground(context.getResources().getDrawable(R.drawable.ico_btn_shadow));
            // Opens LionFamilyActivity with the ad's package in "focus_app" and "from_result_page"
            // set to true.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String pkgName = ad.packageName;

                        Intent intent = new Intent(context, LionFamilyActivity.class);
                        intent.putExtra("focus_app", pkgName);
                        intent.putExtra("from_result_page", true);
                        context.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });

            AQuery sub = new AQuery(view);
            // Any exception thrown while binding leaves the rest of the card's fields unset, but
            // the card is still returned.
            try {
                // The icon is loaded from the ad's URL with memory caching off and file caching
                // on.
                sub.id(R.id.iv_family_icon).image(ad.iconUrl, false, true);
                sub.id(R.id.tv_family_name).text(ad.name);
                sub.id(R.id.tv_family_price).text(context.getResources().getString(R.string.free));
                // An installed package always shows the "use" label. Otherwise the ad's own action
                // text is shown, or the install label if that text is empty.
                if (TextUtils.isEmpty(ad.actionText)) {
                    sub.id(R.id.tv_action).text(StorageInfo.isAppInstalled(context.getApplicationContext(), ad.packageName) ? context.getResources().getString(R.string.use) : context.getResources().getString(R.string.apk_install));
                } else {
                    sub.id(R.id.tv_action).text(StorageInfo.isAppInstalled(context.getApplicationContext(), ad.packageName) ? context.getResources().getString(R.string.use) : ad.actionText);
                }
            } catch (Exception e) {

            }

            return view;
        }
    }
}
