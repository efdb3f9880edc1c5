/*
 * Shows a flat list of ListItem objects in a RecyclerView. getItemViewType maps each item to its
 * ItemType ordinal, onCreateViewHolder builds a plain TextView styled for that type, and
 * onBindViewHolder fills in text and, for time rows, the selected look and the tap handler. The
 * adapter never changes TimeItem.selected itself, so the caller updates it and notifies the
 * adapter to redraw.
 */
package app.reserve.list;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.store.NearbyStore;
import app.store.TimeSlot;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.logic.StoreComponent;

/**
 * The rows of the time change dialog: store headers, an info row, separators and selectable time
 * slots. A tap on a time slot goes to clickListener; the caller keeps the selection.
 */
public class TimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The ordinals serve as view type ids, so the order here is what getItemViewType and
     * onCreateViewHolder compare.
     */
    public enum ItemType {
        INSTORE_NAME, KINRIN_HEADER, KINRIN_INFO, SEPARATOR, TIME
    }

    public interface ListItem {
        ItemType getItemType();
    }

    public interface OnItemClickListener {
        void onItemClick(ListItem listItem);
    }

    /** 店舗の見出し（例：「出発対応可能時間 ○○店」） */
    public static class HeaderItem implements ListItem {
        public final String title;
        public final String storeName;

        public HeaderItem(String title, String storeName) {
            this.title = title;
            this.storeName = storeName;
        }

        @Override
        public ItemType getItemType() {
            return ItemType.INSTORE_NAME;
        }
    }

    /** 近隣店舗の見出し */
    public static class KinrinHeaderItem implements ListItem {
        public final NearbyStore store;

        public KinrinHeaderItem(NearbyStore store) {
            this.store = store;
        }

        @Override
        public ItemType getItemType() {
            return ItemType.KINRIN_HEADER;
        }
    }

    /** 近隣店舗の案内 */
    public static class KinrinInfoItem implements ListItem {
        @Override
        public ItemType getItemType() {
            return ItemType.KINRIN_INFO;
        }
    }

    public static class SeparatorItem implements ListItem {
        @Override
        public ItemType getItemType() {
            return ItemType.SEPARATOR;
        }
    }

    /** 選択可能な時間。slot.selected が "1" なら選択済みで始まる。 */
    public static class TimeItem implements ListItem {
        public final String storeCode;
        public final String storeRCode;
        public final TimeSlot slot;
        /**
         * A Boolean that the binding reads with Boolean.TRUE.equals, so null shows as unselected.
         */
        public Boolean selected;

        public TimeItem(String storeCode, String storeRCode, TimeSlot slot) {
            this.storeCode = storeCode;
            this.storeRCode = storeRCode;
            this.slot = slot;
            // A null slot.selected also starts unselected.
            this.selected = "1".equals(slot.selected);
        }

        @Override
        public ItemType getItemType() {
            return ItemType.TIME;
        }
    }

    /**
     * Kept as passed in, not copied; each element must be a ListItem or the casts below throw
     * ClassCastException.
     */
    private final List items;

    /**
     * Read when a row is tapped, so it may be set after the rows are bound; null makes taps do
     * nothing.
     */
    public OnItemClickListener clickListener;

    public TimeAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((ListItem) items.get(position)).getItemType().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // 8 dp in pixels; at density 2.0 this is 16 px.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        if (viewType == ItemType.SEPARATOR.ordinal()) {
            // A separator is a 1-pixel-high gray line without padding.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            view.setBackgroundColor(Color.LTGRAY);
        } else {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setPadding(pad, pad, pad, pad);
        }
        if (viewType == ItemType.TIME.ordinal()) {
            view.setGravity(Gravity.CENTER);
        }
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ListItem item = (ListItem) items.get(position);
        TextView view = (TextView) holder.itemView;
        switch (item.getItemType()) {
            case INSTORE_NAME:
                view.setText(((HeaderItem) item).title + "\n" + ((HeaderItem) item).storeName);
                break;
            case KINRIN_HEADER:
                NearbyStore nearby = ((KinrinHeaderItem) item).store;
                // The store's name comes from StoreComponent; when no store is found, the store
                // code is shown instead.
                Stores store = StoreComponent.findStore(nearby.storeCode, nearby.storeRcode);
                String name = store != null ? store.storeName : nearby.storeCode;
                // A distance, when present, follows the name in full-width parentheses.
                view.setText(nearby.distance == null ? name : name + "（" + nearby.distance + "）");
                break;
            case KINRIN_INFO:
                view.setText("近隣店舗の対応可能時間");
                break;
            case TIME:
                final TimeItem timeItem = (TimeItem) item;
                String time = timeItem.slot.time;
                // "0930" is shown as "09:30".
                view.setText(time != null && time.length() == 4 ? time.substring(0, 2) + ":" + time.substring(2) : time);
                // Rows are recycled, so the selected state and background are set on every bind,
                // not only for selected items.
                view.setSelected(Boolean.TRUE.equals(timeItem.selected));
                view.setBackgroundColor(Boolean.TRUE.equals(timeItem.selected) ? Color.LTGRAY : Color.TRANSPARENT);
                // A new listener per bind captures this row's item, so a recycled view never
                // reports the item it showed before.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(timeItem);
                        }
                    }
                });
                break;
            // Separators need no binding; their look is fixed in onCreateViewHolder.
            default:
                break;
        }
    }
}
