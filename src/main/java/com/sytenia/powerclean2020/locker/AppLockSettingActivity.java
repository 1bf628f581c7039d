/*
 * Runs the app-lock settings screen: it first sets a numeric PIN or a pattern, then shows the
 * installed-app list where apps are picked for locking. onCreate calls initData and then
 * initViews, and the LockSettingPresenter's loadsubview calls back into LockSettingCallback to
 * show a keypad or a pattern grid. Setup takes two steps: stepState CONTINUE captures the first
 * entry, and CONFIRM hands the re-entry to the presenter's doConfirm methods, whose success leads
 * to the app list. When overlay or usage access is missing, requestPermission opens
 * GetPermissionBackActivity and polls on a worker thread, which reports back through the
 * main-looper handler. The flow shares state across these steps: the presenter's lockConfig and
 * changingPassword, the footer and step enums, and the static homeKeyPressed flag.
 */
package com.sytenia.powerclean2020.locker;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.BaseActivity;
import com.sytenia.powerclean2020.activity.GetPermissionBackActivity;
import com.sytenia.powerclean2020.activity.MainActivity;
import com.sytenia.powerclean2020.locker.view.PasswordDotText;
import com.sytenia.powerclean2020.locker.view.PasswordView;
import com.sytenia.powerclean2020.locker.view.PatternView;
import com.sytenia.powerclean2020.service.lionmobiService;
import com.sytenia.powerclean2020.view.ButtonFillet;
import com.sytenia.powerclean2020.view.CustomTextView;
import com.shamanland.fonticon.FontIconDrawable;

import java.lang.reflect.Field;
import java.util.Set;

import unnamed.AccessibilityAction;
import unnamed.AppInfo4;
import unnamed.AppListAdapter;
import unnamed.AppLockMonitor;
import unnamed.AppLockUtils;
import unnamed.BackgroundExecutor;
import unnamed.DisplayUtils;
import de.greenrobot.event.EventBus;
import unnamed.FlurryEventLogger;
import unnamed.LockConfig;
import unnamed.LockPrefs;
import unnamed.LockSettingPresenter;
import unnamed.NotificationReporter;
import unnamed.PasswordTypeEvent;
import unnamed.SystemAppsHelper;
import unnamed.ThemeUtil;
import unnamed.WarningMsgHelper;

/**
 * Acts as the click listener for the footer buttons, title icons and search clear button, as the
 * row-click listener of the app list, and as the adapter's listener for load completion.
 */
public class AppLockSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AppListAdapter.OnEventListener {
    /**
     * Written by changePW with 0, 1 or 2, where 0 means a 4-digit PIN, 1 a 6-digit PIN and 2 a
     * pattern. The start value 3 matches no case there. Because the field is static, every
     * instance of the activity shares it.
     */
    public static int passwordType = 3;
    private PatternView patternView;
    private PasswordListener passwordListener;
    private PatternListener patternListener;
    private WindowManager windowManager;
    /**
     * CONTINUE while the first entry is being captured and CONFIRM after confirmInput has stored
     * it. The right footer button picks confirmInput or onConfirmClick from this value.
     */
    private SetupStep stepState;
    /**
     * Chooses what the left footer button does. It is null until enterConfirmStep first assigns
     * it, and onFooterLeftClick treats null as "clear the current input".
     */
    private FooterAction footerAction;
    /**
     * fromLockView comes from the "fromlockview" extra and also sets returnToMain. returnToMain
     * makes back navigation open MainActivity instead of simply finishing.
     */
    private boolean fromLockView, returnToMain;
    /**
     * Read from the "fromWarning" extra. The value 1 cancels a pending warning message and routes
     * back navigation to MainActivity.
     */
    private int warningSource;
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * remindAllowed starts true and turns false once setup is finished or deferred, so later
     * setups offer Cancel instead of "remind me later". inSetupMode is true from enterConfirmStep
     * until showApps. needsStep lets the post-confirm permission overlay appear only once.
     */
    private boolean remindAllowed, inSetupMode, needsStep;
    /**
     * Banner row added above the app list, or null when no banner applies. It has to be removed
     * before another one is added.
     */
    private ViewGroup headerView;
    /**
     * Holds the current lockConfig and the changingPassword flag that the listeners read. It is
     * nulled in onDestroy.
     */
    private LockSettingPresenter lockSettings;
    private LockSettingCallback settingCallback = new LockSettingCallback();
    private View messageLayout;
    private ImageView lockSettingIcon, searchIcon;
    private View searchLayout, titleBar, guideTile, baseTile;
    private EditText searchEdit;
    private AppListAdapter appListAdapter;
    private ViewGroup lockContainer, footerContent1, footerContent, stepView;
    private LinearLayout footerButtons;
    private View shadowView;
    private ButtonFillet leftButton, rightButton;
    private TextView footerText;
    private TextView footerText2;
    private TextView titleText;
    private ListView appListView;
    /**
     * Posted to from the permission-polling thread, so the UI work runs on the main thread.
     * Message 0 reloads the config if needed and starts pattern setup only when neither a password
     * nor a pattern is stored yet.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        if (lockSettings.lockConfig == null) {
                            lockSettings.lockConfig = new LockConfig(AppLockSettingActivity.this);
                        }
                        if (lockSettings.lockConfig.password == null && lockSettings.lockConfig.pattern == null) {
                            changePWType(2);
                        }
                    } catch (Exception ignored) {
                    }
                    break;
            }
            return true;
        }
    });
    /**
     * passwordLength is the PIN length that input gets trimmed to: 4 or 6, set through
     * setPasswordLength. For fromGuide, -1 means the screen was not opened from the guide; 0 shows
     * "step 2 of 2" and any other value "step 2 of 3". openFeature picks a dialog to open once the
     * list shows after arriving from the lock view.
     */
    private int passwordLength = 4, fromGuide = -1, openFeature = -1;
    /**
     * requestPermission starts a new poller only when this thread is null or has ended, so at most
     * one poller runs at a time.
     */
    private Thread permissionThread;
    /**
     * awaitingPermission is set by requestPermission and cleared in onResume or when Home/Recents
     * is pressed. appsLoaded turns true in onLoadComplete, and the full list is restored only
     * after that.
     */
    private boolean awaitingPermission = false, appsLoaded = false;
    /**
     * Drops the banner header while the user searches. An empty query restores the full list once
     * apps have loaded; any other query is lowercased first, so "Maps" is searched as "maps".
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (headerView != null) {
                appListView.removeHeaderView(headerView);
            }
            if (s.toString().equals("")) {
                if (appsLoaded) {
                    appListAdapter.recoverSearch();
                }
            } else {
                appListAdapter.searchDatas(s.toString().toLowerCase());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }
    };
    private PasswordView passwordView;
    private PasswordDotText passwordDotText;
    /**
     * Set by onConfirmClick when no credential existed before, so the lock settings dialog follows
     * the first setup. It is consumed right away or, after a permission detour, in onResume.
     */
    boolean showDialogOnResume = false;

    /**
     * Dispatches on footerAction. RESET restarts entry and CANCEL leaves setup for the app list.
     * LATER defers setup, and null (no action assigned yet) switches the button to Reset and
     * clears whatever was typed or drawn.
     */
    private void onFooterLeftClick() {
        if (footerAction == FooterAction.RESET) {
            enterConfirmStep();
        } else if (footerAction == FooterAction.CANCEL) {
            // With no credential stored, a guide-mode screen swaps to the normal title and saves
            // the apps chosen in the guide before the list appears. Flipping baseTile to visible
            // first keeps markAppsLocked from running twice.
            if (lockSettings.lockConfig.password == null && lockSettings.lockConfig.pattern == null) {
                if (baseTile.getVisibility() != View.VISIBLE) {
                    baseTile.setVisibility(View.VISIBLE);
                    guideTile.setVisibility(View.GONE);
                    markAppsLocked();
                }
                showAppList();
            } else {
                showAppList();
            }
        } else if (footerAction == FooterAction.LATER) {
            handleLater();
        } else {
            leftButton.setText(getResources().getString(R.string.reset));
            footerAction = FooterAction.RESET;
            switch (lockSettings.lockConfig.lockType) {
                case 1:
                    if (passwordDotText != null) {
                        passwordDotText.setText("");
                    }
                    passwordView.clearPassword();
                    passwordView.setButtonsEnabled();
                    break;
                case 2:
                    patternView.clearPattern();
                    break;
            }
            disableConfirm();
        }
    }

    /**
     * Runs on a background executor. It writes true under each pending package name, commits, logs
     * the count and clears the application's pending set. Any exception stops the remaining steps
     * without reporting.
     */
    private void markAppsLocked() {
        BackgroundExecutor.run(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = LockPrefs.appsPrefs(AppLockSettingActivity.this);
                    SharedPreferences.Editor edit = sp.edit();

                    Set<String> applockedList = ApplicationEx.getInstance().getApplockedList();
                    for (String packageName : applockedList) {
                        edit.putBoolean(packageName, true);
                    }
                    // commit is synchronous, which is acceptable here because this code runs off
                    // the main thread.
                    edit.commit();

                    FlurryEventLogger.openAppLockType(ApplicationEx.appLockSource, applockedList.size());

                    ApplicationEx.getInstance().setApplockedList(null);
                    LockPrefs.setAppLockOpen(AppLockSettingActivity.this);

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Leaves setup without a credential. If usage access is blocked or overlays are denied, it
     * shows the step overlay and asks for permission; otherwise it starts the lock monitor timer.
     * In both cases it then shows the app list.
     */
    private void handleLater() {
        if (AppLockUtils.UsagetatsPermissionIsBlocking(this) || !AppLockUtils.canDrawOverlays(this)) {
            showStep(this);
            requestPermission();
        } else {
            AppLockMonitor.startTimer();
        }

        if (lockSettings.lockConfig.password == null && lockSettings.lockConfig.pattern == null) {
            if (baseTile.getVisibility() != View.VISIBLE) {
                baseTile.setVisibility(View.VISIBLE);
                guideTile.setVisibility(View.GONE);

                markAppsLocked();
            }
            showAppList();
        } else {
            showAppList();
        }
        // Cleared so that any later enterConfirmStep labels the left button Cancel instead of
        // "remind me later".
        remindAllowed = false;
    }

    /**
     * Arrivals from a warning (source 1) or from the lock view go back to MainActivity with
     * CLEAR_TOP. All other arrivals use the default back behaviour.
     */
    private void handleBackNavigation() {
        if (warningSource == 1 || returnToMain) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Must run before initViews, because initViews calls lockSettings.loadsubview. It builds the
     * presenter, registers the Home/Recents receiver and EventBus, reads the launch extras and
     * starts loading the app list.
     */
    private void initData() {
        lockSettings = new LockSettingPresenter(this, settingCallback);

        try {
            homeKeyReceiver = new HomeKeyReceiver();
            // CLOSE_SYSTEM_DIALOGS carries a "reason" extra that HomeKeyReceiver checks for Home
            // and Recents presses.
            IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            registerReceiver(homeKeyReceiver, intentFilter);
        } catch (Exception e) {

        }

        // The isRegistered check keeps EventBus from throwing on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Reports a notification click (id 10) only when both a nonzero "fromWarning" and the
        // "fromOpenApplockNotify" extra are present.
        if (getIntent().getIntExtra("fromWarning", 0) != 0 && getIntent().hasExtra("fromOpenApplockNotify")) {
            NotificationReporter.postClickNotify(this, 10);
        }

        Intent intent = getIntent();
        if (intent != null) {
            warningSource = intent.getIntExtra("fromWarning", 0);
            fromLockView = intent.getBooleanExtra("fromlockview", false);
            fromGuide = intent.getIntExtra("fromGuid", -1);
            openFeature = intent.getIntExtra("openFeature", -1);
            // needsStep and remindAllowed start true for every launch that has an intent.
            needsStep = true;
            remindAllowed = true;
            if (fromLockView)
                returnToMain = true;

        }

        if (warningSource == 1)
            WarningMsgHelper.cancelWarningMsgCommit();

        appListAdapter = new AppListAdapter(AppLockSettingActivity.this);
        appListAdapter.setOnEventListener(AppLockSettingActivity.this);
        // In guide mode the adapter is seeded with the application's pending locked set. Otherwise
        // it receives null.
        if(fromGuide != -1){
            appListAdapter.loaddatas(ApplicationEx.getInstance().getApplockedList());

        }else{
            appListAdapter.loaddatas(null);
        }
    }

    /**
     * Wires the title bar, search bar and footer views. It ends with loadsubview, whose callbacks
     * use the footer views looked up here.
     */
    @SuppressLint("StringFormatMatches")
    private void initViews() {
        baseTile = findViewById(R.id.layout_base_tile);
        guideTile = findViewById(R.id.layout_guide_tile);
        titleBar = findViewById(R.id.title);

        titleText = (TextView) findViewById(R.id.tv_title_back);
        ((ImageView) findViewById(R.id.font_icon_back)).setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon40));

        titleText.setText(getResources().getString(R.string.applock));

        // In guide mode the guide title replaces the base title. fromGuide 0 formats step_number
        // with (2, 2), and any other value with (2, 3).
        if (fromGuide != -1) {
            baseTile.setVisibility(View.GONE);
            guideTile.setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.font_icon_back_guid)).setImageDrawable(FontIconDrawable.inflate(AppLockSettingActivity.this, R.xml.font_icon40));
            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            if (fromGuide == 0) {
                txtTitle.setText(String.format(getResources()
                        .getString(R.string.step_number), 2, 2));
            } else {
                txtTitle.setText(String.format(getResources()
                        .getString(R.string.step_number), 2, 3));
            }
            findViewById(R.id.imgReturn).setOnClickListener(this);
        }

        lockSettingIcon = (ImageView) findViewById(R.id.lock_setting);
        lockSettingIcon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon16));
        lockSettingIcon.setOnClickListener(this);

        searchIcon = (ImageView) findViewById(R.id.search_button);
        searchIcon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon39));
        searchIcon.setOnClickListener(this);

        searchLayout = findViewById(R.id.search_layout);
        ImageView searchBtn = (ImageView) findViewById(R.id.search_button2);
        searchBtn.setImageDrawable(FontIconDrawable.inflate(this, R.xml.font_icon39));

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(searchWatcher);
        findViewById(R.id.clear_button).setOnClickListener(this);

        // Tint the search cursor to match the current theme
        try {
            // Sets TextView's private cursor-drawable field through reflection. If the field is
            // missing, inaccessible, or the theme string does not parse, the exception is printed
            // and the default cursor stays.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);

            // The theme is stored as a string such as "3" and parsed here. Values outside 0 to 5
            // fall to slate blue, like theme 0.
            int currentTheme = Integer.parseInt(ApplicationEx.getInstance().getGlobalSettingPreference().getString("theme", "0"));
            switch (currentTheme) {
                case 0:
                    field.set(searchEdit, R.drawable.cursor_style__slate_blue);
                    break;
                case 1:
                    field.set(searchEdit, R.drawable.cursor_style_steel_blue);
                    break;
                case 2:
                    field.set(searchEdit, R.drawable.cursor_style_sky_blue);
                    break;
                case 3:
                    field.set(searchEdit, R.drawable.cursor_style_space_gray);
                    break;
                case 4:
                    field.set(searchEdit, R.drawable.cursor_style_romantic_pink);
                    break;
                case 5:
                    field.set(searchEdit, R.drawable.cursor_style_royal_blue);
                    break;
                default:
                    field.set(searchEdit, R.drawable.cursor_style__slate_blue);
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        messageLayout = findViewById(R.id.message_layout);
        lockContainer = (ViewGroup) findViewById(R.id.lock_lionlockview);
        footerButtons = (LinearLayout) findViewById(R.id.lock_footer_buttons);

        shadowView = findViewById(R.id.shadow_up_view);

        leftButton = (ButtonFillet) findViewById(R.id.lock_footer_b_left);
        rightButton = (ButtonFillet) findViewById(R.id.lock_footer_b_right);

        footerText = (TextView) findViewById(R.id.lock_tv_footer);
        footerText2 = (TextView) findViewById(R.id.lock_tv_footer2);
        footerContent1 = (ViewGroup) findViewById(R.id.lock_tv_footer_content1);
        footerContent = (ViewGroup) findViewById(R.id.lock_tv_footer_content);


        // Lets the presenter pick the starting view, which arrives through onShowPasswdView or
        // onShowPatternView.
        lockSettings.loadsubview(fromGuide);
    }

    /**
     * Inflates the keypad into lockContainer. With no stored password it enters setup through
     * enterConfirmStep; otherwise it enters verify mode, where changingPassword is false and
     * PasswordListener compares input against the stored password.
     */
    private boolean showPasswordView() {
        messageLayout.setVisibility(View.VISIBLE);

        lockContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.view_lock_number, lockContainer, true);
        passwordView = lockContainer.findViewById(R.id.passwordView);
        passwordView.setButtonBackgrounds(R.drawable.locker_number_background_1);
        passwordView.setButtonTextColors(R.color.ripple_circle_textc);

        lockContainer.setPadding(0, 0, 0, 0);
        passwordView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_passwordview_maxheight));
        passwordView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_passwordview_maxwidth));
        passwordView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_passwordview_horizontalspacing));
        passwordView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_passwordview_verticalspacing));

        footerContent1.removeAllViews();
        // The dot text is inflated into footerContent1 fresh each time, replacing any earlier
        // instance.
        inflater.inflate(R.layout.view_lock_number_tv_new_pw, footerContent1, true);
        passwordDotText = footerContent1.findViewById(R.id.passwordTextViewNew);
        passwordDotText.setTextColor(getResources().getColor(R.color.text_first_level_color));

        passwordView.setTactileFeedbackEnabled(lockSettings.lockConfig.tactileFeedback);
        passwordView.setSwitchButtons(lockSettings.lockConfig.switchButtons);
        passwordView.setVisibility(View.VISIBLE);
        passwordListener = new PasswordListener();
        passwordView.setListener(passwordListener);



        // In setup mode the dots stay INVISIBLE rather than GONE, so they keep their space. In
        // verify mode the footer buttons are hidden and only the dots show.
        if (lockSettings.lockConfig.password == null) {
            footerContent.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            footerButtons.setVisibility(View.VISIBLE);
            footerContent1.setVisibility(View.GONE);
            passwordDotText.setVisibility(View.INVISIBLE);
            enterConfirmStep();
        } else {
            lockSettings.changingPassword = false;
            shadowView.setVisibility(View.INVISIBLE);
            footerButtons.setVisibility(View.INVISIBLE);
            footerContent.setVisibility(View.GONE);
            footerContent1.setVisibility(View.VISIBLE);
            passwordDotText.setVisibility(View.VISIBLE);
            passwordView.clearPassword();
        }

        return true;
    }

    /**
     * Inflates the pattern grid and forces lockType to 2. With no stored pattern it enters setup;
     * otherwise it enters verify mode with an unlock prompt and hidden footer buttons.
     */
    private boolean showPatternView() {
        messageLayout.setVisibility(View.VISIBLE);
        lockContainer.removeAllViews();

        lockContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_padding16));
        lockSettings.lockConfig.lockType = 2;

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.view_lock_pattern, lockContainer, true);
        patternView = lockContainer.findViewById(R.id.patternView);
        patternView.setSize(lockSettings.lockConfig.patternSize);
        patternView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_patternview_maxheight));
        patternView.setTactileFeedbackEnabled(lockSettings.lockConfig.tactileFeedback);
        patternView.setInStealthMode(lockSettings.lockConfig.stealthMode);
        patternView.setInErrorStealthMode(lockSettings.lockConfig.errorStealthMode);
        patternView.setBitmap(R.drawable.pattern_btn_touched, R.drawable.pattern_btn_touched_gray, R.color.text_third_level_color);
        patternView.onShow();
        patternListener = new PatternListener();
        patternView.setOnPatternListener(patternListener);

        // Hides any keypad dots left over from an earlier numeric view, since they share the
        // footer area.
        if (passwordDotText != null) {
            passwordDotText.setVisibility(View.GONE);
        }
        if (lockSettings.lockConfig.pattern == null) {
            footerContent.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            footerButtons.setVisibility(View.VISIBLE);
            enterConfirmStep();
        } else {
            lockSettings.changingPassword = false;
            patternView.setVisibility(View.VISIBLE);
            footerContent.setVisibility(View.VISIBLE);
            footerText.setText(R.string.pattern_for_unlock);
            footerText2.setVisibility(View.GONE);
            shadowView.setVisibility(View.INVISIBLE);
            footerButtons.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    /**
     * Resets to the first setup step. It turns on changingPassword, clears the grid or keypad and
     * the pending new value, and binds both footer buttons. Confirm stays disabled until enough
     * input arrives.
     */
    private void enterConfirmStep() {
        inSetupMode = true;
        lockSettings.changingPassword = true;
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        if (lockSettings.lockConfig.lockType == 2) {
            // Stealth mode is turned off so the user can see the pattern being drawn during setup.
            patternView.setInStealthMode(false);
            patternView.clearPattern();
            footerText2.setVisibility(View.VISIBLE);
            footerText.setText(R.string.pattern_change_head);
            lockSettings.newPattern = null;
        } else {
            footerText2.setVisibility(View.GONE);
            passwordView.clearPassword();
            passwordView.setButtonsEnabled();
            lockSettings.newPassword = null;
            syncPasswordDots();
            footerText.setText(R.string.password_change_head);
        }
        rightButton.setText(getResources().getString(R.string.button_continue));
        stepState = SetupStep.CONTINUE;
        // "Remind me later" appears only for a guide launch that has not yet been finished or
        // deferred; every other case gets Cancel.
        if (fromGuide != -1 && remindAllowed) {
            leftButton.setText(getResources().getString(R.string.remind_me_later));
            footerAction = FooterAction.LATER;
        } else {
            leftButton.setText(getResources().getString(R.string.button_cancel));
            footerAction = FooterAction.CANCEL;
        }
        disableConfirm();
    }

    /**
     * Moves from CONTINUE to CONFIRM by saving the first entry in the presenter and clearing the
     * input for re-entry. An empty entry returns early and leaves stepState at CONTINUE.
     */
    private void confirmInput() {
        if (lockSettings.lockConfig.lockType == 2) {
            lockSettings.newPattern = patternView.getPatternString();
            if (lockSettings.newPattern.length() == 0) {
                return;
            } else {
                footerText.setText(R.string.pattern_change_confirm);
                patternView.clearPattern();
            }
        } else {
            lockSettings.newPassword = passwordView.getPassword();
            // A longer PIN is cut to passwordLength, so "123456" with length 4 is saved as "1234".
            if (lockSettings.newPassword.length() > passwordLength) {
                try {
                    lockSettings.newPassword = lockSettings.newPassword.substring(0, passwordLength);
                } catch (Exception e) {
                }
            }
            if (lockSettings.newPassword.length() == 0) {
                footerText.setText(R.string.pattern_change_confirm);
                return;
            } else {
                passwordView.setPassword("");
                syncPasswordDots();
                footerText.setText(R.string.password_change_confirm);
            }
        }
        leftButton.setText(getResources().getString(R.string.reset));
        footerAction = FooterAction.RESET;
        rightButton.setText(getResources().getString(R.string.button_confirm));
        stepState = SetupStep.CONFIRM;

        // The keypad's buttons are re-enabled whenever a keypad has ever been built, even when the
        // current lock type is pattern.
        if (passwordView != null) {
            passwordView.buttonEnablea();
        }
    }

    /**
     * Greys out the confirm button and disables it. Errors are printed rather than thrown.
     */
    private void disableConfirm() {
        try {
            if (rightButton != null) {
                rightButton.setBackgroundColor(getResources().getColor(R.color.gray));
                rightButton.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the confirm button and paints it in the current theme colour.
     */
    private void enableConfirm() {
        try {
            if (rightButton != null) {
                rightButton.setEnabled(true);
                rightButton.setBackgroundColor(ThemeUtil.getThemColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the keypad's content to passwordLength, writes it back, and mirrors it into the dot
     * text. With length 4, "12345" becomes "1234". Any shorter input disables confirm.
     */
    private void syncPasswordDots() {
        String filtered = passwordView.getPassword();
        String trimmed = filtered;
        if (trimmed.length() > passwordLength) {
            try {
                trimmed = trimmed.substring(0, passwordLength);
            } catch (Exception ingelita) {
            }
        }
        if (trimmed.length() == passwordLength) {
            try {
                passwordView.setPassword(trimmed.substring(0, passwordLength));
            } catch (Exception ingelita) {
            }
        }
        if (trimmed.length() < passwordLength) {
            disableConfirm();
        }

        passwordDotText.setText(passwordView.getPassword());
    }


    /**
     * Clears the lock view and every footer part before showApps inflates the list into the same
     * container.
     */
    private void showAppList() {
        lockContainer.removeAllViews();
        if (footerContent1 != null) {
            footerContent1.setVisibility(View.GONE);
        }
        shadowView.setVisibility(View.GONE);
        footerButtons.setVisibility(View.GONE);
        footerContent.setVisibility(View.GONE);
        showApps();
    }

    /**
     * Launches GetPermissionBackActivity (open 4, request code 0) and sets the static
     * homeKeyPressed flag, which keeps the poller running. onResume and the step overlay's close
     * button clear that flag, ending the loops.
     */
    private void requestPermission() {
        awaitingPermission = true;
        Intent intent = new Intent(this, GetPermissionBackActivity.class);
        intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "AppLockSettingActivity");
        intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 4);
        startActivityForResult(intent, 0);

        GetPermissionBackActivity.homeKeyPressed = true;

        if (permissionThread == null || !permissionThread.isAlive()) {

            // Poll until the overlay and usage-stats permissions are granted
            permissionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean canDraw = false;
                    while (!isFinishing() && GetPermissionBackActivity.homeKeyPressed && !canDraw) {
                        if (AppLockUtils.canDrawOverlays(AppLockSettingActivity.this)) {
                            canDraw = true;
                            if (AppLockUtils.UsagetatsPermissionIsBlocking(AppLockSettingActivity.this)) {
                                EventBus.getDefault().post(new AccessibilityAction(3, 4));
                                Intent intent = new Intent(AppLockSettingActivity.this, GetPermissionBackActivity.class);
                                intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "AppLockSettingActivity");
                                intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 1);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                AppLockSettingActivity.this.startActivity(intent);
                            } else {
                                GetPermissionBackActivity.homeKeyPressed = false;
                                if (handler != null) {
                                    handler.obtainMessage(0).sendToTarget();
                                }
                                Intent intent = new Intent(AppLockSettingActivity.this, GetPermissionBackActivity.class);
                                intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "AppLockSettingActivity");
                                intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 4);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                                AppLockSettingActivity.this.startActivity(intent);
                            }
                        }
                        // Polls every 50 ms. The thread never touches views directly; it goes
                        // through the handler and startActivity.
                        SystemClock.sleep(50);
                    }

                    // Phase two runs only while the flag is still set, meaning usage access was
                    // pending. Once it is granted, the flag is cleared, so the loop ends on its
                    // next check.
                    while (!isFinishing() && GetPermissionBackActivity.homeKeyPressed) {
                        if (!AppLockUtils.UsagetatsPermissionIsBlocking(AppLockSettingActivity.this)) {

                            GetPermissionBackActivity.homeKeyPressed = false;
                            if (handler != null) {
                                handler.obtainMessage(0).sendToTarget();

                            }
                            Intent intent = new Intent(AppLockSettingActivity.this, GetPermissionBackActivity.class);
                            intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "AppLockSettingActivity");
                            intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

                            AppLockSettingActivity.this.startActivity(intent);
                        }
                        SystemClock.sleep(50);
                    }
                }
            });
            permissionThread.start();
        }

    }

    /**
     * Like showPasswordView but always enters setup. It hides the title menu icons, adds bottom
     * padding and gives the keypad wrap-content layout params with zero margins.
     */
    private boolean showNumberPasswordSetup() {
        messageLayout.setVisibility(View.VISIBLE);
        setapklockermenuvisible(false);

        lockContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.view_lock_number, lockContainer, true);
        passwordView = (PasswordView) lockContainer.findViewById(R.id.passwordView);

        passwordView.setButtonBackgrounds(R.drawable.locker_number_background_1);
        passwordView.setButtonTextColors(R.color.ripple_circle_textc);

        lockContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_padding16));

        passwordView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_passwordview_maxheight));
        passwordView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_passwordview_maxwidth));
        passwordView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_passwordview_horizontalspacing));
        passwordView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_passwordview_verticalspacing));

        footerContent1.removeAllViews();
        inflater.inflate(R.layout.view_lock_number_tv_new_pw, footerContent1, true);
        passwordDotText = footerContent1.findViewById(R.id.passwordTextViewNew);
        passwordDotText.setTextColor(getResources().getColor(R.color.text_first_level_color));

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, 0, 0);
        passwordView.setLayoutParams(param);

        passwordView.setTactileFeedbackEnabled(lockSettings.lockConfig.tactileFeedback);
        passwordView.setSwitchButtons(lockSettings.lockConfig.switchButtons);
        passwordView.setVisibility(View.VISIBLE);
        passwordListener = new PasswordListener();
        passwordView.setListener(passwordListener);
        footerContent.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        footerButtons.setVisibility(View.VISIBLE);
        footerContent1.setVisibility(View.VISIBLE);
        passwordDotText.setVisibility(View.VISIBLE);
        enterConfirmStep();
        return true;
    }

    /**
     * Always enters pattern setup. It swaps in a fresh LockConfig and only then sets lockType 2,
     * since the new object would otherwise replace that value.
     */
    private boolean showPatternSetup() {
        messageLayout.setVisibility(View.VISIBLE);
        setapklockermenuvisible(false);

        if (passwordDotText != null) {
            passwordDotText.setVisibility(View.GONE);
        }
        lockContainer.removeAllViews();
        lockContainer.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_padding16));
        lockSettings.lockConfig=new LockConfig(this);
        lockSettings.lockConfig.lockType = 2;
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.view_lock_pattern, lockContainer, true);
        patternView = (PatternView) lockContainer.findViewById(R.id.patternView);
        patternListener = new PatternListener();
        patternView.setOnPatternListener(patternListener);
        patternView.setSize(lockSettings.lockConfig.patternSize);
        patternView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.applockerfragmentsetting_patternview_maxheight));
        patternView.setTactileFeedbackEnabled(lockSettings.lockConfig.tactileFeedback);
        patternView.setInStealthMode(lockSettings.lockConfig.stealthMode);
        patternView.setInErrorStealthMode(lockSettings.lockConfig.errorStealthMode);

        patternView.setBitmap(R.drawable.pattern_btn_touched, R.drawable.pattern_btn_touched_gray, R.color.text_third_level_color);
        patternView.onShow();
        // settingPattern is set on the grid view for setup.
        patternView.settingPattern = true;
        footerContent.setVisibility(View.VISIBLE);
        patternView.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        footerButtons.setVisibility(View.VISIBLE);
        enterConfirmStep();
        return true;
    }

    /**
     * Finishes the CONFIRM step. If the presenter accepts the re-entry, the config is reloaded,
     * apps chosen in the guide are saved and the list shows; a rejection clears the dialog flag
     * and stays on the lock view.
     */
    private void onConfirmClick() {
        if (lockSettings.lockConfig.password == null && lockSettings.lockConfig.pattern == null) {
            // Records whether this is the first credential ever stored, so the settings dialog can
            // follow it.
            showDialogOnResume = true;
        }
        if ((lockSettings.lockConfig.lockType == 2 ? lockSettings.doConfirmPattern(patternView, ApplicationEx.getInstance()) : lockSettings.doConfirmPassword(passwordView, ApplicationEx.getInstance()))) {
            lockSettings.lockConfig = new LockConfig(AppLockSettingActivity.this);
            if (baseTile.getVisibility() != View.VISIBLE) {
                baseTile.setVisibility(View.VISIBLE);
                guideTile.setVisibility(View.GONE);
                markAppsLocked();
            }
            showAppList();
        } else {
            showDialogOnResume = false;
            return;
        }

        // The permission overlay appears once per launch, only for guide arrivals with missing
        // permissions. In that branch showDialogOnResume stays true, so onResume opens the dialog
        // after the user returns.
        if (fromGuide != -1 && needsStep && (AppLockUtils.UsagetatsPermissionIsBlocking(this) || !AppLockUtils.canDrawOverlays(this))) {
            needsStep = false;
            showStep(this);
            requestPermission();
        } else {
            if (showDialogOnResume) {
                showDialogOnResume = false;
                lockSettings.showLockSettingDialog(this);
            }
            AppLockMonitor.startTimer();
        }

        remindAllowed = false;
    }

    /**
     * Sets the lock type and rebuilds the setup view. changepassword acts only on 1 (keypad) and 2
     * (pattern); any other value changes nothing on screen.
     */
    public void changePWType(int lockType) {
        lockSettings.lockConfig.lockType = lockType;
        changepassword();
    }

    public void changepassword() {
        switch (lockSettings.lockConfig.lockType) {
            case 1:
                showNumberPasswordSetup();
                break;
            case 2:
                showPatternSetup();
                break;
        }
    }

    /**
     * removeView throws when the overlay is not attached, and that exception is swallowed, so
     * calling this twice has no effect.
     */
    public void hideStep() {
        try {
            if (windowManager != null && stepView != null) {
                windowManager.removeView(stepView);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Request code 0 is the one requestPermission uses. Returning from it removes the step overlay
     * and starts the lock monitor timer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            hideStep();
            AppLockMonitor.startTimer();
        }
    }

    /**
     * During setup, back acts like the left footer button: guide launches defer, while others
     * cancel or reset depending on footerAction. Outside setup, normal back navigation applies.
     */
    @Override
    public void onBackPressed() {
        if (inSetupMode) {
            if (fromGuide != -1) {
                handleLater();
            } else {
                onFooterLeftClick();
            }

        } else {
            handleBackNavigation();
        }
    }

    @Override
    public void onClick(View v) {
        // The right footer button calls confirmInput in CONTINUE and onConfirmClick otherwise. The
        // search icon swaps the title for the search bar and shows the keyboard. The clear button
        // restores the title and, once apps are loaded, the full list.
        switch (v.getId()) {
            case R.id.lock_footer_b_left:
                onFooterLeftClick();
                break;
            case R.id.lock_footer_b_right:
                if (stepState == SetupStep.CONTINUE) {
                    confirmInput();
                } else {
                    onConfirmClick();
                }
                break;
            case R.id.imgReturn:
            case R.id.font_icon_back_click_range:
                // Both back icons finish the activity. For warning or lock-view arrivals they open
                // MainActivity first.
                if (warningSource == 1 || returnToMain) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.search_button:
                setapklockermenuvisible(false);
                setSearchTilteVisible(true, false);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchEdit, 0);
                break;
            case R.id.lock_setting:
                FlurryEventLogger.logEvent("AppLock管理页面-点击设置按钮", "Click Settings in AppLock Management");
                lockSettings.showLockSettingDialog(this);
                break;
            case R.id.clear_button:
                setapklockermenuvisible(true);
                setSearchTilteVisible(false, true);
                break;
            default:
                break;
        }
    }

    /**
     * initData must come before initViews because initViews uses the presenter. A notification
     * launch also bumps a click counter in global settings, for example from 2 to 3.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applockseting);
        initData();
        initViews();
        if (getIntent().getBooleanExtra("from_notification", false)) {
            NotificationReporter.postClickNotify(this, 13);
            SharedPreferences sp = ApplicationEx.getInstance().getGlobalSettingPreference();
            int clickFrequency = sp.getInt("lock_access_click_frequency", 0);
            sp.edit().putInt("lock_access_click_frequency", clickFrequency + 1).apply();
        }

    }

    /**
     * Undoes what initData registered and removes the step overlay so the window is not left
     * attached. lockSettings is nulled last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (homeKeyReceiver != null)
            unregisterReceiver(homeKeyReceiver);
        hideStep();
        lockSettings = null;

    }

    @Override
    public void onDirtyStateChanged(boolean state) {
    }

    /**
     * greenrobot EventBus delivers events to onEventMainThread on the main thread. A
     * PasswordTypeEvent switches straight to pattern setup.
     */
    public void onEventMainThread(PasswordTypeEvent event) {
        changePWType(2);
    }

    /**
     * ListView positions include header rows, so the header count is subtracted first: with one
     * banner, position 3 maps to adapter item 2. Header clicks are ignored here because the banner
     * has its own listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int offset = appListView.getHeaderViewsCount();
        if (position >= offset) {
            AppInfo4 info = appListAdapter.getItem(position - offset);
            if (info.isApp()) {
                // Locking a system app without a recovery email opens the email dialog first. Its
                // onEmailSetting callback toggles the app afterwards.
                if (!LockConfig.hasLockEmail(ApplicationEx.getInstance()) && SystemAppsHelper.getSystemApps().contains(info.packageName)) {
                    lockSettings.showEmailSettingDialog(info);
                } else {
                    appListAdapter.toggle(info);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.applist_item_image);
                    checkBox.setChecked(info.checked);
                }
            }
        }
    }

    /**
     * After this, an empty search query can restore the full list.
     */
    @Override
    public void onLoadComplete() {
        appsLoaded = true;
    }

    /**
     * Dismisses the presenter's dialogs so none stay attached to a paused window.
     */
    @Override
    protected void onPause() {
        super.onPause();
        lockSettings.dimssDialog();
    }

    /**
     * Clearing homeKeyPressed stops any running permission poller. The dialog deferred by
     * onConfirmClick opens here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GetPermissionBackActivity.homeKeyPressed = false;
        if (showDialogOnResume) {
            showDialogOnResume = false;
            lockSettings.showLockSettingDialog(this);
        }
        FlurryEventLogger.logEvent("AppLockerPage");
        // After a permission request, or while no credential exists, the list shows if a
        // credential exists or if both permissions are now granted; then awaitingPermission is
        // cleared. Otherwise the title menu and search bar are hidden and loadsubview runs again,
        // as at creation.
        if (awaitingPermission || !(lockSettings.lockConfig.password != null || lockSettings.lockConfig.pattern != null)) {
            if ((lockSettings.lockConfig.password != null || lockSettings.lockConfig.pattern != null)) {
                showAppList();
            }
            if (awaitingPermission && !(AppLockUtils.UsagetatsPermissionIsBlocking(this) || !AppLockUtils.canDrawOverlays(this))) {
                showAppList();
            }
            awaitingPermission = false;
        } else {
            setapklockermenuvisible(false);
            setSearchTilteVisible(false, false);
            lockSettings.loadsubview(fromGuide);
        }

        // Starts lionmobiService on every resume.
        startService(new Intent(this, lionmobiService.class));
    }

    /**
     * passwordDotText must already exist. changePW calls changePWType(1) just before this, and
     * that builds it.
     */
    public void setPasswordLength(int length) {
        passwordLength = length;
        passwordDotText.setPasswordLength(passwordLength);
    }

    /**
     * isSearch shows the search bar. Otherwise the title is restored, the query is cleared and the
     * keyboard is hidden.
     */
    public void setSearchTilteVisible(boolean isSearch, boolean isToast) {
        // Search mode only swaps the visible bar, leaving the query and header untouched.
        if (isSearch) {
            searchLayout.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
            return;
        }

        searchLayout.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        searchEdit.setText("");
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        // The header is removed and added back so the banner returns after search and appears only
        // once.
        if ((appListView != null) && (headerView != null)) {
            try {
                appListView.removeHeaderView(headerView);
                appListView.addHeaderView(headerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The full list comes back only when the adapter has loaded and the caller asks for it
        // (isToast).
        if ((appsLoaded) && (isToast)) {
            appListAdapter.recoverSearch();
        }
    }

    /**
     * Shows or hides the search and settings icons in the title bar together.
     */
    public void setapklockermenuvisible(boolean isVisible) {
        if (isVisible) {

            searchIcon.setVisibility(View.VISIBLE);
            lockSettingIcon.setVisibility(View.VISIBLE);
            return;
        }
        lockSettingIcon.setVisibility(View.GONE);
        searchIcon.setVisibility(View.GONE);
    }

    /**
     * Leaves setup mode, sorts the adapter and inflates the list into lockContainer. Inside this
     * class it is reached only through showAppList, which empties the container first.
     */
    public void showApps() {
        inSetupMode = false;
        if (appListView != null && headerView != null) {
            appListView.removeHeaderView(headerView);
        }
        appListAdapter.sort();
        messageLayout.setVisibility(View.GONE);

        lockContainer.setPadding(0, 0, 0, 0);


        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.fragment_applist, lockContainer, true);
        appListView = (ListView) lockContainer.findViewById(R.id.lvAppList);

        // Banner priority: missing permissions first, then no password, then no recovery email,
        // otherwise no banner.
        if (AppLockUtils.UsagetatsPermissionIsBlocking(this) || !AppLockUtils.canDrawOverlays(this)) {
            headerView = (ViewGroup) inflater.inflate(R.layout.applock_list_heard, null);
            ((ImageView) headerView.findViewById(R.id.card_icon)).setImageResource(R.drawable.warning_red);
            ((TextView) headerView.findViewById(R.id.txt_small_banner_title)).setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(R.id.txt_small_banner_description)).setText(getString(R.string.applock_usage_tips));
            ((TextView) headerView.findViewById(R.id.card_click_tips)).setText(getString(R.string.btn_grant_now_uc));

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setapklockermenuvisible(true);
                    setSearchTilteVisible(false, false);
                    requestPermission();
                }
            });
            try {
                appListView.addHeaderView(headerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the guide, the repeat-permission dialog appears while LockPrefs allows it,
            // and the setter is called right after showing it.
            if (fromGuide == -1) {
                if (LockPrefs.isShowRepeatPermissonDialog(getApplicationContext())) {
                    lockSettings.showRepeatPermissionDialog();
                    LockPrefs.setShowRepeatPermissonDialog(getApplicationContext());
                }
            }
        } else {
            if (!AppLockUtils.isApplockHasPassword()) {
                headerView = (ViewGroup) inflater.inflate(R.layout.applock_list_heard, null);
                ((ImageView) headerView.findViewById(R.id.card_icon)).setImageResource(R.drawable.ico_no_password);
                ((TextView) headerView.findViewById(R.id.txt_small_banner_title)).setVisibility(View.GONE);
                ((TextView) headerView.findViewById(R.id.txt_small_banner_description)).setText(getString(R.string.applock_password_tips));
                ((TextView) headerView.findViewById(R.id.card_click_tips)).setText(getString(R.string.set_password));

                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setapklockermenuvisible(false);
                        setSearchTilteVisible(false, false);
                        // Tapping the no-password banner opens the pattern view, which enters
                        // setup when no pattern is stored.
                        showPatternView();
                    }
                });
                try {
                    appListView.addHeaderView(headerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!LockConfig.hasLockEmail(ApplicationEx.getInstance())) {
                headerView = (ViewGroup) inflater.inflate(R.layout.applock_list_heard, null);
                ((ImageView) headerView.findViewById(R.id.card_icon)).setImageResource(R.drawable.ico_email);
                ((TextView) headerView.findViewById(R.id.txt_small_banner_title)).setVisibility(View.GONE);
                ((TextView) headerView.findViewById(R.id.txt_small_banner_description)).setText(getString(R.string.applock_email_tips));
                ((TextView) headerView.findViewById(R.id.card_click_tips)).setText(getString(R.string.set));

                headerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setapklockermenuvisible(true);
                        setSearchTilteVisible(false, false);
                        lockSettings.showEmailSettingDialog(null);
                    }
                });

                try {
                    appListView.addHeaderView(headerView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Cleared so later header removal does not act on a banner from an earlier list.
                headerView = null;
            }
        }

        appListView.setAdapter(appListAdapter);
        appListView.setOnItemClickListener(this);
        setapklockermenuvisible(true);

        // For lock-view arrivals, openFeature 0 opens the email dialog, 1 the lock settings dialog
        // and 2 the pattern view. fromLockView is then reset, so this happens once.
        if (fromLockView) {
            switch (openFeature) {
                case 0:
                    lockSettings.showEmailSettingDialog(null);
                    break;
                case 1:
                    lockSettings.showLockSettingDialog(AppLockSettingActivity.this);
                    break;
                case 2:
                    showPatternView();
                    break;
            }
            fromLockView = false;
        }
    }

    /**
     * Adds a 60 dp "step 3 of 3" title bar at the top of the screen through the application
     * WindowManager, so it stays over the system settings screen. Any failure, including a denied
     * overlay permission, is caught and printed.
     */
    public void showStep(Context c) {
        try {
            hideStep();
            if (windowManager == null) {
                windowManager = (WindowManager) c.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            }

            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

            // The inflated bar is reused across calls; only its icon, title and listener are set
            // again.
            if (stepView == null) {
                stepView = (ViewGroup) LayoutInflater.from(c).inflate(R.layout.layout_applock_step_title, null);
            }

            ImageView mBackButton = (ImageView) stepView.findViewById(R.id.font_icon_back);
            mBackButton.setImageDrawable(FontIconDrawable.inflate(c, R.xml.font_icon40));
            CustomTextView mTitle = (CustomTextView) stepView.findViewById(R.id.tv_title_back);
            mTitle.setText(String.format(c.getString(R.string.step_number, 3, 3)));

            View svClose = stepView.findViewById(R.id.font_icon_back_click_range);
            svClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Closing the bar also clears homeKeyPressed, which stops the poller. The
                    // permission activity is then reopened with open -1.
                    hideStep();
                    GetPermissionBackActivity.homeKeyPressed = false;
                    Intent intent = new Intent(AppLockSettingActivity.this, GetPermissionBackActivity.class);
                    intent.putExtra(GetPermissionBackActivity.EXTRA_FROM, "AppLockSettingActivity");
                    intent.putExtra(GetPermissionBackActivity.EXTRA_OPEN, -1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    AppLockSettingActivity.this.startActivity(intent);
                }
            });

            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = DisplayUtils.dpToPx(c, 60);

            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the 60 dp bar reach the
            // window underneath.
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.gravity = Gravity.TOP;

            windowParams.x = 0;
            windowParams.y = 0;

            windowParams.verticalMargin = 0;
            windowParams.horizontalMargin = 0;

            // A view that is already attached must be removed before addView, which would throw
            // otherwise.
            if (stepView.getParent() != null) {
                windowManager.removeView(stepView);
            }
            windowManager.addView(stepView, windowParams);
        } catch (Exception th) {
            th.printStackTrace();
        }

    }

    /**
     * A Home or Recents press clears awaitingPermission. onResume then does not treat the next
     * return as coming back from the permission screen.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                awaitingPermission = false;
            }
        }
    }

    /**
     * Receives the presenter's callbacks and maps them onto this activity's views and step state.
     */
    class LockSettingCallback implements LockSettingPresenter.LockSettingCallback {

        @Override
        public void onEmailSetting(AppInfo4 info2) {
            // info2 is the app the user tried to lock before setting an email. It is toggled once
            // the email is saved, and then the list reloads.
            if ((appListAdapter != null) && (info2 != null)) {
                appListAdapter.toggle(info2);
            }

            onLoadApps();
        }

        @Override
        public void onLoadApps() {
            showAppList();
        }

        @Override
        public void onMatchFailure() {
            // After a rejected confirmation, numeric dots are cleared and the footer moves to
            // CONFIRM with Reset, so the user can retry the second entry.
            if ((lockSettings.lockConfig.lockType != 2) && (passwordDotText != null)) {
                passwordDotText.setText("");
            }

            leftButton.setText(getResources().getString(R.string.reset));
            footerAction = FooterAction.RESET;
            rightButton.setText(getResources().getString(R.string.button_confirm));
            stepState = SetupStep.CONFIRM;
        }

        @Override
        public void onShowPasswdView() {
            showPasswordView();
        }

        @Override
        public void onShowPatternView() {
            showPatternView();
        }

        @Override
        public void onUpdatePassword() {
            syncPasswordDots();
        }

        @Override
        public void openSystemsting() {
            requestPermission();
        }

        @Override
        public void changePW(int type) {
            passwordType = type;
            switch (passwordType) {
                case 0:
                case 1:
                    changePWType(1);
                    setPasswordLength(passwordType == 0 ? 4 : 6);
                    break;
                case 2:
                    changePWType(2);
                    break;
            }
        }
    }

    /**
     * Forwards keypad events. Back presses re-sync the dots, and the OK buttons do nothing.
     */
    class PasswordListener implements PasswordView.OnPasswordListener {

        @Override
        public void onBackButton() {
            syncPasswordDots();
        }

        @Override
        public void onBackButtonLong() {
            syncPasswordDots();
        }

        /**
         * In verify mode, the presenter compares as soon as the typed length equals the stored
         * password's length. In setup mode, confirm turns on once the input reaches
         * passwordLength, for example at the 4th digit.
         */
        @Override
        public void onNumberButton(String input) {
            passwordDotText.setText(input);
            if (!lockSettings.changingPassword && (input.length() == lockSettings.lockConfig.password.length())) {
                lockSettings.doComparePassword(passwordView, ApplicationEx.getInstance());
            }
            if (lockSettings.changingPassword && input.length() >= passwordLength) {
                enableConfirm();
            }
        }

        @Override
        public void onOkButton() {

        }

        @Override
        public void onOkButtonLong() {

        }

        /**
         * A new entry disables confirm again during setup.
         */
        @Override
        public void onStart() {
            if (lockSettings.changingPassword) {
                disableConfirm();
            }
        }
    }

    /**
     * Drives the pattern setup steps and hands verification to the presenter when changingPassword
     * is false.
     */
    class PatternListener implements PatternView.OnPatternListener {

        @Override
        public void onPatternCellAdded() {
            // While a pattern is being drawn during setup, the prompt asks the user to release.
            if (lockSettings.changingPassword) {
                footerText.setText(R.string.release_finger);
            }
        }

        @Override
        public void onPatternCleared() {
            if (lockSettings.changingPassword) {
                disableConfirm();
            }
        }

        @Override
        public void onPatternDetected() {
            if (!lockSettings.changingPassword) {
                lockSettings.doComparePattern(patternView, ApplicationEx.getInstance());
            } else if (stepState == SetupStep.CONTINUE) {
                // In CONTINUE, a getSize() below 3 shows the at-least-three-dots error and clears
                // the grid after a 600 delay. Otherwise the grid locks in green, Reset appears and
                // confirm is enabled.
                if (patternView.getSize() < 3) {
                    footerText.setText(R.string.at_least_3dots);
                    patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    patternView.clearPattern(600);
                } else {
                    patternView.setDisplayMode(PatternView.DisplayMode.LINE_GREEN);
                    patternView.setEnabled(false);
                    footerText.setText(R.string.parrern_save);
                    leftButton.setText(getResources().getString(R.string.reset));
                    footerAction = FooterAction.RESET;
                    enableConfirm();
                }
            } else if (stepState == SetupStep.CONFIRM) {
                // In CONFIRM, the drawing must equal the pattern saved by confirmInput; a mismatch
                // shows an error, clears the grid and keeps confirm disabled.
                if (patternView.getPatternString().equals(lockSettings.newPattern)) {
                    patternView.setDisplayMode(PatternView.DisplayMode.LINE_GREEN);
                    patternView.setEnabled(false);
                    footerText.setText(R.string.new_unlock_parrern);
                    leftButton.setText(getResources().getString(R.string.reset));
                    footerAction = FooterAction.RESET;
                    enableConfirm();
                } else {
                    patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    patternView.clearPattern(600);
                    footerText.setText(R.string.pattern_change_not_match);
                    leftButton.setText(getResources().getString(R.string.reset));
                    footerAction = FooterAction.RESET;
                    disableConfirm();
                }
            }
        }

        @Override
        public void onPatternStart() {
            // Cancels any pending delayed clear so a newly started drawing is not wiped, then
            // resets the colour from the error state.
            patternView.cancelClearDelay();
            patternView.setDisplayMode(PatternView.DisplayMode.Correct);
        }
    }

    /**
     * Left-footer behaviours: RESET restarts entry, CANCEL returns to the list, and LATER defers
     * setup through handleLater.
     */
    enum FooterAction {
        RESET, CANCEL, LATER
    }

    /**
     * The two setup steps that the right footer button switches between.
     */
    enum SetupStep {
        CONFIRM, CONTINUE
    }
}
