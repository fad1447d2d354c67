/*
 * Its error code, AD_NOT_READY, is the string the app's listener receives.
 */
package com.bribetra.sdk.exception.ad;

public class AdNotReadyException extends AdException {

    public AdNotReadyException() {
        super("AD_NOT_READY");
    }
}
