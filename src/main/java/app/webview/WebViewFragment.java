package app.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.raltevex.R;

import java.util.Locale;

/**
 * A common fragment containing a WebView whose layout, WebView id and URLs come from
 * the fragment arguments.
 * Optimized for internal URLs, because external URLs would be redirected into the regular browser.
 */
public abstract class WebViewFragment extends Fragment {

	/**
	 * Set in onViewCreated from the "webview" argument id; null before that.
	 */
	public WebView webView;

	/**
	 * Decides in which lifecycle callback the page is loaded.
	 * @return True to load the page in onResume() and blank it in onPause(), false to load it in onStart().
	 */
	public abstract boolean loadOnResume();

	/**
	 * Is called when the WebView has finished loading a page.
	 * @param webView The loaded WebView object.
	 */
	public abstract void onPageLoaded(WebView webView);

	/**
	 * Is called when the webView is about to load the target URL.
	 *
	 * @param targetUrl The target URL to load.
	 * @return True if it's desired to be loaded within the app, false otherwise.
	 */
	public abstract boolean shouldLoadInApp(Uri targetUrl);

	/**
	 * German UI language loads url_de, anything else url_en. With no connected or connecting
	 * network nothing is loaded and the WebView is hidden instead.
	 */
	public final void loadLocalizedUrl() {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) getActivity().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			Bundle args = getArguments();

			String targetUrl;
			String currentLocale;

			// API 24 and up read the first entry of the locale list; older versions read the
			// single configuration locale.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				currentLocale = getContext()
						.getResources().getConfiguration()
						.getLocales().get(0).getLanguage();
			} else {
				currentLocale = getContext()
						.getResources().getConfiguration()
						.locale.getLanguage();
			}

			// Only the language code is compared, so any German regional variant also picks the
			// German URL.
			if(Locale.GERMAN.getLanguage().equals(currentLocale)) {
				targetUrl = args.getString("url_de");

				// Fall back to the English URL if there is no German one.
				targetUrl = targetUrl != null ?
						targetUrl :
						args.getString("url_en");
			} else {
				targetUrl = args.getString("url_en");
			}

			webView.loadUrl(targetUrl);
		} else {
			this.webView.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	               ViewGroup container,
	               Bundle savedInstanceState) {
		// The layout resource id comes from the "fragment" argument, which must be present.
		return inflater.inflate(
				getArguments().getInt("fragment"), container, false );
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The WebView id comes from the "webview" argument and must exist in that layout.
		WebView webView = view.findViewById(
				getArguments().getInt("webview"));

		this.webView = webView;
		webView.setWebViewClient(new UrlWebViewClient());
		webView.setWebChromeClient(new FullscreenChromeClient());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		@SuppressLint("SetJavaScriptEnabled")
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// Disallow third-party cookies.
		CookieManager cookieManager = CookieManager.getInstance();
		// This applies to this WebView only.
		cookieManager.setAcceptThirdPartyCookies(webView, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Pairs with onPause: a page loaded here is replaced by about:blank there, both only when
		// loadOnResume() is true.
		if(loadOnResume()) {
			loadLocalizedUrl();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Used only when loadOnResume() is false; nothing blanks a page loaded here.
		if(!loadOnResume()) {
			loadLocalizedUrl();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if(loadOnResume()) {
			webView.loadUrl("about:blank");
		}
	}

	/**
	 * Loads URLs accepted by shouldLoadInApp() in the WebView
	 * and opens all others in an external app.
	 */
	public class UrlWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			onPageLoaded(webView);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
			// In-app URLs are loaded into this same view; anything else goes to an external
			// ACTION_VIEW intent.
			if (shouldLoadInApp(request.getUrl())) {
				view.loadUrl(request.getUrl().toString());
				return true;
			}

			final Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles this scheme.
				Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
			}

			// Returning true keeps the WebView from loading the URL a second time, or at all.
			return true;
		}
	}

	/**
	 * Toggles Android's fullscreen video, using WebChromeClient.
	 */
	public class FullscreenChromeClient extends WebChromeClient {
		public View customView;
		public WebChromeClient.CustomViewCallback customViewCallback;
		/**
		 * Saved in onShowCustomView and restored in onHideCustomView.
		 */
		public int originalOrientation;
		public int originalSystemUiVisibility;

		@Override
		public void onHideCustomView() {
			((FrameLayout)getActivity().getWindow().getDecorView()).removeView(this.customView);
			this.customView = null;

			// Window flags and orientation are restored before the page is told the custom view is
			// gone.
			getActivity().getWindow().getDecorView().setSystemUiVisibility(this.originalSystemUiVisibility);
			getActivity().setRequestedOrientation(this.originalOrientation);

			this.customViewCallback.onCustomViewHidden();
			this.customViewCallback = null;
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// A second show request while a view is on screen closes that view instead of stacking
			// another.
			if(this.customView != null) {
				onHideCustomView();
				return;
			}

			this.customView = view;
			// State is saved before the window changes, so onHideCustomView can put it back.
			this.originalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
			this.originalOrientation = getActivity().getRequestedOrientation();
			this.customViewCallback = callback;

			((FrameLayout)getActivity().getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// The custom view already fills the decor view. Immersive fullscreen flags are applied
			// after it is added.
			getActivity().getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}
}
