/*
 * Code SHOW_TOO_FREQUENT, a refusal to show that the app sees as that string.
 */
package com.bribetra.sdk.exception.ad.show;

import com.bribetra.sdk.exception.ad.AdException;

public class ShowTooFrequentException extends AdException {

    public ShowTooFrequentException() {
        super("SHOW_TOO_FREQUENT");
    }
}
