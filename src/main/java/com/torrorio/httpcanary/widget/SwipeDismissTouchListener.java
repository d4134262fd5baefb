/*
 * Lets the user swipe a child of a list-like collection sideways to dismiss it. ACTION_DOWN finds
 * the child under the finger and starts velocity tracking. ACTION_MOVE decides whether the gesture
 * is a horizontal swipe, then drags and fades that child. ACTION_UP either animates the child off
 * screen and reports its position to the DismissCallback, or springs it back. ACTION_CANCEL always
 * springs it back. Per-gesture state lives in fields that UP and CANCEL reset, and the enabled
 * flag gates new gestures.
 */
package com.torrorio.httpcanary.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public final class SwipeDismissTouchListener<T extends SwipeableCollection>
    implements View.OnTouchListener {

  private final int touchSlop;
  private final int minFlingVelocity;
  private final int maxFlingVelocity;
  private final long animationDuration;

  private final DismissCallback callback;
  private final T collectionView;

  /**
   * Starts at 1 rather than 0 because it is used as a divisor. onTouch replaces it with the
   * collection width whenever it is below 2, which also retries while the collection has not been
   * laid out.
   */
  private int viewWidth = 1;
  private int downPosition;
  private float downX;
  private float downY;
  private boolean swiping;
  private VelocityTracker velocityTracker;
  /**
   * The slop distance, signed by the swipe direction; it is subtracted from the drag so the child
   * does not jump by the slop when swiping starts.
   */
  private int swipeStartOffset;
  private View downView;

  public boolean enabled;

  public SwipeDismissTouchListener(T collectionView, DismissCallback callback) {
    ViewConfiguration vc = ViewConfiguration.get(collectionView.getContext());
    touchSlop = vc.getScaledTouchSlop();
    // The platform minimum is scaled up sixteenfold, so only a fast, deliberate flick counts as a
    // fling dismissal.
    minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
    maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    animationDuration = collectionView.getContext()
        .getResources().getInteger(android.R.integer.config_shortAnimTime);
    this.collectionView = collectionView;
    this.callback = callback;
    enabled = true;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    if (viewWidth < 2) {
      //noinspection all
      viewWidth = collectionView.getWidth();
    }

    switch (motionEvent.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
        if (!enabled) {
          break;
        }

        Rect childRect = new Rect();
        int childCount = collectionView.getChildCount();
        int[] listViewCoordinates = new int[2];
        collectionView.getLocationOnScreen(listViewCoordinates);
        // Raw screen coordinates are converted into the collection's own space so they match the
        // children's hit rectangles.
        int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
        int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
        View child;
        for (int i = 0; i < childCount; i++) {
          child = collectionView.getChildAt(i);
          child.getHitRect(childRect);
          if (childRect.contains(x, y)) {
            downView = child;
            break;
          }
        }

        if (downView != null) {
          downX = motionEvent.getRawX();
          downY = motionEvent.getRawY();
          downPosition = collectionView.getPositionForView(downView);

          if (enabled) {
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(motionEvent);
          } else {
            downView = null;
          }
        }
        break;
      }

      case MotionEvent.ACTION_UP: {
        // Without a tracker the down landed on no child or the listener was disabled, so there is
        // no gesture to finish.
        if (velocityTracker == null) {
          break;
        }

        float deltaX = motionEvent.getRawX() - downX;
        velocityTracker.addMovement(motionEvent);
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = velocityTracker.getXVelocity();
        float absVelocityX = Math.abs(velocityX);
        float absVelocityY = Math.abs(velocityTracker.getYVelocity());
        boolean dismiss = false;
        boolean dismissRight = false;
        // A drag past half the width dismisses in its own direction. With viewWidth 1000, a
        // release at deltaX 600 dismisses to the right, while deltaX 400 falls through to the
        // fling test.
        if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
          dismiss = true;
          dismissRight = deltaX > 0;

        } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
            && absVelocityY < absVelocityX && swiping) {
          // A fling dismisses only when it points the same way as the drag, so flicking back
          // toward the start position cancels the dismissal.
          dismiss = (velocityX < 0) == (deltaX < 0);
          //noinspection SimplifiableIfStatement
          if (velocityTracker.getXVelocity() > 0) {
            dismissRight = true;
          }
        }
        if (dismiss && downPosition != ListView.INVALID_POSITION) {
          final View downView = this.downView; // downView gets null'd before animation ends
          final int downPosition = this.downPosition;
          // The listener fires after the fields below are cleared, so it uses the captured copies.
          // It resets translation and alpha, leaving the view in its normal state before the
          // callback runs.
          downView.animate()
              .translationX(dismissRight ? viewWidth : -viewWidth)
              .alpha(0)
              .setDuration(animationDuration)
              .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                  downView.setTranslationX(0f);
                  downView.setAlpha(1f);
                  if (callback != null) {
                    callback.onDismiss(downPosition);
                  }
                }
              });
        } else {
          // When not dismissed, the child slides back to its resting position and full opacity.
          downView.animate()
              .translationX(0f)
              .alpha(1f)
              .setDuration(animationDuration)
              .setListener(null);
        }
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0f;
        downY = 0f;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
        break;
      }

      case MotionEvent.ACTION_CANCEL: {
        if (velocityTracker == null) {
          break;
        }
        // A cancelled gesture never dismisses; only a child that has already moved needs animating
        // back.
        if (downView != null && swiping) {
          downView.animate()
              .translationX(0f)
              .alpha(1f)
              .setDuration(animationDuration)
              .setListener(null);
        }
        velocityTracker.recycle();
        velocityTracker = null;
        downX = 0f;
        downY = 0f;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        if (velocityTracker == null || !enabled) {
          break;
        }

        velocityTracker.addMovement(motionEvent);
        float deltaX = motionEvent.getRawX() - downX;
        float deltaY = motionEvent.getRawY() - downY;
        // Swiping starts once horizontal travel passes the slop and vertical travel is under half
        // the horizontal. With slop 8 and dx 20, dy 9 qualifies but dy 10 does not.
        if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
          swiping = true;
          swipeStartOffset = (deltaX > 0 ? touchSlop : -touchSlop);
          collectionView.cancelChildTouches();

          // Cancel the collection's own handling of this touch
          MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
          cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
              (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
          collectionView.dispatchTouchEvent(cancelEvent);
          cancelEvent.recycle();
        }

        if (swiping) {
          downView.setTranslationX(deltaX - swipeStartOffset);
          // The alpha fades linearly and reaches fully transparent at half the width. With
          // viewWidth 1000, a drag of 250 gives alpha 0.5.
          downView.setAlpha(Math.max(0f, Math.min(1f,
              1f - 2f * Math.abs(deltaX) / viewWidth)));
          // Consuming the move keeps the collection from scrolling while the child follows the
          // finger.
          return true;
        }
        break;
      }
    }
    // Events that are not consumed reach the collection's normal touch handling.
    return false;
  }

  public interface DismissCallback {

    void onDismiss(int position);

  }

}
