/*
 * Drives a reservation status screen that pairs a Google Map with a scrollable panel of details
 * for one reservation. bindView must run first: it records the root view and host activity, picks
 * the rental or the return store and time depending on whether the rental start has passed, fills
 * the panel, wires the tap targets and popup menus, and starts a five-second timer. The map
 * arrives later through onMapReady, while LocationUpdater callbacks keep currentLatLng up to date
 * and move the camera once mapHelper exists; each timer tick reuses currentLatLng to refresh the
 * countdown and the distance. The scroll and touch listeners share touching, scrollThreshold and
 * scrollBackRunnable to reveal the map when the panel is pulled down and to snap it back after a
 * spin animation. Callers stop the background work through cancelRefreshTimer and
 * stopLocationUpdates.
 */
package app.reserve.list;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.net.ApiErrorHandler;
import app.store2.StoreDetail;
import app.store2.StoreResponse;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.LocationUpdater;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.MapController;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.G1200_ViewReservationWebView;
import jp.co.melneren.rent.app.android.views.DialogSelection;
import jp.co.melneren.rent.app.android.views.ScrollViewWithListener;

/**
 * Implements OnMapReadyCallback so that bindView can pass itself to getMapAsync and receive the
 * map in onMapReady.
 */
public class ReservationMapPresenter implements OnMapReadyCallback {

    private View rootView;
    private BaseActivity hostActivity;
    /**
     * Created lazily by initLocationHelper and reused afterwards; refreshMap, startLocationUpdates
     * and stopLocationUpdates check it for null.
     */
    private LocationUpdater locationHelper = null;
    /**
     * Kept so that refreshMap can run onMapReady again with a map that has already been delivered.
     */
    private GoogleMap googleMap = null;
    /**
     * Null until onMapReady; while it is null, the location callbacks only store the position and
     * skip the camera move.
     */
    private MapController mapHelper = null;
    /**
     * Starts as the MapController.tokyoLatLng reference. The navigation menu compares by reference
     * to detect that no fix has arrived yet, which works because the location callbacks always
     * store a new LatLng object.
     */
    private LatLng currentLatLng = MapController.tokyoLatLng;
    /**
     * Created in bindView; cancelRefreshTimer cancels it and then clears it, so a repeated cancel
     * does nothing.
     */
    Timer refreshTimer;
    /**
     * Bound to the main looper because timer ticks run on the Timer's own thread and views may
     * only be changed on the main thread.
     */
    final Handler mainHandler  = new Handler(Looper.getMainLooper());

    private View mapView;
    /**
     * True from a DOWN or MOVE until the next UP, CANCEL or OUTSIDE; while it is true, the scroll
     * listener starts no spin and scrollBackRunnable does not scroll.
     */
    private boolean touching = false;
    /**
     * Resting vertical scroll offset of the panel in pixels; smaller offsets expose the map.
     * bindView derives it from 300 scaled by screen density.
     */
    private int scrollThreshold;
    /**
     * Posted by rotateView and removed by the touch listener. It is assigned at the end of
     * bindView, and the listeners read the field only when they fire.
     */
    private Runnable scrollBackRunnable;
    private Context context;
    /**
     * The single reservation this presenter shows; bindView, addReserveCard and bindReserveItem
     * all read it.
     */
    private ReserveDatas reserveData = null;

    /**
     * Stores only the data and the context; the views, the activity and the listeners are attached
     * later by bindView.
     */
    public ReservationMapPresenter(ReserveDatas data, Context context) {
        this.context = context;
        reserveData = data;
    }

    /**
     * Inflates one reservation card into parent with no parent at inflation, so its layout params
     * come from addView. Cards for a reservation in use get no click listener; the others open the
     * reservation web view screen.
     */
    private void addReserveCard(View v, Activity activity, LinearLayout parent) {

        // 予約カード
        final RelativeLayout rlReserveItem = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.item_reserve_no_btn, null);

        // INVISIBLE rather than GONE keeps the chevron's space, so the rest of the card layout
        // does not shift.
        if (reserveData.isInUse()) {
            // 利用中
            rlReserveItem.findViewById(R.id.iv_right_btn).setVisibility(View.INVISIBLE);
        }

        // 予約内容の表示
        bindReserveItem(rlReserveItem, reserveData);
        // When the reservation is in use, no click listener is set below, so the status button
        // wired in bindReserveItem, which forwards through callOnClick, does nothing either.
        parent.addView(rlReserveItem);

        // 利用中の場合、タップさせない
        if (!reserveData.isInUse()) {
            // クリックイベント
            rlReserveItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The target screen receives the flag and the whole ReserveDatas object
                        // under these keys, so ReserveDatas must be a type that Intent.putExtra
                        // accepts.
                        intent.putExtra("RESERVE_USE_ROOT", true);
                        intent.putExtra("RESERVE_DATA", reserveData);
                        intent.setClass(v.getContext(), G1200_ViewReservationWebView.class);
                        // Request code 300 identifies this launch when the result comes back to
                        // the host activity's onActivityResult.
                        activity.startActivityForResult(intent, 300);
                    }
                }
            );
        }
    }

    /**
     * 画像を回転させてから、ScrollViewを基準位置に戻す処理
     * @param scrollView      ScrollWithListener
     * @param rotationImageView  アニメーション対象のImageView
     */
    private void rotateView(final ScrollViewWithListener scrollView, ImageView rotationImageView) {

        // Clearing first makes a repeated call restart the spin from 0 degrees instead of stacking
        // animations.
        rotationImageView.clearAnimation();

        // 回転アニメーション
        RotateAnimation anime = new RotateAnimation(
                0f, 4 * 360, rotationImageView.getWidth() / 2, rotationImageView.getHeight() / 2);
        // Four full turns (4 × 360 = 1440 degrees) around the image centre over 3000 ms. The
        // scroll back below is delayed by the same 3000 ms, so it starts as the spin ends.
        anime.setDuration(3 * 1000);
        rotationImageView.startAnimation(anime);

        // アニメーションしてから戻らせる
        scrollView.postDelayed(scrollBackRunnable, 3 * 1000);
    }

    /**
     * Fills a directions URI template resource with the coordinates as strings. Its only caller is
     * the navigation menu's current-location entry, which rules out the default position first.
     */
    private Uri buildDirectionsUri(View v, LatLng fromLatLng) {
        // Whatever toStringOrNull returns is passed unchanged as a format argument to getString.
        String latitude = AppUtils.toStringOrNull(fromLatLng.latitude);
        String longitude = AppUtils.toStringOrNull(fromLatLng.longitude);

        return Uri.parse(v.getResources().getString(R.string.google_maps_app_uri_directions_from, latitude, longitude));
    }

    /**
     * 位置情報を取得し、現在地を表示する。
     *
     */
    private void initLocationHelper() {
        // The helper is built once; any later call only issues another location request at the
        // end.
        if (locationHelper == null) {
            locationHelper = new LocationUpdater(context, new LocationUpdater.LocationCallbacks() {
                @Override
                public void onLocation(Location location) {
                    // Each fix replaces currentLatLng with a fresh object, which is also what
                    // makes it differ by reference from the tokyoLatLng default.
                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // Before onMapReady this branch is skipped and only the position is kept;
                    // onMapReady then opens the camera on it.
                    if (mapHelper != null) {
                        // Zoom level 14, the same level onMapReady uses for its first camera move.
                        mapHelper.moveCamera(currentLatLng, 14.0f, false);
                    }
                }

                @Override
                public void onLocationResult2(LocationResult locationResult) {
                    // Takes the most recent location of the batch and handles it like onLocation.
                    Location location = locationResult.getLastLocation();
                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (mapHelper != null) {
                        mapHelper.moveCamera(currentLatLng, 14.0f, false);
                    }
                }

                // The remaining callbacks are required by the interface but have no effect on this
                // screen.
                @Override
                public void onComplete2(Task task) {
                    // do nothing
                }

                @Override
                public void onSuccess2(Void aVoid) {
                    // do nothing
                }

                @Override
                public void onFailure2(Exception e) {
                    // do nothing
                }

                @Override
                public void onLocationAvailability2(LocationAvailability locationAvailability) {
                    // do nothing
                }

                @Override
                public void onCanceled2() {
                    // do nothing
                }
            });
        }

        // 位置情報を要求
        locationHelper.requestCurrentLocation();
    }

    /**
     * 位置情報取得失敗ダイアログを表示する。
     */
    private void showPositionErrorDialog() {
        // Needs hostActivity, which bindView sets; it is reached only from the navigation menu
        // that bindView builds.
        SingleButtonDialog dialog = SingleButtonDialog.newInstance();
        dialog.message = hostActivity.getString(R.string.g1200_map_position_error_alert_text);
        dialog.show(hostActivity.getSupportFragmentManager(), "showFailedGetPositionDialog");
    }

    /**
     * 貸出・返却予約明細内容を描画します。
     */
    private void bindReserveItem(RelativeLayout tmpRl, ReserveDatas data) {

        // 車両画像
        ImageView iv = (ImageView) tmpRl.findViewById(R.id.iv_car);
        // icon_no_car is passed as the placeholder drawable for the car thumbnail.
        AppUtils.loadImageWithPlaceholder(data.getCars().thumbnailUrl, iv, R.drawable.icon_no_car);
        iv.setVisibility(View.VISIBLE);

        // 右カラムの高さとあわせる
        AppUtils.fitTextHeightToView(tmpRl);

        // The status button forwards taps to the whole card through callOnClick, so it follows
        // whatever listener addReserveCard sets afterwards.
        TextView btnStatus = (TextView)tmpRl.findViewById(R.id.btn_status);
        btnStatus.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tmpRl.callOnClick();
                    }
                }
        );

        // 店舗
        String shopName = reserveData.getStartStoresData().storeName + "〜" + reserveData.getReturnStoresData().storeName + "\n" + data.getCars().carName;

        // 車種分類名（改行なし、括弧つき）
        if (TextUtils.equals("-1", data.getCars().carCode)) {
            // The class display name is appended in parentheses only when carCode equals "-1".
            shopName += "(" + Classes.getDisplayClassCodeName(data.getDisplayClassCode(true), true) + ")";
        }

        // The text is the start store name, a wave dash, the return store name, a newline, then
        // the car name. Store names come from the reserveData field and car data from data; the
        // only caller passes the field itself, so both refer to one reservation.
        TextView tv = (TextView)tmpRl.findViewById(R.id.tv_text);
        tv.setText(shopName);

        // 貸出・返却日時
        tv = (TextView)tmpRl.findViewById(R.id.tv_sub_text);
        // Calendar.MONTH is zero-based, hence the +1 (a March date gives 2 + 1 = 3). Ten values
        // fill the template, five for the start and five for the return. This reads rootView,
        // which bindView sets before any card is added.
        tv.setText(rootView.getResources().getString(R.string.reserve_car_attribute_3,
                data.startDateTime.get(Calendar.YEAR),
                data.startDateTime.get(Calendar.MONTH) + 1,
                data.startDateTime.get(Calendar.DATE),
                data.startDateTime.get(Calendar.HOUR_OF_DAY),
                data.startDateTime.get(Calendar.MINUTE),
                data.returnDateTime.get(Calendar.YEAR),
                data.returnDateTime.get(Calendar.MONTH) + 1,
                data.returnDateTime.get(Calendar.DATE),
                data.returnDateTime.get(Calendar.HOUR_OF_DAY),
                data.returnDateTime.get(Calendar.MINUTE)));
    }

    /**
     * 貸出・返却の時間・場所の情報をセットします。
     */
    private void bindStoreTimeInfo(View context, Activity activity, Calendar time, Stores store, boolean isRent) {
        // The absolute headers are the defaults; only a rental two or more days away replaces them
        // with the relative headers.
        String targetTimeHead = context.getResources().getString(R.string.g1200_map_reservation_status_title_target_time_start);
        String timeFieldHead = context.getResources().getString(R.string.g1200_map_reservation_status_title_time_start);

        // 時間差を計算
        Calendar c = Calendar.getInstance();
        // Positive while the target time is still ahead. It is recomputed against the clock on
        // every call, which is how the timer ticks count down.
        long diff = time.getTimeInMillis() - c.getTimeInMillis();
        String timeText1 = "";
        String timeText2 = "";

        // 対象の日時を過ぎている
        if (diff < 0) {
            // Once the target time has passed, fixed texts replace the countdown, in both the
            // rental and the return phase.
            timeText1 = context.getResources().getString(R.string.g1200_map_reservation_status_late_start);
            timeText2 = context.getResources().getString(R.string.g1200_map_reservation_status_succession);
        } else if (isRent && diff >= 1000 * 60 * 60 * 24 * 2) {  // 予約日時が2日後以降

            // A rental at least 172,800,000 ms (two days) away shows days and hours. For example,
            // 192,600,000 ms gives 2 days and 53 % 24 = 5 hours.
            targetTimeHead = context.getResources().getString(R.string.g1200_map_reservation_status_title_target_time_relative_start);
            timeFieldHead = context.getResources().getString(R.string.g1200_map_reservation_status_title_time_relative_start);
            int diffDay = (int) (diff / (1000 * 60 * 60 * 24));
            int diffHour = (int) ((diff / (1000 * 60 * 60)) % 24);
            timeText1 = context.getResources().getString(R.string.g1200_map_reservation_status_large_unit, diffDay);
            timeText2 = context.getResources().getString(R.string.g1200_map_reservation_status_small_unit, diffHour);
        } else {
            // Otherwise it shows hours and minutes, and the hour count is not wrapped, so a return
            // three days out shows 72 hours. For example, 6,300,000 ms gives 1 hour and 105 % 60 =
            // 45 minutes.
            int diffHour = (int) (diff / (1000 * 60 * 60));
            int diffMin = (int) ((diff / (1000 * 60)) % 60);
            timeText1 = context.getResources().getString(R.string.g1200_map_reservation_status_large_unit, diffHour);
            timeText2 = context.getResources().getString(R.string.g1200_map_reservation_status_small_unit, diffMin);
        }

        // 貸出開始まで
        TextView textView = (TextView) context.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_reservation_status_title);
        // All four fields sit inside rl_reservation_status and are looked up again on every call,
        // including every timer tick.
        textView.setText(targetTimeHead);

        textView = (TextView) context.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_reservation_status_subtitle);
        textView.setText(timeFieldHead);

        textView = (TextView) context.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_reservation_status_hour);
        textView.setText(timeText1);

        textView = (TextView) context.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_reservation_status_minute);
        textView.setText(timeText2);

        // 店舗までの距離
        LatLng sLat = AppUtils.toLatLng(store.latitude, store.longitude);
        textView = (TextView) context.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_reservation_status_km);
        // The distance uses currentLatLng as it is at call time, so before the first fix it is
        // measured from the tokyoLatLng default.
        textView.setText(context.getResources().getString(R.string.g1200_text_label_gps_km, AppUtils.distanceKm(currentLatLng, sLat)));
    }


    /**
     * Creates the location helper if it does not exist yet, and runs onMapReady again when a map
     * is held but mapHelper is missing; otherwise it does nothing.
     */
    public void refreshMap() {
        // 位置情報取得
        if (locationHelper == null) {
            initLocationHelper();
        }
        if (googleMap != null && mapHelper == null) {
            onMapReady(googleMap);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Logger.debug("Googleマップ：マップ初期化処理完了。");

        // マップ設定
        googleMap = map;
        // A new controller on each call; from this point on, the location callbacks move the
        // camera as well.
        mapHelper = new MapController(googleMap);
        // Opens on the last stored position, which is still the default if no fix has arrived.
        mapHelper.moveCamera(currentLatLng, 14.0f, false);

        // Gestures are switched off below so that touches reach the panel's ScrollView; the click
        // listener is the only map interaction wired here.
        UiSettings uiSettings = map.getUiSettings();

        // 地図下部にScrollViewがあるため地図上の操作を無効にする
        uiSettings.setAllGesturesEnabled(false);

        // 地図をクリックしたらナビ選択のダイアログを表示
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Uses rootView from bindView to show the navigation menu that bindView prepared.
                rootView.findViewById(R.id.dl_start_navi).setVisibility(View.VISIBLE);
            }
        });

        // 現在地表示設定
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The my-location layer stays off only when both coarse and fine location are denied;
            // either grant is enough to continue.
            Logger.debug("permission error");
            return;
        } else {
            Logger.debug("permission granted");
        }
        // setMyLocationEnabled needs a location permission, which the check above makes sure of.
        map.setMyLocationEnabled(true);
    }

    public void cancelRefreshTimer() {
        // Stops the schedule started in bindView; clearing the field makes a second call skip.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Acts only after initLocationHelper has created the helper; before that, both start and stop
     * do nothing.
     */
    public void startLocationUpdates() {
        if (locationHelper != null) {
            locationHelper.requestCurrentLocation();
        }
    }

    public void stopLocationUpdates() {
        if (locationHelper != null) {
            locationHelper.stopLocationUpdates();
        }
    }

    /**
     * Must run after the layout exists and before the map or any listener fires. It fills the
     * panel, wires every menu and dialog, requests location and the map, starts the refresh timer,
     * and sets up the scroll behaviour.
     */
    public void bindView(final View view, final BaseActivity activity, int displayWidth, int displayHeight, SupportMapFragment mapFragment) {
        // ScrollViewを戻す基準値（この値はDPではないため、DPに変換）
        int scrollSetPoint = 300;
        // 300 is scaled by density into pixels; for example, density 2.0 gives 600 px as the
        // resting scroll offset.
        scrollThreshold = (int)(scrollSetPoint * activity.getResources().getDisplayMetrics().density);

        // Stored for later use by onMapReady's click listener, bindReserveItem and
        // showPositionErrorDialog.
        rootView = view;
        hostActivity = activity;

        // 現在の日時
        final Calendar now = Calendar.getInstance();

        // 貸出と返却の時間、場所の指定
        final Calendar rentTime = reserveData.startDateTime;
        final Calendar returnTime = reserveData.returnDateTime;
        // sStore feeds the rental phone dialog and the calendar entry, and fStore feeds the return
        // phone dialog, in both phases.
        final Stores sStore = reserveData.getStartStoresData();
        final Stores fStore = reserveData.getReturnStoresData();

        final Stores store;
        final Calendar time;
        final String timeLabel;

        // 位置情報の取得とマップの準備
        initLocationHelper();
        // The map arrives asynchronously in onMapReady; location is requested first, so a fix may
        // already be stored by then.
        mapFragment.getMapAsync(this);

        // 貸出前か否かの判定
        final boolean isRent = now.compareTo(rentTime) < 0;
        // isRent is true only while now is strictly before the rental start, and it is computed
        // once, so the panel keeps this phase across timer ticks. In the rental phase the card
        // goes into rl_reservation_drop_map with the start store and the start time.
        if (isRent) {
            timeLabel = view.getResources().getString(R.string.rental_rsv_status_rent_title);
            view.findViewById(R.id.rl_reservation_drop_map).setVisibility(View.VISIBLE);
            LinearLayout ll = (LinearLayout)view.findViewById(R.id.rl_reservation_drop_map);
            // Clearing first keeps repeated bindView calls from stacking duplicate cards.
            ll.removeAllViews();
            addReserveCard(view, activity, ll);
            time = rentTime;
            store = sStore;
        } else {
            // In the return phase rl_reservation_drop_map is hidden and the card goes into
            // ll_reservation_drop_map_fin with the return store and the return time.
            timeLabel = view.getResources().getString(R.string.rental_rsv_status_return_title);
            view.findViewById(R.id.rl_reservation_drop_map).setVisibility(View.INVISIBLE);
            LinearLayout ll = (LinearLayout)view.findViewById(R.id.ll_reservation_drop_map_fin);
            ll.removeAllViews();
            addReserveCard(view, activity, ll);
            time = returnTime;
            store = fStore;
        }

        // 予約内容の表示（時間と店舗）
        bindStoreTimeInfo(view, activity, time, store, isRent);

        // 〇予約日時
        TextView textView = (TextView) view.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_reservation_status_date);
        // Date line for the chosen time, with +1 on the month because Calendar months start at 0.
        textView.setText(view.getResources().getString(R.string.g1200_map_reservation_status_header_date, time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1, time.get(Calendar.DATE), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
        // 店舗までの距離
        textView = (TextView) view.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_reservation_status_km);
        textView.setText(view.getResources().getString(R.string.g1200_text_label_gps_km, AppUtils.distanceKm(currentLatLng, store.getStoreLatLng())));

        // 〇ステータス表示
        textView = (TextView) view.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_reservation_status_reserved);
        // timeLabel, the rental or the return title chosen above, is inserted into each of the
        // following labels.
        textView.setText(view.getResources().getString(R.string.g1200_text_label_current_status, timeLabel));

        // 〇開始日時
        textView = (TextView) view.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_start_time);
        textView.setText(view.getResources().getString(R.string.g1200_text_label_for, timeLabel));

        // 〇返却日時
        textView = (TextView) view.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_end_time);
        textView.setText(view.getResources().getString(R.string.g1200_text_label_until, timeLabel));

        // 〇予約場所情報
        textView = (TextView) view.findViewById(R.id.rl_reservation_status).findViewById(R.id.lb_title_from);
        textView.setText(view.getResources().getString(R.string.g1200_text_label_starting_station, timeLabel));

        // 〇予約場所情報
        textView = (TextView) view.findViewById(R.id.rl_reservation_status).findViewById(R.id.tv_from_address);
        textView.setText(view.getResources().getString(R.string.g1200_map_reservation_from_store, store.storeName));

        // タップさせない
        view.findViewById(R.id.rl_reservation_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // アプリ連携
        textView = (TextView) view.findViewById(R.id.rl_inapp).findViewById(R.id.tv_text);
        textView.setText(view.getResources().getString(R.string.g1200_map_reservation_appconnect_dialog_title, timeLabel));
        ((ImageView)view.findViewById(R.id.rl_inapp).findViewById(R.id.iv_right_btn)).setImageResource(R.drawable.icon_chevron_right_blue);

        // 外部マップアプリで店舗へのルートを表示
        final String routeMode =
                isRent ? "r" : "d";
        // routeMode, "r" in the rental phase and "d" otherwise, is the third format argument of
        // the map URI template after the store coordinates.
        view.findViewById(R.id.rl_inapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);   // インテントにアクションを設定
                // Uriで指定された外部アプリを起動
                intent.setData(Uri.parse(v.getResources().getString(R.string.g1200_map_reservation_googlemaps_scheme, store.latitude, store.longitude, routeMode)));
                activity.startActivity(intent);
            }
        });

        // ☆ 貸出店への電話
        final View dialLend = view.findViewById(R.id.rl_reservation_lending_store_no_line);
        ((TextView) dialLend.findViewById(R.id.tv_text)).setText(R.string.g1200_map_start_store_call);
        // The phone dialogs are views inside this layout that are shown and hidden through their
        // visibility, not separate windows.
        final View dialLendDialog = view.findViewById(R.id.dl_start_store_tel);
        ((TextView) dialLendDialog.findViewById(R.id.tv_dialog_title)).setText(view.getResources().getString(R.string.g2100_alert_tel_title, sStore.tel));
        ((ImageView) dialLend.findViewById(R.id.iv_right_btn)).setImageResource(R.drawable.icon_tel);
        dialLend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialLendDialog.setVisibility(View.VISIBLE);
            }
        });
        dialLendDialog.findViewById(R.id.tv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission; the dialog is hidden whether or not a call was offered.
                if (sStore != null) {
                    Uri uri = Uri.parse(v.getResources().getString(R.string.g2100_tel_scheme, sStore.tel));
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    activity.startActivity(intent);
                }
                dialLendDialog.setVisibility(View.GONE);
            }
        });
        dialLendDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialLendDialog.setVisibility(View.GONE);
            }
        });

        // ☆ 返却店への電話
        final View dialFinal = view.findViewById(R.id.rl_reservation_finish_store_no_line);
        ((TextView) dialFinal.findViewById(R.id.tv_text)).setText(R.string.g1200_map_end_store_call);
        // The same pattern as the rental store, using fStore's phone number.
        final View dialFinalDialog = view.findViewById(R.id.dl_finish_store_tel);
        ((TextView) dialFinalDialog.findViewById(R.id.tv_dialog_title)).setText(view.getResources().getString(R.string.g2100_alert_tel_title, fStore.tel));
        ((ImageView) dialFinal.findViewById(R.id.iv_right_btn)).setImageResource(R.drawable.icon_tel);
        dialFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialFinalDialog.setVisibility(View.VISIBLE);
            }
        });
        dialFinalDialog.findViewById(R.id.tv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fStore != null) {
                    Uri uri = Uri.parse(v.getResources().getString(R.string.g2100_tel_scheme, fStore.tel));
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    activity.startActivity(intent);
                }
                dialFinalDialog.setVisibility(View.GONE);
            }
        });
        dialFinalDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialFinalDialog.setVisibility(View.GONE);
            }
        });

        // 今日のスマート予定に追加
        final View rlAddPlan = view.findViewById(R.id.text_label_add_schedule);
        ((TextView) rlAddPlan.findViewById(R.id.tv_text)).setText(view.getResources().getString(R.string.g1200_map_today_smart_plan));
        rlAddPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 店舗情報を取得してからカレンダーに予定を追加
                String storeCode = sStore.storeCode;
                String storeKind = sStore.storeRCode;
                // The store detail request is made with day "1" and the rental start date
                // formatted as yyyyMMdd.
                String day = "1";
                String stYmd = AppUtils.formatDate(rentTime.getTime(), "yyyyMMdd");
                StoreComponent.loadStoreDetail(storeCode, storeKind, day, stYmd,
                        activity, new ApiErrorHandler(activity) {
                            @Override
                            public void onResponse2(int requestCode, Object response) {
                                // The response is cast to StoreResponse, and onStoreDetail builds
                                // and sends the calendar insert.
                                onStoreDetail(requestCode, (StoreResponse) response);
                            }
                            public void onStoreDetail(int requestCode, StoreResponse model) {
                                Logger.debug("店舗情報詳細：店舗情報取得詳細処理完了。");

                                // A null model gives a null detail, and the event location is then
                                // sStore.prefName alone.
                                StoreDetail storeData = model == null ? null : model.data;
                                try {
                                    // ACTION_INSERT on Events.CONTENT_URI opens a calendar app's
                                    // new-event screen prefilled with these extras, spanning from
                                    // the rental start to the return time.
                                    Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
                                    intent.putExtra(CalendarContract.Events.TITLE, activity.getString(R.string.today_smart_schedule_title, sStore.storeName));
                                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, sStore.prefName + (storeData == null ? "" : storeData.address1 + storeData.address2));
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, rentTime.getTimeInMillis());
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, returnTime.getTimeInMillis());
                                    intent.putExtra(CalendarContract.Events.DESCRIPTION, activity.getString(R.string.today_smart_schedule_text, sStore.storeName, sStore.tel));
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // When no app handles calendar inserts, the error is logged
                                    // and a short toast is shown instead of letting the exception
                                    // escape.
                                    Logger.warnWithThrowable("", e);
                                    Toast.makeText(v.getContext(), R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        // 店舗ナビ起動のダイアログ表示
        String navigationTitle = view.getResources().getString(R.string.g1200_map_start_navigation_dialog_title, timeLabel);
        // The index order matters: the listener maps 0 to the route to the store, 1 to directions
        // from the current location, and 2, cancel, only closes the menu.
        String[] menuStart = new String[] { navigationTitle, view.getResources().getString(R.string.g1200_map_start_navigation), view.getResources().getString(R.string.g1200_cancel) };

        final DialogSelection dl = (DialogSelection) view.findViewById(R.id.dl_start_navi);
        dl.setItems(menuStart, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                switch (position) {
                    // 店舗へナビ
                    case 0:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);   // インテントにアクションを設定
                        // Uriで指定された外部アプリを起動
                        intent.setData(Uri.parse(v.getResources().getString(R.string.g1200_map_reservation_googlemaps_scheme, store.latitude, store.longitude, routeMode)));
                        activity.startActivity(intent);
                        break;
                    // 現在地からナビ
                    case 1:
                        // A null or still-default currentLatLng, compared by reference with
                        // tokyoLatLng, means no fix has arrived, so the error dialog is shown
                        // instead of directions.
                        if (currentLatLng == null || currentLatLng == MapController.tokyoLatLng) {
                            showPositionErrorDialog();
                        } else {
                            Intent nextIntent = new Intent();
                            nextIntent.setAction(Intent.ACTION_VIEW);
                            nextIntent.setData(buildDirectionsUri(v, currentLatLng));
                            activity.startActivity(nextIntent);
                        }
                        break;
                }
                // Every choice, including cancel, closes the menu.
                view.findViewById(R.id.dl_start_navi).setVisibility(View.GONE);
            }
        });

        // 店舗情報をタップしたら電話・ナビの選択ダイアログを表示
        final View rlBtnTap = (View) view.findViewById(R.id.rl_reservation_status);
        // Tapping the status block opens a two-entry menu for calling or navigating to the store
        // of the current phase.
        rlBtnTap.setClickable(true);
        final DialogSelection dlMenu = (DialogSelection) view.findViewById(R.id.dl_start_nav_selection);
        rlBtnTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlMenu.setVisibility(View.VISIBLE);
            }
        });

        // 該当時間による貸出・返却店に合わせて選択させる
        String[] menu = new String[] { view.getResources().getString(R.string.g1200_map_store_phone_call_dialog_title, timeLabel), view.getResources().getString(R.string.g1200_map_grand_library_start_navigation, timeLabel)};
        // Entry 0 reuses the phone dialogs above and chooses between them by isRent; entry 1 opens
        // the same route URI as the rl_inapp row. There is no cancel entry, and any tap closes the
        // menu.
        dlMenu.setItems(menu, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                switch (position) {
                        // 店舗へ電話
                    case 0:
                        // 貸出前なら貸出店、それ以外は返却店
                        if (isRent) {
                            dialLendDialog.setVisibility(View.VISIBLE);
                        } else {
                            dialFinalDialog.setVisibility(View.VISIBLE);
                        }
                        break;

                        // 店舗へナビ
                    case 1:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);   // インテントにアクションを設定
                        // Uriで指定された外部アプリを起動
                        intent.setData(Uri.parse(v.getResources().getString(R.string.g1200_map_reservation_googlemaps_scheme, store.latitude, store.longitude, routeMode)));
                        activity.startActivity(intent);
                        break;
                }
                dlMenu.setVisibility(View.GONE);
            }
        });

        // レビューサービス選択のダイアログ表示
        view.findViewById(R.id.rl_reservation_sub).findViewById(R.id.tv_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.dl_review).setVisibility(View.VISIBLE);
            }
        });

        // Each review entry checks whether its service's app package is installed: if so it offers
        // to open the app, otherwise it shows a browser dialog for the service's web address.
        // Index 2 only closes the menu.
        String[] reviewMenu = new String[]
                { view.getResources().getString(R.string.g1200_map_retty_alert_dialog_title)
                , view.getResources().getString(R.string.g1200_map_tripadvisor_alert_dialog_title)
                , view.getResources().getString(R.string.g1200_cancel)
                };
        DialogSelection dlReview = (DialogSelection) view.findViewById(R.id.dl_review);
        dlReview.setItems(reviewMenu, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                switch (position) {
                    // Retty
                    case 0:
                        // The package check decides between the open-app dialog and the browser
                        // dialog.
                        if (AppUtils.isAppInstalled(activity, "me.retty")) {
                            String appName = activity.getString(R.string.c5500_alert_viewing_app, "Retty");
                            AppUtils.showAppOpenDialog(activity, "me.retty", appName);
                        } else {
                            Uri url = Uri.parse("https://retty.me/");
                            String appName = activity.getString(R.string.c5500_alert_viewing_external_service, "Retty");
                            AppUtils.showBrowserDialogWithMessage(activity, url, appName);
                        }
                        break;

                    // トリップアドバイザー
                    case 1:
                        if (AppUtils.isAppInstalled(activity, "com.tripadvisor.tripadvisor")) {
                            String appName = activity.getString(R.string.c5500_alert_viewing_app, "トリップアドバイザー");
                            AppUtils.showAppOpenDialog(activity, "com.tripadvisor.tripadvisor", appName);
                        } else {
                            Uri url = Uri.parse("https://www.tripadvisor.com/-m54858");
                            String appName = activity.getString(R.string.c5500_alert_viewing_external_service, "トリップアドバイザー");
                            AppUtils.showBrowserDialogWithMessage(activity, url, appName);
                        }
                        break;
                }
                view.findViewById(R.id.dl_review).setVisibility(View.GONE);
            }
        });

        // ナビ起動のアプリ連携
        final DialogSelection dlAppDialog = (DialogSelection) view.findViewById(R.id.dl_navi_app_selection);
        // The sub text of rl_reservation_sub opens the navigation app menu built below.
        view.findViewById(R.id.rl_reservation_sub).findViewById(R.id.tv_sub_text).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                view.findViewById(R.id.dl_navi_app_selection).setVisibility(View.VISIBLE);
            }
        });

        // The order must match the switch cases below; the fourth entry is cancel.
        String[] menuApp = new String[] { view.getResources().getString(R.string.g1200_map_parking_navi), view.getResources().getString(R.string.g1200_map_navicon_navi), view.getResources().getString(R.string.g1200_map_moviLink_navi), view.getResources().getString(R.string.g1200_cancel)};
        dlAppDialog.setItems(menuApp, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Position 3 is Cancel. Each other entry passes a package name and a display name
                // to AppUtils.openOtherApp.
                switch (position) {
                    // PPPark!
                    case 0:
                        AppUtils.openOtherApp(activity, "com.pppark.android", "PPPark!");
                        break;

                    // NaviCon
                    case 1:
                        AppUtils.openOtherApp(activity, "jp.co.denso.navicon.view", "NaviCon");
                        break;

                    // moviLink
                    case 2:
                        AppUtils.openOtherApp(activity, "jp.co.toyotaconnected.tlbsapp", "moviLink");
                        break;
                }
                // Closed after any choice, including cancel.
                view.findViewById(R.id.dl_navi_app_selection).setVisibility(View.GONE);
            }
        });


        // 5秒ごとに現在地と残り時間の表示を更新
        refreshTimer = new Timer(false);
        // Runs at once (delay 0) and then every 5000 ms on the Timer's non-daemon thread, posting
        // the work to mainHandler so that views are changed on the main thread. It uses the time,
        // store and isRent captured above, so the phase never changes between ticks.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // locationHelper was set by initLocationHelper earlier in bindView and
                        // nothing clears it. Each tick asks for a fresh fix, whose callback
                        // updates currentLatLng.
                        locationHelper.requestCurrentLocation();
                        // Recomputes the countdown and the distance from the position stored so
                        // far, not from the fix just requested.
                        bindStoreTimeInfo(view, activity, time, store, isRent);
                    }
                });
            }
        }, 0, 5000);

        // マップViewとScrollViewの準備
        mapView = view.findViewById(R.id.map);
        final LinearLayout llMapLayer = (LinearLayout)view.findViewById(R.id.ll_map_layer);
        final ScrollViewWithListener scrollView = (ScrollViewWithListener)view.findViewById(R.id.scroll);
        final ImageView rotationImageView = (ImageView)view.findViewById(R.id.iv_scroll_status);
        // Posted so that the scroll runs after layout; the panel starts at the resting offset,
        // where the scroll listener gives the map an alpha of 0.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollThreshold);
            }
        });
        scrollView.setListener(new ScrollViewWithListener.OnScrollListener() {
            @Override
            public void onScrollChanged2(View v, int l, int t, int oldl, int oldt) {
                // Above the threshold (smaller t), the map layer grows by the overshoot and the
                // icon turns 5 degrees per pixel. For example, a threshold of 600 and t of 560
                // give a 40 px layer and 200 degrees.
                if (t - scrollThreshold < 0) {
                    rotationImageView.setImageResource(R.drawable.icon_chevrons_up);
                    rotationImageView.setRotation(Math.abs(t - scrollThreshold) * 5);
                    mapView.setAlpha(0.0f);
                    ViewGroup.LayoutParams layoutParams = llMapLayer.getLayoutParams();
                    layoutParams.height = Math.abs(t - scrollThreshold);
                    llMapLayer.setLayoutParams(layoutParams);
                    // A scroll change with no finger down, such as a fling, starts the spin and
                    // the delayed snap back.
                    if (!touching && scrollView.getScrollY() < scrollThreshold) {
                        rotateView(scrollView, rotationImageView);
                    }
                } else {
                    // At or below the threshold, the layer collapses, the icon resets, and the map
                    // fades in up to half opacity.
                    rotationImageView.clearAnimation();
                    // レイアウトをリセット
                    ViewGroup.LayoutParams layoutParams = llMapLayer.getLayoutParams();
                    layoutParams.height = 0;
                    llMapLayer.setLayoutParams(layoutParams);
                    rotationImageView.setRotation(0);
                    rotationImageView.setImageResource(R.drawable.icon_chevrons_down);

                    // The fraction of the scroll range past the threshold, capped at 0.5. With a
                    // height of 1400 and a threshold of 600, t of 800 gives 200/800 = 0.25, and t
                    // of 1000 reaches the 0.5 cap.
                    float mapAlpha = Math.min(0.5f, (float)(t - scrollThreshold)
                            / (float)(scrollView.getHeight() - scrollThreshold));
                    mapView.setAlpha(mapAlpha);
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A finger down or moving cancels any spin and any pending snap back, so the panel
                // follows the finger.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    touching = true;
                    rotationImageView.clearAnimation();
                    scrollView.removeCallbacks(scrollBackRunnable);
                }
                // On release above the threshold, the spin and the delayed return start and the
                // event is consumed.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    touching = false;
                    if (scrollView.getScrollY() < scrollThreshold) {
                        rotateView(scrollView, rotationImageView);
                        return true;
                    }
                }
                // setTouchReturn(true) is called while the panel is at or below the threshold;
                // returning false lets the ScrollView handle the event as usual.
                if (scrollView.getScrollY() >= scrollThreshold) {
                    scrollView.setTouchReturn(true);
                }
                return false;
            }
        });
        // Scrolls back only if no finger is down when the delay expires; smoothScrollTo animates
        // the panel to the resting offset.
        scrollBackRunnable = new Runnable() {
            @Override
            public void run() {
                if (!touching) {
                    scrollView.smoothScrollTo(0, scrollThreshold);
                }
            }
        };

    }
}
