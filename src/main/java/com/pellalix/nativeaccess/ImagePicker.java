/*
 * Decodes a Base64 string into a bitmap and saves it as a PNG in the shared Pictures/Screenshots
 * folder through MediaStore. It returns true only after the image has been written. Any exception,
 * including bad Base64 or a failing content resolver, is caught and returns false.
 */
package com.pellalix.nativeaccess;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.pellalix.MainActivity;

import java.io.OutputStream;

public final class ImagePicker {
    public static boolean saveBase64ToPng(Context ctx, String base64, String fileName) {
        try {
            if(ctx == null){
                ctx = MainActivity.Get();
            }
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Undecodable data gives a null bitmap, and nothing is added to the media store.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) return false;

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                return false;

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            // RELATIVE_PATH is a MediaStore column that exists from Android 10 on.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Screenshots");

            OutputStream outputStream = null;
            try {
                outputStream = ctx.getContentResolver().openOutputStream(
                        ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                );
                if (outputStream == null) return false;

                // The quality value 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } finally {
                // The stream is closed on both paths. An exception from close falls through to the
                // outer catch, which returns false.
                if (outputStream != null) outputStream.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
