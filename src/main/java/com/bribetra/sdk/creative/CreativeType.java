/*
 * Maps each creative type to its string form. fromValue compares exactly and case-sensitively, so
 * a null or differently cased value gives null.
 */
package com.bribetra.sdk.creative;

public enum CreativeType {

    MEDIA("media"),
    META_DATA("meta_data");

    public final String value;

    CreativeType(String value) {
        this.value = value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static CreativeType fromValue(String value) {
        for (CreativeType type : CreativeType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
