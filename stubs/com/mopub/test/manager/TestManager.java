// Stand-in for the maker's MoPub TestManager: keeps the channel it is given and knows no MoPub unit ids.
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    private static TestManager instance;

    private String channel;
    private String subChannel;

    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    public void updateChannel(String channel, String subChannel) {
        this.channel = channel;
        this.subChannel = subChannel;
    }

    public String getMopubId(String placement) {
        return null;
    }
}
