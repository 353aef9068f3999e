/*
 * Shows in a WebView the page whose URL is built from the device's IP address and keeps links to
 * that IP in the app. It loads nothing on resume and does nothing when a page finishes.
 */
package app.mobro;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.raltevex.R;

import app.webview.WebViewFragment;

/**
 * Shows the page that the MoBro device serves.
 */
public class MobroFragment extends WebViewFragment {

    public static MobroFragment newInstance(String ip, Context context) {
        MobroFragment fragment = new MobroFragment();
        Bundle args = new Bundle();
        args.putInt("fragment", R.layout.fragment_mobro);
        args.putInt("webview", R.id.mobro_webview);
        args.putString("url_en", context.getString(R.string.mobro_url, ip));
        args.putString("ip", ip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean loadOnResume() {
        return false;
    }

    @Override
    public void onPageLoaded(WebView webView) {
    }

    @Override
    public boolean shouldLoadInApp(Uri targetUrl) {
        // Only hosts are compared, so any port or path on the device's IP stays in the app.
        return getArguments().getString("ip").equals(targetUrl.getHost());
    }
}
