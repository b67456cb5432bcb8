/*
 * Callbacks the host Activity gives to windows: switching pages, stacking and closing windows,
 * toggling the bottom menu, and reaching the current window and a Context.
 */
package com.valnenix.utils.ui;

import android.content.Context;

/**
 * 承载窗口的主 Activity
 */
public interface AppMainInterface {

    void setSubDialog(String key, boolean b);

    /** 切换到 key 对应的页面（HomeFrame、ClassifyFrame、ShopFrame、UserFrame） */
    void setDialog(String key);

    /** 在当前窗口上面打开一个窗口 */
    void showWindow(WindowsBase win);

    /** 关闭最上面的窗口，回到下面的窗口 */
    void closeWindow(WindowsBase win);

    /** 显示或隐藏底部菜单 */
    void showMainMenu(boolean visable);

    WindowsBase getCurrentWindow();

    Context getAppContext();
}
