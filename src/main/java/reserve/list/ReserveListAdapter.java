/*
 * Shows saved reservations as rows and lets the user delete them. getView fills a recycled or new
 * row from the ReserveDatas at that position: store range, car and class, count, use term,
 * creation date, thumbnail and condition toggles. Tapping the title opens a welcab dialog, a
 * reserve dialog or the search activity. The delete button opens a two-button confirmation whose
 * first button calls deleteReserve. That method removes the record through ReserveApi for
 * logged-in users and locally otherwise. In both cases it edits the shared items list in place,
 * redraws, and has the ClipListPage listener refresh the header under rootView.
 */
package reserve.list;

import app.api.ReserveApi;
import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.TwoButtonDialog;
import app.net.JsonResponseHandler;
import app.reserve.list.ClipListPage;
import app.util.AppUtils;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import api.ApiTask;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.G2500_SearchActivity;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveListAdapter extends ArrayAdapter<ReserveDatas> {
    private final BaseActivity activity;

    /**
     * The same list object passed to ArrayAdapter. getCount and getItem read it directly, so
     * removals made by deleteReserve are what the list shows next.
     */
    private List items;

    /**
     * Called after every completed deletion to update the header text shown in rootView from the
     * remaining items.
     */
    private final ClipListPage listener;

    private final View rootView;

    /**
     * Zero until the first row has been laid out. After that, every row's title is set to this
     * height.
     */
    private int itemHeight = 0;

    public ReserveListAdapter(BaseActivity activity, ClipListPage lListener, View mRootView, int resource, List objects) {
        super(activity, resource, objects);
        this.activity = activity;
        this.listener = lListener;
        this.items = objects;
        this.rootView = mRootView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycles convertView when given, so each field below is either set or cleared on every
        // bind.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.fragment_reserve_item, parent, false);

        final ReserveDatas item = getItem(position);

        final Stores startStores = item.getStartStoresData();
        final Stores returnStores = item.getReturnStoresData();
        final Calendar start_d = item.startDateTime;
        final Calendar end_d = item.returnDateTime;
        final Cars car = item.getCars();

        if (itemHeight != 0) {
            ((TextView) view.findViewById(R.id.title)).setHeight(itemHeight);
        } else {
            // A one-shot global layout listener measures the row once it is laid out, caches its
            // height, applies it to the title and then unregisters itself.
            final View rowView = view;
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    TextView title = (TextView) rowView.findViewById(R.id.title);
                    itemHeight = rowView.getHeight();
                    title.setHeight(itemHeight);
                    /* 「既に使用されているlayout(observer)を削除」*/
                    rowView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        TextView value = ((TextView) view.findViewById(R.id.title));
        // Captures this row's item. Logged-in users get the reserve dialog, others start
        // G2500_SearchActivity with the item as the RESERVE_DATA extra, and welcab items only show
        // the welcab dialog.
        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //詳細表示
                if (item.isWelcab()) {
                    G2500_SearchActivity.showWelcabDialog(activity);
                } else if (ToyoRentaApplication.getInstance().hasLoginId()) {
                    G2500_SearchActivity.showReserveDialog(activity, item);
                } else {
                    Intent intent = new Intent(activity, G2500_SearchActivity.class);
                    intent.putExtra("RESERVE_DATA", item);
                    activity.startActivity(intent);
                }
            }
        });

        TextView value_date = (TextView) view.findViewById(R.id.value_date);
        // The store range needs both names. If either store is missing the text is cleared, so a
        // recycled row does not keep the previous row's stores.
        if (startStores != null && returnStores != null) {
            // Reads both stores, so both are null-checked.
            value_date.setText(activity.getString(R.string.reserve_item_store_range, startStores.storeName, returnStores.storeName));
        } else {
            value_date.setText("");
        }

        //車種とクラスコード
        if (item.classCode != null && item.classCode.length() != 0) {
            ((TextView) view.findViewById(R.id.value_car)).setText(activity.getString(R.string.reserve_item_car, item.isWelcab() ? activity.getResources().getString(R.string.welcab, Cars.getWelcabTypeText(item.welcabType)) + item.carName : item.carName, Classes.getDisplayClassCodeName(item.getDisplayClassCode(false), false)));
        } else {
            ((TextView) view.findViewById(R.id.value_car)).setText("");
        }
        // When carCount is null the text is cleared instead of formatted.
        if (item.carCount != null) {
            ((TextView) view.findViewById(R.id.value_count)).setText(activity.getString(R.string.reserve_item_count, item.carCount));
        } else {
            ((TextView) view.findViewById(R.id.value_count)).setText("");
        }
        // Calendar months start at zero, so 1 is added. For example, MONTH 0, day 5 at 9:30 is
        // passed to the format as 1, 5, 9, 30 for both the start and the return time.
        if (start_d != null && end_d != null) {
            ((TextView) view.findViewById(R.id.value_term)).setText(activity.getResources().getString(R.string.reserve_item_use_term2, start_d.get(Calendar.MONTH) + 1, start_d.get(Calendar.DAY_OF_MONTH), start_d.get(Calendar.HOUR_OF_DAY), start_d.get(Calendar.MINUTE), end_d.get(Calendar.MONTH) + 1, end_d.get(Calendar.DAY_OF_MONTH), end_d.get(Calendar.HOUR_OF_DAY), end_d.get(Calendar.MINUTE)));
        } else {
            ((TextView) view.findViewById(R.id.value_term)).setText("");
        }

        TextView lastUpdate = ((TextView) view.findViewById(R.id.value_updated_date));
        // created is converted into a Calendar in the default time zone, and its year, month (plus
        // 1) and day fill ValueTermDateFormat.
        if (item.created != null) {
            Calendar date = Calendar.getInstance();
            date.setTime(item.created);
            lastUpdate.setText(activity.getString(R.string.ValueTermDateFormat, date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE)));
            lastUpdate.setVisibility(View.VISIBLE);
        } else {
            lastUpdate.setText("");
        }

        // The thumbnail loads with a default drawable as placeholder. The image view is removed
        // with GONE when the record has no car.
        if (car != null) {
            ImageView carImage = (ImageView) view.findViewById(R.id.item_image);
            AppUtils.loadImageWithPlaceholder(car.thumbnailUrl, carImage, R.drawable.bk_carimg_default);
            view.findViewById(R.id.item_image).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.item_image).setVisibility(View.GONE);
        }

        ((ImageView)view.findViewById(R.id.icon)).setImageResource(R.drawable.logo_suggest_01);

        // Inverted mapping: a TRUE smoke flag unchecks the toggle, while FALSE or null checks it.
        final ToggleButton switchSmoking = (ToggleButton) view.findViewById(R.id.switch_smoking);
        switchSmoking.setVisibility(View.VISIBLE);
        if(item.conditionSmokeFlg!=null && item.conditionSmokeFlg){
            switchSmoking.setChecked(false);
        }else {
            switchSmoking.setChecked(true);
        }

        ImageView fourwd = (ImageView) view.findViewById(R.id.fourwd);
        // BooleanUtils.toBoolean maps null to false, so the icon appears only for TRUE.
        fourwd.setVisibility(BooleanUtils.toBoolean(item.conditionFourwdFlg) ? View.VISIBLE : View.GONE);

        ToggleButton autoFlg = (ToggleButton) view.findViewById(R.id.autoFg);

        // A null AT flag hides the toggle. Otherwise it is shown and checked to match the flag,
        // and the comparison is safe from unboxing errors because null is excluded first.
        if(item.conditionAtFlg==null){
            autoFlg.setVisibility(View.GONE);
        }else{
            autoFlg.setVisibility(View.VISIBLE);
            if (item.conditionAtFlg == false) {
                autoFlg.setChecked(false);
            } else {
                autoFlg.setChecked(true);
            }
        }

        // position is captured when the row is bound, and the confirmation dialog passes it on to
        // deleteReserve.
        view.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final TwoButtonDialog dialog = TwoButtonDialog.newInstance();
                dialog.message = activity.getString(R.string.reserve_item_delete_message);
                dialog.firstButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login id stored in preferences is what deleteReserve receives as the
                        // reserve key.
                        String reserve_key = ToyoRentaPreference.getInstance(activity).getLoginId();
                        deleteReserve(items,position,reserve_key);
                        dialog.dismiss();
                    }
                };

                dialog.show(activity.getSupportFragmentManager(),"goodbyeConfirm");
            }
        });

        return view;
    }

    /**
     * The item is read by position before branching. The asynchronous branch then removes it by
     * object reference, while the local branch removes by index in the same call.
     */
    private void deleteReserve(List items, int position, String reserveKey) {

        final ReserveDatas item = (ReserveDatas) items.get(position);
        // Logged-in users go through the server. The row is removed only in the success callback,
        // so a failed request leaves the list unchanged.
        if(ToyoRentaApplication.getInstance().hasLoginId()){

            // Sends the reserve key and the record's clipId extra, which is cast to String.
            new ReserveApi().saveClippedQuery(reserveKey, (String) item.getExtra("clipId"), new JsonResponseHandler(activity) {

                // The error body is parsed as JSON. A status of "101" returns silently, any other
                // status is logged and shown in an ApiErrorDialog, and a body that is not JSON
                // shows the dialog with the parse error message.
                @Override
                public void showApiError(String apiName, Map params, int statusCode, int subStatusCode, String errorBody, ApiTask task) {
                    try {
                        JSONObject json = new JSONObject(errorBody);
                        String status = json.optString("status");
                        if (!"101".equals(status)) {
                            Log.e("API Error", errorBody.toString());

                            ApiErrorDialog.newErrorInstance("status=" + status , errorBody.toString())
                                    .show(activity.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                        } else {
                            return;
                        }
                    } catch (JSONException e) {
                        ApiErrorDialog.newErrorInstance(e.getMessage() , errorBody.toString())
                                .show(activity.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                    }
                }

                @Override
                public void onResponse2(int statusCode, Object results) {
                    handleJson(statusCode, (JSONObject) results);
                }

                @Override
                public void handleJson(int statusCode, JSONObject json) {
                    // Removing by object keeps this correct even if list positions shifted while
                    // the request was in flight.
                    items.remove(item);
                    notifyDataSetChanged();

                    listener.updateHeaderText(rootView, activity, items);

                }
            });

           }else{

            // Without a login, the saved record is deleted by id and removed synchronously by
            // index. Nothing has changed the list in between, so position still matches.
            ReserveDataQuery.deleteSaved(item.id);
            items.remove(position);
            notifyDataSetChanged();

            listener.updateHeaderText(rootView, activity, items);
        }
    }

    @Override
    public ReserveDatas getItem(int position) {
        return (ReserveDatas) items.get(position);
    }
}
