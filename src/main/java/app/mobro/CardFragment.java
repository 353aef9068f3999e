package app.mobro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raltevex.R;

/**
 * A card in the MoBro screen whose text names the connection key ("networkname" argument) and,
 * where given, the device address ("ip" argument).
 */
public abstract class CardFragment extends Fragment {

    public final int text;

    public CardFragment(int layout, int text) {
        super(layout);
        this.text = text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView textView = view.findViewById(R.id.mobro_text);
        textView.setText(getString(text, args.getString("networkname"), args.getString("ip")));
    }
}
