/*
 * Builds the car-model picker for one rental class and keeps the user's choice in three places:
 * the selectedCar field, the G2150_206X_BarView and sessionHelper.car. onCreate reads the class
 * from the intent and loads its cars through MasterDataSync, keeping all of them for welcab and
 * only carListFlg ones otherwise. It then appends the Cars.getLeaveCarData entry last, fills the
 * header, notes and campaign text, and calls populateCarList. populateCarList inflates one toggle
 * cell per eligible car, binds the fixed cell to the last list entry, and makes every registered
 * toggle mutually exclusive. An asynchronous stock request then fills the price cell when its
 * response arrives.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStockByClass;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2150_206X_BarView;

import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;

import app.base.BaseActivity;

import app.util.AppUtils;
import app.util.EmptyChecks;

import app.api.ReserveApi;

import api.CarCodeList;

import app.net.ResponseHandler;

/**
 * Car model selection screen for one class. Lists the class's cars as toggle cells, with one more
 * fixed cell that picks the entry made by Cars.getLeaveCarData. The chosen car is written both to
 * the bar view and to sessionHelper.car.
 */
public class G2550_2CarSelectActivity extends BaseActivity {
    /**
     * Set to the first car given a cell, or by a tap. The default selection in populateCarList
     * does not update it, so before any tap this can differ from the checked toggle.
     */
    private Cars selectedCar;
    /**
     * Read from the "SELECTION_CLASSES" extra. onCreate clears its noAssignFlg for welcab, so
     * getSelectedClasses returns that altered object.
     */
    private Classes selectedClasses;

    /**
     * Holds the selectable list toggles in list order, then the fixed cell's toggle last. Each
     * toggle's tag holds its car, and the first entry becomes the default selection.
     */
    private List<ToggleButton> carToggles = new ArrayList<ToggleButton>();
    /**
     * Filtered in onCreate and always ending with the leave entry, which populateCarList reads as
     * its last element.
     */
    private List<Cars> carList;
    ReserveDatas reserveData;

    /**
     * Applied to every list cell's subtitle after the tel notice is written, so a value other than
     * VISIBLE also hides that notice.
     */
    protected int subtitleVisibility = View.VISIBLE;

    /**
     * g2160_item_2_parent に車種一覧を追加する。
     * 詳細ボタンをクリックすると G2560_CarDetailActivity を起動する。
     */
    private void populateCarList() {

        // onCreate always appends the leave entry before calling this, so from there the list is
        // never empty. The guard keeps carList.get(carCount - 1) below from failing on an empty
        // list.
        if (EmptyChecks.isNullOrEmptyList(carList)) {
            Logger.debug("車種情報が取得できていません。");
            return;
        }
        LinearLayout carListLayout = (LinearLayout) findViewById(R.id.g2160_item_2_parent);

        boolean toggleFilled = false;
        for (final Cars e : carList) {

            // A car with code "-1" gets no list cell but can still feed the fixed cell if it is
            // the last element.
            if ("-1".equals(e.carCode)) {
                continue;
            }

            final boolean isMemberOnly;
            // The end date is stretched to 23:59:59 of its own day, so a window ending on day D
            // stays open all of D. Inside the window the car is shown only to logged-in users,
            // marked member-only. Before the start it is hidden. After the end it is shown
            // normally. A car missing either date is always shown normally.
            if (e.priorityRentStart != null && e.priorityRentEnd != null) {
                Calendar targetTime2359 = Calendar.getInstance();
                targetTime2359.setTime(e.priorityRentEnd);
                targetTime2359.set(Calendar.HOUR_OF_DAY, 23);
                targetTime2359.set(Calendar.MINUTE, 59);
                targetTime2359.set(Calendar.SECOND, 59);

                // e.priorityRentStart とPriorityRentEnd のあいだ
                if (DateRangeUtils.isNowBetweenDates(e.priorityRentStart, targetTime2359.getTime())) {

                    ToyoRentaApplication appl = (ToyoRentaApplication) getApplication();
                    if (!appl.hasLoginId()) {
                        continue;
                    }
                    isMemberOnly = true;
                } else if (Calendar.getInstance().getTime().before(e.priorityRentStart)) { // 開始前は車が選択できない
                    continue;
                } else { // 終了後は会員限定表示なしで選択できる
                    isMemberOnly = false;
                }
            } else {
                isMemberOnly = false;
            }

            View cellView = View.inflate(this, R.layout.item_listcell_for_carselect, null);

            View clicker = cellView.findViewById(R.id.cell_click_filter);
            clicker.setVisibility(View.GONE);

            CharSequence title;
            // Welcab shows the bare car name. Otherwise the name and getCarNameNote go through the
            // g2550_car_name format.
            boolean isWelcab = getIntent().getBooleanExtra("IS_WELCAB", false);
            if (isWelcab) {
                title = e.carName;
            } else {
                title = getString(R.string.g2550_car_name, e.carName, e.getCarNameNote());
            }

            TextView titleView;
            // Both branches use the same view. Member-only titles are wrapped in
            // g2550_car_name_member_only and parsed as HTML, so that string's markup is rendered.
            if (isMemberOnly) {
                titleView = (TextView) cellView.findViewById(R.id.cell_title);
                title = AppUtils.fromHtml(getString(R.string.g2550_car_name_member_only, title));
            } else {
                titleView = (TextView) cellView.findViewById(R.id.cell_title);
            }
            titleView.setText(title);

            // The thumbnail is only loaded for a non-null carCode; otherwise the layout's image is
            // left as it is.
            if (e.carCode != null) {
                ImageView imageView = (ImageView) cellView.findViewById(R.id.cell_image);
                AppUtils.loadImage(e.thumbnailUrl, imageView);
            }

            ImageView accessoryView = (ImageView) cellView.findViewById(R.id.cell_accessory);
            accessoryView.setImageResource(R.drawable.icn_info);

            final ToggleButton cellToggle = (ToggleButton) cellView.findViewById(R.id.cell_toggle);

            // Only the first car that reaches this point is kept. Later cars do not replace it.
            if (null == selectedCar) {
                selectedCar = e;
            }

            // sessionHelper.car may still be unset here, in which case no cell matches.
            if (ToyoRentaApplication.getInstance().sessionHelper.car != null
                    && TextUtils.equals(e.carCode, ToyoRentaApplication.getInstance().sessionHelper.car.carCode)) {
                cellToggle.setChecked(true);
                toggleFilled = true;
            }

            // Non-welcab cars that cannot be booked online get the phone-reservation notice in
            // black text. Welcab cells keep the layout's subtitle.
            if (!isWelcab && !e.onlineReserveFlg) {
                TextView telNotice = (TextView) cellView.findViewById(R.id.cell_subtitle);
                telNotice.setText(R.string.car_tel_reserve);
                telNotice.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorText));
            }

            cellView.findViewById(R.id.cell_subtitle).setVisibility(subtitleVisibility);

            // Shared by the image, title and toggle. Checking the toggle fires the exclusivity
            // listener, which unchecks the others. welcabType from reserveData is copied onto the
            // car before it reaches the bar view and session.
            View.OnClickListener setCarListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cellToggle.setChecked(true);
                    e.welcabType = reserveData.welcabType;
                    ((G2150_206X_BarView) findViewById(R.id.g2150_206x_bar_layout)).setSelectStore(e);
                    selectedCar = e;
                    ToyoRentaApplication.getInstance().sessionHelper.car = selectedCar;
                }
            };

            // The class flag decides for every list cell at once. onCreate clears it for welcab,
            // so welcab cars are always selectable.
            boolean isAvailableCar = !selectedClasses.noAssignFlg;
            if (isAvailableCar) {
                View carImage = cellView.findViewById(R.id.cell_image);
                carImage.setOnClickListener(setCarListener);

                View carTitle = cellView.findViewById(R.id.cell_title);
                carTitle.setOnClickListener(setCarListener);

                cellToggle.setOnClickListener(setCarListener);
                cellToggle.setEnabled(isAvailableCar);

                // The tag lets the default-selection loop recover the car. Only toggles from this
                // branch join carToggles.
                cellToggle.setTag(e);
                carToggles.add(cellToggle);
            } else {
                // Hidden toggles stay out of carToggles. Resetting toggleFilled means a session
                // match found above is not counted. With the flag set, every cell ends here,
                // leaving the fixed toggle as the only default candidate.
                cellToggle.setVisibility(View.INVISIBLE);
                toggleFilled = false;
            }

            View divider = new View(this);
            // One raw pixel high, not scaled by density, spanning the full width.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) 1);
            divider.setLayoutParams(lineParams);
            divider.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorGray));

            carListLayout.addView(cellView);
            carListLayout.addView(divider);

            // Opens the detail screen for this car whether or not the car is selectable.
            View accessoryParent = cellView.findViewById(R.id.cell_accessory_parent);
            accessoryParent.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), G2560_CarDetailActivity.class);
                        intent.putExtra("CAR_DATA", e);
                        startActivity(intent);
                        return;
                    }
                }
            );
        }

        // The last element is the leave entry appended in onCreate. Its name labels the fixed cell
        // g2160_item_1_1, and its object is the toggle's tag.
        int carCount = carList.size();

        TextView titleView = (TextView) findViewById(R.id.g2160_item_1_1).findViewById(R.id.cell_title);
        titleView.setText(carList.get(carCount - 1).carName);

        final ToggleButton cellToggle = (ToggleButton) findViewById(R.id.g2160_item_1_1).findViewById(R.id.cell_toggle);
        cellToggle.setTag(carList.get(carCount - 1));
        // Added after all list toggles, so it becomes the default only when no list toggle was
        // registered.
        carToggles.add(cellToggle);

        View clicker = findViewById(R.id.g2160_item_1_1).findViewById(R.id.cell_click_filter);
        clicker.setVisibility(View.GONE);

        // Builds a fresh Cars.getLeaveCarData object rather than reusing the tag. It updates the
        // field, toggle, bar view and session the same way the list listener does.
        View.OnClickListener selectIgnoredCarListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cars leaveCarData = Cars.getLeaveCarData(selectedClasses.classCode);
                leaveCarData.welcabType = reserveData.welcabType;
                selectedCar = leaveCarData;
                cellToggle.setChecked(true);
                ((G2150_206X_BarView) findViewById(R.id.g2150_206x_bar_layout)).setSelectStore(leaveCarData);
                ToyoRentaApplication.getInstance().sessionHelper.car = leaveCarData;
            }
        };
        cellToggle.setOnClickListener(selectIgnoredCarListener);

        View title = findViewById(R.id.g2160_item_1_1).findViewById(R.id.cell_title);
        title.setOnClickListener(selectIgnoredCarListener);

        View cellAccessory = findViewById(R.id.g2160_item_1_1).findViewById(R.id.cell_accessory);
        // The fixed cell has no detail screen, so its info icon is hidden.
        cellAccessory.setVisibility(View.GONE);

        G2150_206X_BarView barView =(G2150_206X_BarView) findViewById(R.id.g2150_206x_bar_layout);
        // This local shadows the field. It reads what onCreate gave the bar view from
        // sessionHelper.car, so the default selection below only happens when nothing was
        // chosen before.
        Cars selectedCar = barView.getCars();

        // 選択されたトグル以外をすべてオフにする
        for (ToggleButton carToggle : carToggles) {
            final ToggleButton thisToggle = carToggle;
            // Checking any toggle unchecks all others. Each setChecked(false) re-enters this
            // listener with isChecked false and returns at once, which stops the cascade.
            carToggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            return;
                        }
                        for (ToggleButton toggle : carToggles) {
                            if (toggle != thisToggle) {
                                toggle.setChecked(false);
                            }
                        }
                    }
                }
            );

            // Default selection when no cell matched and the bar view has no car. The first toggle
            // in carToggles is checked and the car held in its tag is stored. Setting toggleFilled stops
            // the other toggles from also being checked. The listener is attached first, so this
            // check also clears the rest.
            if (!toggleFilled && (null == selectedCar)) {
                // Example: with three selectable cars and no earlier choice, carToggles is [car1,
                // car2, car3, fixed]. The first pass checks car1 and sets toggleFilled, so the
                // other passes only attach listeners.
                carToggle.setChecked(true);
                Cars theCar = (Cars) carToggle.getTag();
                // As in the tap listeners, welcabType is copied before storing. Unlike them, the
                // selectedCar field is left unchanged here.
                theCar.welcabType = reserveData.welcabType;
                ((G2150_206X_BarView) findViewById(R.id.g2150_206x_bar_layout)).setSelectStore(theCar);
                ToyoRentaApplication.getInstance().sessionHelper.car = theCar;
                toggleFilled = true;
            }
        }

        // Tapping the notes cell opens the notice screen. No result is expected back.
        findViewById(R.id.g2160_item_2_99).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), G2170_PaceMakerNoticeActivity.class);
                    startActivity(intent);
                }
            }
        );

        // This dialog is the one handed to the bar view in onCreate. Here only its title colour,
        // message and button are set.
        TextView alertTitle = (TextView) findViewById(R.id.g2160_amount_alert_dialog).findViewById(R.id.dialog_title);
        alertTitle.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorMain));

        TextView alertMessage = (TextView) findViewById(R.id.g2160_amount_alert_dialog).findViewById(R.id.dialog_message);
        alertMessage.setText(R.string.g2160_amount_alert_dialog_message);

        View alertButton = findViewById(R.id.g2160_amount_alert_dialog).findViewById(R.id.dialog_button);
        alertButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.g2160_amount_alert_dialog).setVisibility(View.GONE);
                    // Hides the dialog, then ends the screen with result code 2.
                    closeWithResult();
                }
            }
        );
    }

    /**
     * Returns result code 2 with an empty intent and finishes. The alert dialog button is the only
     * caller shown.
     */
    private void closeWithResult() {
        Intent intent = new Intent();
        setResult(2, intent);
        finish();
    }

    public Cars getSelectedCar() {
        return selectedCar;
    }

    public Classes getSelectedClasses() {
        return selectedClasses;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_g2550_car_select);

        // Its welcabType is used to load cars and is copied onto every car chosen on this screen.
        reserveData = ToyoRentaApplication.getInstance().getReserveDatas();

        // Must be present: it is dereferenced right after with no null check.
        selectedClasses = (Classes) getIntent().getSerializableExtra("SELECTION_CLASSES");
        boolean isWelcab = getIntent().getBooleanExtra("IS_WELCAB", false);

        // 車種情報を取得
        List<Cars> assignedCars = MasterDataSync.loadCarsByClass(selectedClasses.classCode, reserveData.welcabType);
        // Welcab keeps every loaded car. Other classes keep only cars with carListFlg set.
        if (isWelcab) {
            this.carList = assignedCars;
            // ウェルキャブでは車種を選択可能にする
            selectedClasses.noAssignFlg = false;
        } else {
            this.carList = new ArrayList<>();
            for (Cars car : assignedCars) {
                if (car.carListFlg) {
                    this.carList.add(car);
                }
            }
        }
        // Appended after filtering so the leave entry is always last. populateCarList depends on
        // that position for the fixed cell.
        this.carList.add(Cars.getLeaveCarData(selectedClasses.classCode));

        G2150_206X_BarView v = (G2150_206X_BarView) findViewById(R.id.g2150_206x_bar_layout);
        // Seeds the bar view from the session before populateCarList runs. populateCarList reads
        // it back through getCars to decide whether a default selection is needed.
        v.setSelectStore(ToyoRentaApplication.getInstance().sessionHelper.car);

        v.setClasses(selectedClasses);
        v.bindStoreOkWelcab(this, findViewById(R.id.g2160_amount_alert_dialog), findViewById(R.id.g2550_tel_dialog));

        // ヘッダービューセット
        View headerView = findViewById(R.id.view_header);
        TextView headerLeftButton = (TextView) headerView.findViewById(R.id.header_left_button);
        headerLeftButton.setText(getString(R.string.header_left_default));
        headerLeftButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes without setting a result, unlike closeWithResult.
                    finish();
                }
            }
        );
        TextView headerRightButton = (TextView) headerView.findViewById(R.id.header_right_button);
        headerRightButton.setVisibility(View.INVISIBLE);
        TextView titleView = (TextView) headerView.findViewById(R.id.header_title);
        titleView.setText(selectedClasses.getClassCodeOrClassName());

        // Welcab hides the g2160_item and g2160_item_1 sections. The other branch keeps them and
        // fills the price row.
        if (isWelcab) {
            findViewById(R.id.g2160_item).setVisibility(View.GONE);
            TextView page3 = (TextView) findViewById(R.id.textView3);
            page3.setText(R.string.g2160_section_3);
            findViewById(R.id.g2160_item_1).setVisibility(View.GONE);
        } else {
            String carAssignPriceText = selectedClasses.carAssignPriceText;
            TextView page3 = (TextView) findViewById(R.id.textView3);
            page3.setText(R.string.g2160_section_3);
            // The price-text row is only rewritten when carAssignPriceText is non-empty.
            if (!TextUtils.isEmpty(carAssignPriceText)) {
                TextView payWay = (TextView) findViewById(R.id.g2160_item_0_1).findViewById(R.id.cell_title);
                payWay.setText(AppUtils.fromHtml(getString(R.string.g2550_item_0_1, carAssignPriceText)));
            }
        }

        Calendar nowTime = Calendar.getInstance();
        Calendar campaignFrom = selectedClasses.campaignFrom;
        Calendar campaignTo = selectedClasses.campaignTo;
        // Both bounds are exclusive. With from 10:00 and to 18:00, the row shows from just after
        // 10:00 until just before 18:00, and at exactly 10:00 compareTo returns 0 and hides it. A
        // missing bound also hides it.
        if (campaignFrom == null || campaignTo == null || nowTime.compareTo(campaignFrom) <= 0 || selectedClasses.campaignTo.compareTo(nowTime) <= 0) {
            findViewById(R.id.g2160_item_0_2).setVisibility(View.GONE);
        } else {
            String campaignText;
            ToyoRentaApplication appl = (ToyoRentaApplication) getApplication();
            // Logged-in users see the login text, others see the no-login text. An empty text
            // hides the row.
            if (appl.hasLoginId()) {
                campaignText = selectedClasses.campaignLoginText;
            } else {
                campaignText = selectedClasses.campaignNoLoginText;
            }
            if (!TextUtils.isEmpty(campaignText)) {
                TextView couponItem = (TextView) findViewById(R.id.g2160_item_0_2).findViewById(R.id.cell_title);
                couponItem.setText(campaignText);
                findViewById(R.id.g2160_item_0_2).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.g2160_item_0_2).setVisibility(View.GONE);
            }
        }

        selectedClasses.setBanner((LinearLayout) findViewById(R.id.banner), this);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        String carAssignPriceText = selectedClasses.carAssignPriceText;
        // Welcab classes get no class warning. W1, W2 and W3 insert carAssignPriceText into their
        // text. SUV3 and SUV4 share one text with no argument.
        if (!isWelcab) {
            if ("W1".equals(selectedClasses.classCode)) {
                String warning = getString(R.string.g2550_item_2_w1, carAssignPriceText);
                sb.append(warning);
            } else if ("W2".equals(selectedClasses.classCode)) {
                String warning = getString(R.string.g2550_item_2_w2, carAssignPriceText);
                sb.append(warning);
            } else if ("W3".equals(selectedClasses.classCode)) {
                String warning = getString(R.string.g2550_item_2_w3, carAssignPriceText);
                sb.append(warning);
            } else if ("SUV3".equals(selectedClasses.classCode) || "SUV4".equals(selectedClasses.classCode)) {
                String warning = getString(R.string.g2550_item_2_suv3_4);
                sb.append(warning);
            }
        }

        // Shown for C3 whether or not the screen is in welcab mode.
        if ("C3".equals(selectedClasses.classCode)) {
            View priusAnnotation = findViewById(R.id.prius_recall_annotation);
            priusAnnotation.setVisibility(View.VISIBLE);
        }

        // Appended after any class warning, so every class shows this note last in the same cell.
        CharSequence item299 = AppUtils.fromHtml(getString(R.string.g2550_item_2_99));
        sb.append(item299);

        TextView item399 = (TextView) findViewById(R.id.g2160_item_2_99).findViewById(R.id.cell_title);
        item399.setText(sb);

        View telPlusBanner = findViewById(R.id.no_discount_for_tel_annotation);
        telPlusBanner.setVisibility(View.VISIBLE);

        if (null != selectedClasses && selectedClasses.needsCreditCardOnlyComments()) {
            View ccOnlyComment = findViewById(R.id.credit_card_only_comments);
            ccOnlyComment.setVisibility(View.VISIBLE);
        } else {
            View ccOnlyComment = findViewById(R.id.credit_card_only_comments);
            ccOnlyComment.setVisibility(View.GONE);
        }

        // Must run after carList is built and the bar view is seeded, since it reads both.
        populateCarList();

        GetStockByClass payload = new ReserveApi().buildStockByClassRequest(reserveData, selectedClasses);
        // Sent with an empty car-code list.
        payload.carCodes = new CarCodeList();
        final String classCode = selectedClasses.classCode;

        ReserveDataQuery.fetchCarsByClass(payload, this, new ResponseHandler<ReserveDataQuery.CarStockResult>() {
            @Override
            public void onResponse2(int code, ReserveDataQuery.CarStockResult response) {
                // Passed in the order non-member, member, gold prices to
                // G2160_CarSelectActivity.showPrices.
                ArrayList items = new ArrayList<>();
                items.add(response.response.priceSet.standardNotMemberPrice());
                items.add(response.response.priceSet.standardMemberPrice());
                items.add(response.response.priceSet.standardGoldMemberPrice());
                G2160_CarSelectActivity.showPrices(findViewById(R.id.g2160_item_2_0), items, reserveData, classCode);
                findViewById(R.id.g2160_item_2_0).findViewById(R.id.tax_text).setVisibility(View.INVISIBLE);
                // The section heading set earlier in onCreate is hidden once prices arrive.
                findViewById(R.id.textView3).setVisibility(View.GONE);
            }
        });
    }
}
