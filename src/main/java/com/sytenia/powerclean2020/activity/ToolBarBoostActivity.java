package com.sytenia.powerclean2020.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import de.greenrobot.event.EventBus;
import unnamed.MemoryUsage;
import unnamed.ProcessCleaner;

/**
 * One-tap memory boost (the toolbar notification's Boost button): kills the background apps off
 * the white list through ProcessCleaner, shows what was freed in the boost toast, posts MemoryUsage
 * so the toolbar and widgets refresh, and closes at once. Within 20 s of the last boost it only
 * says the phone is already fast.
 */
public class ToolBarBoostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context app = getApplicationContext();
        if (!ApplicationEx.canBoost()) {
            ProcessCleaner.showMemoryBoostToast(app, getString(R.string.hasbooted));
            finish();
            return;
        }
        ApplicationEx.lastBoostTime = System.currentTimeMillis();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProcessCleaner.getInstance().killProgress(app, new ProcessCleaner.CleanCallback() {
                    @Override
                    public void onStatisticsFinish(int killedCount, long savedMemory) {
                        final String text = killedCount == 0 ? app.getString(R.string.hasbooted)
                                : app.getString(R.string.widget_boost_finish_info, killedCount, (int) (savedMemory / 1024 / 1024));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ProcessCleaner.showMemoryBoostToast(app, text);
                            }
                        });
                    }

                    @Override
                    public void onKillFinish(long totalMemory, long availableMemory) {
                        EventBus.getDefault().post(new MemoryUsage(totalMemory - availableMemory, totalMemory));
                    }
                });
            }
        }).start();
        finish();
    }
}
