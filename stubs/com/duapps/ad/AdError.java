// Stand-in for DU ads' AdError: only the no-fill error is ever given.
package com.duapps.ad;

public class AdError {
    public static final AdError NO_FILL_ERROR = new AdError();

    private AdError() {
    }
}
