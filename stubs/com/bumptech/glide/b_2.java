// Stand-in for the image loader (renamed): loads the image at a data:, file: or http(s) URL off the main thread and
// sets it on the ImageView on the main thread.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class b_2 {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /** Requests made for a view. */
    public static class Requests {
        public Request p(String url) {
            return new Request(url);
        }
    }

    /** One image request. */
    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        /**
         * No cache, and an earlier request on the same ImageView is not cancelled, unlike Glide.
         */
        public ImageView o0(ImageView target) {
            LOADER.execute(() -> {
                try {
                    byte[] bytes = read(url);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    new Handler(Looper.getMainLooper()).post(() -> target.setImageBitmap(bitmap));
                } catch (Exception e) {
                    Log.w("ImageLoader", "cannot load " + url + ": " + e);
                }
            });
            return target;
        }
    }

    /**
     * The view goes unused here; Glide ties the load to its activity or fragment lifecycle.
     */
    public static Requests u(View view) {
        return new Requests();
    }

    static byte[] read(String url) throws Exception {
        if (url.startsWith("data:")) {
            return Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
        }
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
