/*
 * Shows the mobro_searching text in its own searching layout instead of the card layout.
 */
package app.mobro;

import com.raltevex.R;

public class SearchingFragment extends CardFragment {

    public SearchingFragment() {
        super(R.layout.fragment_mobro_searching, R.string.mobro_searching);
    }
}
