package com.sytenia.powerclean2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.shamanland.fonticon.FontIconDrawable;
import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.antivirus.AntivirusActivity;
import com.sytenia.powerclean2020.locker.AppLockSettingActivity;
import com.sytenia.powerclean2020.locker.ApplockStep1Activity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsActivity;
import com.sytenia.powerclean2020.quietnotifications.QuietNotificationsIntroActivity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import unnamed.AccessibilityAction;
import unnamed.AdConfig;
import unnamed.AppLockUtils;
import unnamed.BatteryHelper;
import unnamed.ChargeScreenManager;
import unnamed.FileSizeFormatter;
import unnamed.NotificationAccess;
import unnamed.PromoReporter;
import unnamed.QuietPrefs;
import unnamed.ResultCardAdapter;
import unnamed.ResultCardBuilder;
import unnamed.UserTypeHelper;

/**
 * Result page of the full-screen features: result_mode 5 photos, 6 uninstall, 7 system cache, 9
 * notifications, 10 residual files. It shows what was freed and the cards of
 * ResultCardBuilder.getFullScreenResultCard, whose clicks open the other features.
 */
public class FullScreenResultActivity extends BaseActivity {
    private final List<AdConfig> cards = new ArrayList<AdConfig>();
    private ResultCardAdapter cardAdapter;
    private ResultCardBuilder cardBuilder;
    private int resultMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_result);
        Intent intent = getIntent();
        resultMode = intent.getIntExtra("result_mode", 5);
        long results = intent.getLongExtra("results", 0L);
        String size = FileSizeFormatter.valueToDiskSize(results);
        String description = getString(R.string.cleaned);
        int title = R.string.similar_manager;
        if (resultMode == 6) {
            title = R.string.uninstall;
            if (intent.getBooleanExtra("show_app_number", false)) {
                size = getString(R.string.result_apps_uninstalled, (int) results);
            }
        } else if (resultMode == 7) {
            title = R.string.system_cache;
        } else if (resultMode == 9) {
            title = R.string.clean_notification_title;
            size = getString(R.string.result_notifications_cleaned, intent.getIntExtra("notificationSize", 0));
        } else if (resultMode == 10) {
            title = R.string.junk_section_residual;
            description = Html.fromHtml(getString(R.string.common_residual, intent.getStringExtra("appName"))).toString();
        }
        ((TextView) findViewById(R.id.tv_title_back)).setText(title);
        ((TextView) findViewById(R.id.current_description)).setText(description);
        ((TextView) findViewById(R.id.current_clean_size)).setText(size);
        ImageView back = (ImageView) findViewById(R.id.font_icon_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView cardList = (ListView) findViewById(R.id.list_cards);
        cardAdapter = new ResultCardAdapter(this, cards, resultMode, false);
        cardList.setAdapter(cardAdapter);
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCardClick(position);
            }
        });
        cardBuilder = new ResultCardBuilder(this, resultMode, false);
        cardBuilder.setListener(new ResultCardBuilder.CardListener() {
            @Override
            public void getCardList(final List<AdConfig> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cards.clear();
                        cards.addAll(list);
                        cardAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        cardBuilder.getFullScreenResultCard();
    }

    private void onCardClick(int position) {
        AdConfig card = cards.get(position);
        if (card == null) {
            return;
        }
        int type = card.getId();
        Intent intent = null;
        String report = null;
        if (type == AdConfig.AD_TYPE_1) {
            cardBuilder.clickCpaCard(position);
        } else if (type == AdConfig.AD_TYPE_3) {
            ApplicationEx.appLockSource = 4;
            report = "app_manager";
            intent = new Intent(this, ApkManagerActivity.class);
        } else if (type == AdConfig.AD_TYPE_4) {
            report = "power_boost";
            cardBuilder.clickPowerBoostCard();
        } else if (type == AdConfig.AD_TYPE_6) {
            report = "game_boost";
            intent = new Intent(this, GameBoostActivity.class);
            intent.putExtra("gameboost_manage_mode", true);
            intent.putExtra("fromResult", 1);
        } else if (type == AdConfig.AD_TYPE_7) {
            ApplicationEx.appLockSource = 4;
            report = "internal_applock";
            intent = new Intent(this, AppLockUtils.isApplockOpen() ? AppLockSettingActivity.class : ApplockStep1Activity.class);
        } else if (type == AdConfig.AD_TYPE_8) {
            report = "smart_lock";
            intent = ChargeScreenManager.getQuickChargActivityIntent(this, new Intent());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BatteryHelper.setSmartLockStatusValue(true);
            UserTypeHelper.setClickSmartLockSettings(ApplicationEx.getInstance(), true);
        } else if (type == AdConfig.AD_TYPE_9) {
            report = "similar_pictures";
            intent = new Intent(this, PicSimilarActivity.class);
        } else if (type == AdConfig.AD_TYPE_11) {
            report = "notification_cleaner";
            boolean on = QuietPrefs.getPreference(this).getBoolean("quiet_notifications_switch", false);
            if (on && NotificationAccess.isEnabled(getApplicationContext())) {
                intent = new Intent(this, QuietNotificationsActivity.class);
            } else {
                intent = new Intent(this, QuietNotificationsIntroActivity.class);
                intent.putExtra("type", on ? 1 : 0);
            }
        } else if (type == AdConfig.AD_TYPE_12 || type == AdConfig.AD_TYPE_13) {
            report = type == AdConfig.AD_TYPE_12 ? "stop_auto_restart" : "completely_clean";
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            EventBus.getDefault().post(new AccessibilityAction(1, type == AdConfig.AD_TYPE_12 ? 7 : 3));
        } else if (type == AdConfig.AD_TYPE_14 || type == AdConfig.AD_TYPE_15) {
            report = type == AdConfig.AD_TYPE_14 ? "improve_network_analysis" : "avoid_ram_overuse";
            intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            EventBus.getDefault().post(new AccessibilityAction(3, type == AdConfig.AD_TYPE_14 ? 8 : 9));
        } else if (type == AdConfig.AD_TYPE_18) {
            report = "antivirus";
            intent = new Intent(this, AntivirusActivity.class);
            intent.putExtra("from", 4);
        }
        if (report != null) {
            reportCardClick(report);
        }
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private void reportCardClick(final String card) {
        final String scene = resultMode == 5 ? "SIMILAR_PIC_RESULT" : resultMode == 6 ? "APP_UNINSTALL_RESULT"
                : resultMode == 7 ? "SYSTEM_CACHE_RESULT" : resultMode == 9 ? "QUIETNOTIFICATION_CLEAN"
                : "UNINSTALL_RESIDUAL_CLEAN";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new PromoReporter(FullScreenResultActivity.this).clickResultCard(scene, card);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getIntExtra("fromWarning", 0) == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
