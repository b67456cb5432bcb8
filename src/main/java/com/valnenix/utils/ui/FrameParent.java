/*
 * Root window that stacks child windows as its own child views and marks itself as the root. The
 * current window is the last visible WindowsBase child, because later children draw on top.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.view.View;

/**
 * 根窗口：子窗口作为它的子 View 叠放，最上面显示着的那个是当前窗口
 */
public class FrameParent extends WindowsBase {

    public FrameParent(Context context) {
        super(context);
        isRootWindow = true;
    }

    /**
     * @return 最上面显示着的子窗口，没有时返回自己
     */
    public WindowsBase getCurrentDialog() {
        // Walks down from the last child, skipping hidden children and children that are not
        // windows; an empty stack gives back this root.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof WindowsBase && child.getVisibility() == VISIBLE) {
                return (WindowsBase) child;
            }
        }
        return this;
    }
}
