/*
 * Stand-in for Google Play services' ImageManager: loads the image at a uri through the
 * ContentResolver and answers the listener on the main thread.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class ImageManager {
    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(final OnImageLoadedListener listener, final Uri uri) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // answered below as not loaded
            }
            listener.onImageLoaded(uri, bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap), bitmap != null);
        });
    }
}
