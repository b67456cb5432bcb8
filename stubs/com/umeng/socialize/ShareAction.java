/*
 * Stand-in for the share entry point of com.umeng.socialize (not served by any registry): opens
 * the system share chooser ("分享到") with an Intent.ACTION_SEND of type text/plain whose
 * EXTRA_SUBJECT is the title and whose EXTRA_TEXT is the text (or the title) followed by the
 * image address on a new line.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class ShareAction {

    private Activity mActivity;
    private String mTitle;
    private String mText;
    private String mImageUrl;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    /** Full address of the picture to share (it is shared as a link in the text). */
    public ShareAction withImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public void open() {
        StringBuilder text = new StringBuilder();
        if (mText != null && mText.length() > 0) {
            text.append(mText);
        } else if (mTitle != null) {
            text.append(mTitle);
        }
        if (mImageUrl != null && mImageUrl.length() > 0) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(mImageUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (mTitle != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        mActivity.startActivity(Intent.createChooser(send, "分享到"));
    }
}
