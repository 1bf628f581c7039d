package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.sytenia.powerclean2020.ApplicationEx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DateUtils;
import unnamed.LauncherUtil;
import unnamed.UserTypeHelper;
import unnamed.WhiteListManager;

/**
 * Target of the home-screen "Boost" shortcut: a launcher tap (with the icon's bounds) goes on to
 * AnimationActivity; without bounds it stops the running apps outside the boost whitelist at once
 * and opens the memory result page with isShortCut.
 */
public class CleanShortcutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getSourceBounds() != null) {
            // Tapped on the launcher: the boost runs as the animation drawn over the shortcut icon.
            Intent animation = new Intent(this, AnimationActivity.class);
            animation.setSourceBounds(getIntent().getSourceBounds());
            startActivity(animation);
            finish();
            return;
        }
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        long availBefore = UserTypeHelper.getAvailMemory(this);
        Set<String> whiteList = new HashSet<String>(WhiteListManager.getInstance(getApplicationContext()).getCurwhiteList());
        whiteList.addAll(LauncherUtil.getMemoryBoostWhiteList(this));
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                String pkg = process.processName;
                if (!pkg.contains(":") && !pkg.equals(getPackageName()) && !whiteList.contains(pkg)) {
                    am.killBackgroundProcesses(pkg);
                }
            }
        }
        long freed = Math.max(0L, UserTypeHelper.getAvailMemory(this) - availBefore);
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putLong("lasttime_mem_boost", System.currentTimeMillis()).apply();
        DateUtils.setMemoryBoostTime();

        Intent intent = new Intent(this, CleanResultActivity.class);
        intent.putExtra("result_mode", 1);
        intent.putExtra("boostResult", freed);
        intent.putExtra("isShortCut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
