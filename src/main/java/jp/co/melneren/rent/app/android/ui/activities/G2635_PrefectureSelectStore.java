/*
 * Lists the stores of one domestic area as radio-button rows and as markers on a map, and lets the
 * user pick one store or open its details. onCreate reads the selection mode, store type, bar
 * state and store list from the launching intent, builds the rows, and asks for the map. A row, a
 * caret or a map marker each lead to selectStore or startStoreDetail. Picking a store moves the
 * map, updates the bar and, in Reserve mode, asks the server to validate the store for the
 * reservation time. The detail screen's result updates the bar, and the back and next buttons hand
 * the bar's store back to the caller.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.base.ResultForwardActivity;

import app.net.ResponseHandler;

import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.ReserveQueries;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.MapController;
import jp.co.melneren.rent.app.android.db.models.LocalArea;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import jp.co.melneren.rent.app.android.views.MapScrollView;

public class G2635_PrefectureSelectStore extends ResultForwardActivity
    implements OnMapReadyCallback {

  private MapController mapHelper;
  private G2020_206X_BarView barView;

  /**
   * Code derived from the store type in onCreate; "1" makes validation use the reservation's start
   * time, and any other value its return time.
   */
  private String dateKind;

  /**
   * Button of the store last passed to selectStore, or null; the checked-change listener compares
   * against it so that re-checking the same row does not select it twice.
   */
  private RadioButton selectedButton;
  /**
   * One button per store, added in storeList order, so index i of both lists refers to the same
   * store; selectStoreByKey relies on this.
   */
  private ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();

  private ArrayList storeList;
  private LocalArea localArea;
  private G2020_SelectStore.SelectionFlag selectionFlag;
  private G2020_SelectStore.StoreSelectType storeType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_g2635_prefecture_select_store);

    Intent intent = getIntent();
    storeType = (G2020_SelectStore.StoreSelectType) intent.getSerializableExtra(
        "SELECTION_STORE_TYPE");

    selectionFlag =
        (G2020_SelectStore.SelectionFlag) intent.getSerializableExtra(
            "SELECTION_FLAG"
        );

    barView = (G2020_206X_BarView) findViewById(R.id.libe_bar_view);
    barView.setSelectStore((Stores) getIntent().getSerializableExtra("SELECTION_STORE"));
    barView.setStoreSelectState(storeType);
    barView.setTargetDate(
        (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));

    // Outside Reserve mode the bar is hidden; in Reserve mode the footer with the next button is
    // shown instead.
    if (!selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
      barView.setVisibility(View.GONE);
    } else {
      if (selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
        findViewById(R.id.layout_reserve_next).setVisibility(View.VISIBLE);
      }
    }

    String areaCode =
        (String) getIntent().getSerializableExtra("SELECTED_LOCAL_AREA_CODE ");

    // The area supplies the title text below and the starting camera position in onMapReady.
    localArea = ReserveQueries.findModelByStoreAndSeq(areaCode,  LocalArea.TYPE_DOMESTIC);

    storeList = (ArrayList)
        getIntent().getSerializableExtra("SELECTION_PREFECTURE_STORE");

    ((TextView) findViewById(R.id.prefecture_title)).setText(localArea.name);
    ((TextView) findViewById(R.id.back)).setText(R.string.back_button);
    ((TextView) findViewById(R.id.next)).setText(R.string.decision_button);

    SupportMapFragment mapFragment = (SupportMapFragment)
        getSupportFragmentManager().findFragmentById(R.id.map);

    dateKind = StoreComponent.getReturnTypeCode(storeType);

    // onMapReady reads storeList and localArea, both of which are set above.
    mapFragment.getMapAsync(this);

    // Runs after the bar's store is set, so that store's row starts checked.
    populateButtons(storeList);

    // Touching the list sets the scroll view's mapTouched flag on ACTION_DOWN; returning false
    // leaves the touch to normal handling.
    findViewById(R.id.station_select_items).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            ((MapScrollView) findViewById(R.id.sl)).mapTouched = true;
            break;
        }
        return false;
      }
    });

    // Back returns RESULT_OK with the bar's current store, the same shape this screen's own
    // onActivityResult accepts.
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

    // Next returns result code 3, not RESULT_OK, with the G2020_SelectStore class under
    // TO_FINISH_CLASS.
    findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("SELECTION_STORE",
            barView.getStores());

        intent.putExtra("TO_FINISH_CLASS",
            G2020_SelectStore.class);
        setResult(3, intent);

        finish();
      }
    });

  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    mapHelper = new MapController(googleMap);
    mapHelper.setListener(new MapController.StoreSelectListener() {
          @Override
          public void onStoreSelected(String uniqueKey) {
            selectStoreByKey(uniqueKey);
          }
        }
    );

    // With no stores, no markers are drawn and the camera stays where it is; otherwise the view
    // centres on the area at zoom 12.
    if (storeList != null && storeList.size() > 0) {
      mapHelper.showStoreMarkers(storeList);
      mapHelper.moveCamera(AppUtils.toLatLng(localArea.latitude, localArea.longitude),
          12.0F, false);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only the low 16 bits are compared, so a returned request code whose low bits equal 263
    // matches whatever its upper bits hold.
    if (resultCode == RESULT_OK &&
        (requestCode & 0xffff) == 263) {
      barView.setSelectStore(
          (Stores) data.getSerializableExtra("SELECTION_STORE"));
    }
  }

  /**
   * Rebuilds key-to-button and key-to-store maps from the parallel lists on each marker tap; if
   * two stores share a key, the later one wins.
   */
  private void selectStoreByKey(String key) {
    int i = 0;
    Map<String, RadioButton> buttonsByUniqueKey = new HashMap<String, RadioButton>();
    Map<String, Stores> storeListByUniqueKey = new HashMap<String, Stores>();

    for (i = 0; i < storeList.size(); i++) {
      Stores s = (Stores) storeList.get(i);
      String uniqueKey = s.getUniqueKey();
      buttonsByUniqueKey.put(uniqueKey, (RadioButton) buttons.get(i));
      storeListByUniqueKey.put(uniqueKey, (Stores) storeList.get(i));
    }

    RadioButton btn = buttonsByUniqueKey.get(key);
    selectStore(storeListByUniqueKey.get(key), btn);
    // Passing false makes this return at once in Reserve mode, so a marker tap opens details only
    // outside Reserve mode.
    startStoreDetail(this, barView.getStores(), storeListByUniqueKey.get(key), false);

    // A store flagged noSelectFlg is still moved to and sent to the bar, but its button is not
    // checked.
    if (!storeListByUniqueKey.get(key).noSelectFlg) {
      btn.setChecked(true);
    }
  }

  private void populateButtons(ArrayList storeList) {
    ViewGroup insertPoint = findViewById(R.id.station_select_items);
    insertPoint.removeAllViews();
    buttons.clear();
    selectedButton = null;

    Stores selectedStore = barView.getStores();

    getLayoutInflater().inflate(R.layout.list_vertical_gap_1dp, insertPoint);

    // Each store yields one row, followed by a 1dp gap; one more gap is inflated before the loop
    // so that gaps sit above and below every row.
    for (int i = 0; i < storeList.size(); i++) {
      Stores store = (Stores) storeList.get(i);
      final Stores item = store;

      RelativeLayout innerBar =
          (RelativeLayout) getLayoutInflater().inflate(R.layout.list_row_operation, null);

      RadioButton btn = (RadioButton) innerBar.findViewById(R.id.radio_button);
      // The label is the self-station abbreviation when selfStationFlg is TRUE, otherwise the
      // store name, followed by the kana reading.
      String text = getResources().getString(R.string.address_and_kana_format,
          Boolean.TRUE.equals(item.selfStationFlg) ? item.selfStationAbbrName : item.storeName,
          item.storeNameKana);
      btn.setText(text);
      // The view id equals the store's list index.
      btn.setId(i);

      if (item.equals(selectedStore)) {
        btn.setChecked(true);
      }

      innerBar.findViewById(R.id.caret).setVisibility(View.VISIBLE);

      innerBar.findViewById(R.id.caret).setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // In Reserve mode the caret first runs the bar's reserve check and opens the details
          // only when the response arrives; otherwise it opens them at once. Both calls force the
          // detail screen open.
          if (getSelectionFlag().equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            getBarView().checkStoreWithReserve(
                item, G2635_PrefectureSelectStore.this, new ResponseHandler(){
              @Override
              public void onResponse2(int statusCode, Object responseBody) {
                handleResult(statusCode, (String) responseBody);
              }

              public void handleResult(int statusCode, String reservePossibleDate) {
                startStoreDetail(G2635_PrefectureSelectStore.this, getBarView().getStores(), item,
                    true);
              }
            });
          } else {
            startStoreDetail(G2635_PrefectureSelectStore.this, getBarView().getStores(), item, true);
          }

          return false;
        }
      });

      // Only the drawable and the text colour change; the listeners below are attached just as for
      // other stores.
      if (store.noSelectFlg) {
        btn.setButtonDrawable(ContextCompat.getDrawable(this, R.drawable.button_vector_disable));
        btn.setTextColor(ContextCompat.getColor(this, R.color.button_text_disabled));
      }

      this.buttons.add(btn);

      insertPoint.addView(innerBar);

      btn.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              ((MapScrollView) findViewById(R.id.sl)).mapTouched = true;
              break;
          }
          return false;
        }
      });

      innerBar.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              ((MapScrollView) findViewById(R.id.sl)).mapTouched = true;
              break;
          }
          return false;
        }
      });

      getLayoutInflater().inflate(R.layout.list_vertical_gap_1dp, insertPoint);

      // Outside Reserve mode, a tap on the button also opens the store's details, with the store
      // passed as both the selected and the target store.
      if (!selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
        btn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            startStoreDetail(v.getContext(), item, item, false);
          }
        });
      }

      btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            // Each button sits in its own row, so exclusivity is kept by hand here by unchecking
            // every other button.
            for (RadioButton button : getButtons()) {
              if (button != buttonView) {
                button.setChecked(false);
              }
            }

            if (buttonView != getSelectedButton()) {
              selectStore(item, (RadioButton) buttonView);
            }
          }
        }
      });

      // A tap anywhere on the row checks its button, which runs the checked-change listener above.
      innerBar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          btn.setChecked(true);
        }
      });
    }
  }

  /**
   * Moves the map, hands the store to the bar through the two-argument selectStore, and records
   * btn as the selected button before any validation reply arrives.
   */
  private void selectStore(Stores item, RadioButton btn) {
    moveMapToStore(item);

    boolean done = selectStore(item, barView);

    if (selectedButton != null) {
      // Unchecking fires the checked-change listener with false, which does nothing.
      selectedButton.setChecked(false);
    }

    selectedButton = btn;

    // Validation runs only when selectStore returns false, in Reserve mode, and for stores
    // that are not self stations.
    if (!done) {
      if (selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve) &&
          !Boolean.TRUE.equals(item.selfStationFlg)) {

        ReserveDatas reserveDatas =
            (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");

        // The date is sent as a 12-digit string of year, month, day, hour and minute.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        String dateText =
            "1".equals(dateKind) ?
                format.format(reserveDatas.startDateTime.getTime()) :
                format.format(reserveDatas.returnDateTime.getTime());

        StoreComponent.fetchValidationResult(item.storeCode, item.storeRCode, dateText, this,
            new ResponseHandler() {
              @Override
              public void onResponse2(int statusCode, Object responseBody) {
                handleValidation(statusCode, (String) responseBody);
              }

              public void handleValidation(int statusCode, String reserveDatetime) {
                getBarView().setValidationResult(reserveDatetime);
              }
            }
        );
      }

    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  private ArrayList<RadioButton> getButtons() {
    return buttons;
  }

  private RadioButton getSelectedButton() {
    return selectedButton;
  }

  private G2020_SelectStore.SelectionFlag getSelectionFlag() {
    return selectionFlag;
  }

  private G2020_206X_BarView getBarView() {
    return barView;
  }

  private void startStoreDetail(Context context, Stores selected, Stores target,
      boolean forcePlanAvailable) {
    // In Reserve mode only callers passing true reach the detail screen; other calls return
    // without starting it.
    if (!forcePlanAvailable && selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
      return;
    }

    Intent intent = new Intent();
    intent.putExtra("SELECTION_FLAG", selectionFlag);
    intent.putExtra("SELECTION_STORE", selected);
    intent.putExtra("TARGET_STORE", target);
    intent.putExtra("RESERVE_DATA",
        (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA")
    );
    intent.putExtra("TARGET_DATE", barView.getTargetDate());
    intent.setClass(context, G2690_DetailStoreActivity.class);

    intent.putExtra("SELECTION_STORE_TYPE", storeType);

    // The result comes back through onActivityResult, where request code 263 updates the bar's
    // store.
    startActivityForResult(intent, 263);
  }

  private void moveMapToStore(Stores store) {
    // Before onMapReady has run there is no map, so selecting a store leaves the map untouched.
    if (mapHelper == null) {
      return;
    }
    mapHelper.showStoreInfoWindow(store.getUniqueKey());
    // Zoom 15 brings the camera closer than the area view's zoom 12.
    mapHelper.moveCamera(AppUtils.toLatLng(store.latitude, store.longitude),
        15.0F, false);
  }
}
