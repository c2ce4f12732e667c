package com.telderel.nestle.nhs.services;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Runs, on the test's thread, each AnswersIService intent that the app has started. */
public class StartedServices {
    public static int run() {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(AnswersIService.class, intent).create().get().onHandleIntent(intent);
            count++;
        }
        return count;
    }
}
