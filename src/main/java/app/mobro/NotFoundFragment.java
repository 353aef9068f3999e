/*
 * Shows the mobro_notfound text, filled from the arguments, in the shared card layout.
 */
package app.mobro;

import com.raltevex.R;

public class NotFoundFragment extends CardFragment {

    public NotFoundFragment() {
        super(R.layout.fragment_mobro_card, R.string.mobro_notfound);
    }
}
