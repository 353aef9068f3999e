package app.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.raltevex.R;

import app.webview.WebViewFragment;

/**
 * The website tab: loads the localized site while it is the current page.
 */
public class WebsiteFragment extends WebViewFragment {

    public static WebsiteFragment newInstance(String urlEn, String urlDe) {
        WebsiteFragment fragment = new WebsiteFragment();
        Bundle args = new Bundle();
        args.putInt("fragment", R.layout.fragment_website);
        args.putInt("webview", R.id.website_webview);
        args.putString("url_en", urlEn);
        args.putString("url_de", urlDe);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean loadOnResume() {
        return true;
    }

    /**
     * A loaded page shows the WebView again after it was hidden for lack of a network.
     */
    @Override
    public void onPageLoaded(WebView webView) {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldLoadInApp(Uri targetUrl) {
        return Uri.parse(getArguments().getString("url_en")).getHost().equals(targetUrl.getHost());
    }
}
