/*
 * Builds horizontal slide animations whose offsets are fractions of the parent's width, so 1.0 is
 * one full width whatever the screen size; each call returns a new Animation object.
 */
package com.valnenix.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 窗口切换的滑动动画，位移按父容器宽度计算
 */
public class AnimationRes {
    private static final long DURATION = 300;

    /** 新窗口从右边滑入 */
    public static Animation inFromRightAnimation() {
        return slide(1.0f, 0.0f);
    }

    /** 当前窗口向左边滑出 */
    public static Animation outToLeftAnimation() {
        return slide(0.0f, -1.0f);
    }

    /** 下层窗口从左边滑回 */
    public static Animation inFromLeftAnimation() {
        return slide(-1.0f, 0.0f);
    }

    /** 关闭的窗口向右边滑出 */
    public static Animation outToRightAnimation() {
        return slide(0.0f, 1.0f);
    }

    /**
     * X moves from fromX to toX parent widths while Y stays 0; with a 1080 px wide parent,
     * inFromRightAnimation starts at x = 1080 and ends at 0 over 300 ms.
     */
    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        return animation;
    }
}
