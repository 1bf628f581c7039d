// Stand-in for the maker's CPM ad mediation: no network; every load answers no fill.
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public abstract class CpmAd {
    private AdCallback callback;

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdLoadFailed(this, "no fill");
            }
        });
    }

    public void show(ViewGroup container) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destory() {
        callback = null;
    }
}
