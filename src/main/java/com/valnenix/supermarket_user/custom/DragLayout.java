package com.valnenix.supermarket_user.custom;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two pages stacked vertically, each as tall as this layout (children 0 and 1, the fragment
 * containers first and second). Pulling up past the end of the first page brings the second one
 * in ("上拉查看图文详情"); pulling down at the top of the second page goes back.
 */
public class DragLayout extends ViewGroup {
    /**
     * Drag distance in px past which a released page moves on; a fling faster than VEL_THRESHOLD
     * px/s moves on as well.
     */
    private static final int DISTANCE = 100;
    private static final int VEL_THRESHOLD = 100;

    private ViewDragHelper mDragHelper;
    private View frameView1, frameView2;
    private int viewHeight;
    /**
     * Top of the first page: 0 while it shows, -viewHeight while the second page shows.
     */
    private int mTop = 0;
    private float mDownX, mDownY;
    private ShowNextPageNotifier nextPageListener;

    public interface ShowNextPageNotifier {
        void onDragNext();
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return true;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return viewHeight;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // The first page only moves up, the second page only moves down.
                if (child == frameView1) {
                    return Math.max(-viewHeight, Math.min(top, 0));
                }
                return Math.max(0, Math.min(top, viewHeight));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // The other page follows the dragged one.
                if (changedView == frameView1) {
                    frameView2.offsetTopAndBottom(dy);
                } else {
                    frameView1.offsetTopAndBottom(dy);
                }
                mTop = frameView1.getTop();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int finalTop;
                if (releasedChild == frameView1) {
                    if (yvel < -VEL_THRESHOLD || releasedChild.getTop() < -DISTANCE) {
                        finalTop = -viewHeight;
                        if (nextPageListener != null) {
                            nextPageListener.onDragNext();
                        }
                    } else {
                        finalTop = 0;
                    }
                } else {
                    if (yvel > VEL_THRESHOLD || releasedChild.getTop() > DISTANCE) {
                        finalTop = viewHeight;
                    } else {
                        finalTop = 0;
                    }
                }
                if (mDragHelper.smoothSlideViewTo(releasedChild, 0, finalTop)) {
                    ViewCompat.postInvalidateOnAnimation(DragLayout.this);
                }
            }
        });
    }

    public void setNextPageListener(ShowNextPageNotifier nextPageListener) {
        this.nextPageListener = nextPageListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        frameView1 = getChildAt(0);
        frameView2 = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each page gets the full size of this layout.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        frameView1.measure(childWidthSpec, childHeightSpec);
        frameView2.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // A change of height while the second page shows keeps that page in place.
        if (height != viewHeight && mTop != 0) {
            mTop = -height;
        }
        viewHeight = height;
        frameView1.layout(0, mTop, r - l, mTop + viewHeight);
        frameView2.layout(0, mTop + viewHeight, r - l, mTop + 2 * viewHeight);
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Takes a vertical gesture only when the page showing cannot scroll any further that way: up
     * at the bottom of the first page, down at the top of the second page. The drag helper is fed
     * only then, so it never holds a drag that this layout does not get the events of.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A settling page is left to finish; the gesture goes to the content.
        if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            boolean yScroll = false;
            if (Math.abs(dy) > Math.abs(dx)) {
                if (mTop == 0) {
                    yScroll = dy < 0 && !canScroll(frameView1, 1);
                } else if (mTop == -viewHeight) {
                    yScroll = dy > 0 && !canScroll(frameView2, -1);
                }
            }
            return yScroll && mDragHelper.shouldInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }
        // DOWN records where the gesture starts; UP and CANCEL reset the helper.
        mDragHelper.shouldInterceptTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * Whether the view or any visible view inside it can still scroll in the direction (1 down,
     * -1 up).
     */
    private boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (ViewCompat.canScrollVertically(view, direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
