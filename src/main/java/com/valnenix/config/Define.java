/*
 * Holds app-wide settings as mutable statics: server base addresses, the home-page page size, a
 * price-debug flag, the success status code for server JSON, the external-storage root path and
 * the image loader's display options.
 */
package com.valnenix.config;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Define {
    // 基准地址
    public static String SERVICE_BASEURL = "http://203.0.113.10:8080";
    /**
     * BASEURL is copied from SERVICE_BASEURL once, when the class initializes, so reassigning
     * SERVICE_BASEURL later leaves BASEURL unchanged.
     */
    public static String BASEURL = SERVICE_BASEURL;
    public static String BASEADDR = "http://203.0.113.10:8080";
    /**
     * Likewise built once from BASEADDR at class initialization, so a later change to BASEADDR
     * does not reach this image folder address.
     */
    public static String BASEADDR1 = BASEADDR+"/FileManagerService/img/";

    /***
     * 获取文件SAVE存储的路径
     *
     * @return 返回路径
     */
    public static String getPathBase() {
        // The trailing slash lets callers append a file or folder name directly.
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    //首页每页显示6条自定义分页
    public static int CountEveryPage = 6;

    //价格调试标记
    public static Boolean isDebugPrice = true;
    /*** RES_OK参数含义:用于标志服务器返回json数据的状态码 ****/

    public static int RES_OK = 0; // 成功

    /***
     * 构建图片显示设置 * @return DisplayImageOptions
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        // Each call builds a new options object that enables both memory and disk caching.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc().build();
        return options;
    }
}
