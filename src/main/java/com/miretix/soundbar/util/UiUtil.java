package com.miretix.soundbar.util;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.miretix.soundbar.R;
import com.miretix.soundbar.util.listener.FadeInListener;
import com.miretix.soundbar.util.listener.FadeOutListener;

public final class UiUtil {

    /**
     * Convenience method for testing if screen is in landscape mode.
     *
     * @param context Context to be used.
     * @return True if the screen is in landscape mode; false if not.
     */
    public static boolean isLandscape(Context context) {
        // The answer comes from a resource boolean, so it follows the configuration-qualified
        // resources rather than measured dimensions. A null context gives false.
        return context != null && context.getResources().getBoolean(R.bool.is_landscape);
    }

    /**
     * Gets the android density bucket string for the devices current DPI.
     *
     * @param context The context to be used.
     * @return The density bucket string.
     */
    public static String getDensityBucket(Context context) {
        // Scale factors map to buckets by lower bound: 0.75 falls through to ldpi, 2.625 is xxhdpi
        // because that bucket starts at 2.6, and 4.0 is xxxhdpi. These strings must match the case
        // labels in Stream.
        double density = context.getResources().getDisplayMetrics().density;

        if (density >= 3.5) {
            return "xxxhdpi";
        } else if (density >= 2.6) {
            return "xxhdpi";
        } else if (density >= 2.0) {
            return "xhdpi";
        } else if (density >= 1.5) {
            return "hdpi";
        } else if (density >= 1.0) {
            return "mdpi";
        }

        return "ldpi";
    }

    /**
     * Gets the maximum size of the device screen based on the screen dimensions.
     * Determines the largest value between the screen width and height.
     *
     * @param context The context to be used to get the window manager and display metrics.
     * @return The maximum value of the device screen.
     */
    public static int getScreenMaxDimension(Context context) {
        // Returns -1 when no window manager is available, so callers must treat a negative result
        // as unknown.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // A 1080x1920 display gives 1920 in either orientation.
            return size.x > size.y ? size.x : size.y;
        }

        return -1;
    }

    /**
     * Pulse the given view.
     *
     * @param context Context to be used.
     * @param view    View to be pulsed.
     */
    public static void pulse(final Context context, final View view) {
        // Three stages chain through end callbacks: shrink, grow back, then shrink again. Each
        // stage starts only after the previous one ends.
        Animation pulseSmallerAnimation = AnimationUtils.loadAnimation(context, R.anim.shrink_small);
        view.startAnimation(pulseSmallerAnimation);

        // The listener is set in the same call right after startAnimation, before any frame is
        // drawn, so its callbacks still fire.
        pulseSmallerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation pulseBiggerAnimation = AnimationUtils.loadAnimation(context, R.anim.grow_from_shrink_medium);
                view.startAnimation(pulseBiggerAnimation);
                pulseBiggerAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // This last stage has no listener, so the pulse stops after three stages
                        // and does not loop.
                        Animation pulseSmallerAnimation = AnimationUtils.loadAnimation(context, R.anim.shrink_from_grow_medium);
                        view.startAnimation(pulseSmallerAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Convenience method for fading in the given view.
     * Uses default duration.
     *
     * @param view View to fade in.
     */
    public static void fadeIn(final View view) {
        // Duration 0 keeps the view animator's current duration, because durations are set only
        // when above zero.
        fadeIn(view, 0, null);
    }

    /**
     * Convenience method for fading in the given view.
     * Uses default duration.
     *
     * @param view     View to fade in.
     * @param listener {@link FadeInListener} callback.
     */
    public static void fadeIn(final View view, FadeInListener listener) {
        // Fades over 500 ms.
        fadeIn(view, 500, listener);
    }

    /**
     * Convenience method for fading in the given view with a custom duration.
     *
     * @param view     View to fade in.
     * @param duration Duration of the fade in animation.
     */
    public static void fadeIn(final View view, int duration) {
        fadeIn(view, duration, null);
    }

    /**
     * Convenience method for fading in the given view with a custom duration.
     *
     * @param view     View to fade in.
     * @param duration Duration of the fade in animation.
     * @param listener {@link FadeInListener} callback.
     */
    public static void fadeIn(final View view, int duration, FadeInListener listener) {
        // An already visible view is left alone and the listener is never called, so a caller
        // waiting on onComplete must check visibility first.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }

        final ViewPropertyAnimator animation = view.animate();
        if (animation != null) {
            // view.animate() returns the same animator for a view each time, so this replaces any
            // listener left by an earlier fade on it.
            animation.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Another call may hide the view mid-fade; the view always ends visible before
                    // the listener runs.
                    if (view.getVisibility() != View.VISIBLE) {
                        Logger.logDebug(UiUtil.class.getSimpleName(), "For some reason the view is not visible after fade in. Setting it to visible.");
                        view.setVisibility(View.VISIBLE);
                    }

                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            // Before doing the animation be sure to make to toggle the
            // "invisible" flag to "visible".
            view.setAlpha(0f);
            // Alpha is already 0, so becoming visible shows nothing until the animator raises it.
            view.setVisibility(View.VISIBLE);

            // A zero or negative duration leaves the animator's current value, which may be one
            // set by an earlier call on this view.
            if (duration > 0) {
                animation.setDuration(duration);
            }

            // Starting the fade does not block; completion is reported only through the listener
            // above.
            animation.alpha(1f);
        } else {
            // If view property animator is not available, just set the state but
            // don't animate it.
            view.setAlpha(1f);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Convenience method for fading out the given view.
     * Uses default duration for the fade.
     *
     * @param view View to fade out.
     */
    public static void fadeOut(final View view) {
        // Fades over 500 ms.
        fadeOut(view, 500);
    }

    public static void fadeOut(final View view, FadeOutListener listener) {
        fadeOut(view, 500, listener);
    }

    /**
     * Convenience method for fading out the given view with a custom duration for the fade.
     *
     * @param view View to fade out.
     */
    public static void fadeOut(final View view, int duration) {
        fadeOut(view, duration, null);
    }

    /**
     * Convenience method for fading out the given view with a custom duration for the fade.
     *
     * @param view View to fade out.
     */
    public static void fadeOut(final View view, int duration, FadeOutListener listener) {
        // A null view still completes the listener at once, so callers chaining on onComplete are
        // not left waiting.
        if (view == null) {
            if (listener != null) {
                listener.onComplete();
            }

            return;
        }

        // This uses a view Animation, not the property animator, so the view's alpha property is
        // not changed. Only its visibility changes at the end, and fadeIn resets alpha to 0 before
        // showing it.
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setInterpolator(new AccelerateInterpolator());
        // Unlike fadeIn, the duration is applied as given, and Animation rejects a negative value.
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's layout space, so neighbours do not shift. A later
                // fadeIn will also run, because the view is no longer VISIBLE.
                view.setVisibility(View.INVISIBLE);

                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        view.startAnimation(animation);
    }

    /**
     * Convenience method for determining if a view is visible or not.
     *
     * @param view View to test visibility on.
     * @return True the given view is visible.
     */
    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Convenience method for determining if a view is hidden or not.
     *
     * @param view View to test visibility on.
     * @return True the given view is hidden.
     */
    public static boolean isHidden(View view) {
        // Both INVISIBLE and GONE count as hidden.
        return !isVisible(view);
    }
}
