/*
 * Item decoration that reserves a strip below every row and paints a light-grey line into it. The
 * strip is one density-scaled pixel thick and at least 1 px.
 */
package com.pribevan.mars.view.rview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin grey line under each row.
 */
public class UJRViewItemDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public UJRViewItemDivider(Context context) {
        paint.setColor(Color.LTGRAY);
        // Example: density 2.0 gives 2 px, and density 0.75 truncates to 0 and is raised to 1.
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset makes the gap that onDraw fills. Without it, the line would overlap
        // the next row.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only attached children are drawn, so lines follow the rows on screen as they scroll.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
