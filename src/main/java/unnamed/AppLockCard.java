/*
 * Main-page card fragment that advertises the app lock feature. It reuses the shared recommend
 * layout and fills it with the app lock text and icon. On a tap it logs the prompt, opens the
 * first app lock setup screen and asks its removal listener to drop the card. The host reads
 * determineMainPagerCardFunctionOpen to learn whether the feature is already on.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.locker.ApplockStep1Activity;
import com.shamanland.fonticon.FontIconDrawable;

public class AppLockCard extends BaseMainPagerCardFragment {
    private CardRemovalListener cardRemovalListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_recommend, container,
                false);
    }

    @Override
    public boolean determineMainPagerCardFunctionOpen() {
        // Returns false while the fragment has no context, so the app lock state is only read
        // while the fragment is attached.
        return getContext() != null ? AppLockUtils.isApplockOpen() : false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Runs after onCreateView, so getView() returns the inflated recommend layout that every
        // lookup below depends on.
        super.onActivityCreated(savedInstanceState);

        TextView recommendButton = (TextView) getView().findViewById(R.id.recommend_button);
        recommendButton.setText(getResources().getString(R.string.applock));

        TextView recommendContent = (TextView) getView().findViewById(R.id.recommend_content);
        recommendContent.setText(getResources().getString(R.string.introduction_guide_applock));

        ImageView recommendIcon = (ImageView) getView().findViewById(R.id.recommend_icon);
        recommendIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_guide_applock));

        getView().findViewById(R.id.img_arrow_right).setBackgroundDrawable(
                FontIconDrawable.inflate(getContext(), R.xml.font_icon49));

        LinearLayout shadowLayout = (LinearLayout) getView().findViewById(
                R.id.shadow);
        shadowLayout.setBackgroundDrawable(ThemeUtil
                .getMainPageThemDrawableRadius(getContext()));

        shadowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                FlurryEventLogger.countMainPagePromptFlurry(getContext(),
                        1, "AppLock");

                // Set before startActivity, so the static source marker already holds 0 when the
                // setup screen starts.
                ApplicationEx.appLockSource = 0;
                Intent intent = new Intent(getActivity(), ApplockStep1Activity.class);
                startActivity(intent);

                // The listener stays null until setMainPagerChangerListener is called; until then
                // a tap only opens the screen and the card stays.
                if (cardRemovalListener != null) {
                    cardRemovalListener.removeCard();
                }
            }
        });

    }


    @Override
    public void setMainPagerChangerListener(CardRemovalListener listener) {
        this.cardRemovalListener = listener;
    }

}
