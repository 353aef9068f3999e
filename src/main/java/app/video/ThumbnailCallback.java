package app.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.raltevex.R;

import app.net.HttpCacheClient;

import okhttp3.Response;

/**
 * Handles response of the {@link app.net.HttpCacheClient}'s getAsync() method as required
 * for the {@link VideoAdapter}.
 */
public class ThumbnailCallback implements HttpCacheClient.ResponseCallback {

    public final String url;
    public final ImageView imageView;
    public final VideoAdapter adapter;

    /**
     * Constructs the new {@link ThumbnailCallback}.
     * @param url The thumbnail's HTTP url.
     * @param imageView The thumbnail view.
     */
    public ThumbnailCallback(VideoAdapter adapter, String url, ImageView imageView) {
        this.adapter = adapter;
        this.url = url;
        this.imageView = imageView;
    }

    /**
     * Attempts to decode the response stream into a {@link android.graphics.Bitmap} and write it
     * into the cache, then displays it using the {@link #imageView}.
     * @param response The HTTP response.
     */
    @Override
    public void onResponse(Response response) {
        // Any failure while reading or decoding replaces the loading image with the fallback
        // drawable.
        try {
            Bitmap thumbnail = BitmapFactory.decodeStream(
                    response.body().source().inputStream());
            // The bitmap is cached before display, so later binds of the same URL skip the
            // network.
            VideoAdapter.thumbnailCache.put(url, thumbnail);

            // Views may only be touched on the main thread, so the update is posted to its looper.
            new Handler(Looper.getMainLooper()).post(
                    () -> imageView.setImageBitmap(thumbnail));
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(
                    () -> imageView.setImageDrawable(
                            ContextCompat.getDrawable(
                                    adapter.context, R.drawable.no_thumbnail)));
        }
    }

    /**
     * Puts a default thumbnail onto the {@link #imageView}.
     * @param cause The exception cause.
     */
    @Override
    public void onFailure(Exception cause) {
        // Same fallback as a decode failure, also posted to the main thread.
        new Handler(Looper.getMainLooper()).post(
                () -> imageView.setImageDrawable(
                        ContextCompat.getDrawable(
                                adapter.context, R.drawable.no_thumbnail)));
    }
}
