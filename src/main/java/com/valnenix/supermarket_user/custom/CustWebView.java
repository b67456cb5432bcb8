package com.valnenix.supermarket_user.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView for the goods description inside DragLayout. Its touch listener keeps the parents from
 * taking the gesture; once the page is at its top and the finger moves down, this gives the
 * gesture back, so DragLayout can drag back to the first page.
 */
public class CustWebView extends WebView {
    private float mDownY;

    public CustWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE
                && event.getY() > mDownY && !canScrollVertically(-1)) {
            // 已在顶部还向下拉：交给 DragLayout 回到第一页
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return ret;
    }
}
