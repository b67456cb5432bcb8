/*
 * Keeps an activity, a title and an image path; share() opens the share panel with that title and,
 * when a path was given, the image at the base address plus that path.
 */
package com.valnenix.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.valnenix.config.Define;

/**
 * 分享商品：标题和商品图片
 */
public class UmengShareUtils {
    private Activity mActivity;
    private String mTitle;
    private String mImagePath;

    /**
     * @param imagePath 图片的相对路径，前面加 Define.BASEADDR1
     */
    public UmengShareUtils(Activity activity, String title, String imagePath) {
        mActivity = activity;
        mTitle = title;
        mImagePath = imagePath;
    }

    public void share() {
        ShareAction action = new ShareAction(mActivity).withTitle(mTitle);
        // A null or empty path leaves the image out, so the panel still opens with the title
        // alone.
        if (mImagePath != null && mImagePath.length() > 0) {
            action.withImageUrl(Define.BASEADDR1 + mImagePath);
        }
        action.open();
    }
}
