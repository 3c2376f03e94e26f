/*
 * Stand-in for the old WeChat SDK (the WeChat app itself is another program, not rebuilt here):
 * only what this app calls. See README.md.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject {

    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        imageData = WXMediaMessage.toBytes(bitmap);
    }
}
