/*
 * Shows a magnified loupe over a view while the user drags, and hides it on tap. On API 28 and
 * later the calls go through reflection to the platform android.widget.Magnifier. On older
 * releases ViewMagnifier renders the view into a bitmap, crops a square around the touch point and
 * draws it enlarged in a circular view. That view is added as a sub-window through the
 * WindowManager. Callers drive both paths through the same GestureCallback pair: onScroll shows or
 * moves the loupe, and onTap dismisses it.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.torrorio.httpcanary.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MagnifierCompat implements GestureCallback {

  private final GestureCallback delegate;

  public MagnifierCompat(View view) {
    // The implementation is chosen once, at construction; Magnifier exists only from API 28 (P),
    // so older devices get the bitmap-based fallback.
    delegate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new NativeMagnifier(view) : new ViewMagnifier(view);
  }

  @Override
  public void onTap() {
    delegate.onTap();
  }

  @Override
  public void onScroll(float x, float y) {
    delegate.onScroll(x, y);
  }

  // Uses the platform android.widget.Magnifier through reflection
  private static final class NativeMagnifier implements GestureCallback {

    private Object magnifier;
    private Method showMethod;
    private Method dismissMethod;

    /**
     * Any reflection failure is swallowed and leaves one or more fields null; the null checks in
     * onTap and onScroll then turn those calls into no-ops instead of crashes.
     */
    private NativeMagnifier(View view) {
      try {
        Class<?> magnifierClz = Class.forName("android.widget.Magnifier");
        Constructor<?> constructor = magnifierClz.getConstructor(View.class);
        magnifier = constructor.newInstance(view);
        showMethod = magnifierClz.getDeclaredMethod("show", float.class, float.class);
        dismissMethod = magnifierClz.getDeclaredMethod("dismiss");
      } catch (Exception ignored) {
      }
    }

    @Override
    public void onTap() {
      if (magnifier != null && dismissMethod != null) {
        try {
          dismissMethod.invoke(magnifier);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
        }
      }
    }

    @Override
    public void onScroll(float x, float y) {
      if (magnifier != null && showMethod != null) {
        try {
          // The coordinates are passed unchanged as the point to magnify, relative to the wrapped
          // view.
          showMethod.invoke(magnifier, x, y);
        } catch (IllegalAccessException | InvocationTargetException ignored) {
        }
      }
    }

  }

  private static final class ViewMagnifier implements GestureCallback {

    private final View view;
    /**
     * Half the side of the square sample and also the loupe's radius, in pixels, taken from the
     * magnifier_margin dimension.
     */
    private final int offset;
    /**
     * Created lazily on the first scroll and reused afterwards; its showing flag tracks whether
     * the loupe is currently attached to the window manager.
     */
    private PopupHolder popup;

    private ViewMagnifier(View view) {
      this.view = view;
      offset = view.getResources().getDimensionPixelOffset(R.dimen.magnifier_margin);
    }

    @Override
    public void onTap() {
      // The showing check keeps a tap with no visible loupe from removing a view that was never
      // added.
      if (popup != null && popup.showing) {
        popup.windowManager.removeViewImmediate(popup.loupe);
        popup.showing = false;
      }
    }

    @Override
    public void onScroll(float x, float y) {
      // Every scroll renders the whole view into a fresh ARGB bitmap, so the loupe reflects the
      // current content.
      Bitmap viewShot = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(viewShot);
      view.draw(canvas);

      // A view smaller than the sample square in either dimension cannot supply a crop, so nothing
      // is shown or moved.
      if (viewShot.getWidth() < offset * 2) return;
      if (viewShot.getHeight() < offset * 2) return;

      // The crop is centred on the touch point and then clamped into the bitmap. With offset 50 on
      // a 300x200 view and a touch at (10, 190), left becomes max(-40, 0) = 0 and top becomes
      // min(140, 200 - 100) = 100.
      int left = (int) Math.max(x - offset, 0f);
      int top = (int) Math.max(y - offset, 0f);
      left = Math.min(left, viewShot.getWidth() - offset * 2);
      top = Math.min(top, viewShot.getHeight() - offset * 2);
      Bitmap mag = Bitmap.createBitmap(viewShot, left, top, offset * 2, offset * 2);
      float dy = Math.min(view.getHeight(), y);

      int[] origin = new int[2];
      view.getLocationOnScreen(origin);

      if (popup == null) {
        popup = new PopupHolder(view.getContext(), offset);
      }
      popup.loupe.shader = new BitmapShader(mag, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      popup.loupe.invalidate();

      WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
      layout.gravity = Gravity.START | Gravity.TOP;
      layout.width = popup.size;
      layout.height = popup.size;
      layout.type = WindowManager.LayoutParams.FIRST_SUB_WINDOW;
      layout.dimAmount = 0f;
      layout.x = (int) (x + origin[0]);
      // The loupe's top-left corner sits at the finger's x and one full diameter above the touch y
      // on screen. dy caps y at the view height, and the max with 0 keeps the window from going
      // above the screen top.
      layout.y = (int) Math.max(0, dy + origin[1] - offset * 2);
      layout.format = PixelFormat.RGBA_8888;

      // A loupe that is already attached is only repositioned rather than added a second time.
      if (popup.showing) {
        popup.windowManager.updateViewLayout(popup.loupe, layout);
      } else {
        popup.windowManager.addView(popup.loupe, layout);
      }
      popup.showing = true;
    }

    private static final class LoupeView extends View {

      private final Paint shaderPaint;
      private final Paint ringPaint;
      private final Matrix matrix;
      private final int radius;
      private BitmapShader shader;

      private LoupeView(Context context, int radius) {
        super(context);
        this.radius = radius;
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        matrix = new Matrix();
      }

      @Override
      protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ringPaint.setColor(Color.BLACK);
        ringPaint.setAlpha(128);
        // The translucent black disc is almost covered by the white one a pixel smaller, leaving a
        // one-pixel dark ring around the loupe.
        canvas.drawCircle(radius, radius, radius, ringPaint);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAlpha(255);
        canvas.drawCircle(radius, radius, radius - 1, ringPaint);
        // The shader is scaled 1.2x about (radius, radius), which is the centre of the sample
        // because the sample is exactly 2*radius square.
        matrix.setScale(1.2f, 1.2f, radius, radius);
        shader.setLocalMatrix(matrix);
        shaderPaint.setShader(shader);
        canvas.drawCircle(radius, radius, radius - 1, shaderPaint);
      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The result is always a square of the diameter, whatever the parent's measure specs.
        setMeasuredDimension(radius * 2, radius * 2);
      }

    }

    private static final class PopupHolder {

      final LoupeView loupe;
      final WindowManager windowManager;
      final int size;
      boolean showing;

      private PopupHolder(Context context, int radius) {
        loupe = new LoupeView(context, radius);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Used as both the window width and height in the loupe's layout params.
        size = radius * 2;
      }

    }

  }

}
