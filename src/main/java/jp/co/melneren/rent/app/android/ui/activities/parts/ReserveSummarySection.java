/*
 * Read-only summary of a reservation, built on the shared form rows of ReserveFormPart. bindViews
 * takes the given ReserveDatas, or fills the inherited one's condition flags from preferences when
 * none is given. It snapshots the data into a ReservationInfo published as the application's
 * sessionHelper, relabels the rows as summary rows and re-points the date and store TextViews. It
 * then runs the base setup and the update methods to fill in dates, stores, the car and
 * conditions. Only the drop-off row is bound to the store picker here, and store equality drives
 * the "same store" label.
 */
package jp.co.melneren.rent.app.android.ui.activities.parts;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import app.util.AppUtils;

import java.util.Calendar;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ReservationInfo;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;

public class ReserveSummarySection extends ReserveFormPart {

    @Override
    public void bindViews(View acitivityRoot, BaseActivity activity, ReserveDatas reserveData, int startRequest,
                          int returnRequest) {
        // The snapshot copies condition flags only when reserveData is given. Car, class, dates,
        // stores and count always come from the inherited reserveData after this branch.
        ReservationInfo si = new ReservationInfo();
        if (reserveData != null) {
            this.reserveData = reserveData;
            si.conditionAtFlg = reserveData.conditionAtFlg;
            si.conditionFourwdFlg = reserveData.conditionFourwdFlg;
            si.conditionSmokeFlg = reserveData.conditionSmokeFlg;
        } else {
            // This branch relies on the inherited reserveData already being non-null.
            this.reserveData.conditionSmokeFlg = ToyoRentaApplication.getPreference().isSmokeSettingOn();
            this.reserveData.conditionFourwdFlg = ToyoRentaApplication.getPreference().isFourWdSettingOn();
            this.reserveData.conditionAtFlg = ToyoRentaApplication.getPreference().isAtSettingOn();
        }
        si.car = this.reserveData.getCars();
        si.carClass = this.reserveData.getClasses();
        si.welcabType = this.reserveData.welcabType;

        si.startDate = this.reserveData.startDateTime;
        si.startText = this.reserveData.startRStore;
        si.endText = this.reserveData.startStore;
        si.endDate = this.reserveData.returnDateTime;
        si.startTimeText = this.reserveData.returnRStore;
        si.endTimeText = this.reserveData.returnStore;
        si.pickupStore = this.reserveData.getStartStoresData();
        si.returnStore = this.reserveData.getReturnStoresData();

        si.count = this.reserveData.carCount;

        // Later readers of sessionHelper see the state as of this bind.
        ToyoRentaApplication.getInstance().sessionHelper = si;

        ((TextView) acitivityRoot.findViewById(R.id.reserve_car_layout).findViewById(R.id.row_select_text))
                .setText(R.string.summary_car_info_title);
        // The car row keeps only its title here; bindCarInfo supplies the image and name.
        acitivityRoot.findViewById(R.id.reserve_car_layout).findViewById(R.id.right_necessary).setVisibility(View.GONE);
        acitivityRoot.findViewById(R.id.reserve_car_layout).findViewById(R.id.row_select_value).setVisibility(View.GONE);

        // A row the base class already found is reused. Otherwise the return-store layout is taken
        // as the pick-up store row.
        if (storeRow == null) {
            storeRow = acitivityRoot.findViewById(R.id.reserve_return_store_layout);
        }
        ((TextView) storeRow.findViewById(R.id.row_select_text)).setText(R.string.summary_store_info_title);
        ((TextView) acitivityRoot.findViewById(R.id.reserve_dropoff_layout).findViewById(R.id.row_select_text))
                .setText(R.string.summary_return_store_info_title);

        acitivityRoot.findViewById(R.id.reserve_dropoff_layout).findViewById(R.id.g2150_class_view).setVisibility(View.VISIBLE);
        storeRow.findViewById(R.id.g2150_class_view).setVisibility(View.VISIBLE);
        acitivityRoot.findViewById(R.id.reserve_equipment_layout).findViewById(R.id.g2150_class_view).setVisibility(View.VISIBLE);
        acitivityRoot.findViewById(R.id.reserve_last_layout).findViewById(R.id.g2150_class_view).setVisibility(View.VISIBLE);

        if (startStoreRow == null) {
            startStoreRow = acitivityRoot.findViewById(R.id.reserve_pickup_time_layout);
        }

        startMonthText = (TextView) startStoreRow.findViewById(R.id.select_start_month);
        startMonthText = (TextView) startStoreRow.findViewById(R.id.row_select_text);
        startWeekText = (TextView) startStoreRow.findViewById(R.id.select_start_week);
        startTimeText = (TextView) startStoreRow.findViewById(R.id.select_start_time);

        returnMonthText = (TextView) startStoreRow.findViewById(R.id.select_return_month);
        returnMonthText = (TextView) startStoreRow.findViewById(R.id.row_select_value);
        returnWeekText = (TextView) startStoreRow.findViewById(R.id.select_return_week);
        returnTimeText = (TextView) startStoreRow.findViewById(R.id.select_return_time);

        // The pick-up and drop-off names use the value cell of their rows, which the base update
        // methods fill and which is right-aligned below.
        startStoreName = (TextView) storeRow.findViewById(R.id.row_select_value);
        returnStoreName = (TextView) acitivityRoot.findViewById(
                R.id.reserve_dropoff_layout).findViewById(R.id.row_select_value);

        // setupViews runs after the TextView fields above are assigned. conditionText and
        // carCountText are not set in this method, so they must be non-null before the gravity
        // calls.
        setupViews(activity, acitivityRoot);

        returnStoreName.setGravity(Gravity.RIGHT);
        startStoreName.setGravity(Gravity.RIGHT);
        conditionText.setGravity(Gravity.RIGHT);
        carCountText.setGravity(Gravity.RIGHT);

        // Passing nulls keeps the stored dates and only redraws them.
        updateDateViews(acitivityRoot, null, null);
        updateStoreViews(acitivityRoot, activity);

        bindCarInfo(acitivityRoot);
        updateConditionViews(acitivityRoot);
        updateCarCountText(acitivityRoot);
    }

    @Override
    protected void setupStoreClickListeners(final View activityRoot, final Activity act) {
        activityRoot.findViewById(R.id.reserve_dropoff_layout).findViewById(R.id.row_root).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the store picker for the drop-off side with the current return store and
                // the whole reservation. The host activity must handle request code 201.
                selectStoreType = G2020_SelectStore.StoreSelectType.Dropoff;
                Intent intent = new Intent(v.getContext(), G2020_SelectStore.class);
                intent.putExtra("SELECTION_FLAG", G2020_SelectStore.SelectionFlag.Reserve);
                intent.putExtra("SELECTION_STORE_TYPE", selectStoreType);
                intent.putExtra("SELECTION_STORE", reserveData.getReturnStoresData());
                intent.putExtra("RESERVE_DATA", reserveData);
                act.startActivityForResult(intent, 201);

            }

        });
    }


    @Override
    public void bindCarInfo(View activityRoot) {
        // Assumes a car is set whenever a class is, since the label reads getCars().carName. The
        // label has the form "carName(class code or name)".
        if (reserveData.getClasses() != null) {
            AppUtils.loadImageWithPlaceholder(reserveData.thumbnailUrl, carImage, R.drawable.ic_car_default);
            carNameText.setText(reserveData.getCars().carName
                    + "(" + reserveData.getClasses().getClassCodeOrClassName() + ")");
            activityRoot.findViewById(R.id.reserve_car_layout).setVisibility(View.VISIBLE);

            final View carInfoView = activityRoot.findViewById(R.id.reserve_car_layout);
            AppUtils.fitTextHeightToView(carInfoView);

            TextView carInfo = (TextView) activityRoot.findViewById(R.id.car_row_info);
            carInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the info text runs whatever click handler the car row has.
                    carInfoView.callOnClick();
                }
            });

        } else {
            activityRoot.findViewById(R.id.reserve_car_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Non-null arguments replace the stored dates first. Both stored dates must be non-null
     * afterwards. The month is shifted by one because Calendar.MONTH is zero-based, so a date with
     * MONTH 0 and DATE 5 is shown with arguments 1 and 5.
     */
    @Override
    public void updateDateViews(View activityRoot, Calendar sDateTime, Calendar rDateTime) {
        if (sDateTime != null) {
            reserveData.startDateTime = sDateTime;
        }
        if (rDateTime != null) {
            reserveData.returnDateTime = rDateTime;
        }
        startMonthText.setText(activityRoot.getResources().getString(R.string.select_month,
                reserveData.startDateTime.get(Calendar.MONTH) + 1,
                reserveData.startDateTime.get(Calendar.DATE)));
        startWeekText.setText(activityRoot.getResources().getString(R.string.select_week,
                AppUtils.getDayOfWeekText(activityRoot.getContext(), reserveData.startDateTime.get(Calendar.DAY_OF_WEEK))));
        startTimeText.setText(activityRoot.getResources().getString(R.string.select_time,
                reserveData.startDateTime.get(Calendar.HOUR_OF_DAY),
                reserveData.startDateTime.get(Calendar.MINUTE)));

        returnMonthText.setText(activityRoot.getResources().getString(R.string.select_month,
                reserveData.returnDateTime.get(Calendar.MONTH) + 1,
                reserveData.returnDateTime.get(Calendar.DATE)));
        returnWeekText.setText(activityRoot.getResources().getString(R.string.select_week,
                AppUtils.getDayOfWeekText(activityRoot.getContext(), reserveData.returnDateTime.get(Calendar.DAY_OF_WEEK))));
        returnTimeText.setText(activityRoot.getResources().getString(R.string.select_time,
                reserveData.returnDateTime.get(Calendar.HOUR_OF_DAY),
                reserveData.returnDateTime.get(Calendar.MINUTE)));
    }

    @Override
    protected void updateStoreViews(View activityRoot, Activity act) {
        // The base class fills both store names first. This override only replaces the return
        // name.
        super.updateStoreViews(activityRoot, act);
        Stores startStore = reserveData.getStartStoresData();
        Stores returnStore = reserveData.getReturnStoresData();
        // When pick-up and return are equal by Stores.equals, the return name shows the "same
        // store" text instead of repeating it.
        if (returnStore != null && startStore != null
                && startStore.equals(returnStore)) {
            returnStoreName.setText(act.getString(R.string.summary_store_info_same_title));
        }
    }
}
