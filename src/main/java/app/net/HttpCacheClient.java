package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import i.a0;
import i.d0;
import i.f0;
import i.f_2;
import i.g_2;
import i.j0;
import i.o0.g.e_2;
import i.r;
import i.y;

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
		public void onResponse(j0 response);
		public void onFailure(Exception cause);
	}

	public final d0 client;
	public final i.d_2 cache;
	public final ConnectivityManager connectivityManager;

	public HttpCacheClient(Context context, int maxCacheAgeSeconds) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 10 * 1024 * 1024 = 10,485,760 bytes of disk cache in the app's cache directory.
		int cacheSize = 10 * 1024 * 1024; // 10 MB

		// A zero or negative age builds a plain client with no cache and no interceptors, and
		// leaves cache null.
		if(maxCacheAgeSeconds > 0) {
			cache = new i.d_2(context.getCacheDir(), cacheSize);
			d0.a builder = new d0.a();
			builder.k = cache;
			builder.c_3.add(new OfflineCacheInterceptor());
			builder.d.add(new MaxAgeCacheInterceptor(maxCacheAgeSeconds));
			client = new d0(builder);
		}else {
			cache = null;
			client = new d0(new d0.a());
		}
	}

	public void cancelAll() {
		// Cancel every call known to the client's dispatcher.
		r dispatcher = client.b;
		// All three collections are walked under the dispatcher's own monitor, so the loops run
		// against one locked state.
		synchronized (dispatcher) {
			for (e_2.a call : dispatcher.d_4) {
				call.this$0.f();
			}
			for (e_2.a call : dispatcher.e) {
				call.this$0.f();
			}
			for (e_2 call : dispatcher.f) {
				call.f();
			}
		}
	}

	public void getAsync(String url, final ResponseCallback callback) {

		f0.a builder = new f0.a();
		builder.f(url);
		// A GET carries no body, hence null.
		builder.d("GET", null);
		f0 request = builder.a();

		FirebasePerfOkHttpClient.enqueue(new e_2(client, request, false), new g_2() {
			@Override
			public void a(f_2 call, j0 response) {
				// Prevent execution after cancellation.
				if(!call.q0()) {
					callback.onResponse(response);
				}
			}

			// Failures are forwarded even after cancelAll, unlike responses.
			@Override
			public void b(f_2 call, IOException e) {
				callback.onFailure(e);
			}
		});
	}

	public static class MaxAgeCacheInterceptor implements a0 {

		public final int maxAge;

		public MaxAgeCacheInterceptor(int maxAgeSeconds) {
			maxAge = maxAgeSeconds;
		}

		@Override
		public j0 a(a0.a chain) throws IOException {

			j0 response = chain.a(chain.o());

			y headers = response.h_4;
			i.e_2 cacheControl = i.e_2.o.b(headers);

			// The configured age acts as a floor. With maxAge 1209600 and a parsed value of 60,
			// 1209600 is used.
			int validMaxAge = Math.max(cacheControl.c_3, maxAge);
			TimeUnit validTimeUnit = TimeUnit.SECONDS;

			if(!(validMaxAge >= 0)) {
				throw new IllegalArgumentException(("maxAge < 0: " + validMaxAge).toString());
			}
			long seconds = validTimeUnit.toSeconds(validMaxAge);
			if(seconds > Integer.MAX_VALUE) {
				seconds = Integer.MAX_VALUE;
			}
			i.e_2 additionalCacheControl = new i.e_2(false,false,(int)seconds,-1,false,false,false,-1,-1,false,false,false,null,null);

			j0.a responseBuilder = new j0.a(response);
			// Returns a copy of the response whose Cache-Control header is the directive built
			// above.
			responseBuilder.e("Cache-Control", additionalCacheControl.toString());
			return responseBuilder.b();
		}
	}

	/**
	 * Not static, because every request reads the outer client's connectivityManager.
	 */
	public class OfflineCacheInterceptor implements a0 {

		@Override
		public j0 a(a0.a chain) throws IOException {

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

			f0 original = chain.o();

			// Without a connection, ask the cache for a stored response.
			if(!connected) {
				f0 cachedRequest = new f0.a(original)
						.b(i.e_2.n)
						.a();
				return chain.a(cachedRequest);
			}

			// Else: Have a network connection and use the original request.
			return chain.a(original);
		}
	}
}
