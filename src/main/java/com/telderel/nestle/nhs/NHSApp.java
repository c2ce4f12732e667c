/*
 * Application subclass whose onCreate only calls through to the platform implementation.
 */
package com.telderel.nestle.nhs;

import android.app.Application;

public class NHSApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
