/*
 * Stand-in for com.google.android.flexbox's FlexDirection: the served flexbox is built for
 * androidx, not for the support library's RecyclerView. Only the constant the app uses.
 */
package com.google.android.flexbox;

public final class FlexDirection {
    /** Items go from the start edge to the end edge, lines from top to bottom. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
