/*
 * Lists the categories that user attributes are filed under. defaultType always hands out API.
 */
package com.apptimize;

/**
 * The categories that user attributes are kept under.
 */
public enum UserIdentity {
    API,
    CUSTOM,
    USER_DATA,
    CLIENT,
    ENQUEUED,
    FEATURE_FLAGS,
    PREDEFINED,
    ENROLLMENT;

    /** The category that the app's own setUserAttribute calls use. */
    static UserIdentity defaultType() {
        return API;
    }
}
