/*
 * Stand-in for com.google.android.flexbox's FlexboxLayoutManager: the served flexbox is built for
 * androidx, not for the support library's RecyclerView. A small RecyclerView.LayoutManager that
 * lays its children out in rows (FlexDirection.ROW), starts a new row when an item does not fit
 * and FlexWrap.WRAP is set, and packs each row against the end edge when JustifyContent.FLEX_END
 * is set (else against the start edge). It does not scroll. Only the members the app calls.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int flexWrap;
    private int justifyContent;

    public FlexboxLayoutManager(Context context) {
    }

    /** Rows are the one direction this stand-in lays out. */
    public void setFlexDirection(int flexDirection) {
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = widthWithMargins(child);
            if (flexWrap == FlexWrap.WRAP && !row.isEmpty() && rowWidth + width > available) {
                layoutRow(row, top, available - rowWidth);
                top += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(child);
            rowWidth += width;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            rowHeight = Math.max(rowHeight,
                    getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin);
        }
        layoutRow(row, top, available - rowWidth);
    }

    private void layoutRow(List<View> row, int top, int freeSpace) {
        int left = getPaddingLeft();
        if (justifyContent == JustifyContent.FLEX_END)
            left += Math.max(freeSpace, 0);
        for (View child : row) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int right = left + widthWithMargins(child);
            layoutDecoratedWithMargins(child, left, top, right,
                    top + getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin);
            left = right;
        }
    }

    private int widthWithMargins(View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
    }
}
