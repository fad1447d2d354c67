/*
 * Code AD_NOT_REQUESTED; ExampleActivity's Show handler catches it through the AdException base.
 */
package com.bribetra.sdk.exception.ad.show;

import com.bribetra.sdk.exception.ad.AdException;

public class AdNotRequestedException extends AdException {

    public AdNotRequestedException() {
        super("AD_NOT_REQUESTED");
    }
}
