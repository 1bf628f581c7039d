/*
 * Feeds a RecyclerView list mixing feature shortcut rows, native ad rows, "more" entry rows,
 * section titles and dividers, all driven by a list of AdModel items. getItemViewType returns each
 * item's own type, onCreateViewHolder inflates a matching layout and holder, and onBindViewHolder
 * fills the holder from the same item. Ad rows reuse ad views held by the model: the bind helpers
 * fill the view, then it is moved from any former parent into the row's container. Clicks on
 * shortcut and "more" rows go to the listener set through setListener, with the row type and slot
 * index.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.RippleBackgroundLayout;
import com.sytenia.powerclean2020.view.WavesBackground;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.shamanland.fonticon.FontIconDrawable;
import com.mopub.mobileads.MoPubView;

import java.util.List;

/**
 * Holds the caller's list without copying it, so any change to that list needs an adapter notify
 * call before the RecyclerView sees it.
 */
public class AdvanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each item's getType() picks the holder class, and its other getters supply that holder's
     * content.
     */
    private List<AdModel> items;
    private Context context;
    /**
     * May stay null; every click handler checks for null before forwarding, so clicks are dropped
     * until setListener is called.
     */
    private AdvanceClickListener clickListener;

    /**
     * Holder for a row of exactly three shortcut slots, each with a layout, icon, ripple
     * background, label, waves background and a "hot" badge, looked up by suffixed ids 1 to 3.
     */
    class StartViewHolder extends RecyclerView.ViewHolder {
        private View layout_1,layout_2,layout_3;
        private ImageView icon_1,icon_2,icon_3;
        private RippleBackgroundLayout rb_1,rb_2,rb_3;
        private TextView tv_1,tv_2,tv_3;
        private WavesBackground wb_1,wb_2,wb_3;
        private View hot_1,hot_2,hot_3;

        StartViewHolder(View view) {
            super(view);
            layout_1 = view.findViewById(R.id.layout_1);
            icon_1 = (ImageView) view.findViewById(R.id.icon_1);
            rb_1 = (RippleBackgroundLayout) view.findViewById(R.id.rb_1);
            tv_1 = (TextView) view.findViewById(R.id.tv_1);
            wb_1 = (WavesBackground) view.findViewById(R.id.wb_1);
            hot_1 = view.findViewById(R.id.tv_hot1);

            layout_2 = view.findViewById(R.id.layout_2);
            icon_2 = (ImageView) view.findViewById(R.id.icon_2);
            rb_2 = (RippleBackgroundLayout) view.findViewById(R.id.rb_2);
            tv_2 = (TextView) view.findViewById(R.id.tv_2);
            wb_2 = (WavesBackground) view.findViewById(R.id.wb_2);
            hot_2 = view.findViewById(R.id.tv_hot2);

            layout_3 = view.findViewById(R.id.layout_3);
            icon_3 = (ImageView) view.findViewById(R.id.icon_3);
            rb_3 = (RippleBackgroundLayout) view.findViewById(R.id.rb_3);
            tv_3 = (TextView) view.findViewById(R.id.tv_3);
            wb_3 = (WavesBackground) view.findViewById(R.id.wb_3);
            hot_3 = view.findViewById(R.id.tv_hot3);
        }
    }

    /**
     * Holder for every ad row whatever its network; the ad content is added into container at bind
     * time, not inflated with the row.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {

        FrameLayout container;

        AdViewHolder(View view) {
            super(view);
            container = (FrameLayout) view.findViewById(R.id.nativeAdContainer);

        }

    }



    /**
     * Holder for a single "more" entry row with an icon over a colored waves background and a
     * title.
     */
    class MoreViewHolder extends RecyclerView.ViewHolder {
        View moreLayout;
        ImageView icon;
        TextView title;
        WavesBackground background;
        MoreViewHolder(View view){
            super(view);
            icon=(ImageView)view.findViewById(R.id.iv_icon);
            title=(TextView)view.findViewById(R.id.tv_title);
            background=(WavesBackground)view.findViewById(R.id.icon_background);
            moreLayout=view.findViewById(R.id.more_layout);
        }

    }

    /**
     * Holder for a section header that only shows a string resource title.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TitleViewHolder(View view){
            super(view);
            title=(TextView)view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Shared by view types 4 and 5, which differ only in the inflated divider layout; nothing is
     * bound for them.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder{
        DividerViewHolder(View view){
            super(view);
        }
    }


    /**
     * Shared by every Facebook ad bind in this adapter: it is created and attached only on the
     * first bind, and later binds skip it because the field is no longer null.
     */
    private AdChoicesView adChoicesView;

    /**
     * Fills a Facebook native ad layout with the ad's text, icon and cover media, sizes the media
     * to the screen and registers the whole view for clicks.
     */
    private void bindFacebookAd(NativeAd nativeAd, View mNativeAdsView) {
        ImageView nativeAdIcon = (ImageView) mNativeAdsView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) mNativeAdsView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) mNativeAdsView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) mNativeAdsView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) mNativeAdsView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout mRl_icon = (FrameLayout) mNativeAdsView.findViewById(R.id.layout_fb_image);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        NativeAd.Image adImage = nativeAd.getAdCoverImage();
        int nImageWidth = adImage.getWidth();
        int nImageHeight = adImage.getHeight();
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        int nWindowWidth = dm.widthPixels;
        int nWindowHeight = dm.heightPixels;
        int nImageShowWidth = nWindowWidth;
        // Scales the cover image to full screen width keeping its aspect ratio; e.g. a 1200x628
        // image on a 1080-pixel-wide screen gives 1080 / 1200 * 628 = 565.2, truncated to 565.
        int nImageShowHeight = (int) (nWindowWidth / (double) nImageWidth * (double) nImageHeight);
        // Caps the media height at a third of the screen; on a 1920-pixel-high screen the cap is
        // 640, so a 1000x1000 image (computed 1080) is shown 640 high and 565 is kept as is.
        if (nImageShowHeight > nWindowHeight / 3) {
            nImageShowHeight = nWindowHeight / 3;
        }
        FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(nImageShowWidth, nImageShowHeight);
        nativeAdMedia.setLayoutParams(imageLp);
        nativeAdMedia.setNativeAd(nativeAd);
        // Adds the 24dp ad choices icon at the top right of the image frame only while no instance
        // exists yet.
        if (null == adChoicesView) {
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 24), DisplayUtils.dpToPx(context, 24));
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            mRl_icon.addView(adChoicesView, lp);
        }
        // Called last so the click registration covers the view after its texts, media and icon
        // are set.
        nativeAd.registerViewForInteraction(mNativeAdsView);
    }

    /**
     * Fills a Google app install ad view: each asset view is registered with the ad view first,
     * then filled, and setNativeAd is called at the end.
     */
    private void bindInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView mNativeAdsView) {
        VideoController vsc = appInstallAd.getVideoController();
        // The callback only calls the default onVideoEnd, so video end has no effect here.
        vsc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Set other ad assets.
        NativeAppInstallAdView adView = mNativeAdsView;
        // Registering the asset views lets the SDK attribute clicks on them to the ad; the casts
        // that follow read them back, so the layout must provide a TextView, TextView, Button and
        // ImageView for these ids.
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        // The media view must be attached before setNativeAd so the SDK can place the ad's media
        // in it.
        com.google.android.gms.ads.formats.MediaView mv = (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.appinstall_image);
        adView.setMediaView(mv);
        // Register the populated view with the native ad.
        adView.setNativeAd(appInstallAd);

    }

    /**
     * Fills a Google content ad view; headline and body are parsed as HTML, so markup in them is
     * rendered rather than shown as text.
     */
    private void bindContentAd(NativeContentAd contentAd, NativeContentAdView mNativeAdsView) {
        NativeContentAdView adView = mNativeAdsView;
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.adcontent_image));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(contentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(contentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());

        // Only the first image is shown; with an empty list the image view keeps whatever it
        // showed before.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.findViewById(R.id.adcontent_image)).setImageDrawable(
                    images.get(0).getDrawable());
        }

        // The logo may be missing, so hide its view in that case.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = contentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setImageView(adView.findViewById(R.id.adcontent_image));

        // Called after all assets are set and registered so the SDK ties them to this ad.
        mNativeAdsView.setNativeAd(contentAd);
    }

    /**
     * Stores the context used for inflation, resources and display metrics, and the backing item
     * list.
     */
    public AdvanceAdapter(Context context, List<AdModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(AdvanceClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Row count is the backing list's size at the time of the call.
        return items.size();

    }

    @Override
    public int getItemViewType(int position) {
        // Passed unchanged to onCreateViewHolder, so each item's type must be one of 0 to 5 there.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The same item supplies content for every holder kind; holders pick the getters they
        // need.
        AdModel adModel=items.get(position);

        if(holder instanceof StartViewHolder){
            List<AdModel.StartModel> models = adModel.getStartModels();

            // A null list leaves all three slots untouched, so a recycled holder keeps the
            // previous row's content.
            if(models!=null){
                // Only indexes 0, 1 and 2 are handled: extra models are ignored, and with fewer
                // than three the remaining slots keep their earlier content.
                for(int i=0;i<models.size();i++){
                    AdModel.StartModel model = models.get(i);
                    if(i==0){
                        ((StartViewHolder)holder).tv_1.setText(context.getResources().getString(model.getStartTitle()));
                        FontIconDrawable drawable1 = FontIconDrawable.inflate(context,model.getStartFontIcon());
                        // Opaque white (ARGB 0xffffffff) so the icon glyph shows over the colored
                        // backgrounds.
                        drawable1.setTextColor(0xffffffff);
                        ((StartViewHolder)holder).icon_1.setImageDrawable(drawable1);
                        ((StartViewHolder)holder).rb_1.setColor(context.getResources().getColor(model.getStartColor()));
                        ((StartViewHolder)holder).wb_1.setColor(context.getResources().getColor(model.getStartColor()));
                        // Calls either startAnim or stopAnim on each bind, so a recycled holder
                        // does not keep a running ripple from its previous row.
                        if(model.isNeedStart())
                            ((StartViewHolder) holder).rb_1.startAnim();
                        else
                            ((StartViewHolder)holder).rb_1.stopAnim();
                        // Sets the badge visibility both ways for the same reason: recycled views
                        // must not keep an older state.
                        if(model.isNeedShow()){
                            ((StartViewHolder)holder).hot_1.setVisibility(View.VISIBLE);
                        }else{
                            ((StartViewHolder)holder).hot_1.setVisibility(View.GONE);
                        }
                        ((StartViewHolder)holder).layout_1.setTag(position);
                        ((StartViewHolder)holder).layout_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The listener is read when the click happens, so one set after
                                // binding still receives it.
                                if(clickListener!=null){
                                    // Arguments are the clicked view, 0 for the start row type and
                                    // the slot index (0 here, 1 and 2 in the next slots).
                                    clickListener.advanceClick(view,0,0);
                                }
                            }
                        });

                    }else if(i==1){
                        ((StartViewHolder)holder).tv_2.setText(context.getResources().getString(model.getStartTitle()));
                        FontIconDrawable drawable2 = FontIconDrawable.inflate(context,model.getStartFontIcon());
                        drawable2.setTextColor(0xffffffff);
                        ((StartViewHolder)holder).icon_2.setImageDrawable(drawable2);
                        ((StartViewHolder)holder).rb_2.setColor(context.getResources().getColor(model.getStartColor()));
                        ((StartViewHolder)holder).wb_2.setColor(context.getResources().getColor(model.getStartColor()));
                        if(model.isNeedStart())
                            ((StartViewHolder) holder).rb_2.startAnim();
                        else
                            ((StartViewHolder)holder).rb_2.stopAnim();
                        if(model.isNeedShow())
                            ((StartViewHolder)holder).hot_2.setVisibility(View.VISIBLE);
                        else
                            ((StartViewHolder)holder).hot_2.setVisibility(View.GONE);
                        ((StartViewHolder)holder).layout_2.setTag(position);
                        ((StartViewHolder)holder).layout_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(clickListener!=null){
                                    clickListener.advanceClick(view,0,1);
                                }
                            }
                        });
                    }else if(i==2){
                        ((StartViewHolder)holder).tv_3.setText(context.getResources().getString(model.getStartTitle()));
                        FontIconDrawable 	drawable3 = FontIconDrawable.inflate(context,model.getStartFontIcon());
                        drawable3.setTextColor(0xffffffff);
                        ((StartViewHolder)holder).icon_3.setImageDrawable(drawable3);
                        ((StartViewHolder)holder).rb_3.setColor(context.getResources().getColor(model.getStartColor()));
                        ((StartViewHolder)holder).wb_3.setColor(context.getResources().getColor(model.getStartColor()));
                        if(model.isNeedStart())
                            ((StartViewHolder) holder).rb_3.startAnim();
                        else
                            ((StartViewHolder)holder).rb_3.stopAnim();
                        if(model.isNeedShow())
                            ((StartViewHolder)holder).hot_3.setVisibility(View.VISIBLE);
                        else
                            ((StartViewHolder)holder).hot_3.setVisibility(View.GONE);
                        ((StartViewHolder)holder).layout_3.setTag(position);
                        ((StartViewHolder)holder).layout_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(clickListener!=null){
                                    clickListener.advanceClick(view,0,2);
                                }
                            }
                        });
                    }
                }
            }
        }else if(holder instanceof AdViewHolder){

            // The ad type picks the binding path: 0 install ad, 1 content ad, 2 Facebook ad, 3
            // MoPub view, 4 CpmAd; any other value leaves the container as it was.
            if(adModel.getAdType()==1){
                NativeContentAd contentAd = adModel.getContentAd();
                NativeContentAdView adView = adModel.getContentAdView();

                if(contentAd!=null && adView!=null){
                    bindContentAd(contentAd,adView);
                    // The ad view lives in the model and may still sit in the row it was first
                    // shown in; a view can have only one parent, so it is detached before addView,
                    // otherwise addView throws IllegalStateException.
                    final ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
                    // removeAllViews on the old parent clears all its children, not only this ad
                    // view.
                    if (parentViewGroup != null) {
                        parentViewGroup.removeAllViews();
                    }
                    ((AdViewHolder)holder).container.removeAllViews();
                    ((AdViewHolder)holder).container.addView(adView);
                }

            }else if(adModel.getAdType()==0){
                NativeAppInstallAd appInstallAd = adModel.getInstallAd();
                NativeAppInstallAdView adView = adModel.getInstallAdView();

                if(appInstallAd!=null && adView!=null){
                    bindInstallAd(appInstallAd,adView);
                    final ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
                    if (parentViewGroup != null) {
                        parentViewGroup.removeAllViews();
                    }
                    ((AdViewHolder)holder).container.removeAllViews();
                    ((AdViewHolder)holder).container.addView(adView);
                }

            }else if(adModel.getAdType()==2){
                NativeAd nativeAd = adModel.getFacebookAd();
                LinearLayout adView = adModel.getAdLayout();
                if(nativeAd!=null && adView!=null){
                    bindFacebookAd(nativeAd,adView);
                    final ViewGroup parentViewGroup = (ViewGroup) adView.getParent();
                    if (parentViewGroup != null) {
                        parentViewGroup.removeAllViews();
                    }
                    ((AdViewHolder)holder).container.removeAllViews();
                    ((AdViewHolder)holder).container.addView(adView);
                }
            }else if(adModel.getAdType()==3){
                // Unlike the native ads, a MoPub view gets no fill step here; it is only moved
                // into this row's container.
                MoPubView moPubView = adModel.getMoPubView();

                if(moPubView!=null){

                    ViewGroup parentViewGroup = (ViewGroup) moPubView.getParent();

                    // The same detach step as above, so the view can be shown in whichever holder
                    // binds it.
                    if(parentViewGroup!=null){
                        parentViewGroup.removeAllViews();
                    }

                    ((AdViewHolder)holder).container.removeAllViews();
                    ((AdViewHolder)holder).container.addView(moPubView);
                }
            }else if(adModel.getAdType()==4){

                CpmAd cpmAd = adModel.getCpmAd();
                if(cpmAd!=null){
                    ((AdViewHolder)holder).container.removeAllViews();
                    ((AdViewHolder)holder).container.setBackgroundColor(context.getResources().getColor(R.color.divide_model_color));
                    // Centered wrap-content params replace the container's own layout params; they
                    // stay on the recycled container for any ad type bound into it later.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                    ((AdViewHolder)holder).container.setPadding(0,0,0, DisplayUtils.dpToPx(8.0F,context.getResources()));
                    ((AdViewHolder)holder).container.setLayoutParams(lp);

                    // The ad is given the emptied container to fill, with the divider color as
                    // background and 8dp of bottom padding.
                    cpmAd.show(((AdViewHolder)holder).container);
                }
            }


        }else if(holder instanceof MoreViewHolder){
            // Same white font-icon approach as the shortcut slots, with icon, title and color from
            // the item itself.
            FontIconDrawable drawable4 = FontIconDrawable.inflate(context,adModel.getFontIcon());
            drawable4.setTextColor(0xffffffff);
            ((MoreViewHolder)holder).icon.setImageDrawable(drawable4);
            ((MoreViewHolder)holder).title.setText(context.getResources().getString(adModel.getTitle()));
            ((MoreViewHolder)holder).background.setColor(context.getResources().getColor(adModel.getBackgroundColor()));
            ((MoreViewHolder)holder).moreLayout.setTag(position);
            ((MoreViewHolder)holder).moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener!=null){
                        // Arguments are the view, 2 for the "more" row type and slot 0, since this
                        // row has a single entry.
                        clickListener.advanceClick(view,2,0);
                    }
                }
            });
        }else if(holder instanceof TitleViewHolder){
            ((TitleViewHolder)holder).title.setText(context.getResources().getString(adModel.getTitle()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any viewType outside 0 to 5 matches no case, so null is returned.
        RecyclerView.ViewHolder viewHolder = null;

        // Each layout is inflated with attachToRoot false; RecyclerView adds the item view to the
        // parent itself.
        switch (viewType){
            case 0:
                View view0 = LayoutInflater.from(context).inflate(R.layout.advance_item_start,viewGroup,false);
                viewHolder = new StartViewHolder(view0);
                break;

            case 1:
                View view1 = LayoutInflater.from(context).inflate(R.layout.advance_item_ad,viewGroup,false);
                viewHolder = new AdViewHolder(view1);
                break;

            case 2:
                View view2 = LayoutInflater.from(context).inflate(R.layout.advance_item_more,viewGroup,false);
                viewHolder = new MoreViewHolder(view2);
                break;

            case 3:
                View view3 = LayoutInflater.from(context).inflate(R.layout.advance_item_title,viewGroup,false);
                viewHolder = new TitleViewHolder(view3);
                break;

            case 4:
                View view4 = LayoutInflater.from(context).inflate(R.layout.advance_item_divide,viewGroup,false);
                viewHolder = new DividerViewHolder(view4);
                break;

            // Same holder as type 4 with a different divider layout.
            case 5 :
                View view5 = LayoutInflater.from(context).inflate(R.layout.advance_item_divide_first,viewGroup,false);
                viewHolder = new DividerViewHolder(view5);
                break;
        }

        // The holder class created here decides which branch of onBindViewHolder runs, through its
        // instanceof checks.
        return viewHolder;
    }
}
