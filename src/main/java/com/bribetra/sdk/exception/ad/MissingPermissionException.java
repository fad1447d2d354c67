/*
 * Code MISSING_PERMISSION, for an app lacking a permission the SDK checks.
 */
package com.bribetra.sdk.exception.ad;

public class MissingPermissionException extends AdException {

    public MissingPermissionException() {
        super("MISSING_PERMISSION");
    }
}
