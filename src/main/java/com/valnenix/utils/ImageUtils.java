/*
 * Writes a bitmap as a JPEG file at a given path, scaling it first when its size differs from the
 * one asked for and creating missing folders; write errors are printed, not passed on.
 */
package com.valnenix.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class ImageUtils {

    /**
     * 按给定的宽高和质量把图片保存为 JPEG 文件
     */
    public static void saveJPEGImage(String path, Bitmap bm, int width, int height, int quality) {
        Bitmap out = bm;
        // Scaling happens only when width or height differ, so a bitmap already at the requested
        // size is compressed as is.
        if (bm.getWidth() != width || bm.getHeight() != height) {
            out = Bitmap.createScaledBitmap(bm, width, height, true);
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // Parent folders are created before the stream opens, since FileOutputStream fails
            // when the folder is absent.
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (IOException e) {
            // Errors end here, so the caller cannot tell whether the file was written.
            e.printStackTrace();
        } finally {
            // fos stays null when opening failed, so close runs only on a stream that was opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
