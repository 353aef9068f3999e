package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * This HttpClient keeps a disk cache that works offline and online:
 * The {@link MaxAgeCacheInterceptor} marks responses as cacheable for at least the configured age.
 * The {@link OfflineCacheInterceptor} asks the cache for stored data when there is
 * no Wi-Fi or mobile connection.
 */
public class HttpCacheClient {

	/**
	 * Receives the outcome of getAsync. onResponse is skipped for calls cancelled before their
	 * response arrives; onFailure is not.
	 */
	public interface ResponseCallback {
		public void onResponse(Response response);
		public void onFailure(Exception cause);
	}

	public final OkHttpClient client;
	public final Cache cache;
	public final ConnectivityManager connectivityManager;

	public HttpCacheClient(Context context, int maxCacheAgeSeconds) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 10 * 1024 * 1024 = 10,485,760 bytes of disk cache in the app's cache directory.
		int cacheSize = 10 * 1024 * 1024; // 10 MB

		// A zero or negative age builds a plain client with no cache and no interceptors, and
		// leaves cache null.
		if(maxCacheAgeSeconds > 0) {
			cache = new Cache(context.getCacheDir(), cacheSize);
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.cache(cache);
			builder.addInterceptor(new OfflineCacheInterceptor());
			builder.addNetworkInterceptor(new MaxAgeCacheInterceptor(maxCacheAgeSeconds));
			client = builder.build();
		}else {
			cache = null;
			client = new OkHttpClient();
		}
	}

	public void cancelAll() {
		// Cancel every call known to the client's dispatcher.
		Dispatcher dispatcher = client.dispatcher();
		// Queued and running calls are walked under the dispatcher's own monitor, so the loops run
		// against one locked state.
		synchronized (dispatcher) {
			for (Call call : dispatcher.queuedCalls()) {
				call.cancel();
			}
			for (Call call : dispatcher.runningCalls()) {
				call.cancel();
			}
		}
	}

	public void getAsync(String url, final ResponseCallback callback) {

		Request.Builder builder = new Request.Builder();
		builder.url(url);
		// A GET carries no body, hence null.
		builder.method("GET", null);
		Request request = builder.build();

		FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				// Prevent execution after cancellation.
				if(!call.isCanceled()) {
					callback.onResponse(response);
				} else {
					response.close();
				}
			}

			// Failures are forwarded even after cancelAll, unlike responses.
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onFailure(e);
			}
		});
	}

	public static class MaxAgeCacheInterceptor implements Interceptor {

		public final int maxAge;

		public MaxAgeCacheInterceptor(int maxAgeSeconds) {
			maxAge = maxAgeSeconds;
		}

		@Override
		public Response intercept(Interceptor.Chain chain) throws IOException {

			Response response = chain.proceed(chain.request());

			Headers headers = response.headers();
			CacheControl cacheControl = CacheControl.parse(headers);

			// The configured age acts as a floor. With maxAge 1209600 and a parsed value of 60,
			// 1209600 is used.
			int validMaxAge = Math.max(cacheControl.maxAgeSeconds(), maxAge);

			if(!(validMaxAge >= 0)) {
				throw new IllegalArgumentException("maxAge < 0: " + validMaxAge);
			}
			long seconds = TimeUnit.SECONDS.toSeconds(validMaxAge);
			if(seconds > Integer.MAX_VALUE) {
				seconds = Integer.MAX_VALUE;
			}
			CacheControl additionalCacheControl = new CacheControl.Builder().maxAge((int)seconds, TimeUnit.SECONDS).build();

			Response.Builder responseBuilder = new Response.Builder(response);
			// Returns a copy of the response whose Cache-Control header is the directive built
			// above.
			responseBuilder.header("Cache-Control", additionalCacheControl.toString());
			return responseBuilder.build();
		}
	}

	/**
	 * Not static, because every request reads the outer client's connectivityManager.
	 */
	public class OfflineCacheInterceptor implements Interceptor {

		@Override
		public Response intercept(Interceptor.Chain chain) throws IOException {

			// Check if we're connected via Wi-Fi or mobile data.
			boolean connected = false;
			// Only the type of the active network is checked. Wi-Fi or mobile counts as connected;
			// any other type, or no active network, is treated as offline.
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo != null) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE) {
					connected = true;
				}
			}

			Request original = chain.request();

			// Without a connection, ask the cache for a stored response.
			if(!connected) {
				Request cachedRequest = new Request.Builder(original)
						.cacheControl(CacheControl.FORCE_CACHE)
						.build();
				return chain.proceed(cachedRequest);
			}

			// Else: Have a network connection and use the original request.
			return chain.proceed(original);
		}
	}
}
