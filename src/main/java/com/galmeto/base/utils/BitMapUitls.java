/*
 * Writes a bitmap into the shared image collection through MediaStore and reports whether it
 * worked.
 */
package com.galmeto.base.utils;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.quararen.ut.AppCache;

import java.io.OutputStream;

public class BitMapUitls {

    /** Saves the bitmap as a JPEG in the gallery; false when it cannot be written. */
    public static boolean savePhoto(Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The time in milliseconds names the file, so two saves in the same millisecond get the
        // same display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            android.net.Uri uri = AppCache.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = AppCache.getContext().getContentResolver().openOutputStream(uri)) {
                // JPEG at quality 90; the stream is closed even when compress fails.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            // A failed insert or write lands here and yields false.
            e.printStackTrace();
            return false;
        }
    }
}
