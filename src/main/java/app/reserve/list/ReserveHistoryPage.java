/*
 * Shows the logged-in user's saved favorite reservation conditions from the server in a ListView
 * with a custom header and a bottom spacer; anonymous users see only the not-found view.
 * setupListLayout must be called before bind, since it stores the activity, root and ListView that
 * bind and the response callback use. Each server record gets store names and class data before
 * the inner ReserveAdapter draws it. The adapter's row click reopens a reservation dialog built
 * from the item. showNoticeDialog shows a one-time notice gated by a preference flag.
 */
package app.reserve.list;

import app.api.ReserveApi;
import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;
import app.net.JsonResponseHandler;
import app.reservation.ReservationMapper;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.G2500_SearchActivity;
import jp.co.melneren.rent.app.android.views.ImportantNoticesView;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 予約設定
 * 予約リストの表示・非表示の切り替え
 */
public class ReserveHistoryPage {
    /**
     * Set in setupListLayout and read by the adapter's click handler to open dialogs; it stays
     * null if setup was never called.
     */
    private Activity activity;
    /**
     * Written by both setupListLayout and bind, so the response callback uses whichever root was
     * passed last.
     */
    private View rootView;
    /**
     * Needed by bind even for anonymous users, so setupListLayout must run before bind.
     */
    private ListView listView;
    public static final String dialogTag = "a";

    /*
     * API実行
     */
    private void loadReservations(final BaseActivity activity) {
        // The request is asynchronous; list building and empty-state handling happen in handleJson
        // when the response arrives.
        final ReserveApi.FavoriteConditionApi favoriteConditionApi = new ReserveApi.FavoriteConditionApi();
        String loginId = ToyoRentaPreference.getInstance(activity).getLoginId();
        favoriteConditionApi.getFavoriteConditions(loginId, new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                try {
                    //list表示
                    ArrayList<ReserveDatas> list = new ArrayList<>();
                    // Expects data.reservations; a missing object or array throws and is reported
                    // by the catch below.
                    JSONArray jsonResult = response.optJSONObject("data").optJSONArray("reservations");
                    for (int i = 0; i < jsonResult.length();i++) {
                        JSONObject reservation = jsonResult.optJSONObject(i);
                        ReserveDatas reserveDatas = ReservationMapper.parseReservation(reservation);
                        if (reserveDatas == null) {
                            continue;
                        }

                        Stores store = new Stores();
                        // Start and return stores are looked up by store and R-store code, and
                        // their names are copied onto the record for the row text. A lookup that
                        // returns null throws and ends the whole list in the error dialog.
                        Stores startStore = store.getStore(reserveDatas.startStore, reserveDatas.startRStore);
                        Stores returnStore = store.getStore(reserveDatas.returnStore, reserveDatas.returnRStore);
                        reserveDatas.pickupStoreName = startStore.storeName;
                        reserveDatas.dropOffStoreName = returnStore.storeName;

                        // The class code is looked up as an encoded code and the resulting
                        // Classes, possibly null, is attached to the record.
                        Classes classes = MasterDataSync.findClassByEncodedCode(reserveDatas.classCode);
                        reserveDatas.setClasses(classes);

                        list.add(reserveDatas);
                    }

                    // An empty result hides the list, sets the not-found text and shows both
                    // not-found views, then returns before any adapter is built.
                    if(list.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        ((TextView) rootView.findViewById(R.id.tv_reservation_404)).setText(rootView.getContext().getString(R.string.tx_reservation_404));
                        rootView.findViewById(R.id.tv_reservation_404).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.iv_reservation_404).setVisibility(View.VISIBLE);
                        return;
                    }
                    else {
                        listView.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.tv_reservation_404).setVisibility(View.GONE);
                        rootView.findViewById(R.id.iv_reservation_404).setVisibility(View.GONE);
                    }
                    // A new adapter replaces any previous one, so each response redraws the whole
                    // list.
                    ReserveHistoryPage.ReserveAdapter adapter = new ReserveHistoryPage.ReserveAdapter(activity, R.id.lv_reservations, list);
                    listView.setAdapter(adapter);
                }catch (Exception e) {
                    // Parsing, store lookup or display failures are logged and shown in
                    // ApiErrorDialog with the raw response.
                    Logger.warnWithThrowable("",e);
                    ApiErrorDialog.newErrorInstance(e.getMessage(), response.toString()).show(activity.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }
        });
    }

    /**
     * ヘッダの高さなどをセットする
     *
     * @param root            ルートView
     * @param activity
     * @param headerHeight
     * @param footerHeight
     */
    public void setupListLayout(View root, Activity activity, int headerHeight, int footerHeight) {
        // These fields are saved here because the response callback and the adapter's click
        // handler run later and need them.
        this.activity = activity;
        this.rootView = root;
        // ヘッダー部分対応
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        ListView listview = root.findViewById(R.id.lv_reservations);
        // ステータスバー部分
        View statusBar = new View(activity);
        statusBar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        header.addView(statusBar);

        //重要なお知らせ
        View view = new ImportantNoticesView(activity);
        view.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.colorWhite));
        header.addView(view);

        // setStartDateTime, setReturnDateTimeの領域
        LayoutInflater inflater = LayoutInflater.from(activity);

        View start = inflater.inflate(R.layout.component_set_start_return, null);
        header.addView(start);
        View end = inflater.inflate(R.layout.component_set_end, null);
        header.addView(end);

        // Added as a non-selectable header with no data.
        listview.addHeaderView(header, null, false);

        // 下部マージン部分
        View v = new View(activity);
        // Blank footer of footerHeight pixels, so the last row can scroll clear of whatever the
        // caller places at the bottom.
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
        listview.addFooterView(v, null, false);


        // ヘッダー部分対応終わり
        listView = (ListView)root.findViewById(R.id.lv_reservations);
    }

    /**
     * アラートを表示する <br>
     * 一度OKを押すと2回目以降は表示されない
     * @param activity
     */
    public void showNoticeDialog(final BaseActivity activity) {
        // すでにOKを押していたらアラートを表示しない
        if(!ToyoRentaApplication.getPreference().isFirstG2300()) {
            // Returns once the isFirstG2300 flag is false; the button handler below sets it to
            // false, so the notice is shown until it is acknowledged once.
            return;
        }
        // アラートを表示する OKが押されたらフラグを設定して次回以降アラートを表示しないようにする
        final SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.message = activity.getString(R.string.tx_favorite_ok);
        dialog.buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // すでにOKを押したフラグを設定し次回以降ダイアログが出ないようにする
                ToyoRentaApplication.getPreference().setFirstG2300(false);
                dialog.dismiss();
            }
        };
        dialog.show(activity.getSupportFragmentManager(), dialogTag);
    }

    /**
     * データ構築
     */
    public void bind(View root, BaseActivity activity) {
        // Important notices 情報の設定
        this.rootView = root;
        View fillerNotices = root.findViewById(R.id.fillerNotices);
        if (fillerNotices != null) {
            ((ImportantNoticesView) fillerNotices.getParent().getParent()).populateNotices(activity);
        }

        //オプション抜け対応
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        Calendar targetDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        targetDate.set(2019, 7 - 1, 1, 0, 0, 0);
        targetDate.set(Calendar.MILLISECOND, 0);

        // オプション抜けに関するメッセージです。2019/07/01～ に表示します。
        if(today.after(targetDate)) {
            root.findViewById(R.id.lv_reservations).findViewById(R.id.option_notice).setVisibility(View.VISIBLE);
        }
        else {
            root.findViewById(R.id.lv_reservations).findViewById(R.id.option_notice).setVisibility(View.GONE);
        }

        // The login check goes through the activity's application object, which must be the app's
        // own Application subclass for the cast to succeed.
        if( ( (ToyoRentaApplication)activity.getApplication() ).hasLoginId() ) {
            //ログイン済の場合（データ取得）
            loadReservations(activity);
        }
        else {
            //ログインしてない場合
            listView.setVisibility(View.GONE);
            // Anonymous users never call the API; the not-found views are shown, keeping whatever
            // text the layout already has.
            root.findViewById(R.id.tv_reservation_404).setVisibility(View.VISIBLE);
            root.findViewById(R.id.iv_reservation_404).setVisibility(View.VISIBLE);
        }
    }

    /**
     * ReserveAdapterクラス
     */
    public class ReserveAdapter extends ArrayAdapter {

        /**
         * Context used for resources and string formatting while rows are bound.
         */
        Context context;

        /**
         * Obtained once in the constructor and reused for every new row.
         */
        LayoutInflater inflater = null;

        /**
         * The same list handed to ArrayAdapter; getItem and getCount read this field directly.
         */
        ArrayList items;

        /**
         * textViewResourceId is passed to ArrayAdapter, but rows come from getView's own layout,
         * not from that id.
         */
        public ReserveAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = objects;
        }

        @Override
        public ReserveDatas getItem(int position) {
            // Returns the typed record, so callers need no cast.
            return (ReserveDatas) items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are and only new rows are inflated, so every view
            // set below must be reset on each call, which is why each toggle and icon is set in
            // both branches.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_year_month, parent, false);
            }
            final ReserveDatas item = (ReserveDatas) getItem(position);
            // 画面サイズにあわせてレイアウトを調整
            AppUtils.fitTextHeightToView(convertView);
            // 予約詳細
            TextView reservationDetail = (TextView)convertView.findViewById(R.id.reservation_detail);
            reservationDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap handler captures this row's item; Welcab records open the Welcab
                    // dialog, and all others open the reserve dialog with
                    // item.selectReserveDatas().
                    if(item.selectReserveDatas().isWelcab()) {
                        G2500_SearchActivity.showWelcabDialog(activity);
                    }
                    else {
                        G2500_SearchActivity.showReserveDialog(activity, item.selectReserveDatas());
                    }
                }
            });
            // ユーザ文言情報
            String carName =  item.carName;
            // For Welcab cars the type text is placed before the car name; for example, a type
            // label X and car name Y give "X" formatted by tx_welcab_car_name_with_type followed
            // by Y.
            if(item.isWelcab()) {
                String welcabTypeText = context.getResources().getString(R.string.tx_welcab_car_name_with_type, Cars.getWelcabTypeText(item.welcabType));
                carName = welcabTypeText + carName;
            }
            // One formatted line combines pickup store, drop-off store, car name and the class
            // display name.
            String startReturnExplanatoryNote = context.getString(R.string.tx_reserve_list_item_description, item.pickupStoreName, item.dropOffStoreName, carName, Classes.getDisplayClassCodeName(item.getDisplayClassCode(true),true));
            TextView explanatoryNote = (TextView)convertView.findViewById(R.id.explanatory_note);
            explanatoryNote.setText(startReturnExplanatoryNote);
            // サムネイル情報
            ImageView iconImageView = (ImageView)convertView.findViewById(R.id.carThumbnail);
            // Shows a placeholder while the thumbnail loads or if it fails.
            AppUtils.loadImageWithPlaceholder(item.thumbnailUrl, iconImageView, R.drawable.ic_tise_115);
            // 車の設定可否情報
            ToggleButton smoking = (ToggleButton)convertView.findViewById(R.id.reservations_smoking);
            smoking.setVisibility(View.VISIBLE);
            Boolean conditionSmoking = item.conditionSmokeFlg;
            // The smoking toggle is checked for non-smoking: it is unchecked only when
            // conditionSmokeFlg is true, and a null flag counts as non-smoking.
            if(conditionSmoking != null && conditionSmoking) {
                //喫煙車もしくは分煙車
                smoking.setChecked(false);
            }
            else {
                //禁煙車
                smoking.setChecked(true);
            }
            ImageView fourWheel = (ImageView)convertView.findViewById(R.id.reservations_fourwheel);
            // BooleanUtils.toBoolean treats null as false, so the four-wheel-drive icon appears
            // only when the flag is true.
            if(BooleanUtils.toBoolean(item.conditionFourwdFlg)) {
                fourWheel.setVisibility(View.VISIBLE);
            }
            else {
                fourWheel.setVisibility(View.GONE);
            }
            ToggleButton automatic = (ToggleButton)convertView.findViewById(R.id.reservations_automatic);
            // A null automatic flag hides the toggle altogether; otherwise the toggle is shown and
            // its checked state mirrors the flag.
            if(item.conditionAtFlg == null) {
                automatic.setVisibility(View.GONE);
            }
            else {
                automatic.setVisibility(View.VISIBLE);
                if(item.conditionAtFlg) {
                    automatic.setChecked(true);
                }
                else {
                    automatic.setChecked(false);
                }
            }
            return convertView;
        }
    }
}
