// Stand-in for MoPub's NativeErrorCode: only the no-fill code is ever given.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
