/*
 * Binds CreditItem rows to the item_credit_cell layout for a list. Each row reuses a recycled view
 * when one is passed in, writes the label and title into one text view and the number into
 * another, and shows the arrow only for items marked Arrow.
 */
package v1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.melneren.rent.app.android.R;

import w1.CreditItem;

/**
 * Rows of the registered-card list: label and title on the left, the masked number on the right,
 * and the arrow only for rows that open the card.
 */
public class CreditItemAdapter extends ArrayAdapter<CreditItem> {

    private final LayoutInflater inflater;

    public CreditItemAdapter(Context context, List<CreditItem> items) {
        // The layout ID given here is the same one getView inflates itself.
        super(context, R.layout.item_credit_cell, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's own id rather than its position, so an item keeps the same ID
        // wherever it sits in the list.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has the cell layout, so inflation happens only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_credit_cell, parent, false);
        }
        CreditItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.cell_title)).setText(item.label + item.title);
        ((TextView) convertView.findViewById(R.id.cell_subtitle)).setText(item.number);
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without it share
        // the same width.
        convertView.findViewById(R.id.cell_accessory).setVisibility(
                item.accessory == CreditItem.Accessory.Arrow ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
