/*
 * One static field shared across the app; it stays null until someone assigns it.
 */
package com.valnenix.utils.ui;

/**
 * 正在运行的主 Activity，窗口经它显示、关闭或切换菜单
 */
public class Application {
    public static AppMainInterface appMain;
}
