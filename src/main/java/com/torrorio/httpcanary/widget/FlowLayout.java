/*
 * Lays out children left to right and starts a new row when the next child, margins included,
 * would pass the width inside the padding. onMeasure measures each child and adds up row widths
 * and heights to size the view. onLayout repeats the same wrapping on those measured sizes. It
 * records each row's children, height and left edge in three parallel lists, then places the rows
 * top to bottom. Each row is as tall as its tallest child including margins. Both passes cast each
 * visible child's layout params to FlowLayoutParams.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * These three lists are rebuilt on each onLayout call, and index i of each one describes row
     * i.
     */
    private final List<List<View>> rows = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();
    private final List<Integer> rowStarts = new ArrayList<>();
    /**
     * Holds the row being filled during wrapping. After the placement loop it points at the last
     * row's list, which the next onLayout clears after rows has been cleared.
     */
    private List<View> currentRow = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent in both directions.
        return new FlowLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    /**
     * Wraps children using their already measured sizes, then places each row starting at the top
     * padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();
        rowStarts.clear();
        currentRow.clear(); // 当前行的子View
        // Uses the width already assigned to the view. The rows match those computed in onMeasure
        // only when the measure spec size equals this width.
        int width = getWidth() - getPaddingLeft() - getPaddingRight(); // 容器的宽度

        int rowWidth = 0; // 当前行已经使用的宽度
        int rowHeight = 0; // 当前行的高度
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            // 当前child所占空间的高度和宽度
            int cWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int cHeight = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
            // A child that fills the row exactly still fits. For example, with width 100 and 60
            // already used, a child taking 40 joins the row.
            if (rowWidth + cWidth <= width) {
                // 放得下，添加到row中
                rowWidth += cWidth;
                rowHeight = Math.max(rowHeight, cHeight);
                currentRow.add(child);
            } else {
                // 放不下了
                rowHeights.add(rowHeight);
                // If the first visible child is already wider than width, this closes an empty row
                // of height 0 that takes no vertical space. The wide child then sits alone on the
                // next row and runs past the right edge.
                rows.add(currentRow);
                // 水平偏移系数为0，每行都从左内边距开始
                rowStarts.add((int) ((width - rowWidth) * 0.0f) + getPaddingLeft());

                // 另起一行
                rowWidth = 0;
                rowHeight = 0;
                currentRow = new ArrayList<>();

                // 把当前View添加到下一行
                rowWidth = rowWidth + cWidth;
                rowHeight = Math.max(rowHeight, cHeight);
                currentRow.add(child);
            }
        }

        // 把最后一行的信息放入容器
        rowHeights.add(rowHeight);
        // The last row is always added, so even with no visible children there is one empty row of
        // height 0.
        rows.add(currentRow);
        rowStarts.add((int) ((width - rowWidth) * 0.0f) + getPaddingLeft());

        // 最终布局
        int num = rows.size(); // 总的行数
        int childTop = getPaddingTop(); // 每行的top
        for(int i = 0; i < num; i++) {
            rowHeight = rowHeights.get(i);
            currentRow = rows.get(i);
            int left = rowStarts.get(i);
            int rowNum = currentRow.size();
            for(int j = 0; j < rowNum; j++) {
                View child = currentRow.get(j);
                if(child.getVisibility() == GONE) {
                    continue;
                }
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                // Children with height MATCH_PARENT are measured again so they fill their row. For
                // example, rowHeight 40 with top and bottom margins of 5 gives an exact height of
                // 30. The width spec uses the same rules as onMeasure.
                if(lp.height == LayoutParams.MATCH_PARENT) {
                    int childWidthMeasureSpec;
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                                width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                    } else if (lp.width < 0) {
                        // WRAP_CONTENT
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                                MeasureSpec.AT_MOST);
                    } else {
                        childWidthMeasureSpec =
                                MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                    }
                    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            rowHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();

                // child的gravity不影响摆放位置
                Gravity.isVertical(lp.gravity);
                int cl = left + lp.leftMargin;
                // Every child is aligned to the top of its row plus its own top margin, so shorter
                // children leave space below them.
                int ct = childTop + lp.topMargin + 0;
                int cr = cl + w;
                int cb = ct + h;
                child.layout(cl, ct, cr, cb);
                // The next child starts after this child's right margin.
                left = cr + lp.rightMargin;
            }
            int realHeight = rowHeight;
            // Rows stack with no gap, each one moved down by the height of the row above it.
            childTop += realHeight;
        }
    }

    /**
     * Measures every visible child with specs built from its layout params and wraps rows as it
     * goes. The widest row becomes the content width and the sum of row heights becomes the
     * content height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Desired width is the width NOT including padding
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int usedHeight = getPaddingTop() + getPaddingBottom(); // Final height used by this view
        int rowWidth = 0; // Width used by the current row
        int rowHeight = 0; // Height of the current row
        int finerWidth = 0; // Final width used by this view

        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);

            boolean isLast = index == count - 1;

            // When the final child is GONE, the open row still has to be closed and counted here,
            // because the isLast check further down never runs for it.
            if (child.getVisibility() == GONE) {
                if (isLast) {
                    finerWidth = Math.max(finerWidth, rowWidth);
                    usedHeight += rowHeight;
                }
                continue;
            }

            // Measure the child
            measureChildWithMargins(child, widthMeasureSpec, rowWidth, heightMeasureSpec,
                    usedHeight);
            // child.measure is called again below with the specs built here, so those specs decide
            // the measured size that wrapping uses.
            FlowLayoutParams layoutParams = ((FlowLayoutParams) child.getLayoutParams());

            int childWidthMeasureSpec;
            int childHeightMeasureSpec;
            // MATCH_PARENT gives an exact width of the row limit minus margins, WRAP_CONTENT (a
            // negative width) gets at most the row limit, and a fixed width is used as given.
            if (layoutParams.width == LayoutParams.MATCH_PARENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        desiredWidth - (layoutParams.leftMargin + layoutParams.rightMargin),
                        MeasureSpec.EXACTLY);
            } else if (layoutParams.width < 0) {
                // WRAP_CONTENT
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth,
                        MeasureSpec.AT_MOST);
            } else {
                childWidthMeasureSpec =
                        MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
            }

            // A fixed height is used exactly. Otherwise the child may take up to the parent's
            // height, or is unbounded when the parent sets no limit.
            if (layoutParams.height >= 0) { // Specific size
                childHeightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else if (heightMode != MeasureSpec.UNSPECIFIED) { // If parent imposes a constraint...
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight,
                        MeasureSpec.AT_MOST);
            } else { // Be whatever we want
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            // Handle the code to change our current row and height
            int childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            rowWidth = rowWidth + childWidth;
            // For example, with a limit of 100 and children 60×20, 50×30 and 30×10 (margins
            // included): the second child pushes the row to 110, so the first row closes at width
            // 60 and height 20, and a new row starts at width 50 and height 30. The third child
            // makes that row 80 wide and keeps the height at 30. The result is a content width of
            // 80 and a height of 50 plus padding.
            if (rowWidth > desiredWidth) {
                finerWidth = Math.max(finerWidth, rowWidth - childWidth);
                usedHeight += rowHeight;
                rowHeight = child.getMeasuredHeight() + layoutParams.topMargin +
                        layoutParams.bottomMargin;
                rowWidth = childWidth;
            } else {
                rowHeight = Math.max(rowHeight,
                        child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
            }

            // The final row is never closed by an overflow, so its width and height are added
            // here.
            if (isLast) {
                finerWidth = Math.max(finerWidth, rowWidth);
                usedHeight += rowHeight;
            }
        }

        finerWidth = getPaddingLeft() + getPaddingRight() + finerWidth;

        // An EXACTLY spec is taken as given. AT_MOST and UNSPECIFIED both report the content size
        // plus padding.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : finerWidth,
                heightMode == MeasureSpec.EXACTLY ? desiredHeight : usedHeight);
    }

    /**
     * gravity is set to -1 by every constructor and cannot be changed afterwards.
     */
    public static final class FlowLayoutParams extends MarginLayoutParams {
        public final int gravity;

        public FlowLayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
            gravity = -1;
        }

        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            gravity = -1;
        }

        public FlowLayoutParams(LayoutParams p) {
            super(p);
            gravity = -1;
        }
    }
}
