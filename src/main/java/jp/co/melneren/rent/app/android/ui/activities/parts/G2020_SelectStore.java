/*
 * An activity for picking a store. It reads the selection flag, type, store and (only for Reserve)
 * reservation data from the intent. The bar at the bottom shows the current choice and is visible
 * only in Reserve mode. Past stores are listed, and the search and favourite screens are launched
 * with request code 201; on their return, onActivityResult rebuilds the list and applies any
 * returned store. In onCreate the store is applied first, then setStoreSelectState, then
 * setTargetDate, which depends on the type. Close returns RESULT_CANCELED.
 */
package jp.co.melneren.rent.app.android.ui.activities.parts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import java.util.Calendar;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.G2600_SearchStoreKeyActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2630_PrefectureList;
import jp.co.melneren.rent.app.android.ui.activities.G2640_Train_RegionList;
import jp.co.melneren.rent.app.android.ui.activities.G2650_AirPort_RegionList;
import jp.co.melneren.rent.app.android.ui.activities.G2660_FavoriteList;
import jp.co.melneren.rent.app.android.ui.activities.G2690_DetailStoreActivity;

import app.util.EmptyChecks;

/**
 * TC_20_店舗選択画面
 */
public class G2020_SelectStore extends ResultForwardActivity {

    /**
     * Defaults to Both in onCreate when the intent carries none, so later code treats it as
     * non-null.
     */
    private StoreSelectType storeSelectType;
    /**
     * Taken as-is from the intent and not defaulted; startDetailActivity calls equals on it.
     */
    private SelectionFlag selectionFlag;
    private G2020_206X_BarView barView;

    /**
     * Set only in Reserve mode; when non-null, every store selection goes through date validation
     * instead of plain display.
     */
    protected ReserveDatas reserveDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.g2020_select_store);

        // 現在の予約情報
        selectionFlag = (SelectionFlag) getIntent().getSerializableExtra("SELECTION_FLAG");
        storeSelectType = (StoreSelectType) getIntent().getSerializableExtra("SELECTION_STORE_TYPE");
        Stores selectedStore = (Stores) getIntent().getSerializableExtra("SELECTION_STORE");
        if (selectionFlag == SelectionFlag.Reserve) {
            //予約時のみ受け入れ可否ステータス取得につき
            //渡された予約を選択
            reserveDatas = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
        }

        // 予約時のみ表示する
        if (selectionFlag != SelectionFlag.Reserve) {
            // The bar is only hidden, not removed, so barView is still found and used in every
            // mode.
            findViewById(R.id.g2020_206x).setVisibility(View.GONE);
        }

        //店舗選択時の種別があること
        if (storeSelectType == null) {
            storeSelectType = StoreSelectType.Both;
        }

        barView = (G2020_206X_BarView) findViewById(R.id.g2020_206x);

        // バーの表示項目として必要なデータが足りている場合は、選択状態にする
        updateSelectedStore(selectedStore);
        // Called after the store is applied so the label reflects the self-station check. It must
        // come before setTargetDate, which switches on the type.
        barView.setStoreSelectState(storeSelectType);
        barView.setTargetDate(reserveDatas);

        // Both and any other value fall to the default title.
        switch (storeSelectType) {
            case Pickup:
                ((TextView) findViewById(R.id.title_text)).setText(R.string.select_store_pickup);
                break;
            case Dropoff:
                ((TextView) findViewById(R.id.title_text)).setText(R.string.select_store_dropoff);
                break;
            default:
                ((TextView) findViewById(R.id.title_text)).setText(R.string.select_store_both);
                break;
        }
        ((TextView) findViewById(R.id.title_rightbox)).setVisibility(View.INVISIBLE);


        // 店舗から探すのタイトル設定
        ((TextView) findViewById(R.id.g2020_search_store).findViewById(R.id.search_store_title))
                .setText(R.string.select_search_store);
        // 地域から探すのタイトル設定
        ((TextView) findViewById(R.id.g2020_search_region).findViewById(R.id.search_store_title))
                .setText(R.string.select_search_region);
        // 鉄道から探す
        ((TextView) findViewById(R.id.g2020_search_train).findViewById(R.id.search_store_title))
                .setText(R.string.select_search_train);
        // 航空機から探す
        ((TextView) findViewById(R.id.g2020_search_aircraft).findViewById(R.id.search_store_title))
                .setText(R.string.select_search_aircraft);
        // お気に入り店舗の設定
        ((TextView) findViewById(R.id.g2020_store_favorite).findViewById(R.id.search_store_title))
                .setText(R.string.select_store_favorite);

        // Built after the bar is set up, because row taps call updateSelectedStore, which uses
        // barView.
        populateStoreList();

        // 店舗から探す
        findViewById(R.id.g2020_search_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store-name view is passed instead of v; startActivityTo only uses its
                // context.
                G2020_SelectStore.this.startActivityTo(findViewById(R.id.g2020_store_name), G2600_SearchStoreKeyActivity.class);
            }
        });


        // 地域から探す
        findViewById(R.id.g2020_search_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G2020_SelectStore.this.startActivityTo(v, G2630_PrefectureList.class);
            }
        });
        //鉄道から探す
        findViewById(R.id.g2020_search_train).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G2020_SelectStore.this.startActivityTo(v, G2640_Train_RegionList.class);
            }
        });
        //航空機から探す
        findViewById(R.id.g2020_search_aircraft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G2020_SelectStore.this.startActivityTo(v, G2650_AirPort_RegionList.class);
            }
        });
        //お気に入りから選択
        findViewById(R.id.g2020_store_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G2020_SelectStore.this.startActivityTo(v, G2660_FavoriteList.class);
            }
        });

        // 閉じる
        findViewById(R.id.common_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    private void populateStoreList() {

        // 過去の予約店舗を表示する
        TableLayout table = (TableLayout) findViewById(R.id.g2020_store_history);
        // Cleared first because this also runs after every 201 return; without it rows would pile
        // up.
        table.removeAllViews();

        List<Stores> storeList = StoreComponent.getHistoryStores();
        // A null or empty history leaves the table empty.
        if (!EmptyChecks.isNullOrEmptyList(storeList)) {
            for (final Stores store : storeList) {
                // Inflated with no parent, then added to the table explicitly below.
                final RelativeLayout tableRow = (RelativeLayout) getLayoutInflater().inflate(R.layout.v_store_list, null);
                ((TextView) tableRow.findViewById(R.id.search_store_title)).setText(store.storeName);

                table.addView(tableRow);

                // 区切り線を作成して追加する
                getLayoutInflater().inflate(R.layout.row_divider, table);

                // A row tap shows the name and selects the store (validated in Reserve mode). It
                // then opens the detail screen, which happens only outside Reserve mode.
                tableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((TextView) G2020_SelectStore.this.findViewById(R.id.g2020_store_name))
                                .setText(store.storeName);
                        updateSelectedStore(store);
                        startDetailActivity(v.getContext(), store);
                    }
                });
            }
        }
    }

    private void startDetailActivity(Context context, Stores store) {
        // Reserve mode stays on this screen so the bar's OK confirms the store; other modes go
        // straight to the detail screen. selectionFlag must be non-null here.
        if (!selectionFlag.equals(SelectionFlag.Reserve)) {
            // 予約以外の場合は詳細画面を表示する
            Intent intent = new Intent();
            intent.putExtra("SELECTION_FLAG", selectionFlag);
            intent.putExtra("SELECTION_STORE", store);

            intent.setClass(context, G2690_DetailStoreActivity.class);
            intent.putExtra("SELECTION_STORE_TYPE", storeSelectType);
            intent.putExtra("RESERVE_DATA", reserveDatas);

            startActivityForResult(intent, 201);
        }
    }

    //各画面へ遷移させる用
    private void startActivityTo(View targetView, Class targetClass){
        // Every target screen receives the same extras and request code 201, so onActivityResult
        // handles all their returns in one branch.
        Logger.debug("指定クラスへ遷移する。：calss=" + targetClass);

        Intent intent = new Intent();
        intent.putExtra("SELECTION_FLAG", selectionFlag);
        // Passes the bar's current store, which may be null when nothing is chosen.
        intent.putExtra("SELECTION_STORE", barView.getStores());
        intent.putExtra("SELECTION_STORE_TYPE", storeSelectType);

        intent.setClass(targetView.getContext(), targetClass);
        intent.putExtra("RESERVE_DATA", reserveDatas);

        startActivityForResult(intent, 201);
    }

    /**
     * In Reserve mode, validateStoreForDate also calls setSelectStore, so both paths display the
     * store. Dropoff checks the return time and the other types check the start time.
     */
    private void updateSelectedStore(Stores store) {
        if (reserveDatas != null) {
            // 予約状態の場合は、店舗のバリデーションを行う

            Calendar targetCalendar;
            if (storeSelectType == StoreSelectType.Dropoff) {
                targetCalendar = reserveDatas.returnDateTime;
            } else {
                targetCalendar = reserveDatas.startDateTime;
            }
            barView.validateStoreForDate(store, targetCalendar, this, null);
        } else {
            barView.setSelectStore(store);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the low 16 bits are compared, so a 201 carrying extra high bits (as fragment-routed
        // request codes do) still matches.
        if ((requestCode & 0xffff) == 201) {
            // 遷移先から戻ってきた場合は、一覧を再度読み直す
            populateStoreList();

            // Returning without data keeps the current selection, while data whose SELECTION_STORE
            // is missing clears the bar to "no selected".
            if (data != null) {
                // 値が返ってきた場合は選択状態にする
                final Stores targetStores = (Stores) data.getSerializableExtra("SELECTION_STORE");
                updateSelectedStore(targetStores);
            }
        }
    }

    /**
     * 店舗選択種類
     */
    public enum StoreSelectType {
        /**
         * Both is the fallback used whenever no type is given.
         */
        Both,
        Pickup,
        Dropoff
    }

    public enum SelectionFlag {
        Reserve,  // 予約
        MenuSearch,  // 店舗検索
        ManageUsual,  // マイページ（借り受け・返還場所通常登録用）
    }
}
