package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import jp.co.melneren.rent.app.android.R;

import model.CardListItem;

/**
 * Registered-card rows of the payment screens: company, masked number and a radio button. A tap
 * goes to the item's own listener with the row as the view; a card that cannot be used because
 * only payment in store is possible is shown disabled and takes no tap.
 */
public class CardListAdapter extends ArrayAdapter<CardListItem> {

    private final LayoutInflater inflater;

    public CardListAdapter(Context context, List<CardListItem> items) {
        super(context, R.layout.item_card_list_cell, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_card_list_cell, parent, false);
        }
        CardListItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.cell_title)).setText(item.getCompanyName());
        ((TextView) convertView.findViewById(R.id.cell_subtitle)).setText(item.getMaskedNumber());
        RadioButton radio = convertView.findViewById(R.id.cell_radio);
        radio.setChecked(item.isChecked());
        // The radio only mirrors the row; the row's listener checks it.
        radio.setClickable(false);
        radio.setEnabled(!item.isOnlyInStore());
        convertView.setEnabled(!item.isOnlyInStore());
        convertView.setOnClickListener(item.isOnlyInStore() ? null : item.getOnClickListener());
        return convertView;
    }
}
