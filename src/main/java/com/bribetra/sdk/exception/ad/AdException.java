/*
 * Unchecked, so methods need not declare it. report sends the subclass's simple name, such as
 * "NoFillException", and the exception itself to ErrorReporter.
 */
package com.bribetra.sdk.exception.ad;

import com.bribetra.sdk.util.ErrorReporter;

/**
 * A failure that the app hears of: its error is the short code handed to the app's onError.
 */
public class AdException extends RuntimeException {

    public final String error;

    public AdException(String error) {
        super(error);
        this.error = error;
    }

    public final void report() {
        ErrorReporter.report(this.getClass().getSimpleName(), null, this);
    }
}
