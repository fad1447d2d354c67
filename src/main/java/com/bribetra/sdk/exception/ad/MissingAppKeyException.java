/*
 * Code MISSING_APP_KEY; no order request is made without the app key.
 */
package com.bribetra.sdk.exception.ad;

public class MissingAppKeyException extends AdException {

    public MissingAppKeyException() {
        super("MISSING_APP_KEY");
    }
}
