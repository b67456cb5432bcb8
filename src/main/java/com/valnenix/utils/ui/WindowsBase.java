/*
 * Base view for a page inside the main screen. It carries two flags the host reads, and empty
 * lifecycle hooks that subclasses override to react when the Activity forwards its own callbacks.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

/**
 * 主界面里的一个窗口（页面）。宿主 Activity 把自己的生命周期转给当前窗口。
 */
public class WindowsBase extends LinearLayout {
    /** 窗口在最上面时是否显示底部菜单 */
    public boolean isShowMainMenu = true;
    /** 是否为承载子窗口的根窗口（FrameParent） */
    public boolean isRootWindow = false;

    public WindowsBase(Context context) {
        super(context);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
