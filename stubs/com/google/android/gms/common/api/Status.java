/*
 * Stand-in for Play services' Status (not served here): the outcome of a Tag Manager load.
 */
package com.google.android.gms.common.api;

public class Status {
    private final boolean mSuccess;

    public Status(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
