/*
 * Backs a list of radio-button rows with a caller-supplied list of RadioOption objects. Each
 * getView call builds a row from one option's text, checked flag, click listener and check-hidden
 * flag. selectItem sets one option as the checked one by rewriting every option's flag and then
 * asking the list to redraw, so the checked state lives in the model objects rather than in the
 * views.
 */
package reserve.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.List;

import jp.co.melneren.rent.app.android.R;

import model.RadioOption;

public class RadioOptionAdapter extends BaseAdapter {
    /**
     * Held by reference and cast to RadioOption on each read, so an element of any other type
     * fails with ClassCastException when it is read.
     */
    private List items;

    private Context context;

    public RadioOptionAdapter(Context context, List objects) {
        this.context = context;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RadioOption getItem(int position) {
        return (RadioOption) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // The recycled view argument is never used, so a new row is inflated on every call.
        View rowView = inflater.inflate(R.layout.fragment_reserve_option_radio, parent, false);
        final RadioOption option = (RadioOption) items.get(position);

        RadioButton radio = (RadioButton) rowView.findViewById(R.id.radio);
        radio.setOnClickListener(option.getOnClickListener());
        radio.setText(option.getText());
        radio.setChecked(option.isChecked());
        // The branch below sets the icon visibility again, so isCheckHidden alone decides the
        // final state.
        rowView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);

        View check = rowView.findViewById(R.id.icon);
        if (option.isCheckHidden()) {
            check.setVisibility(View.INVISIBLE);
        } else {
            check.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    /**
     * Exactly the index equal to position ends up checked. For example, position 2 in a three-item
     * list checks only the third option, and a position outside 0..size-1 leaves all of them
     * unchecked.
     */
    public void selectItem(int position) {
        for (int i = 0;i < items.size();i++) {
            RadioOption option = (RadioOption) items.get(i);
            option.setChecked((position == i));
        }
        notifyDataSetChanged();
    }
}
