/*
 * Draws a block of text as a Drawable, styled from the theme's textAppearance. The constructor
 * resolves size, typeface, style and colour. The setters update the TextPaint and rebuild a
 * StaticLayout whose size becomes the intrinsic size. draw renders that layout at the bounds'
 * top-left, or draws the text along textPath when one is set. The text colour follows the drawable
 * state through a ColorStateList.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextDrawable extends Drawable {

  /**
   * Used to find which textAppearance style the theme points to; that style's attributes are then
   * read with TEXT_ATTRS.
   */
  private static final int[] TEXT_APPEARANCE_ATTRS = new int[]{
      android.R.attr.textAppearance
  };
  /**
   * The switch in the constructor relies on this order, because getIndex returns a position in
   * this array.
   */
  private static final int[] TEXT_ATTRS = new int[]{
      android.R.attr.textSize,
      android.R.attr.typeface,
      android.R.attr.textStyle,
      android.R.attr.textColor
  };

  private Rect contentBounds;
  private ColorStateList textColor;
  private StaticLayout layout;
  private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
  private TextPaint paint;
  private Path textPath;

  public CharSequence text = "";
  public Resources resources;

  public TextDrawable(Context context) {
    resources = context.getResources();
    contentBounds = new Rect();
    paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    paint.density = resources.getDisplayMetrics().density;
    paint.setDither(true);

    Resources.Theme theme = context.getTheme();
    ColorStateList textColor = null;
    // These defaults apply when the appearance lacks an attribute; -1 means no typeface family or
    // style was given.
    int textSize = 15, typefaceIndex = -1, styleIndex = -1;
    TypedArray a = theme.obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
    // A result of -1 means the theme names no textAppearance, so only the defaults apply.
    int ap = a.getResourceId(0, -1);
    TypedArray appearance = null;
    if (ap != -1) {
      appearance = context.obtainStyledAttributes(ap, TEXT_ATTRS);
    }
    if (appearance != null) {
      for (int i = 0; i < appearance.getIndexCount(); i++) {
        int attr = appearance.getIndex(i);
        // A malformed attribute is skipped, so the remaining ones still apply.
        try {
          switch (attr) {
            case 0:
              textSize = appearance.getDimensionPixelSize(attr, textSize);
              break;
            case 1:
              typefaceIndex = appearance.getInt(attr, typefaceIndex);
              break;
            case 2:
              styleIndex = appearance.getInt(attr, styleIndex);
              break;
            case 3:
              textColor = appearance.getColorStateList(attr);
              break;
          }
        } catch (Exception ignored) {
        }
      }
      appearance.recycle();
    }
    a.recycle();

    // 默认黑色
    if (textColor == null) {
      textColor = ColorStateList.valueOf(0xFF000000);
    }
    // textColor must be set before anything calls isStateful or asks for a state colour.
    setTextColor(textColor);

    setTextSize(textSize);

    Typeface tf = null;
    // Values 1 to 3 select the generic families; any other value keeps the default typeface.
    switch (typefaceIndex) {
      case 1:
        tf = Typeface.SANS_SERIF;
        break;
      case 2:
        tf = Typeface.SERIF;
        break;
      case 3:
        tf = Typeface.MONOSPACE;
        break;
    }
    if (styleIndex > 0) {
      Typeface original = tf == null ? Typeface.defaultFromStyle(styleIndex)
          : Typeface.create(tf, styleIndex);
      setTypeface(original);
      // Styles the typeface lacks are faked on the paint
      int actuallyStyleIndex = ~(original != null ? original.getStyle() : 0) & styleIndex;
      paint.setFakeBoldText((actuallyStyleIndex & Typeface.BOLD) != 0);
      paint.setTextSkewX((actuallyStyleIndex & Typeface.ITALIC) != 0 ? -0.25f : 0f);
    } else {
      paint.setFakeBoldText(false);
      paint.setTextSkewX(0f);
      setTypeface(tf);
    }
  }

  private boolean updateTextColor(int[] state) {
    // Returning true only when the colour actually changes lets onStateChange ask for a redraw
    // only in that case.
    int color = textColor.getColorForState(state, -1);
    if (paint.getColor() != color) {
      paint.setColor(color);
      return true;
    }
    return false;
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    int saveCount = canvas.save();
    canvas.translate(bounds.left, bounds.top);
    if (textPath == null) {
      layout.draw(canvas);
    } else {
      canvas.drawTextOnPath(text.toString(), textPath, 0f, 0f, paint);
    }
    canvas.restoreToCount(saveCount);
  }

  @Override
  public int getIntrinsicHeight() {
    // An empty rectangle reports -1, meaning the drawable has no intrinsic height.
    return contentBounds.isEmpty() ? -1 : contentBounds.bottom - contentBounds.top;
  }

  @Override
  public int getIntrinsicWidth() {
    return contentBounds.isEmpty() ? -1 : contentBounds.right - contentBounds.left;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean isStateful() {
    return textColor.isStateful();
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    // This overwrites the layout-derived size, so once bounds are set the intrinsic size equals
    // the bounds.
    contentBounds.set(bounds);
  }

  @Override
  protected boolean onStateChange(int[] state) {
    return updateTextColor(state);
  }

  @Override
  public void setAlpha(int i) {
    if (paint.getAlpha() != i) {
      paint.setAlpha(i);
    }
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    if (paint.getColorFilter() != colorFilter) {
      paint.setColorFilter(colorFilter);
    }
  }

  public final void updateLayout() {
    if (textPath != null) {
      layout = null;
      contentBounds.setEmpty();
    } else {
      // The layout is as wide as the text's widest line, so text wraps only at explicit line
      // breaks.
      float layoutWidth = Layout.getDesiredWidth(text, paint);
      // A spacing multiplier of 1 and extra spacing of 0 keep the font's own line height.
      layout = new StaticLayout(text, paint, (int) layoutWidth, alignment, 1, 0, false);
      contentBounds.set(0, 0, layout.getWidth(), layout.getHeight());
    }
    invalidateSelf();
  }

  public final void setTextSize(float textSize) {
    // An unchanged size is skipped, so the layout is not rebuilt.
    if (textSize != paint.getTextSize()) {
      paint.setTextSize(textSize);
      updateLayout();
    }
  }

  public final void setTextColor(ColorStateList color) {
    textColor = color;
    updateTextColor(getState());
  }

  public final void setTypeface(Typeface tf) {
    if (paint.getTypeface() != tf) {
      paint.setTypeface(tf);
      updateLayout();
    }
  }

}
