package com.sytenia.powerclean2020.locker.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.SplashActivity;
import com.sytenia.powerclean2020.broadcast.HomePressedReceiverFrom;
import com.sytenia.powerclean2020.locker.EmptyPermissionActivity;
import com.sytenia.powerclean2020.locker.view.PasswordDotText;
import com.sytenia.powerclean2020.locker.view.PasswordView;
import com.sytenia.powerclean2020.locker.view.PatternView;

import org.json.JSONObject;

import java.io.File;

import unnamed.AppLockUtils;
import unnamed.DisplayLockDialog;
import unnamed.FlurryEventLogger;
import unnamed.LockConfig;
import unnamed.LockPrefs;
import unnamed.PatternImageExporter;
import unnamed.PhotoCapture;
import unnamed.ToastUtils;

/**
 * Draws the PIN or pattern screen over a locked app. The right entry records the unlock (for the
 * 3-minute grace) and removes the screen; wrong entries are counted, may take an intruder selfie,
 * and at the retry limit show DisplayLockDialog. Back leaves to the home screen.
 */
public class LockService extends Service {
    public static final String ACTION_SHOW_LOCK = "com.sytenia.powerclean2020.locker.action.SHOW_LOCK";
    static final String ACTION_HIDE_LOCK = "com.sytenia.powerclean2020.locker.action.HIDE_LOCK";
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_TARGET_PACKAGE = "target_package";
    /** Wrong entries after which DisplayLockDialog shows, when "password_retry_limit" is on. */
    static final int WRONG_LIMIT = 5;
    private static final String FILE_AUTHORITY = "com.sytenia.powerclean2020.lockfiles";

    private static volatile boolean showing;
    private static int wrongPasswordCounter;
    private static volatile boolean newImage;
    private static boolean showResentSelfie;

    private WindowManager windowManager;
    private HomePressedReceiverFrom homeReceiver;
    private View rootView;
    private TextView tipText;
    private PasswordDotText passwordDots;
    private PasswordView passwordView;
    private PatternView patternView;
    private LockConfig lockConfig;
    private String lockedPackage;
    private Intent lockIntent;
    private boolean photoTaken;
    private DisplayLockDialog lockDialog;

    public static Intent getLockIntent(Context context, String packageName) {
        return new Intent(context, LockService.class).setAction(ACTION_SHOW_LOCK)
                .putExtra(EXTRA_TARGET_PACKAGE, packageName);
    }

    /** Removes the lock screen if one is showing. */
    public static void hide(Context context) {
        if (showing) {
            context.startService(new Intent(context, LockService.class).setAction(ACTION_HIDE_LOCK));
        }
    }

    public static void setWrongPasswordCounter(int count) {
        wrongPasswordCounter = count;
    }

    public static void setHasNewImage(boolean hasNew) {
        newImage = hasNew;
    }

    public static boolean hasNewImage() {
        return newImage;
    }

    public static void setShowResentSelfie(boolean show) {
        showResentSelfie = show;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        homeReceiver = new HomePressedReceiverFrom();
        registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public void onDestroy() {
        removeLock();
        unregisterReceiver(homeReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SHOW_LOCK.equals(intent.getAction())) {
            String pkg = intent.getStringExtra(EXTRA_TARGET_PACKAGE);
            showLock(pkg != null ? pkg : intent.getStringExtra(EXTRA_PACKAGE_NAME), intent);
        } else if (intent != null && ACTION_HIDE_LOCK.equals(intent.getAction())) {
            finish(false);
        }
        return START_NOT_STICKY;
    }

    private void showLock(String pkg, Intent intent) {
        if (pkg == null || (rootView != null && pkg.equals(lockedPackage))) {
            return;
        }
        lockConfig = new LockConfig(this);
        boolean pin = lockConfig.password != null && (lockConfig.lockType == 1 || lockConfig.pattern == null);
        if (!pin && lockConfig.pattern == null) {
            // no credential to check against
            finish(false);
            return;
        }
        removeLock();
        lockedPackage = pkg;
        lockIntent = intent;
        photoTaken = false;

        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.lock_service_view, null);
        ((ImageView) rootView.findViewById(R.id.lock_app_icon)).setImageDrawable(PhotoCapture.getAppIconD(this, pkg));
        ((TextView) rootView.findViewById(R.id.lock_app_name)).setText(PhotoCapture.getAppName(this, pkg));
        tipText = (TextView) rootView.findViewById(R.id.lock_tip);
        passwordDots = (PasswordDotText) rootView.findViewById(R.id.lock_dots);
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.lock_container);
        if (pin) {
            inflater.inflate(R.layout.view_lock_number, container, true);
            passwordView = (PasswordView) container.findViewById(R.id.passwordView);
            passwordView.setTactileFeedbackEnabled(lockConfig.tactileFeedback);
            passwordView.setSwitchButtons(lockConfig.switchButtons);
            passwordView.setListener(new PinListener());
            passwordView.setVisibility(View.VISIBLE);
            passwordDots.setPasswordLength(lockConfig.password.length());
            tipText.setText(R.string.lock_enter_pin);
        } else {
            inflater.inflate(R.layout.view_lock_pattern, container, true);
            patternView = (PatternView) container.findViewById(R.id.patternView);
            patternView.setSize(lockConfig.patternSize);
            patternView.setTactileFeedbackEnabled(lockConfig.tactileFeedback);
            patternView.setInStealthMode(lockConfig.stealthMode);
            patternView.setInErrorStealthMode(lockConfig.errorStealthMode);
            patternView.setBitmap(R.drawable.pattern_btn_touched, R.drawable.pattern_btn_touched_gray, R.color.white);
            patternView.setOnPatternListener(new PatternListener());
            patternView.setVisibility(View.VISIBLE);
            passwordDots.setVisibility(View.GONE);
            tipText.setText(R.string.pattern_for_unlock);
        }
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    finish(true);
                }
                return true;
            }
        });
        rootView.findViewById(R.id.lock_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPassword();
            }
        });
        rootView.findViewById(R.id.lock_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppLockSettingActivity asks for the credential again before it shows anything.
                Intent intent = new Intent(LockService.this, SplashActivity.class);
                intent.putExtra("fromlockview", true);
                intent.putExtra("openFeature", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finish(false);
                startActivity(intent);
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, overlayType(),
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        try {
            windowManager.addView(rootView, params);
            showing = true;
        } catch (Exception e) {
            // no overlay permission
            rootView = null;
            stopSelf();
        }
    }

    private static int overlayType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /** Records the unlock time of the package (read by LockMonitor for the 3-minute grace) and closes. */
    private void unlocked() {
        long now = System.currentTimeMillis();
        LockPrefs prefs = new LockPrefs(this);
        JSONObject times;
        try {
            times = new JSONObject(prefs.getUnlockTimeJsonInfo());
        } catch (Exception e) {
            times = new JSONObject();
        }
        try {
            times.put(lockedPackage, now);
        } catch (Exception e) {
            // a package name is never null here
        }
        prefs.putUnlockTimeJsonInfo(times.toString());
        prefs.putString(R.string.pref_key_lastest_package, lockedPackage);
        prefs.put(R.string.pref_key_powerclean_unlocktime, now);
        prefs.apply();

        if (wrongPasswordCounter > 0) {
            FlurryEventLogger.appLockWrongTimes(wrongPasswordCounter);
        }
        if (newImage) {
            // names the selfie with the wrong count and queues it for ResentService
            ResentService.updateFileName(this, wrongPasswordCounter);
            newImage = false;
            if (!showResentSelfie) {
                showResentSelfie = true;
                startService(new Intent(this, ResentService.class));
            }
        }
        wrongPasswordCounter = 0;
        finish(false);
        if (AppLockUtils.UsagetatsPermissionIsBlocking(this)) {
            // shown through the OOM route: ask for usage access so the lock can follow every app
            startActivity(new Intent(this, EmptyPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void wrongEntry() {
        wrongPasswordCounter++;
        tipText.setText(passwordView != null ? R.string.locker_invalid_password : R.string.locker_invalid_pattern);
        if (passwordView != null) {
            passwordView.clearPassword();
            passwordDots.setText("");
        }
        LockPrefs prefs = new LockPrefs(this);
        if (prefs.getBoolean("applock_waring", false) && !photoTaken) {
            photoTaken = true;
            takePhoto();
        }
        if (prefs.getBoolean("password_retry_limit", true) && wrongPasswordCounter >= WRONG_LIMIT
                && (lockDialog == null || !lockDialog.isShowing())) {
            lockDialog = new DisplayLockDialog(this, R.style.ProcessCleanDialog);
            lockDialog.getWindow().setType(overlayType());
            lockDialog.show();
        }
    }

    /** Front-camera picture, saved by PhotoCapture; needs the CAMERA permission. */
    private void takePhoto() {
        if (checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        getFilesDir(); // PhotoCapture saves under files/ImageCache
        Camera camera = null;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                }
            }
            camera = Camera.open(id);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new PhotoCapture(this, lockIntent));
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /** Sends the PIN, or the pattern as a picture, to the recovery email through a mail app. */
    private void forgotPassword() {
        String email = ApplicationEx.getInstance().getGlobalSettingPreference().getString("lock_safe_email", null);
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showToast(this, getString(R.string.lock_no_email));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lock_forgot_subject));
        if (passwordView != null) {
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, getString(R.string.lock_forgot_pin, lockConfig.password));
        } else {
            send.setType("image/png");
            send.putExtra(Intent.EXTRA_TEXT, getString(R.string.lock_forgot_pattern));
            try {
                String path = PatternImageExporter.createImageForEmail(this, lockConfig.pattern.toCharArray(), 600);
                send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, FILE_AUTHORITY, new File(path)));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                // a pattern drawn on a grid other than 3x3 has no picture
            }
        }
        Intent chooser = Intent.createChooser(send, getString(R.string.chose_the_software_to_send_email));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish(false);
        startActivity(chooser);
    }

    /** Removes the lock screen and stops; goHome also leaves the locked app for the home screen. */
    public void finish(boolean goHome) {
        if (lockDialog != null && lockDialog.isShowing()) {
            lockDialog.dismiss();
        }
        removeLock();
        if (goHome) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
        stopSelf();
    }

    private void removeLock() {
        if (rootView != null) {
            try {
                windowManager.removeView(rootView);
            } catch (Exception e) {
                // already gone
            }
            rootView = null;
        }
        passwordView = null;
        patternView = null;
        lockedPackage = null;
        showing = false;
    }

    class PinListener implements PasswordView.OnPasswordListener {
        @Override
        public void onBackButton() {
            passwordDots.setText(passwordView.getPassword());
        }

        @Override
        public void onBackButtonLong() {
            passwordDots.setText("");
        }

        @Override
        public void onNumberButton(String input) {
            passwordDots.setText(input);
            if (input.length() == lockConfig.password.length()) {
                if (input.equals(lockConfig.password)) {
                    unlocked();
                } else {
                    wrongEntry();
                }
            }
        }

        @Override
        public void onOkButton() {
        }

        @Override
        public void onOkButtonLong() {
        }

        @Override
        public void onStart() {
        }
    }

    class PatternListener implements PatternView.OnPatternListener {
        @Override
        public void onPatternStart() {
            patternView.cancelClearDelay();
            patternView.setDisplayMode(PatternView.DisplayMode.Correct);
        }

        @Override
        public void onPatternCellAdded() {
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternDetected() {
            if (patternView.getPatternString().equals(lockConfig.pattern)) {
                unlocked();
            } else {
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                patternView.clearPattern(600);
                wrongEntry();
            }
        }
    }
}
