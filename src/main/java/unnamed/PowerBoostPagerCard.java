/*
 * Builds a pager card that promotes power boost. It fills three icon slots with icons for packages
 * taken from MainPagerCardManager and shows the app count. A tap on the card opens
 * PowerBoostActivity and asks the host to remove the card through CardRemovalListener.
 * determineMainPagerCardFunctionOpen reports whether a power boost time has been stored, which
 * MainPageFragment uses to drop the card on resume.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.PowerBoostActivity;

import java.util.ArrayList;
import java.util.List;

public class PowerBoostPagerCard extends BaseMainPagerCardFragment {
    private CardRemovalListener listener;
    private List<ImageView> iconViews;

    /**
     * Fills the slots in package order and sets the text with the app count as HTML. The package
     * list may hold at most three entries, one per slot from findIconViews. When it is null, the
     * slots and text stay as the layout set them.
     */
    private void refreshPowerBoostIcons() {
        AppIconLoader loader = new AppIconLoader(getActivity());
        List<String> packages = MainPagerCardManager.getAddPowerBoostPackageName();
        if (null != packages) {
            for (int i = 0; i < packages.size(); ++i) {
                ImageView imageView = iconViews.get(i);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(loader.getAppIcon(packages.get(i)));
            }
            TextView textView = (TextView) getView().findViewById(R.id.main_pager_powerboost_text);
            textView.setText(Html.fromHtml(getString(R.string.main_pager_powerboost_text, String.valueOf(MainPagerCardManager.getPowerBoostAppSize()))));
        }
    }

    /**
     * Must run before refreshPowerBoostIcons, which indexes this list by package position.
     */
    private void findIconViews() {
        ImageView iv1 = (ImageView) getView().findViewById(R.id.iv1);
        ImageView iv2 = (ImageView) getView().findViewById(R.id.iv2);
        ImageView iv3 = (ImageView) getView().findViewById(R.id.iv3);
        iconViews.add(iv1);
        iconViews.add(iv2);
        iconViews.add(iv3);
    }

    @Override
    public boolean determineMainPagerCardFunctionOpen() {
        // A missing key or a stored 0 counts as never run; any other stored time means the feature
        // has been used and the card can go.
        return ApplicationEx.getInstance().getGlobalSettingPreference().getLong("lastpowerboosttime", 0) != 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView recommendText = (TextView) getView().findViewById(R.id.recommend_button);
        RelativeLayout shadow = (RelativeLayout) getView().findViewById(R.id.shadow);

        // The list is created, filled and then used, in that order, so that the icon slots exist
        // before icons are assigned.
        iconViews = new ArrayList<>();
        findIconViews();
        refreshPowerBoostIcons();

        recommendText.setTextColor(ThemeUtil.getThemColor());
        recommendText.setBackgroundDrawable(ThemeUtil.getMainPageThemDrawable(getContext()));

        shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryEventLogger.countMainPagePromptFlurry(getContext(), 1, "PowerBoost Cleaner");
                Intent intent = new Intent(getActivity(), PowerBoostActivity.class);
                PowerBoostPagerCard.this.startActivity(intent);
                // listener stays null until setMainPagerChangerListener is called;
                // MainPageFragment sets it before adding the card to its pages.
                if (listener != null) {
                    listener.removeCard();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mainpager_powerboost, container, false);
    }

    @Override
    public void setMainPagerChangerListener(CardRemovalListener listener) {
        this.listener = listener;
    }
}
