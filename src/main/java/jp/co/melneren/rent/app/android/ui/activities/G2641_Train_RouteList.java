/*
 * Lists the bullet-train routes of the region chosen on the region screen, reusing that screen's
 * layout and footer. onCreate reads the selection mode, store type, bar state and region from the
 * intent, then loads the routes with SeasonPeriodRow.findByCondition using the region's label.
 * Each row shows the route's destination, and a tap opens the station list with the region, the
 * route and the other extras passed on. A store returned with RESULT_OK replaces the bar's store.
 * Back and next return the bar's store with RESULT_OK and with result code 3 respectively.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.RankedRecord;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.SeasonPeriodRow;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;

public class G2641_Train_RouteList extends ResultForwardActivity {
  private G2020_206X_BarView barView;
  private G2020_SelectStore.SelectionFlag selectionFlag;

  private String trainRegionName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_g2640_train_region_list);

    selectionFlag =
        (G2020_SelectStore.SelectionFlag) getIntent().getSerializableExtra(
            "SELECTION_FLAG");

    // The footer is shown in every mode; the bar below is hidden outside Reserve mode.
    findViewById(R.id.layout_reserve_next).setVisibility(View.VISIBLE);

    final G2020_SelectStore.StoreSelectType storeType =
        (G2020_SelectStore.StoreSelectType) getIntent().getSerializableExtra(
            "SELECTION_STORE_TYPE");

    barView = (G2020_206X_BarView) findViewById(R.id.libe_bar_view);
    barView.setSelectStore((Stores) getIntent().getSerializableExtra("SELECTION_STORE"));
    barView.setStoreSelectState(storeType);
    barView.setTargetDate(
        (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));

    if (!selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
      barView.setVisibility(View.GONE);
    }

    trainRegionName =
        getIntent().getStringExtra("SELECTION_TRAIN_REGION");

    // The region record arrives under the key set by the region list, and its description becomes
    // the title.
    final RankedRecord trainRegion =
        (RankedRecord) getIntent().getSerializableExtra(
            "SELECTION_TRAIN_REGION");

    ((TextView) findViewById(R.id.prefecture_title)).setText(trainRegion.description);
    ((TextView) findViewById(R.id.back)).setText(R.string.back_button);
    ((TextView) findViewById(R.id.next)).setText(R.string.decision_button);

    // The region's label is the only condition used to load the routes.
    List<SeasonPeriodRow> routes = SeasonPeriodRow.findByCondition(trainRegion.label);

    ViewGroup insertPoint = findViewById(R.id.bar_list);

    // Each route adds one row showing its destination and then a 1dp gap, and the row's view id is
    // set to its list index.
    for (int i = 0; i < routes.size(); i++) {
      final SeasonPeriodRow route = routes.get(i);
      RelativeLayout innerBar =
          (RelativeLayout) getLayoutInflater().inflate(R.layout.list_row_transition, null);

      ((TextView) innerBar.findViewById(R.id.transition_text))
          .setText(route.to);

      insertPoint.addView(innerBar);

      getLayoutInflater().inflate(R.layout.list_vertical_gap_1dp, insertPoint);

      innerBar.setId(i);
      innerBar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("SELECTION_FLAG", getSelectionFlag());

          // The bar's store is read at click time, so a store returned from deeper screens is the
          // one passed on.
          intent.putExtra("SELECTION_STORE", getBarView().getStores());

          // The region goes on under the same key as the incoming one, as the same region record.
          intent.putExtra("SELECTION_TRAIN_REGION",
              trainRegion);
          intent.putExtra("SELECTION_TRAIN_ROUTE", route);

          intent.putExtra("SELECTION_STORE_TYPE", storeType);

          intent.putExtra("RESERVE_DATA",
              (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA")
          );

          intent.setClass(v.getContext(), G2642_Train_StationList.class);

          // The station list's result returns here under request code 263 and is handled in
          // onActivityResult.
          startActivityForResult(intent, 263);
        }
      });
    }

    // Back returns RESULT_OK with the bar's current store.
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("SELECTION_STORE",
            barView.getStores());

        setResult(RESULT_OK, intent);
        finish();
      }
    });

    // Next returns result code 3 with the G2020_SelectStore class under TO_FINISH_CLASS; this
    // screen's onActivityResult ignores that code.
    findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("SELECTION_STORE", barView.getStores());

        intent.putExtra("TO_FINISH_CLASS",
            G2020_SelectStore.class);
        setResult(3, intent);

        finish();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The request code is masked to its low 16 bits before being compared with 263, and only
    // RESULT_OK updates the bar.
    if (resultCode == RESULT_OK &&
        (requestCode & 0xffff) == 263) {
      barView.setSelectStore(
          (Stores) data.getSerializableExtra("SELECTION_STORE"));
    }
  }

  private G2020_SelectStore.SelectionFlag getSelectionFlag() {
    return selectionFlag;
  }

  private String getTrainRegionName() {
    return trainRegionName;
  }

  private G2020_206X_BarView getBarView() {
    return barView;
  }
}
