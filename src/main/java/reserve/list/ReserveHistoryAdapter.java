/*
 * Fills reservation-history rows from ReserveHistoryItem entries, each wrapping a ReserveDatas
 * record that supplies stores, car, dates and condition flags. getView reuses the recycled row
 * when one is given. It writes the store names, car name and class code into one text line, and
 * shows or hides the entry date, thumbnail, delete label and condition toggles. Tapping the title
 * opens a welcab dialog, a reserve dialog or a new G2500_SearchActivity, depending on the record
 * and the login state. The height of the first row laid out is cached in itemHeight and applied to
 * the title of every later row.
 */
package reserve.list;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.util.AppUtils;

import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.G2500_SearchActivity;

import model.ReserveHistoryItem;

import org.apache.commons.lang3.BooleanUtils;

public class ReserveHistoryAdapter extends ArrayAdapter<ReserveHistoryItem> {

    private Activity activity;

    /**
     * Zero means not yet measured. The layout listener in getView sets it once, and every later
     * row's title then uses it.
     */
    private int itemHeight = 0;

    /**
     * The same list given to the ArrayAdapter superclass. getItem and getCount read it directly
     * and cast each element to ReserveHistoryItem.
     */
    private List items;

    public ReserveHistoryAdapter(Activity activity, int resource, List objects) {
        super(activity, resource, objects);
        this.activity = activity;
        this.items = objects;
    }

    @Override
    public ReserveHistoryItem getItem(int position) {
        return (ReserveHistoryItem) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug("【履歴から予約】getView");
        View view = convertView;
        // A new row is inflated only when no recycled view is passed. Every field below is
        // therefore set on both branches, so that values from a previously shown row do not
        // remain.
        if (view == null)
            view = LayoutInflater.from(activity).inflate(R.layout.fragment_reserve_history_list_item, parent, false);
        final ReserveDatas datas = getItem(position).getReserveData();

        final Stores startStores = datas.getStartStoresData();
        final Stores returnStores = datas.getReturnStoresData();
        final Cars car = datas.getCars();
        String start_store_text = "";
        String return_store_text = "";

        // Missing stores become empty strings, so the formatted store line can still be built.
        if (startStores == null) {
            start_store_text = "";
        } else {
            start_store_text = startStores.storeName;
        }

        if (returnStores == null) {
            return_store_text = "";
        } else {
            return_store_text = returnStores.storeName;
        }

        if (itemHeight != 0) {
            ((TextView) view.findViewById(R.id.title)).setHeight(itemHeight);
        } else {
            // Until a height is known, each row bound here registers a one-shot global layout
            // listener. The listener stores the row's measured height, sizes the title to it and
            // unregisters itself. Rows bound before the first layout finishes each register their
            // own listener.
            final View rowView = view;
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    TextView title = (TextView) rowView.findViewById(R.id.title);
                    itemHeight = rowView.getHeight();
                    title.setHeight(itemHeight);
                    // 既に使用されているlayout(observer)を削除
                    rowView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        TextView value = ((TextView) view.findViewById(R.id.title));
        // A new listener is set on every bind and captures this position's datas, so a recycled
        // row always acts on the record it currently shows.
        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //詳細表示
                if (datas.isWelcab()) {
                    G2500_SearchActivity.showWelcabDialog(activity);
                } else if (ToyoRentaApplication.getInstance().hasLoginId()) {
                    // Logged-in users get a dialog over the current activity. Otherwise the result
                    // of selectReserveDatas is passed as the RESERVE_DATA extra to a new search
                    // activity.
                    G2500_SearchActivity.showReserveDialog(activity,datas.selectReserveDatas());
                } else {
                    Intent intent = new Intent(activity, G2500_SearchActivity.class);
                    intent.putExtra("RESERVE_DATA", datas.selectReserveDatas());
                    activity.startActivity(intent);
                }
            }
        });

        // 車種とクラスコード
        String car_name = datas.carName;
        if (datas.isWelcab()) {
            // For welcab records, the welcab string resource is formatted with the welcab type
            // text and placed in front of the car name.
            car_name = activity.getResources().getString(R.string.welcab, Cars.getWelcabTypeText(datas.welcabType))+car_name;
        }

        // The entry date is formatted with the yyyy/MM/dd pattern. When it is absent the view is
        // set to GONE, so it takes no space in the row.
        if (datas.entryDate != null) {
            view.findViewById(R.id.reserveDate).setVisibility(View.VISIBLE);
            String reserve_date_text = activity.getString(R.string.reserve_date_widget, AppUtils.formatDate(datas.entryDate.getTime(), "yyyy/MM/dd"));
            ((TextView) view.findViewById(R.id.reserveDate)).setText(reserve_date_text);
        } else {
            view.findViewById(R.id.reserveDate).setVisibility(View.GONE);
        }
        
        ((TextView) view.findViewById(R.id.widget))
                .setText(activity.getString(R.string.reserve_history_item_store_use_term_car, start_store_text, return_store_text, car_name, Classes.getDisplayClassCodeName(datas.getDisplayClassCode(true),true)));

        // The thumbnail loads with a default car drawable as placeholder. The image view is
        // removed with GONE when the record has no car.
        if (car != null) {
            ImageView carImage = (ImageView) view.findViewById(R.id.item_image);
            AppUtils.loadImageWithPlaceholder(car.thumbnailUrl, carImage, R.drawable.bk_carimg_default);
            view.findViewById(R.id.item_image).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.item_image).setVisibility(View.GONE);
        }

        // Only the Delete status shows the delete label; every other status hides it.
        switch (getItem(position).getStatus()) {
            case Delete:
                view.findViewById(R.id.deleteLabel).setVisibility(View.VISIBLE);
                break;
            default:
                view.findViewById(R.id.deleteLabel).setVisibility(View.GONE);
                break;

        }

        
        ToggleButton switchSmoking = (ToggleButton) view.findViewById(R.id.switch_smoking);
        switchSmoking.setVisibility(View.VISIBLE);
        // The toggle is inverted: a TRUE smoke flag leaves it unchecked, while FALSE or null
        // checks it.
        if(datas.conditionSmokeFlg!=null && datas.conditionSmokeFlg){
            switchSmoking.setChecked(false);
        }else {
            switchSmoking.setChecked(true);
        }
        
        ImageView fourwd = (ImageView) view.findViewById(R.id.fourwd);
        // BooleanUtils.toBoolean treats null as false, so the four-wheel icon shows only for TRUE.
        fourwd.setVisibility(BooleanUtils.toBoolean(datas.conditionFourwdFlg) ? View.VISIBLE : View.GONE);

        ToggleButton autoFlg = (ToggleButton) view.findViewById(R.id.autoFg);

        // A null AT flag hides the toggle completely. Otherwise the toggle is shown and mirrors
        // the flag, and the comparison below unboxes safely because null was ruled out here.
        if(datas.conditionAtFlg==null){
            autoFlg.setVisibility(View.GONE);
        }else{
            autoFlg.setVisibility(View.VISIBLE);
            if (datas.conditionAtFlg == false) {
                autoFlg.setChecked(false);
            } else {
                autoFlg.setChecked(true);
            }
        }


        return view;
    }
}
