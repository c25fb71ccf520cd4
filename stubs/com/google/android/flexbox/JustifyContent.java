/*
 * Stand-in for com.google.android.flexbox's JustifyContent: the served flexbox is built for
 * androidx, not for the support library's RecyclerView. Only the constant the app uses.
 */
package com.google.android.flexbox;

public final class JustifyContent {
    /** Each line's items are packed against the end edge. */
    public static final int FLEX_END = 1;

    private JustifyContent() {
    }
}
