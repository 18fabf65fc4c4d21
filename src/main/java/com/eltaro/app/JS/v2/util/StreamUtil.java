/*
 * Encodes a Bitmap as PNG in memory; PNG is lossless, so the quality argument of 100 is ignored.
 */
package com.eltaro.app.JS.v2.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class StreamUtil {
    /**
     * The bitmap as PNG bytes, e.g. for an upload.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
