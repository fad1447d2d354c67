/*
 * Code NO_CONNECTION; NetworkOrderRequestManager also uses it for any failed order request.
 */
package com.bribetra.sdk.exception.ad;

public class NoConnectionException extends AdException {

    public NoConnectionException() {
        super("NO_CONNECTION");
    }
}
