package app.settings;

import com.raltevex.activities.MainActivity;

import d.c.b.b.a.x.b;
import d.c.b.b.a.x.c;

/**
 * Holds the activity strongly and passes every callback argument straight to its loadAd.
 */
public final class ActivityCallbackListener implements c {

    public final MainActivity activity;

    public ActivityCallbackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(b ad) {
        activity.loadAd(ad);
    }
}
