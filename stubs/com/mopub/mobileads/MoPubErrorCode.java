// Stand-in for MoPub's MoPubErrorCode: only the no-fill code is ever given.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
