/*
 * Lists the stops of a train route and lets the user pick one to search for stores near it.
 * onCreate reads the selection flag, store, store type, reserve data, region and route from the
 * launching Intent, binds them to the bar view, and inflates one clickable row per stop. Tapping a
 * row launches G2645_TrainSelectStore with request code 263 and passes on those values plus the
 * chosen stop; a RESULT_OK reply updates the bar's store in onActivityResult. The two footer
 * buttons end this screen and return the bar's current store with either RESULT_OK or result code
 * 3.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.SeasonPeriodRow;
import jp.co.melneren.rent.app.android.db.models.ShinkansenStop;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;

/**
 * 駅・駐車場選択画面
 *
 */
public class G2642_Train_StationList extends ResultForwardActivity {

    private G2020_SelectStore.SelectionFlag selectionFlag;
    private String trainRegion;
    private String trainRoute;
    private G2020_206X_BarView barView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Masking keeps the low 16 bits, so a code with upper bits set, such as 0x10107, still
        // matches 263 (0x107).
        switch (requestCode & 0xffff) {
            case 263:
                if (resultCode != RESULT_OK) {
                    return;
                }
                barView.setSelectStore((Stores) data.getSerializableExtra("SELECTION_STORE"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g2642__trainroute_staillist);

        //選択フラグ(選択・予約)の引継ぎ
        this.selectionFlag = (G2020_SelectStore.SelectionFlag) getIntent().getSerializableExtra("SELECTION_FLAG");
        findViewById(R.id.footer_menu).setVisibility(View.VISIBLE);
        // Kept as a local; the row listeners capture it and pass it on unchanged.
        G2020_SelectStore.StoreSelectType storeType = (G2020_SelectStore.StoreSelectType) getIntent().getSerializableExtra("SELECTION_STORE_TYPE");

        //206画面のBARにバインド
        barView = (G2020_206X_BarView) findViewById(R.id.bar_view);
        barView.setSelectStore((Stores) getIntent().getSerializableExtra("SELECTION_STORE"));
        barView.setStoreSelectState(storeType);
        barView.setTargetDate((ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));

        //予約時以外はBARを非表示
        if (!selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            // The check above calls equals on the flag, so the SELECTION_FLAG extra must be
            // present; a hidden bar still holds the store that the footer buttons return.
            barView.setVisibility(View.GONE);
        }

        //リージョンの引継ぎ
        trainRegion = getIntent().getStringExtra("SELECTION_TRAIN_REGION");

        //路線の引継ぎ
        trainRoute = getIntent().getStringExtra("SELECTION_TRAIN_ROUTE");

        // The same extra key is read again, this time as a SeasonPeriodRow; its to field becomes
        // the screen title, and its condition and from fields select the stops listed below.
        SeasonPeriodRow seasonPeriodRow = (SeasonPeriodRow) getIntent().getSerializableExtra("SELECTION_TRAIN_ROUTE");

        TextView tv = (TextView) findViewById(R.id.textViewStationTitle);
        tv.setText(seasonPeriodRow.to);

        //戻るボタン設定
        ((TextView) findViewById(R.id.left_button)).setText(R.string.camera_return);

        //新路線設定ボタン
        ((TextView) findViewById(R.id.right_button)).setText(R.string.hero_btn_new_transport);

        //駅リストを作成
        List<ShinkansenStop> shinkansenStops = SeasonPeriodRow.findJoinedByConditionAndFrom(seasonPeriodRow.condition, seasonPeriodRow.from);


        final LinearLayout stationList = (LinearLayout) findViewById(R.id.station_list);
        // Each stop adds a row and then a divider; the row's view id is its index, e.g. the third
        // stop gets id 2.
        for (int i = 0; i < shinkansenStops.size(); i++) {
            final ShinkansenStop shinkansenStop = shinkansenStops.get(i);
            RelativeLayout stationItem = (RelativeLayout) getLayoutInflater().inflate(R.layout.g2642_train_station_item, null);
            ((TextView) stationItem.findViewById(R.id.station_name)).setText(shinkansenStop.name);
            stationList.addView(stationItem);

            //区切り線
            getLayoutInflater().inflate(R.layout.list_divider_layout, stationList);

            stationItem.setId(i);
            stationItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //遷移先に値を渡す
                    Intent intent = new Intent();
                    // The static accessors read this activity's fields at click time, so the store
                    // sent is the bar's current one.
                    intent.putExtra("SELECTION_FLAG", getSelectionFlag(G2642_Train_StationList.this));
                    intent.putExtra("SELECTION_STORE", getBarView(G2642_Train_StationList.this).getStores());
                    intent.putExtra("SELECTION_TRAIN_REGION", getTrainRegion(G2642_Train_StationList.this));
                    intent.putExtra("SELECTION_TRAIN_ROUTE", getTrainRoute(G2642_Train_StationList.this));
                    intent.putExtra("SELECTION_TRAIN_STATION", shinkansenStop);
                    intent.putExtra("SELECTION_STORE_TYPE", storeType);
                    intent.putExtra("RESERVE_DATA", (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
                    intent.setClass(v.getContext(), G2645_TrainSelectStore.class);
                    startActivityForResult(intent, 263);
                }
            });
        }

        //完了・新規騎乗ボタン設定
        findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //遷移先に値を渡す
                Intent intent = new Intent();
                intent.putExtra("SELECTION_STORE", barView.getStores());
                // RESULT_OK returns the bar's current store, which may differ from the one this
                // screen received.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //遷移先に値を渡す
                Intent intent = new Intent();
                intent.putExtra("SELECTION_STORE", barView.getStores());
                intent.putExtra("TO_FINISH_CLASS", G2020_SelectStore.class);
                // Result code 3 also carries TO_FINISH_CLASS naming G2020_SelectStore.
                setResult(3, intent);
                finish();
            }
        });
    }

    /**
     * These static accessors let the anonymous row listeners read this activity's private fields
     * through an explicit instance.
     */
    static G2020_SelectStore.SelectionFlag getSelectionFlag(G2642_Train_StationList view) {
        return view.selectionFlag;
    }

    static String getTrainRegion(G2642_Train_StationList view) {
        return view.trainRegion;
    }

    static String getTrainRoute(G2642_Train_StationList view) {
        return view.trainRoute;
    }

    static G2020_206X_BarView getBarView(G2642_Train_StationList view) {
        return view.barView;
    }
}
