/*
 * Floating action button that shows a service state by playing one of four animated vector
 * drawables: mode 1 idle, 2 busy, 3 succeeded, and 4 or any other value error. When a change is
 * togglable, setMode queues the drawable, and a request that reverses the last queued one cancels
 * that entry instead of adding to it. A change that is not togglable clears the queue and shows
 * the target at once. Mode 2 also sets the checked drawable state.
 */
package com.torrorio.httpcanary.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torrorio.httpcanary.R;

import java.util.ArrayDeque;
import java.util.Deque;

public class ServiceButton extends FloatingActionButton {
    private final AnimatedVectorDrawableCompat idleDrawable;
    private final AnimatedVectorDrawableCompat busyDrawable;
    private final AnimatedVectorDrawableCompat successDrawable;
    private final AnimatedVectorDrawableCompat errorDrawable;
    private final Animatable2Compat.AnimationCallback animationCallback = new Animatable2Compat.AnimationCallback() {};

    private boolean checked;

    /**
     * The first entry is the drawable shown and started; later togglable entries are only appended
     * behind it.
     */
    private Deque<AnimatedVectorDrawableCompat> pendingQueue;

    public ServiceButton(Context context, AttributeSet attrs) {
        // The byte argument only selects the private constructor.
        this(context, attrs, (byte) 0);
    }

    private ServiceButton(Context context, AttributeSet attrs, byte junk) {
        super(context, attrs, 0);
        idleDrawable = loadDrawable(context, R.drawable.ic_avd_service_idle);
        busyDrawable = loadDrawable(context, R.drawable.ic_avd_service_busy);
        successDrawable = loadDrawable(context, R.drawable.ic_avd_service_succeeded);
        errorDrawable = loadDrawable(context, R.drawable.ic_avd_service_error);
        pendingQueue = new ArrayDeque<>();
    }

    private AnimatedVectorDrawableCompat loadDrawable(Context context, int resId) {
        AnimatedVectorDrawableCompat avDrawable = AnimatedVectorDrawableCompat.create(context, resId);
        if (avDrawable != null) {
            // The same callback object is registered on every drawable.
            avDrawable.registerAnimationCallback(animationCallback);
        }
        return avDrawable;
    }

    private void enqueue(AnimatedVectorDrawableCompat drawable, boolean togglable) {
        if (togglable) {
            // Reversal is checked only when two or more entries are queued, so the playing head is
            // never cancelled. Example: queue [idle, busy] plus success removes busy, leaving
            // [idle], and success is not added.
            if (pendingQueue.size() < 2 ||
                    !isReversedAction(pendingQueue.getLast(), drawable))  {
                pendingQueue.add(drawable);
            } else {
                pendingQueue.removeLast();
                return;
            }

            // Only a drawable that lands first in an empty queue is displayed and started here;
            // entries added behind it are not started by this method.
            if (pendingQueue.size() == 1) {
                setImageDrawable(drawable);
                drawable.start();
            }
        } else {
            // Stops the running animation before clearing, so the old drawable does not keep
            // playing after the switch.
            AnimatedVectorDrawableCompat pending = pendingQueue.peekFirst();
            if (pending != null) {
                pending.stop();
            }
            pendingQueue.clear();
            setImageDrawable(drawable);
            // Starting and then stopping immediately shows the target drawable without leaving its
            // animation running.
            drawable.start();
            drawable.stop();
        }
    }

    private boolean isReversedAction(AnimatedVectorDrawableCompat from, AnimatedVectorDrawableCompat to) {
        return (from == errorDrawable && to == idleDrawable) ||
                (from == idleDrawable && to == errorDrawable) ||
                (from == busyDrawable && to == successDrawable) ||
                (from == successDrawable && to == busyDrawable);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so state_checked can be merged into the array without growing
        // it.
        final int[] drawableStates = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableStates, new int[]{ android.R.attr.state_checked });
        }

        return drawableStates;
    }

    public final void setMode(int mode, boolean togglable) {
        AnimatedVectorDrawableCompat drawable;
        switch (mode) {
            case 1:
                drawable = idleDrawable;
                break;
            case 2:
                drawable = busyDrawable;
                break;
            case 3:
                drawable = successDrawable;
                break;
            case 4:
            default:
                drawable = errorDrawable;
                break;
        }
        enqueue(drawable, togglable);
        // checked is read by onCreateDrawableState, so refreshDrawableState must follow for the
        // new value to take effect.
        checked = mode == 2;
        refreshDrawableState();
        // Checks the number, not the drawable: an unknown mode such as 5 shows the error drawable
        // but leaves the button disabled.
        setEnabled(mode == 2 || mode == 4);
    }
}
