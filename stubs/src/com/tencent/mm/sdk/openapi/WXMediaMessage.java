// Stand-in for the WeChat SDK: a message to share: a web page with title, description and thumbnail.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public Bitmap thumb;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumb) {
        // Keeps the bitmap as is; the SDK compresses it into thumbData bytes.
        this.thumb = thumb;
    }
}
