// Stand-in for the Google Mobile Ads SDK's AdView banner: loading an ad shows a plain
// placeholder banner text instead of an ad from a server.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setText("Ad banner (stand-in)");
    }
}
