/*
 * Shows the mobro_notfound_static text, filled from the arguments, in the shared card layout.
 */
package app.mobro;

import com.raltevex.R;

public class NotFoundStaticFragment extends CardFragment {

    public NotFoundStaticFragment() {
        super(R.layout.fragment_mobro_card, R.string.mobro_notfound_static);
    }
}
