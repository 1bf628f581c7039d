package com.sytenia.powerclean2020;

import android.app.Application;

public class ApplicationEx extends Application {
    private static ApplicationEx sInstance;

    public static ApplicationEx getInstance() {
        return sInstance;
    }
}
