/*
 * Code NO_FILL, passed to the app as the string AdException.error holds.
 */
package com.bribetra.sdk.exception.ad;

public class NoFillException extends AdException {

    public NoFillException() {
        super("NO_FILL");
    }
}
