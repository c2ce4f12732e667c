package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.services.StartedServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a person does: from the launcher, through the splash, to MainActivity. */
public class App {

    static ActivityController<MainActivity> mainController;

    /** Runs the main looper and the started services until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                StartedServices.run();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher activity, waits out the splash, accepts, and returns MainActivity. */
    public static MainActivity start() {
        return start(false);
    }

    /** As start(), with the device turned on the splash screen before accepting when turnSplash. */
    public static MainActivity start(boolean turnSplash) {
        // The patient singleton outlives a test; the app's data does not.
        Patient.getInstance().reset();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        final SplashActivity splash = (turnSplash ? splashController.recreate() : splashController).get();
        final View accept = splash.findViewById(R.id.btnIntroAccept);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accept.getVisibility() == View.VISIBLE;
            }
        });
        accept.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        final MainActivity main = mainController.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getTestsDone() != null;
            }
        });
        return main;
    }

    /** Stores a complete patient through the provider, as SavePatientTask does, and waits for MainActivity to load it. */
    public static void storePatient(String gender, int age, int weightNow, int weightUsual, int heightCm) {
        ContentValues values = new ContentValues();
        values.put(NhsContract.PatientEntry._ID, 1);
        values.put(NhsContract.PatientEntry.COLUMN_ID_PATIENT, "P-1");
        values.put(NhsContract.PatientEntry.COLUMN_GENDER, gender);
        values.put(NhsContract.PatientEntry.COLUMN_AGE, age);
        values.put(NhsContract.PatientEntry.COLUMN_WEIGHT_NOW, weightNow);
        values.put(NhsContract.PatientEntry.COLUMN_WEIGHT_USUAL, weightUsual);
        values.put(NhsContract.PatientEntry.COLUMN_HEIGHT, heightCm);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NhsContract.PatientEntry.CONTENT_URI, values);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Patient.getInstance().isDone();
            }
        });
    }

    /** Turns the device: the last started MainActivity is recreated from its saved state. */
    public static MainActivity turn() {
        MainActivity main = mainController.recreate().get();
        waitFor(() -> main.getTestsDone() != null);
        return main;
    }

    public static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /** The view with that id on the screen in contentFrame. */
    public static View view(MainActivity main, int id) {
        return content(main).getView().findViewById(id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(MainActivity main, int id) {
        return text(content(main).getView(), id);
    }
}
