/*
 * Shows the vehicle classes that can be reserved for the period and stores held in the
 * application's shared reservation data. onCreate copies the selected car and welcab type into the
 * session helper and binds the store bar. Each onStart builds a stock request from the same
 * reservation data. The response handler drops classes with no stock or outside the welcab filter,
 * joins each remaining class with its master record into a ClassItem, and hands the list to
 * ClassListAdapter, whose first item is always a header row. Tapping a class row opens the car
 * select screen with request code 101, and an OK result refreshes the store bar from the session
 * helper.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.api.ReserveApi;
import app.base.ResultForwardActivity;
import app.net.JsonResponseHandler;
import app.util.AppUtils;
import app.util.EmptyChecks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStockByClassCode;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2150_206X_BarView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * クラス指定選択画面
 */
public class G2540_CarSearchAvailableActivity extends ResultForwardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because every findViewById below searches it.
        setContentView(R.layout.g2540_car_search_available);

        // INVISIBLE hides the end-edit button of the conditions panel but keeps its space in the
        // layout, unlike GONE.
        findViewById(R.id.conditions).findViewById(R.id.reserve_end_btn_edit).setVisibility(View.INVISIBLE);

        // 予約データを取得
        ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
        // セッションに店舗情報を保存
        ToyoRentaApplication.getInstance().sessionHelper.car = reserveDatas.getCars();
        // These session values are read back in onActivityResult, so the store bar can be
        // refreshed after a child screen has changed them.
        ToyoRentaApplication.getInstance().sessionHelper.welcabType = reserveDatas.welcabType;

        ((G2150_206X_BarView) findViewById(R.id.storebar)).setSelectStore(reserveDatas.getCars());
        ((G2150_206X_BarView) findViewById(R.id.storebar)).setClasses(reserveDatas.getClasses());
        ((G2150_206X_BarView) findViewById(R.id.storebar)).bindStoreOkFromStoreSelect(this, findViewById(R.id.available_class_title));

        ((TextView) findViewById(R.id.conditions).findViewById(R.id.conditions_title)).setText(R.string.car_condition);
        // The period arrow does not open an editor here; it closes this screen and returns to the
        // previous one.
        findViewById(R.id.conditions).findViewById(R.id.reserve_period_txt_btn_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // A cancelled or failed child screen leaves the store bar unchanged.
        if (result != RESULT_OK) {
            return;
        }
        ((G2150_206X_BarView) findViewById(R.id.storebar)).setSelectStore(ToyoRentaApplication.getInstance().sessionHelper.car);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The stock is fetched in onStart rather than onCreate, so it is requested again each time
        // the screen becomes visible, including after returning from the car select screen.
        loadAvailableClasses();
    }

    /**
     * 予約可能クラス情報の取得
     */
    private void loadAvailableClasses() {
        ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();

        // Both dates are sent to minute precision, as digits with no separators.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        GetStockByClassCode params = new GetStockByClassCode();
        params.startDateTime = sdf.format(reserveDatas.startDateTime.getTime());
        params.startRStore = reserveDatas.startRStore;
        params.startStore = reserveDatas.startStore;
        params.returnDateTime = sdf.format(reserveDatas.returnDateTime.getTime());
        params.returnRStore = reserveDatas.returnRStore;
        params.returnStore = reserveDatas.returnStore;
        params.classCode = reserveDatas.classCode;
        params.smoke = reserveDatas.getConditionSmokeString();
        params.transmission = reserveDatas.getConditionAtString();
        params.drive = reserveDatas.getConditionFourwdString();
        params.num = AppUtils.toStringOrNull(reserveDatas.carCount);
        // welcabType is only sent when one is chosen; otherwise the parameter keeps its default.
        if (reserveDatas.welcabType != null) {
            params.welcabType = String.valueOf(reserveDatas.welcabType);
        }
        params.carConditionStudLess = reserveDatas.getConditionStudLess();

        ReserveApi api = new ReserveApi();
        api.getStockByClassCode(params, new JsonResponseHandler(this) {
            @Override
            public void onResponse2(int statusCode, Object obj) {
                // The raw response is cast to JSONObject and passed to handleJson, which does all
                // the parsing.
                handleJson(statusCode, (JSONObject) obj);
            }

            @Override
            public void handleJson(int statusCode, JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // With no data object, the method returns before touching any view, so the list
                // and the empty message keep their previous state.
                if (data == null) {
                    return;
                }

                JSONArray classCodes = data.optJSONArray("classCodes");
                // An empty classCodes array also returns early, without switching to the
                // no-classes message.
                if (classCodes.length() < 1) {
                    return;
                }

                // アイテムを表示用にADD
                List<ClassItem> items = new ArrayList<>();

                // 車両クラスリスト以外
                ClassItem header = new ClassItem();
                // The header sits at position 0, and the adapter draws it as the title row. The
                // list therefore always holds one more item than the number of classes shown.
                header.isHeader = true;
                items.add(header);

                // ウェルキャブ指定時の検索条件を取得
                List<Classes> wheelChairClasses = null;
                if (reserveDatas.isWelcab()) {
                    // The welcab filter comes from master data and is loaded once per response,
                    // before the loop.
                    wheelChairClasses = MasterDataSync.loadFilteredClasses(reserveDatas.welcabType);
                }

                for (int i = 0; i < classCodes.length(); i++) {
                    JSONObject classCode = classCodes.optJSONObject(i);

                    // 在庫なしクラスの場合は表示しない
                    if (TextUtils.equals(classCode.optString("stockStatus"), "0")) {
                        continue;
                    }

                    // When welcab is set but the filter list is null, no class is dropped by this
                    // check.
                    if (reserveDatas.isWelcab() && wheelChairClasses != null) {
                        boolean isMatch = false;
                        // A class passes the check if any filtered class has the same code.
                        for (Classes classWelcab : wheelChairClasses) {
                            if (TextUtils.equals(classWelcab.classCode, classCode.optString("classCode"))) {
                                isMatch = true;
                            }
                        }
                        if (!isMatch) {
                            continue;
                        }
                    }

                    // The master record supplies the thumbnail URLs, the name and noAssignFlg, and
                    // each is read from it below.
                    Classes masterClass = MasterDataSync.findClassByCode(classCode.optString("classCode"));

                    ClassItem row = new ClassItem();
                    row.classCode = classCode.optString("classCode");
                    row.price = classCode.optString("price");
                    row.assignPrice = classCode.optString("assignPrice");

                    if (reserveDatas.isWelcab()) {
                        // The thumbnail depends on the welcab type. An unrecognised type falls
                        // back to the standard thumbnail, as does a search without welcab.
                        if (Cars.COLUMN_WELCAB_TYPES_W_CHAIR_SLOPE.equals(reserveDatas.welcabType)) { // W-CHAIR / スロープ
                            row.thumbnailUrl = masterClass.wheelChairThumbnailUrl;
                        } else if (Cars.COLUMN_WELCAB_TYPES_S_LIFTUP.equals(reserveDatas.welcabType)) { // S-LIFTUP / サイドリフトアップ
                            row.thumbnailUrl = masterClass.sideLiftThumbnailUrl;
                        } else if (Cars.COLUMN_WELCAB_TYPES_SLIDE_R_KAITEN.equals(reserveDatas.welcabType)) { // スライドC＋（後席回転、スライド、キャリー）
                            row.thumbnailUrl = masterClass.rearSeatRotationThumbnailUrl;
                        } else if (Cars.COLUMN_WELCAB_TYPES_SLIDE_P_KAITEN.equals(reserveDatas.welcabType)) { // スライドC＋（助手席回転、スライド、キャリー）
                            row.thumbnailUrl = masterClass.passengerSeatRotationThumbnailUrl;
                        } else if (Cars.COLUMN_WELCAB_TYPES_P_LIFTUP.equals(reserveDatas.welcabType)) { // P-LIFTUP / 助手席リフトアップ
                            row.thumbnailUrl = masterClass.passengerSeatLiftThumbnailUrl;
                        } else if (Cars.COLUMN_WELCAB_TYPES_S_ACCESS.equals(reserveDatas.welcabType)) { // S-ACCESS / サイドアクセス
                            row.thumbnailUrl = masterClass.sideAccessThumbnailUrl;
                        } else {
                            row.thumbnailUrl = masterClass.thumbnailUrl;
                        }
                    } else {
                        row.thumbnailUrl = masterClass.thumbnailUrl;
                    }
                    // Only the string "1" sets a flag. A missing key gives "" from optString and
                    // leaves the flag false.
                    row.recommended = TextUtils.equals("1", classCode.optString("recommendedFlg"));  // おすすめ
                    row.classes = masterClass;
                    row.dynamicPricing = "1".equals(classCode.optString("dynamicPricingFlg")); // ダイナミック料金適用

                    items.add(row);
                }

                // The list is shown only if at least one class survives filtering. For example,
                // three classes with one out of stock give header plus two rows (size 3), so the
                // list is shown. If every class is filtered out, only the header remains (size 1)
                // and the no-classes message is shown instead.
                if (1 < items.size()) {
                    ListView list = (ListView) G2540_CarSearchAvailableActivity.this.findViewById(R.id.available_classes);
                    list.setAdapter(new ClassListAdapter(G2540_CarSearchAvailableActivity.this, items));
                    list.setVisibility(View.VISIBLE);
                    ((TextView) G2540_CarSearchAvailableActivity.this.findViewById(R.id.no_available_classes)).setVisibility(View.GONE);
                } else {
                    ((ListView) G2540_CarSearchAvailableActivity.this.findViewById(R.id.available_classes)).setVisibility(View.GONE);
                    ((TextView) G2540_CarSearchAvailableActivity.this.findViewById(R.id.no_available_classes)).setVisibility(View.VISIBLE);
                }
            }

        });
    }

    class ClassItem {
        /**
         * classCode, price and assignPrice are copied as strings from the response. On the header
         * item these fields stay null.
         */
        public String classCode;
        public String price;
        public String assignPrice;
        public String thumbnailUrl;
        public boolean recommended = false; // おすすめフラグ
        public boolean isHeader = false;
        public Classes classes;
        public boolean dynamicPricing = false; // ダイナミック料金フラグ
    }

    class ClassListAdapter extends BaseAdapter {

        /**
         * Raw list holding ClassItem objects; getItem casts each element back.
         */
        private List items;
        private Context context;

        public ClassListAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ClassItem getItem(int position) {
            return (ClassItem) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ClassItem item = getItem(position);
            View layout;
            // convertView is not reused; each call inflates a fresh header or class row.
            if (item.isHeader) {
                ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The header uses the period-date title layout. With welcab its text switches to
                // the welcab title string.
                layout = inflater.inflate(R.layout.g2130_5_reserve_period_date_title, parent, false);

                // ウェルキャブ指定がある場合Titleに「車種・グレードを選ぶ」へ表示切替
                if (reserveDatas.isWelcab()) {
                    ((AppCompatTextView) layout.findViewById(R.id.reserve_period_date_title)).setText(R.string.available_class_title_welcab);
                }

            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = inflater.inflate(R.layout.g2160_6_car_select_list, parent, false);

                // 高さ調整ロジック
                AppUtils.fitTextHeightToView(layout);

                ((TextView) layout.findViewById(R.id.reserve_price_select_txt_btn_arrow)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 枠にタッチでの画面遷移防止
                        if (position == 0) {
                            return;
                        }
                        // The row's master class travels to the car select screen as an extra. Its
                        // result comes back through onActivityResult, which does not check the
                        // request code.
                        Intent intent = new Intent(G2540_CarSearchAvailableActivity.this, G2160_2CarSelectActivity.class);
                        intent.putExtra("SELECTION_CLASSES", item.classes);
                        startActivityForResult(intent, 101);
                    }
                });

                TextView title = (TextView) layout.findViewById(R.id.reserve_price_title);

                // If className is null or empty, the class code is shown instead.
                String classesName = EmptyChecks.isNullOrEmptyString(item.classes.className) ? item.classes.classCode : item.classes.className;  // クラス名が空の場合はclass_codeを表示
                title.setLines(1);
                title.setText(classesName);

                // サムネイル
                ImageView thumbnail = (ImageView) layout.findViewById(R.id.reserve_price_car);
                // R.drawable.dummy is passed as the placeholder image for the thumbnail.
                AppUtils.loadImageWithPlaceholder(item.thumbnailUrl, thumbnail, R.drawable.dummy);

                // おすすめフラグ
                ImageView recommendClass = (ImageView) layout.findViewById(R.id.recommendClass);
                if (item.recommended) {
                    recommendClass.setVisibility(View.VISIBLE);
                } else {
                    recommendClass.setVisibility(View.GONE);
                }

                String text;
                // With noAssignFlg, only the base price is formatted. Otherwise the price and the
                // assign price are formatted together. Both are converted with AppUtils.toInteger
                // before formatting.
                if (item.classes.noAssignFlg) {
                    text = getString(R.string.reserve_price, AppUtils.toInteger(item.price));
                } else {
                    text = getString(R.string.reserve_price_assign, AppUtils.toInteger(item.price), AppUtils.toInteger(item.assignPrice));
                }

                // 予約料金
                ((TextView) layout.findViewById(R.id.reserve_car_date)).setText(text);

                // ダイナミック料金適用表示
                layout.findViewById(R.id.dynamicPriceLayout).setVisibility(item.dynamicPricing ? View.VISIBLE : View.GONE);

            }
            return layout;
        }
    }

}
