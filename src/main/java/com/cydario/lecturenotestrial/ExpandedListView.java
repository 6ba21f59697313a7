/*
 * A ListView whose measured height covers all its rows, not just a scrolling window. onMeasure
 * first lets ListView measure and then replaces the height. It uses the adapter's freshly built
 * row views when an adapter is set, and the current children otherwise. As a fallback it
 * multiplies the measured inner height by the item count. Each path adds list padding and one
 * divider between each pair of rows.
 */
package com.cydario.lecturenotestrial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ExpandedListView extends ListView {
    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    public ExpandedListView(Context context) {
        super(context);
    }

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandedListView);
        a.recycle();
    }

    public ExpandedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandedListView, defStyle, 0);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ListAdapter adapter = this.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            // Rows are measured no wider than the list's inner width, so a row that wraps reports
            // the height it needs at that width.
            int width = this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
            View listItem;
            int i;
            for (i = 0; i < adapter.getCount(); i++) {
                // No convertView is passed, so the adapter has to build every row afresh on each
                // measure pass.
                listItem = adapter.getView(i, null, this);
                if (listItem != null) {
                    listItem.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), ViewGroup.LayoutParams.WRAP_CONTENT);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }

            // Example: three rows of 40 px, 8 px top and bottom padding and 2 px dividers give 120
            // + 16 + 2 * 2 = 140.
            totalHeight += this.getListPaddingTop() + this.getListPaddingBottom() + (adapter.getCount() - 1) * this.getDividerHeight();
            this.setMeasuredDimension(this.getMeasuredWidth(), totalHeight);
        } else if (this.getChildCount() > 0) {
            int totalHeight = 0;
            int i;
            for (i = 0; i < this.getChildCount(); i++) {
                View listItem = this.getChildAt(i);
                if (listItem != null) {
                    // Uses each child's last laid-out height rather than measuring it again.
                    totalHeight += listItem.getHeight();
                }
            }

            totalHeight += this.getListPaddingTop() + this.getListPaddingBottom() + (this.getChildCount() - 1) * this.getDividerHeight();
            this.setMeasuredDimension(this.getMeasuredWidth(), totalHeight);
        } else {
            // Takes the measured height minus the padding and both fading edges as one row's
            // height, then multiplies it by getCount.
            int totalHeight = (this.getMeasuredHeight() - (this.getListPaddingTop() + this.getListPaddingBottom() + this.getVerticalFadingEdgeLength() * 2)) * this.getCount();
            totalHeight += this.getListPaddingTop() + this.getListPaddingBottom() + (this.getCount() - 1) * this.getDividerHeight();
            this.setMeasuredDimension(this.getMeasuredWidth(), totalHeight);
        }
    }
}
