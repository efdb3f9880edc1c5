/*
 * Handles a tap on a row's detail button, created for each row in refreshStoreList. It opens the
 * store's info window, centres the map, and moves the radio check to this row. It then opens the
 * detail screen, directly outside Reserve mode, or in Reserve mode after storeBar's reserve check
 * replies through ReserveCheckCallback.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;
import android.widget.RadioButton;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;

class StoreButtonListener implements View.OnClickListener {

    final G2600_SearchStoreKeyActivity activity;
    final Stores store;
    final RadioButton button;

    StoreButtonListener(final G2600_SearchStoreKeyActivity activity, final Stores store, final RadioButton button) {
        this.activity = activity;
        this.store = store;
        this.button = button;
    }

    @Override
    public void onClick(final View view) {
        activity.mapHelper.showStoreInfoWindow(store.getUniqueKey());
        activity.mapHelper.moveCamera(AppUtils.toLatLng(store.latitude, store.longitude), 14.0f, false);

        // ラジオボタンのチェック変更
        if(activity.selectedButton != null) {
            activity.selectedButton.setChecked(false);
        }
        // The new row is checked before it is stored, so the activity's selectedButton names the
        // row now checked. mapHelper must already be set by the map callback.
        this.button.setChecked(true);
        activity.selectedButton = this.button;

        if(activity.getSelectionFlag().equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            activity.storeBar.checkStoreWithReserve(store, activity, new ReserveCheckCallback(this));
        }else{
            G2600_SearchStoreKeyActivity.showStoreDetailWithFlag(activity, activity, store, true);
        }
    }
}
