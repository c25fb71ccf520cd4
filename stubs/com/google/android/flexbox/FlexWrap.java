/*
 * Stand-in for com.google.android.flexbox's FlexWrap: the served flexbox is built for androidx,
 * not for the support library's RecyclerView. Only the constant the app uses.
 */
package com.google.android.flexbox;

public final class FlexWrap {
    /** An item that does not fit in the current line starts a new one. */
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
