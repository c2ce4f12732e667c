/*
 * Shows the launch screen. A rotating spinner plays for a fixed wait; then the background images
 * and logo animate aside, and the intro texts, footer and accept button fade in. onResume starts a
 * background thread that waits TIME_TO_WAIT and posts mRunnableOnEndLoading to the main-thread
 * Handler, which does the reveal. Tapping accept runs DeleteAllTask, and on success opens
 * MainActivity and finishes this activity. Meanwhile onCreate asks Tag Manager for a container and
 * stores the holder in ContainerHolderSingleton, showing an error dialog when the load fails.
 */
package com.telderel.nestle.nhs;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.telderel.nestle.nhs.gtm.ContainerHolderSingleton;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.tasks.DeleteAllTask;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {

    /**
     * Container id passed to loadContainerPreferFresh; DEFAULT_CONTAINER_RESOURCE_ID is the raw
     * resource Tag Manager falls back to when no fresh container can be fetched.
     */
    private static final String CONTAINER_ID = "GTM-XXXXXXX";
    private static final int DEFAULT_CONTAINER_RESOURCE_ID = R.raw.gtm_kgswnmv;

    /**
     * Limit for the container result callback; if loading takes longer than 2000 ms, the callback
     * gets a holder with a non-success status and the error dialog is shown.
     */
    private static final long TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS = 2000;

    /**
     * Milliseconds the spinner runs before the reveal is posted; TIME_ANIMATION is the length in
     * ms of every fade, scale and translate in the reveal.
     */
    final long TIME_TO_WAIT = 2500;
    final long TIME_ANIMATION = 1000;

    /**
     * Built while the activity is constructed on the main thread, so it posts to the main looper;
     * the wait thread goes through it because views may only be changed on that thread.
     */
    private Handler mHandler = new Handler();
    private ImageView mIvSpinner = null;
    private ImageView mIvLogo = null;
    private ImageView mIvBg1 = null;
    private ImageView mIvBg2 = null;
    private Button mBtnAccept = null;
    private View mVFooter = null;
    private View mVintroText1 = null;
    private View mVintroText2 = null;
    private View mVFooterColor = null;
    private int mLogoHeight;

    /**
     * Reveal step, run on the main thread after the wait; it reads views assigned in onCreate,
     * which always completes before onResume starts the wait.
     */
    private Runnable mRunnableOnEndLoading = new Runnable() {
        @Override
        public void run() {
            // Revealed once: a later resume's wait finds the button already shown.
            if (mBtnAccept.getVisibility() == View.VISIBLE)
                return;
            //hide spinner
            mIvSpinner.animate().alpha(0f).setDuration(TIME_ANIMATION).setListener(null);
            //show text 1 & accept button
            mBtnAccept.setAlpha(0f);
            // Alpha is set to 0 before the view becomes visible, so it appears transparent and
            // fades to full opacity instead of flashing in; the texts and footer follow the same
            // order.
            mBtnAccept.setVisibility(View.VISIBLE);
            mBtnAccept.animate().alpha(1f).setDuration(TIME_ANIMATION).setListener(null);
            mVintroText1.setAlpha(0f);
            mVintroText1.setVisibility(View.VISIBLE);
            mVintroText1.animate().alpha(1f).setDuration(TIME_ANIMATION).setListener(null);
            //show Text 2
            mVintroText2.setAlpha(0f);
            mVintroText2.setVisibility(View.VISIBLE);
            mVintroText2.animate().alpha(1f).setDuration(TIME_ANIMATION).setListener(null);
            //show Footer
            mVFooter.setAlpha(0f);
            mVFooter.setVisibility(View.VISIBLE);
            mVFooter.animate().alpha(1f).setDuration(TIME_ANIMATION).setListener(null);
            //move starts
            Animation topAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
            // The top image shrinks to 80% about its own bottom-left corner (pivot x 0, y 1.0), so
            // it pulls toward that corner.
            topAnimation.setDuration(TIME_ANIMATION);
            // Fill-after keeps the shrunken size once the animation ends; without it the image
            // snaps back to full size.
            topAnimation.setFillAfter(true);
            mIvBg1.startAnimation(topAnimation);

            // The bottom image shrinks to 80% about its top-right corner (pivot x 1.0, y 0).
            Animation bottomAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
            bottomAnimation.setDuration(TIME_ANIMATION);
            bottomAnimation.setFillAfter(true);
            mIvBg2.startAnimation(bottomAnimation);

            //move logo
            Animation logoAnimation = new ScaleAnimation(1, 0.95f, 1, 0.95f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            // Screen size in pixels: getSize on API 13 and later, the older getWidth/getHeight
            // below that.
            final Point realSize = new Point();
            WindowManager wm = SplashActivity.this.getWindowManager();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                wm.getDefaultDisplay().getSize(realSize);
            } else {
                Display display = wm.getDefaultDisplay();
                realSize.x = display.getWidth();
                realSize.y = display.getHeight();
            }
            // Downward pixel offset for the logo, ending with its centre above the footer and
            // bottom bar. Example: screen 1920, status bar 72, logo y 300, logo height 200, footer
            // 150, bottom bar 100 gives 1920-72-300-200-150-100+100 = 1198.
            float logoYEnd = (float) realSize.y - getStatusBarHeight() - mIvLogo.getY() - mIvLogo.getMeasuredHeight() - getResources().getDimensionPixelSize(R.dimen.footer_height) - getResources().getDimensionPixelSize(R.dimen.bottom_bar_height) + (0.5f * mIvLogo.getMeasuredHeight());

            // Absolute pixel deltas: x stays at 0, y moves from 0 to logoYEnd.
            TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, logoYEnd);

            // With false, each child keeps its own interpolator; the set's duration is applied to
            // both, so the move and the 95% scale about the centre run together, and fill-after
            // leaves the logo at its end position.
            final AnimationSet mTrianslateAnim = new AnimationSet(false);
            mTrianslateAnim.addAnimation(anim);
            mTrianslateAnim.addAnimation(logoAnimation);
            mTrianslateAnim.setFillAfter(true);
            mTrianslateAnim.setDuration(TIME_ANIMATION);
            mIvLogo.startAnimation(mTrianslateAnim);
            GtmUtils.pushOpenScreenEvent(SplashActivity.this, Defines.GA_SCREEN_LEGAL_PATH);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container load is asynchronous, so starting it before the view lookups does not
        // delay building the screen.
        setContentView(R.layout.activity_splash);
        loadGTMContainer();
        mIvLogo = (ImageView) findViewById(R.id.ivLogo);
        mIvBg1 = (ImageView) findViewById(R.id.ivBgStartTop);
        mIvBg2 = (ImageView) findViewById(R.id.ivBgStartBottom);
        mIvSpinner = (ImageView) findViewById(R.id.ivSpinner);
        mVFooterColor = findViewById(R.id.vFooterColor);
        mVintroText1 = findViewById(R.id.tvIntroText1);
        mVintroText2 = findViewById(R.id.tvIntroText2);
        mVFooter = findViewById(R.id.tvFooter);
        mBtnAccept = (Button) findViewById(R.id.btnIntroAccept);
        mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GtmUtils.pushTapEvent(SplashActivity.this, Defines.GA_BUTTON_ACCEPT);
                // Data is deleted and navigation happens only if the task reports success;
                // otherwise the screen stays. The splash is only ever shown before a fresh
                // session, so a recreated one (after a rotation) deletes as well.
                new DeleteAllTask(SplashActivity.this, new DeleteAllTask.OnExecuteRequestDataTask() {
                    @Override
                    public void finishTask(boolean result) {
                        if (result) {
                            runToNextActivity();
                        }
                    }
                }).execute();
            }
        });
        // These start GONE, so they take no layout space; the reveal treats the accept button
        // being VISIBLE as its done-once flag, so it must begin hidden.
        mBtnAccept.setVisibility(View.GONE);
        mVintroText1.setVisibility(View.GONE);
        mVintroText2.setVisibility(View.GONE);
        mVFooter.setVisibility(View.GONE);

        // The spinner keeps rotating until the reveal fades it out.
        Animation rotation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.infinite_rotate);
        mIvSpinner.startAnimation(rotation);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pushed on every start, including a return from the background, while the legal-screen
        // event is pushed only when the reveal runs.
        GtmUtils.pushOpenScreenEvent(this, Defines.GA_SCREEN_SPLASH_PATH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts a new wait thread; its reveal does nothing once the button shows.
        initSpinnerWait();
    }

    private void initSpinnerWait() {
        // The thread waits on its own monitor, and nothing notifies it, so wait returns after
        // TIME_TO_WAIT ms. The synchronized block is required because wait throws
        // IllegalMonitorStateException without the monitor. If interrupted, the catch is taken and
        // nothing is posted.
        Thread spinnerThread = new Thread() {

            @Override
            public void run() {
                try {
                    synchronized (this) {
                        wait(TIME_TO_WAIT);
                        mHandler.post(mRunnableOnEndLoading);
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        };
        spinnerThread.start();
    }

    /**
     * Finishing removes the splash from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void runToNextActivity() {
        final Intent i = new Intent();
        i.setClass(SplashActivity.this, MainActivity.class);
        startActivity(i);
        SplashActivity.this.finish();
    }

    private void loadGTMContainer() {
        final TagManager tagmanager = TagManager.getInstance(this);
        tagmanager.setVerboseLoggingEnabled(true);
        // Tag Manager tries to fetch a fresh container and falls back to the bundled default
        // resource.
        final PendingResult<ContainerHolder> pending =
                tagmanager.loadContainerPreferFresh(CONTAINER_ID,
                        DEFAULT_CONTAINER_RESOURCE_ID);
        final ResultCallback<ContainerHolder> callback = new
                ResultCallback<ContainerHolder>() {
                    @Override
                    public void onResult(ContainerHolder containerHolder) {
                        // The holder is stored before the status check, so the singleton holds it
                        // even when the load failed.
                        ContainerHolderSingleton.setContainerHolder(containerHolder);
                        containerHolder.getContainer();

                        // Any non-success result, a timeout included, shows the dialog and skips
                        // the refresh.
                        if (!containerHolder.getStatus().isSuccess()) {
                            displayErrorToUser(R.string.load_error);
                            return;
                        }
                        // Container was found
                        containerHolder.refresh();
                        ContainerHolderSingleton.setContainerHolder(containerHolder);
                    }
                };
        pending.setResultCallback(callback, TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS,
                TimeUnit.MILLISECONDS);
    }

    /**
     * The title is a fixed literal, and the message comes from the given string resource id.
     */
    private void displayErrorToUser(int stringId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Error");
        builder.setMessage(stringId);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }
}
