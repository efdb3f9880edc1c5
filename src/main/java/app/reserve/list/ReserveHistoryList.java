/*
 * Shows a reservation history list. For logged-in users the server history is merged with
 * local-only records and sorted newest first; anonymous users see local history, with class codes
 * missing from the master data cleared. setupListLayout must run before bind, since it stores the
 * ListView that showReservations uses and adds the header that holds the option notice. bind also
 * toggles a transition panel by login state. showNoticeDialog shows a one-time notice gated by a
 * preference flag.
 */
package app.reserve.list;

import app.api.ReserveApi;
import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;
import app.net.JsonResponseHandler;
import app.reservation.ReservationMapper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.views.ImportantNoticesView;

import org.json.JSONArray;
import org.json.JSONObject;

import reserve.list.ReserveHistoryAdapter;
import model.ReserveHistoryItem;

import app.util.EmptyChecks;

/**
 * 予約設定
 * 予約履歴リストの表示・非表示の切り替え
 */
public class ReserveHistoryList {
    /**
     * Assigned in setupListLayout and used by showReservations, so setup has to happen first.
     */
    private ListView listView;
    public static final String dialogTag = "b";

    /**
     * Asynchronous: the merge and display run in the response callback, not before this method
     * returns.
     */
    private void fetchReservations(final BaseActivity activity, final View view) {
        final ReserveApi api = new ReserveApi();
        String loginId = ToyoRentaPreference.getInstance(activity).getLoginId();
        api.getReservationHistory(loginId, new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                try {
                    //list表示
                    ArrayList<ReserveDatas> serverList = new ArrayList<>();
                    // Expects data.reservations as an array; a missing data object or array throws
                    // here, and the catch below turns that into an error dialog.
                    JSONArray jsonResult = response.optJSONObject("data").optJSONArray("reservations");
                    for (int i = 0; i < jsonResult.length();i++) {
                        JSONObject reservation = jsonResult.optJSONObject(i);
                        ReserveDatas reserveDatas = ReservationMapper.parseReservation(reservation);
                        // Entries the mapper cannot turn into a ReserveDatas are skipped, not
                        // shown as blank rows.
                        if (reserveDatas == null) {
                            continue;
                        }
                        // A server record without an entry date is stamped with the current time,
                        // so the comparator later finds no null date and such records sort as
                        // newest.
                        if(reserveDatas.entryDate == null) {
                            reserveDatas.entryDate = Calendar.getInstance();
                        }
                        serverList.add(reserveDatas);
                    }
                    // Local history is merged in so that reservations not yet on the server still
                    // appear.
                    List<ReserveDatas> localList = ReserveDataQuery.findHistory();
                    // サーバ未保存データのみ取得
                    ArrayList<ReserveDatas> addedLocalList = new ArrayList<ReserveDatas>();
                    if(!EmptyChecks.isNullOrEmptyList(localList)) {
                        for (ReserveDatas reserve : localList) {
                            // Local dates are truncated to the start of the day on a copy of the
                            // calendar, e.g. 14:35:20 becomes 00:00:00.
                            reserve.entryDate = (Calendar) reserve.entryDate.clone();
                            // The truncation is done on a clone, so any other holder of the
                            // original Calendar instance is unaffected, although this ReserveDatas
                            // keeps the truncated copy. With descending order, a local item from
                            // 14:35 sorts after a server item from 09:00 on the same day.
                            reserve.entryDate.set(Calendar.HOUR_OF_DAY, 0);
                            reserve.entryDate.clear(Calendar.MINUTE);
                            reserve.entryDate.set(Calendar.SECOND, 0);
                            reserve.entryDate.set(Calendar.MILLISECOND, 0);

                            boolean isAdded = true;
                            for (ReserveDatas serverData : serverList) {
                                // A local record is dropped when any server record has the same
                                // reservationNo; matching is by number only, and the first match
                                // ends the search.
                                if (serverData.reservationNo.equals(reserve.reservationNo)) {
                                    // サーバーデータに存在する場合は除外
                                    isAdded = false;
                                    break;
                                }
                            }
                            if (isAdded) {
                                addedLocalList.add(reserve);
                            }
                        }
                        // 未保存データをサーバーデータに追加
                        serverList.addAll(addedLocalList);
                        // Sorting happens only when a local list exists; with no local records the
                        // server order is shown as received.
                        Collections.sort(serverList, new EntryDateComparator());
                    }

                    showReservations(activity, view, serverList);
                } catch (Exception e) {
                    // Any failure during parsing, merging or display is logged and shown in
                    // ApiErrorDialog together with the raw response.
                    Logger.warnWithThrowable("",e);
                    ApiErrorDialog.newErrorInstance(e.getMessage(), response.toString()).show(activity.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }
        });

    }

    /**
     * 予約リスト表示する。
     * @param activity
     * @param view
     * @param datas
     */
    private void showReservations(Activity activity, View view, List datas) {
        // A null or empty list hides the ListView and shows the not-found image; unlike the other
        // pages, no text is changed here.
        if(EmptyChecks.isNullOrEmptyList(datas)) {
            //予約履歴データがない。
            Logger.debug("予約履歴データなし。");
            listView.setVisibility(View.GONE);
            view.findViewById(R.id.iv_reservation_history_404).setVisibility(View.VISIBLE);
        }
        else {
            //予約リスト表示する
            Logger.debug("予約履歴データあり。：size" + datas.size());
            listView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_reservation_history_404).setVisibility(View.GONE);
            ArrayList<ReserveHistoryItem> listItems = new ArrayList<>();
            Cars carsHelper = new Cars();
            // Each record is wrapped in a ReserveHistoryItem of type Arrow with a fresh id from
            // View.generateViewId, so ids are unique within the process.
            for (Object data : datas) {
                ReserveDatas rData = (ReserveDatas) data;
                listItems.add(new ReserveHistoryItem(View.generateViewId(), rData, ReserveHistoryItem.Type.Arrow));
            }
            // The adapter is replaced on every call, so the previous contents are discarded.
            ReserveHistoryAdapter adapter = new ReserveHistoryAdapter(activity, R.id.lv_reservations_history, listItems);
            listView.setAdapter(adapter);
        }
    }

    /**
     * 画面表示
     * @param activity
     * @param view
     */
    private void filterAndShow(Activity activity, View view) {
        //未ログインだが履歴表示したい場合
        List<ReserveDatas> datas = ReserveDataQuery.findHistory();
        // Builds a new list but keeps the same ReserveDatas objects, so clearing classCode changes
        // the records that findHistory returned.
        List<ReserveDatas> list = new ArrayList<>();
        if(datas != null) {
            for (ReserveDatas data : datas) {
                // クラス一覧に存在しないクラスコードはクリアする
                Classes classes = MasterDataSync.findClassByCode(data.classCode);
                // A class code with no match in the master classes is set to null instead of
                // removing the record, so the reservation still appears.
                if(classes == null) {
                    data.classCode = null;
                }
                list.add(data);
            }
            showReservations(activity, view, list);
        }
        else {
            // A null result is passed on unchanged; showReservations treats it as empty and shows
            // the not-found image.
            showReservations(activity, view, datas);
        }
    }

    /**
     * ヘッダの高さなどをセットする
     * @param root
     * @param activity
     * @param headerHeight
     * @param footerHeight
     */
    public void setupListLayout(View root, Activity activity, int headerHeight, int footerHeight) {
        // ヘッダー部分対応
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        // Unlike the clip page, this header has no title row: it holds a spacer, the notices and
        // the two inflated components.
        ListView listview = root.findViewById(R.id.lv_reservations_history);
        // ステータスバー部分
        View statusBar = new View(activity);
        statusBar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        header.addView(statusBar);

        //重要なお知らせ
        View view = new ImportantNoticesView(activity);
        view.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.colorWhite));
        header.addView(view);


        LayoutInflater inflater = LayoutInflater.from(activity);
        View start = inflater.inflate(R.layout.component_set_start_return, null);
        header.addView(start);
        View end = inflater.inflate(R.layout.component_set_end, null);
        header.addView(end);
        // Added with no data and as not selectable, so header taps are not item clicks.
        listview.addHeaderView(header, null, false);
        listView = listview;

        // Footer：ログインしてないときのメッセージ表示領域
        final LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.list_footer_history, null);
        TextView textView = (TextView) footer.findViewById(R.id.messageSupplement);
        ToyoRentaApplication application = ToyoRentaApplication.getInstance();
        // Only anonymous users get the footer message; logged-in users get an empty string, so
        // text set earlier in the layout is cleared.
        if(!application.hasLoginId()) {
            textView.setText(activity.getString(R.string.tx_reserve_list_footer_nologin));
        }
        else {
            textView.setText("");
        }
        listView.addFooterView(footer, null, false);
    }

    /**
     * Shown while isFirstG2350 is true; pressing the button sets it to false, so later calls
     * return at once.
     */
    public void showNoticeDialog(final BaseActivity activity) {
        // すでにOKを押していたらアラートを表示しない
        if(!ToyoRentaApplication.getPreference().isFirstG2350()) {
            return;
        }
        // アラートを表示する OKが押されたらフラグを設定して次回以降アラートを表示しないようにする
        final SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.message = activity.getString(R.string.tx_favorite_history_ok);
        dialog.buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // すでにOKを押したフラグを設定し次回以降ダイアログが出ないようにする
                ToyoRentaApplication.getPreference().setFirstG2350(false);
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
        View fillerNotices = root.findViewById(R.id.fillerNotices);
        // The cast assumes fillerNotices sits exactly two levels inside an ImportantNoticesView.
        if (fillerNotices != null) {
            ((ImportantNoticesView) fillerNotices.getParent().getParent()).populateNotices(activity);
        }
        //オプション抜け対応
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        Calendar targetDate = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        // Months are zero-based, hence 7 - 1; hour, minute, second and (next line) milliseconds
        // are zeroed so the cutoff is exactly midnight Tokyo time, and today.after is true only
        // after that instant.
        targetDate.set(2019, 7 - 1, 1, 0, 0, 0);
        targetDate.set(Calendar.MILLISECOND, 0);
        // オプション抜けに関するメッセージです。2019/07/01～ に表示します。
        if(today.after(targetDate)) {
            //header用に。ListViewに存在するビューを参照
            root.findViewById(R.id.lv_reservations_history).findViewById(R.id.option_notice).setVisibility(View.VISIBLE);
        }
        else {
            root.findViewById(R.id.lv_reservations_history).findViewById(R.id.option_notice).setVisibility(View.GONE);
        }
        ToyoRentaApplication application = ToyoRentaApplication.getInstance();
        // The transition panel appears only for anonymous users and is hidden once a login id
        // exists.
        if(!application.hasLoginId()) {
            //移行案内画面
            root.findViewById(R.id.fg_reservations_transition).setVisibility(View.VISIBLE);
        }
        else {
            root.findViewById(R.id.fg_reservations_transition).setVisibility(View.GONE);
        }
        // Login state picks the source: server merge for logged-in users, filtered local history
        // otherwise.
        if(ToyoRentaApplication.getInstance().hasLoginId()) {
            //ログイン済の場合
            fetchReservations(activity,root);
        }
        else {
            filterAndShow(activity,root);
        }
    }

    /**
     * EntryDateComparator
     *
     */
    private static class EntryDateComparator implements java.util.Comparator {

        /**
         * Arguments are swapped in compareTo, which gives descending order; an entry date of 08:00
         * sorts before one of 07:00. A null entryDate on either side throws.
         */
        public int compareEntryDates(ReserveDatas datas1, ReserveDatas datas2) {
            Calendar entryDate = datas1.entryDate;
            return datas2.entryDate.compareTo(entryDate);
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator: the casts fail if the list holds anything but ReserveDatas.
            return compareEntryDates((ReserveDatas) o1, (ReserveDatas) o2);
        }
    }
}
