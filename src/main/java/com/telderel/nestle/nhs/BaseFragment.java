/*
 * Base for the app's fragments that adjusts their transition animations and keeps one flag across
 * recreation. onCreate restores mRunBaseBehaviour from the saved state, defaulting to true, and
 * onSaveInstanceState writes it back. On every transition, onCreateAnimation checks that flag and
 * the static sDisableFragmentAnimations switch, then picks a zero-length animation, a hold timed
 * to the parent's exit, or the framework default.
 */
package com.telderel.nestle.nhs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {

  private final static int DEFAULT_CHILD_ANIMATION_DURATION = 500;

  private final static String BUNDLE_RUNBASE = BaseFragment.class.getName() + ".RUNBASE";

  /**
   * Shared by every instance; when true, each fragment with base behaviour on gets an empty
   * zero-duration animation instead of its transition.
   */
  public static boolean sDisableFragmentAnimations = false;

  protected boolean mRunBaseBehaviour;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mRunBaseBehaviour = true;
    if (null != savedInstanceState) {
      mRunBaseBehaviour = savedInstanceState.getBoolean(BUNDLE_RUNBASE, true);
    }
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    if (mRunBaseBehaviour) {
      if (sDisableFragmentAnimations) {
        Animation animation = new Animation() {
        };
        animation.setDuration(0);
        return animation;
      }

      Fragment parent = getParentFragment();
      // A child exiting because its parent is being removed gets an alpha 1-to-1 animation, so it
      // stays fully visible while the parent's own animation runs, or for 500 ms if that duration
      // can't be read.
      if (!enter && (null != parent) && parent.isRemoving()) {
        Animation animation = new AlphaAnimation(1, 1);
        animation.setDuration(getNextAnimationDuration(parent, DEFAULT_CHILD_ANIMATION_DURATION));
        return animation;
      }
    }

    return super.onCreateAnimation(transit, enter, nextAnim);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean(BUNDLE_RUNBASE, mRunBaseBehaviour);
    super.onSaveInstanceState(outState);
  }

  public boolean onBackPressed() {
    return false;
  }

  /**
   * Reads the private mNextAnim resource id from the support Fragment by reflection; any
   * exception, such as the field not existing, yields defValue.
   */
  private static long getNextAnimationDuration(Fragment fragment, long defValue) {
    try {
      // Attempt to get the resource ID of the next animation that
      // will be applied to the given fragment.
      Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
      nextAnimField.setAccessible(true);
      int nextAnimResource = nextAnimField.getInt(fragment);
      Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);

      // ...and if it can be loaded, return that animation's duration
      return (nextAnim == null) ? defValue : nextAnim.getDuration();
    } catch (Exception ex) {
      // If there was an issue loading the animation, fall back to the default
      return defValue;
    }
  }

  protected void setRunBaseBehaviour(Boolean runBaseBehaviour) {
    this.mRunBaseBehaviour = runBaseBehaviour;
  }
}
