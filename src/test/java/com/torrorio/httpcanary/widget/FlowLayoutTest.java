package com.torrorio.httpcanary.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void rowsStayInsideThePaddingAndAnExactWidthIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        FlowLayout layout = new FlowLayout(context, null);
        layout.setPadding(10, 0, 10, 0);
        View full = new View(context);
        View small = new View(context);
        View wide = new View(context);
        layout.addView(full);
        layout.addView(small, new FlowLayout.FlowLayoutParams(new ViewGroup.LayoutParams(50, 20)));
        layout.addView(wide, new FlowLayout.FlowLayoutParams(new ViewGroup.LayoutParams(240, 20)));
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        assertEquals(300, layout.getWidth());
        // 50 + 240 fits 300 but not the 280 inside the padding, so the wide child opens a row.
        assertEquals(10, wide.getLeft());
        // The full-height child is measured again against the whole row, not the last row's 240.
        assertEquals(280, full.getWidth());
    }
}
