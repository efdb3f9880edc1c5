/*
 * Shows each TextOption in a caller-supplied list as a row with its name and value. A new row is
 * inflated on every getView call. getItemId returns the option's own id rather than its position.
 */
package reserve.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.melneren.rent.app.android.R;

import model.TextOption;

public class TextOptionAdapter extends BaseAdapter {
    private List items;

    private Context context;

    public TextOptionAdapter(Context context, List objects) {
        this.context = context;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TextOption getItem(int i) {
        return (TextOption) items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // The recycled view argument is never used, so each call inflates a fresh row and sets
        // both texts from getItem(i).
        View rowView = inflater.inflate(R.layout.fragment_reserve_option_text, viewGroup, false);

        ((TextView) rowView.findViewById(R.id.name)).setText(getItem(i).getName());
        ((TextView) rowView.findViewById(R.id.value)).setText(getItem(i).getValue());
        return rowView;
    }
}
