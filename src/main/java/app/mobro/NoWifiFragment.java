/*
 * Shows the mobro_nowifi text, filled from the arguments, in the shared card layout.
 */
package app.mobro;

import com.raltevex.R;

public class NoWifiFragment extends CardFragment {

    public NoWifiFragment() {
        super(R.layout.fragment_mobro_card, R.string.mobro_nowifi);
    }
}
