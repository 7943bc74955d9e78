/*
 * Encodes a Bitmap as PNG into an in-memory stream. Recycling comes only after compress, because a
 * recycled bitmap can no longer be encoded.
 */
package com.melnonex.smarklocking.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class Util {
    private Util() {
    }

    /** PNG bytes of the bitmap, as the WeChat SDK takes a thumbnail; recycles it when asked. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
