/*
 * Shows the user's current reservations as tappable rows, split into two lists by booking route,
 * and reloads them each time the screen resumes. onResume calls loadReservations, which resets the
 * shared reservationList and responseCount, clears both lists, and then takes one of two paths. A
 * signed-in member gets one server request whose results are merged into the local database. A
 * guest gets one request per locally stored future reservation that has saved user data. Both
 * paths end in populateReserveLists, which reads reservations back from the database, filters them
 * against reservationList, and builds rows through addReserveRow or addOtherReserveRow and
 * bindReserveRow.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import app.api.ReserveApi;
import app.base.ResultForwardActivity;
import app.dialog.ApiErrorDialog;
import app.net.ApiErrorHandler;
import app.net.JsonResponseHandler;
import app.reservation.ReservationMapper;
import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetReservation;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.ReserveDatasColumns;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.entity.UserData;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class G1100_ReserveCheckActivity extends ResultForwardActivity {

    /**
     * Holds the reservations parsed from server responses during the current load.
     * populateReserveLists only draws stored reservations that pass checkReserveDatasData against
     * this list, and the member path uses it to decide which stored rows to prune. It is cleared
     * at the start of every load.
     */
    final List reservationList = new ArrayList();
    /**
     * Guest path only: counts responses handled so far, plus reservations skipped without a
     * request, so that the list is drawn once, after the last one.
     */
    private int responseCount = 0;

    /**
     * Guest path: requests one reservation by number and e-mail (mode "3") and appends the parsed
     * result to reservationList. The list is drawn only when responseCount reaches
     * clientList.size() and at least one reservation was parsed. For example, with three stored
     * reservations of which one has no user data, loadReservations counts that one, and the second
     * of the two responses triggers drawing.
     */
    private void fetchReservationDetail(String reservationNo, String email, List clientList) {
        GetReservation reservation = new GetReservation();
        reservation.reservationNo = reservationNo;
        reservation.email = email;
        reservation.mode = "3";
        reservation.webReserveInfoAcceptFlg = ReserveApi.AcceptFlag.WEB_RESERVE_INFO_ACCEPT_OK.getCode();
        new ReserveApi().getReservation(reservation, new JsonResponseHandler(this) {
            @Override
            public void onResponse2(int i, Object obj) {
                handleJson(i, (JSONObject) obj);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                try {
                    JSONArray reservations = response
                            .optJSONObject("data")
                            .optJSONArray("reservations");

                    // Only the first entry of the array is read, since the request names one
                    // reservation number. A missing data object or array makes this chain throw,
                    // which ends in the error dialog below.
                    ReserveDatas reservation = ReservationMapper.parseReservation(reservations.optJSONObject(0));
                    // This is counted before the null check, so a response that parses to no
                    // reservation still moves the load toward completion.
                    responseCount++;
                    if (reservation != null) {
                        reservationList.add(reservation);
                    }

                    // If every response parsed to null, reservationList stays empty and nothing is
                    // drawn; the lists stay as clearLayouts left them.
                    if (responseCount == clientList.size() && reservationList.size() != 0) {
                        populateReserveLists(false);
                    }

                } catch (Exception e) {
                    Logger.errorWithThrowable("", e);
                    ApiErrorDialog dialog = ApiErrorDialog.newErrorInstance(e.getMessage(), response.toString());
                    dialog.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }
        });
    }

    /**
     * Empties both row containers. Rows are only ever appended, so each redraw has to start from
     * here or earlier rows would remain.
     */
    private void clearLayouts() {
        LinearLayout paidReserve = findViewById(R.id.reserve_check_layout_Prepaid);
        LinearLayout freeReserve = findViewById(R.id.reserve_check_layout_Others);

        paidReserve.removeAllViews();
        freeReserve.removeAllViews();
    }

    /**
     * Starts a fresh load. onResume runs this again on every return to the screen. Resetting
     * responseCount and reservationList first keeps leftover values from an earlier load out of
     * the guest completion check in fetchReservationDetail.
     */
    private void loadReservations() {
        responseCount = 0;
        reservationList.clear();
        clearLayouts();

        ToyoRentaApplication application = ToyoRentaApplication.getInstance();
        // Members are served by a single request on their login ID. Guests have no ID, so each
        // stored future reservation is looked up by its number and the e-mail saved with it.
        if (application.hasLoginId()) {
            fetchMemberReservations();
        } else {
            // DBに保存されたデータ + ユーザーが入力した予約番号・メールアドレスを元に予約データを取得
            List clientList = ReserveDataQuery.findFutureWithCars();
            // When the query returns null, no request is made and both lists stay empty. If every
            // stored reservation lacks user data, responseCount reaches the list size without any
            // request, and nothing is drawn.
            if (clientList != null) {
                for (ReserveDatas reserveData : (List<ReserveDatas>)clientList) {
                    // 取得したメールアドレスを元にGetReservationを読んで中身を表示する
                    UserData userData = ReserveDatas.getUserData(getApplicationContext(), reserveData.reservationNo);

                    // A reservation without stored user data is skipped, and no request is sent
                    // for it; it still counts toward completion.
                    if (userData != null) {
                        fetchReservationDetail(reserveData.reservationNo, userData.mail, clientList);
                    } else {
                        responseCount++;
                    }
                }
            }
        }
    }

    /**
     * Fills both lists from the local database rather than from the responses directly. On the
     * member path (reserveIdsSaved true) it reads the findActiveWithStores query, and a
     * non-other-route reservation needs a non-empty memberId to be shown. On the guest path it
     * reads findFutureWithCars, with no memberId check. The containers are not cleared here, so
     * the caller's earlier clearLayouts is what prevents duplicate rows.
     */
    private void populateReserveLists(boolean reserveIdsSaved) {
        // 予約リスト用のレイアウトを取得する
        LinearLayout paidReserve = findViewById(R.id.reserve_check_layout_Prepaid);
        LinearLayout freeReserve = findViewById(R.id.reserve_check_layout_Others);

        // Both queries always run, but the second replaces the first only when reserveIdsSaved is
        // false.
        List reserveList = ReserveDataQuery.findActiveWithStores();
        List futureList = ReserveDataQuery.findFutureWithCars();
        if (!reserveIdsSaved) {
            reserveList = futureList;
        }

        if (reserveList != null) {
            for (ReserveDatas reserve : (List<ReserveDatas>)reserveList) {

                // Stored reservations for which checkReserveDatasData against this load's
                // reservationList returns false are left out of both lists.
                if (!reserve.checkReserveDatasData(reservationList)) continue;
                // Saved user data is attached to each drawn reservation; it is null when nothing
                // was saved for that number.
                reserve.userData = ReserveDatas.getUserData(getApplicationContext(), reserve.reservationNo);

                // 予約経路でレイアウトを選択
                if (ReserveDatas.ReserveRoute.fromValue(reserve.reserveRoute).isOther()) {
                    addOtherReserveRow(freeReserve, reserve);
                } else if (reserveIdsSaved) {
                    // メンバIDが未入力の場合は、メンバーの予約でないため除外
                    if(reserve.memberId == null) {
                        continue;
                    }
                    if ("".equals(reserve.memberId)) {
                        continue;
                    }
                    addReserveRow(paidReserve, reserve);
                } else {
                    addReserveRow(paidReserve, reserve);
                }
            }
        }
    }

    /**
     * Member path: requests all reservations for the stored login ID (mode "1") and brings the
     * local database in line with the response before drawing. Each parsed reservation that is new
     * is inserted and then fetched again in full; one that already exists is updated. Stored
     * reservations missing from the response are deleted once isBeforePreviousDay holds for them.
     * populateReserveLists(true) then draws from the updated database.
     */
    private void fetchMemberReservations() {
        // 予約を取得
        ToyoRentaPreference pref = ToyoRentaPreference.getInstance(this);
        GetReservation reservation = new GetReservation();
        reservation.memberId = pref.getLoginId();
        reservation.mode = "1";
        reservation.webReserveInfoAcceptFlg = ReserveApi.AcceptFlag.WEB_RESERVE_INFO_ACCEPT_OK.getCode();
        new ReserveApi().getReservation(reservation, new JsonResponseHandler(this) {
            @Override
            public void onResponse2(int i, Object obj) {
                handleJson(i, (JSONObject) obj);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                try {
                    JSONArray reservations = response
                            .optJSONObject("data")
                            .optJSONArray("reservations");

                    // A response without a reservations array draws nothing, leaving the lists as
                    // loadReservations cleared them.
                    if (reservations != null) {
                        // 0件の場合に備えて予約リストをクリア
                        clearLayouts();

                        // ログインIDに紐づく予約を取得
                        Logger.debug("データ数:" + reservations.length());
                        for (int i = 0; i < reservations.length(); i++) {

                            // 予約を保存する
                            ReserveDatas data = ReservationMapper.parseReservation(reservations.optJSONObject(i));
                            // Unparseable entries are skipped and never reach reservationList, so
                            // they play no part in the pruning below.
                            if (data == null) {
                                continue;
                            }
                            reservationList.add(data);
                            // Looks up the stored row by reservation number to choose between
                            // insert and update.
                            ReserveDatas existData = SQLite.select()
                                    .from(ReserveDatas.class)
                                    .where(ReserveDatasColumns.reservationNo.eq(data.reservationNo))
                                    .querySingle();
                            if (existData == null) {
                                // New reservations are marked RESERVE_STATE_OTHER_HISTORY before
                                // insertResponse writes them.
                                data.reserveState = ReserveDatas.RESERVE_STATE_OTHER_HISTORY;
                                data.insertResponse();

                                // The e-mail is looked up only for reservations without a member
                                // ID. Member reservations send a null e-mail, and so does a guest
                                // reservation with no saved user data.
                                String email = null;
                                if (TextUtils.isEmpty(data.memberId)) {
                                    UserData userData = ReserveDatas.getUserData(getApplicationContext(), data.reservationNo);
                                    if (userData != null) {
                                        email = userData.mail;
                                    }
                                }

                                // New entries are fetched again. The handler saves the returned
                                // reservation when this request completes, separately from the
                                // drawing at the end of this method, and ignores a null result.
                                new ReserveApi().fetchReservationWithInfoAccept(G1100_ReserveCheckActivity.this, data.memberId, email, data.reservationNo,
                                        data.startRStore, false, new ApiErrorHandler(G1100_ReserveCheckActivity.this) {
                                    @Override
                                    public void onFinish() {

                                    }

                                    @Override
                                    public void onResponse2(int id, Object response) {
                                        handleReservation(id, (ReserveDatas) response);
                                    }

                                    public void handleReservation(int statusCode, ReserveDatas data) {
                                        if (data == null) {
                                            return;
                                        }
                                        data.saveResponse();
                                    }
                                });
                            } else {
                                // Existing rows are updated in place through the query built from
                                // the parsed data.
                                ReserveDataQuery.buildUpdateQuery(data).execute();
                            }
                        }

                        // レスポンスに含まれず、DBに残っている予約を削除
                        List serverList = ReserveDataQuery.findActiveWithStores();
                        // Each stored reservation is compared against all parsed reservations in
                        // reservationList. One that is missing from the response but for which
                        // isBeforePreviousDay is false is kept.
                        if (serverList != null) {
                            for(ReserveDatas list : (List<ReserveDatas>)serverList) {
                                if (!list.checkReserveDatasData(reservationList)) {
                                    if (list.isBeforePreviousDay()) {
                                        // 前日以前なのに古い予約が残っているのでDBから削除する。
                                        ReserveDatas deleteData = ReserveDatas.getReserveDatas(list.reservationNo);
                                        deleteData.delete();
                                    }
                                }
                            }
                        }
                        // Runs only after the inserts, updates and deletions above, so the lists
                        // reflect the database as just merged.
                        populateReserveLists(true);
                    }
                } catch (Exception e) {
                    Logger.errorWithThrowable("", e);
                    // Any exception during parsing or database work ends here, before
                    // populateReserveLists runs, so no rows are drawn for this load.
                    ApiErrorDialog.newErrorInstance(e.getMessage(), response.toString())
                            .show(getSupportFragmentManager(),
                                    ApiErrorDialog.class.getName());
                }
            }
        });
    }

    /**
     * Appends one row to the given container, followed by a divider that the inflate call attaches
     * to the list itself. When bindReserveRow reports a link, tapping the row or its detail text
     * opens the detail screen. Otherwise the row gets no click handling, and only its placeholder
     * view is resized to the row height.
     */
    private void addReserveRow(LinearLayout list, final ReserveDatas reserve) {
        // 行を追加
        final RelativeLayout row = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.cell_reservation_container,
                        null);

        // 行の要素を該当する予約の情報で設定する
        boolean hasLink = bindReserveRow(reserve, row, reserve.startDateTime, reserve.returnDateTime, true);

        // 行を追加
        list.addView(row);
        // 区切り線
        getLayoutInflater().inflate(R.layout.divider_item, list);
        //行が選択されたときの操作を追加(webviewへ遷移)
        if (hasLink) {
            //行をクリックすると詳細に遷移する
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // DB上にUserDataが存在しない場合は、処理を行わない。
                    if(ReserveDatas.getUserData(getApplicationContext(), reserve.reservationNo) == null) {
                        // The check is made at tap time, not when the row was built, so the tap
                        // does nothing if no user data is saved for this number at that moment.
                        return;
                    }

                    // Opens the detail screen with the whole reservation as RESERVE_DATA and
                    // RESERVE_USE_ROOT false, using request code 200.
                    Intent intent = new Intent();
                    intent.putExtra("RESERVE_USE_ROOT", false);
                    intent.putExtra("RESERVE_DATA", reserve);
                    intent.setClass(view.getContext(), G1200_ViewReservationWebView.class);
                    G1100_ReserveCheckActivity.this.startActivityForResult(intent, 200);
                }
            });

            // Text height fitting is applied only to linked rows.
            AppUtils.fitTextHeightToView(row);
            final TextView detail = row.findViewById(R.id.detail_textview);
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail text has its own listener, so taps on it are forwarded to the
                    // row's handler and behave the same.
                    row.callOnClick();
                }
            });
        } else {
            // リンク無しの行はダミーの高さを行の高さに合わせる
            ViewTreeObserver vto = row.getViewTreeObserver();
            // Runs after the row is laid out, because its height is only known then. The listener
            // removes itself, so later layout passes do not resize the placeholder again.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    View dummy = row.findViewById(R.id.dummy_container_relativelayout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, row.getHeight());
                    // Replaces the placeholder's layout params with full width and the row's
                    // measured height.
                    dummy.setLayoutParams(params);
                    ViewTreeObserver obs = row.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Builds other-route rows for the second container. The row is built, linked and sized the
     * same way as in addReserveRow.
     */
    private void addOtherReserveRow(LinearLayout list, final ReserveDatas reserve) {
        // 行を追加
        final RelativeLayout row = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.cell_reservation_container,
                        null);
        // 行の要素を該当する予約の情報で設定する
        boolean hasLink = bindReserveRow(reserve, row, reserve.startDateTime, reserve.returnDateTime, true);
        // 行を追加
        list.addView(row);
        // 区切り線
        getLayoutInflater().inflate(R.layout.divider_item, list);
        //行が選択されたときの操作を追加(webviewへ遷移)
        if (hasLink) {
            //行をクリックすると詳細に遷移する
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // DB上にUserDataが存在しない場合は、処理を行わない。
                    if(ReserveDatas.getUserData(getApplicationContext(), reserve.reservationNo) == null) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("RESERVE_USE_ROOT", false);
                    intent.putExtra("RESERVE_DATA", reserve);
                    intent.setClass(view.getContext(), G1200_ViewReservationWebView.class);
                    G1100_ReserveCheckActivity.this.startActivityForResult(intent, 200);
                }
            });

            AppUtils.fitTextHeightToView(row);
            final TextView detail = row.findViewById(R.id.detail_textview);
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.callOnClick();
                }
            });
        } else {
            // リンク無しの行はダミーの高さを行の高さに合わせる
            ViewTreeObserver vto = row.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    View dummy = row.findViewById(R.id.dummy_container_relativelayout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, row.getHeight());
                    dummy.setLayoutParams(params);
                    ViewTreeObserver obs = row.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * 行を作成する
     *
     * @param shouldDisplayStatus ステータスを表示するかしないか
     * @return 詳細へのリンクを有効にするか
     */
    private boolean bindReserveRow(final ReserveDatas reserveDatas, RelativeLayout row, Calendar startDate, Calendar endDate, boolean shouldDisplayStatus) {
        //大項目の日付
        String pattern = "yyyy\u5e74MM\u6708dd\u65e5HH:mm";
        // Formats year, month, day and 24-hour time to the minute, with separator characters from
        // the pattern; start and end are joined on one line. SimpleDateFormat here uses the
        // device's default locale and time zone.
        DateFormat df = new SimpleDateFormat(pattern);

        String startDateBase = df.format(startDate.getTime());
        String endDateBase =  df.format(endDate.getTime());
        TextView reserveDate = row.findViewById(R.id.reserve_datetime);
        reserveDate.setText(startDateBase + "\u301c" + endDateBase);

        //車種のサムネイル画像を差し込む
        Cars cars = new Cars();
        // The car is looked up by class code, car code and assigned name, and its thumbnail URL is
        // loaded with a no-image placeholder.
        Cars car = cars.getCar(reserveDatas.classCode, reserveDatas.carCode, reserveDatas.carNameAssign);
        ImageView carImage = row.findViewById(R.id.car_thumbnail);
        AppUtils.loadImageWithPlaceholder(car.thumbnailUrl, carImage, R.drawable.noimage);

        //ヘッダ部の文言を組み換える
        Stores stores = new Stores();
        // The looked-up start and return stores are set on the reservation object itself, and
        // their names form the first header line.
        Stores startStore = stores.getStore(reserveDatas.startStore, reserveDatas.startRStore);
        Stores endStore = stores.getStore(reserveDatas.returnStore, reserveDatas.returnRStore);

        reserveDatas.setStartStoresData(startStore);
        reserveDatas.setReturnStoresData(endStore);

        boolean linkEnable = true;

        TextView headLabel = row.findViewById(R.id.head_label);
        String carTitle = reserveDatas.getCarTitleLabel(true);
        // When isWelcab() is true, a formatted type text is placed before the car title.
        if(reserveDatas.isWelcab()) {
            String welcabTitle = getResources().getString(R.string.reserve_car_name_fmt, Cars.getWelcabTypeText(reserveDatas.welcabType));
            carTitle = welcabTitle + carTitle;
        }
        String labelTextFmt = "%s\u301c%s\n%s";
        // The header shows start store, separator and return store on one line, with the car title
        // on the next.
        String labelText = String.format(labelTextFmt, startStore.storeName, endStore.storeName, carTitle);

        headLabel.setText(labelText);

        // This toggle is always shown, and its checked state is the inverse of conditionSmokeFlg:
        // true leaves it unchecked, false checks it.
        ToggleButton toggleSuperSmoker = row.findViewById(R.id.toggle_no_smoking);
        toggleSuperSmoker.setVisibility(View.VISIBLE);

        //禁煙フラグ表示切替
        if (reserveDatas.conditionSmokeFlg) {
            toggleSuperSmoker.setChecked(false);
        } else {
            toggleSuperSmoker.setChecked(true);
        }

        ImageView fourWdIconImageView = row.findViewById(R.id.fourwd_icon);
        // BooleanUtils.toBoolean treats null as false, so the 4WD icon is hidden unless the flag
        // is true.
        boolean is4wd = BooleanUtils.toBoolean(reserveDatas.conditionFourwdFlg);
        if (!is4wd) {
            fourWdIconImageView.setVisibility(View.GONE);
        }

        ToggleButton notAtSelectCar = row.findViewById(R.id.toggle_at_car);
        //ＡＴ車
        if (reserveDatas.conditionAtFlg == null) {
            notAtSelectCar.setVisibility(View.GONE);
        } else {
            notAtSelectCar.setVisibility(View.VISIBLE);
            if (!reserveDatas.conditionAtFlg) {
                notAtSelectCar.setChecked(false);
            } else {
                notAtSelectCar.setChecked(true);
            }
        }

        //スタッドレス
        ToggleButton stadlessIconImageView = row.findViewById(R.id.toggle_studless);
        //studlessとNeoCor両方を考慮する
        Boolean studlessFlg = false;
        Boolean tiringFlg = false;
        // Chooses the tyre icon from two flags. If carConditionStudLess is true, the icon is shown
        // checked. Otherwise, when neoCoreFlg is true and isWinter holds, a non-null (hence false)
        // carConditionStudLess shows it unchecked and a null one hides it; every other case hides
        // it. For example, studless false and neoCore true in winter give a visible unchecked
        // icon.
        if(true == Boolean.TRUE.equals(reserveDatas.carConditionStudLess)) {
            //studless装着車
            studlessFlg = true;
            tiringFlg = false;
        } else if((true == Boolean.TRUE.equals(reserveDatas.neoCoreFlg)) && reserveDatas.isWinter()) {
            if(reserveDatas.carConditionStudLess == null) {
                //タイヤ未装着車
                studlessFlg = false;
                tiringFlg = false;
            } else {
                //タイヤ装着車
                studlessFlg = false;
                tiringFlg = true;
            }
        }

        //画像の表示
        if(true == studlessFlg) {
            stadlessIconImageView.setVisibility(View.VISIBLE);
            stadlessIconImageView.setChecked(true);
        } else if(true == tiringFlg) {
            stadlessIconImageView.setVisibility(View.VISIBLE);
            stadlessIconImageView.setChecked(false);
        } else {
            stadlessIconImageView.setVisibility(View.GONE);
        }

        //キャンセルのステータスを項目に差し込む
        TextView statusLabel = row.findViewById(R.id.status_textview);
        // Both callers pass true, so the label is hidden only when reservationStatusForDisp is
        // null.
        if (shouldDisplayStatus) {
            String statusString = reserveDatas.reservationStatusForDisp;
            if (statusString != null) {
                // 表示用ステータスを設定し、取消済みの場合は詳細を非表示にする
                ReserveDatas.ReservationStatus status = ReserveDatas.ReservationStatus.fromValue(statusString);
                // An unrecognised status leaves the label as inflated.
                if (status != null) {
                    statusLabel.setText(status.getLabel());
                    // A Temporary status only changes the text colour. A cancelled status hides
                    // the detail section and returns false, so the row gets no click handler.
                    if (status == ReserveDatas.ReservationStatus.Temporary) {
                        statusLabel.setTextColor(ContextCompat.getColor(this, R.color.hard_black));
                    } else if (status.isCanceled()) {
                        View detail = row.findViewById(R.id.detail_label_layout);
                        detail.setVisibility(View.GONE);
                        linkEnable = false;
                    }
                }
            } else {
                statusLabel.setVisibility(View.GONE);
            }
        } else {
            statusLabel.setVisibility(View.GONE);
        }
        return linkEnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        holdResult = true;
        setContentView(R.layout.activity_reserve_check);
        //ヘッダの設定
        TextView title = findViewById(R.id.activity_subtitle_label);
        title.setText(R.string.reserve_check_activity_title);

        TextView backLabel = findViewById(R.id.back_label);
        backLabel.setText(R.string.common_back);
        View helpTextView = findViewById(R.id.help_label_layout);
        helpTextView.setVisibility(View.INVISIBLE);
        backLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // The fixed top panel reuses the row layout: its thumbnail shows an arrow icon and its
        // detail section is hidden.
        ViewGroup webtestView = findViewById(R.id.g_1100WebTest);
        ImageView carImage = webtestView.findViewById(R.id.car_thumbnail);
        carImage.setImageResource(R.drawable.icn_arrow);
        //アイコンの表示
        carImage.setVisibility(View.VISIBLE);
        //detailは非表示
        webtestView.findViewById(R.id.detail_label_layout).setVisibility(View.GONE);

        //ログインしている場合と、ログインしていない場合に分けるように
        ToyoRentaApplication application = ToyoRentaApplication.getInstance();
        // Members see the reserving-car header and both lower labels, but not the others panel or
        // the message. Guests see the others panel, and the g_1120WebTest entry is hidden.
        if (application.hasLoginId()) {
            //webtestのヘッダ部文言設定（ログイン時）
            TextView carCwTitle = webtestView.findViewById(R.id.head_label);
            carCwTitle.setText(R.string.reserving_car);
            findViewById(R.id.reserve_check_others_panel).setVisibility(View.GONE);
            View messageView = findViewById(R.id.reserve_check_message_layout);
            messageView.setVisibility(View.GONE);
            //下段の文言をログイン時と切り替え
            TextView labelG1110 = findViewById(R.id.g_1110WebTest).findViewById(R.id.detail_label);
            labelG1110.setText(R.string.check_reservation_from_previous);
            TextView labelG1120 = findViewById(R.id.g_1120WebTest).findViewById(R.id.detail_label);
            labelG1120.setText(R.string.check_reservation_from_others);
        } else {
            //webtestのヘッダ部文言設定（非ログイン時）
            TextView carCwTitle = webtestView.findViewById(R.id.head_label);
            carCwTitle.setText(R.string.reserving_car_2);
            TextView othersTitle = findViewById(R.id.reserve_check_others_panel).findViewById(R.id.head_label);
            othersTitle.setText(R.string.reserve_check_others_label);
            findViewById(R.id.g_1120WebTest).setVisibility(View.GONE);
            TextView labelG1110 = findViewById(R.id.g_1110WebTest).findViewById(R.id.detail_label);
            labelG1110.setText(R.string.check_reservation_from_noLogin);
        }
        //他の予約の照会画面へ遷移
        findViewById(R.id.reserve_check_others_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), G1110_ReserveCheckOthersActivity.class);
                G1100_ReserveCheckActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the detail or lookup screen redraws both
        // lists from scratch.
        loadReservations();
    }
}
