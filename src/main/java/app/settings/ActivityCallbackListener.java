package app.settings;

import com.raltevex.activities.MainActivity;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Holds the activity strongly and passes every callback argument straight to its onAdsInitialized.
 */
public final class ActivityCallbackListener implements OnInitializationCompleteListener {

    public final MainActivity activity;

    public ActivityCallbackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        activity.onAdsInitialized(status);
    }
}
