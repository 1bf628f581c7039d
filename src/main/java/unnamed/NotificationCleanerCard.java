/*
 * Main-page card fragment for the notification cleaner. It reuses the recommend layout, setting
 * only the arrow icon and themed background. A tap logs the prompt and opens either the quiet
 * notifications screen or its intro screen, depending on the saved switch and on notification
 * access. The card's removal listener is called after every tap, whichever screen was chosen.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsActivity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsIntroActivity;
import com.shamanland.fonticon.FontIconDrawable;

public class NotificationCleanerCard extends BaseMainPagerCardFragment {
    private CardRemovalListener cardRemovalListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_recommend, container,
                false);
    }

    @Override
    public boolean determineMainPagerCardFunctionOpen() {
            // False while detached; otherwise the saved "quiet_notifications_switch" value, which
            // defaults to false.
            return getContext() != null ? QuietPrefs.getPreference(getContext()).getBoolean("quiet_notifications_switch", false) : false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Title, text and icon are not set here, so the layout's own defaults are shown.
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
                        1, "Notification Cleaner");

                // With the switch on and notification access granted, the main screen opens. With
                // the switch on but no access, the intro opens with type 1. With the switch off,
                // the intro opens with type 0.
                try {
                    if (QuietPrefs.getPreference(getContext()).getBoolean("quiet_notifications_switch", false)) {
                        if (NotificationAccess.isEnabled(getContext().getApplicationContext())) {
                            Intent intent = new Intent(getActivity(), QuietNotificationsActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), QuietNotificationsIntroActivity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), QuietNotificationsIntroActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The listener is null until setMainPagerChangerListener is called; until then the
                // card stays after a tap.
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
