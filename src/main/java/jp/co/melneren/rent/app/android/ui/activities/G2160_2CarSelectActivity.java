/*
 * Shows the model selection screen for the class passed in the intent, where the user picks the
 * class's assign entry or a specific model and the pick is returned to the caller. onCreate seeds
 * carList with the assign entry, restores an earlier choice from the shared reservation data, sets
 * up the bar view and the class notices, then requests stock for the class. When the response
 * arrives, cars are appended to carList and renderStock builds the price blocks and one row per
 * model. The choice is held in selectedCar, selectedButton and the bar view.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.api.ReserveApi;
import app.base.ResultForwardActivity;
import app.net.ResponseHandler;
import app.util.AppUtils;
import app.util.EmptyChecks;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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

import api.CarCodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStockByClass;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery.CarStockResult;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.ModelConst;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.MessageMaster;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2150_206X_BarView;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 車種選択画面
 */
public class G2160_2CarSelectActivity extends ResultForwardActivity {

    /**
     * Class that goes with the current selection. It is set together with selectedCar on every
     * tap, and on screen start it comes from the reservation data.
     */
    private Classes storedClasses;
    /**
     * Current pick. After onCreate it is either the car stored in the reservation data or the
     * assign entry at carList index 0.
     */
    private Cars selectedCar;
    /**
     * Class passed in as SELECTION_CLASSES. Its code, flags and texts drive every notice and price
     * block on the screen.
     */
    private Classes classes;
    /**
     * Read from the IS_WELCAB extra. When true, the stock response is added unfiltered instead of
     * only the cars with carListFlg.
     */
    private boolean isWelcab;
    private CompoundButton selectedButton;
    /**
     * Index 0 is always the assign entry added in onCreate. Cars from the stock response are
     * appended after it.
     */
    protected List<Cars> carList = new ArrayList<Cars>();
    /**
     * Parallel to toggleCars: the toggle at index i belongs to the car at index i. Index 0 is the
     * assign row.
     */
    private List<ToggleButton> toggleButtons = new ArrayList<>();
    private List<Cars> toggleCars = new ArrayList<>();

    /**
     * Hands this activity to the bar view's finishWithResult. It is used when the
     * price-recalculation notice is closed.
     */
    private void refreshBar() {
        ((G2150_206X_BarView) findViewById(R.id.include_g2150_bar)).finishWithResult(this);
    }

    /**
     * Runs once per stock response. It fills the price blocks, the assign row and one row per
     * listed model, then restores the checked toggle and wires the toggles so only one can be
     * checked.
     */
    private void renderStock(final CarStockResult result) {
        ReserveDatas rd = ToyoRentaApplication.getInstance().getReserveDatas();
        // Stops only when there are no cars and the reservation data does not say cars were
        // already chosen, so nothing below runs with an empty list.
        if(EmptyChecks.isNullOrEmptyList(this.carList ) && ! TextUtils.equals(rd.hasSelectCars, "1")){

            Logger.warn("車種情報が取得できていません。");
            return;
        }

        // Order matters to the price helper: non-member, member, then gold member. The same list
        // is cleared and refilled later for the assign prices.
        ArrayList prices = new ArrayList();
        prices.add(result.response.priceSet.standardNotMemberPrice());
        prices.add(result.response.priceSet.standardMemberPrice());
        prices.add(result.response.priceSet.standardGoldMemberPrice());


        // The price block for the standard prices also receives whether the price set has options.
        G2160_CarSelectActivity.showPricesWithOptions(findViewById(R.id.include_parent_assign), prices, rd, classes.classCode, result.response.priceSet.hasOptions());


        // The arrival notice is only ever made visible here. Otherwise it keeps the visibility set
        // in the layout.
        if (result.response.priceSet.needsArrivalNotice()) {
            findViewById(R.id.include_international_card_info).setVisibility(View.VISIBLE);
        }
        // 留意事項メッセージ編集
        if (classes != null && classes.needsDiscountLimitComments()) {
            // A null message hides the alert. Otherwise the message is placed into the common
            // alert format and shown.
            String message = MessageMaster.getDiscountLimitMessage();
            if (message == null) {
                findViewById(R.id.text_discount_alert).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.text_discount_alert)).setText(getString(R.string.common_discount_alert, message));
                findViewById(R.id.text_discount_alert).setVisibility(View.VISIBLE);
            }
        }

        ((TextView) findViewById(R.id.text_assign_name).findViewById(R.id.text_car_name))
            .setText(carList.get(0).carName);
        // The assign row uses the toggle from the layout, not an inflated one, so it is registered
        // first and takes index 0 in both parallel lists.
        final ToggleButton alabToggleButton = ((ToggleButton) findViewById(R.id.text_assign_name)
                .findViewById(R.id.button_toggle));
        toggleButtons.add(alabToggleButton);
        toggleCars.add(carList.get(0));
        findViewById(R.id.text_assign_name).findViewById(R.id.view_pacemaker).setVisibility(View.GONE);
        // Unless cars were already chosen, the assign toggle only loses focusability and gets no
        // click listener, so tapping it selects nothing.
        if (!TextUtils.equals(rd.hasSelectCars, "1")){
            //TODO 事前にセットされていない場合は無効
            alabToggleButton.setFocusable(false);
        }
        else {
            // Shared by the toggle and the name text, so a tap on either selects the assign entry
            // and updates the bar.
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alabToggleButton.setChecked(true);
                    selectedButton = alabToggleButton;
                    selectedCar = carList.get(0);
                    storedClasses = classes;

                    ((G2150_206X_BarView) findViewById(R.id.include_g2150_bar))
                        .setSelectStore(carList.get(0));
                }
            };
                alabToggleButton.setOnClickListener(onClickListener);
            findViewById(R.id.text_assign_name).findViewById(R.id.text_car_name)
                .setOnClickListener(onClickListener);
        }
        findViewById(R.id.text_assign_name).findViewById(R.id.button_decoration_item).setVisibility(View.GONE);
        // Assign prices are shown only for classes that allow assignment. The second discount
        // alert repeats the rule of the first one for the child block.
        if (!classes.noAssignFlg) {
            // Cleared so the helper receives exactly the three assign prices in the same
            // non-member, member, gold order.
            prices.clear();
            prices.add(result.response.priceSet.assignNotMemberPrice());
            prices.add(result.response.priceSet.assignMemberPrice());
            prices.add(result.response.priceSet.assignGoldMemberPrice());
            G2160_CarSelectActivity.showPrices(findViewById(R.id.include_parent_average), prices, rd, classes.classCode);

            // 留意事項メッセージ編集
            if (classes != null && classes.needsDiscountLimitComments()) {
                String message = MessageMaster.getDiscountLimitMessage();
                if (message == null) {
                    findViewById(R.id.text_discount_alert_for_child).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(R.id.text_discount_alert_for_child)).setText(
                            getString(R.string.common_discount_alert, message));
                    findViewById(R.id.text_discount_alert_for_child).setVisibility(View.VISIBLE);
                }
            }
        }

        LinearLayout listContainer = (LinearLayout) findViewById(R.id.list_container);
        int carsCount = 0;
        // Also goes through the assign entry at index 0. Its "-1" code makes the loop skip it,
        // because that row was already built above.
        for (final Cars cars : carList) {
            // 割当車は一覧に出さず、未選択なら選択車種にする
            if ("-1".equals(cars.carCode)) {
                // Picks the assign entry only when nothing is selected yet, which keeps a
                // selection restored in onCreate.
                if (selectedCar == null) {
                    selectedCar = cars;
                }
                continue;
            }
            boolean isPriorityReservation = false;
            // 優先車種のメッセージ表示有無の判断
            if (cars.priorityRentStart != null && cars.priorityRentEnd != null) {
                // Moves the end of the priority window to 23:59:59 of its end day. An end stored
                // at midnight then still counts for that whole day.
                java.util.Calendar end = java.util.Calendar.getInstance();
                end.setTime(cars.priorityRentEnd);
                end.set(java.util.Calendar.HOUR_OF_DAY, 23);
                end.set(java.util.Calendar.MINUTE, 59);
                end.set(java.util.Calendar.SECOND, 59);
                if (DateRangeUtils.isNowBetweenDates(cars.priorityRentStart, end.getTime())) {
                    ToyoRentaApplication app = (ToyoRentaApplication) getApplication();
                    // Inside the window, logged-in users see the row with the priority label, and
                    // guests do not see the row at all.
                    if (app.hasLoginId()) {
                        // 優先車種（時間帯中）
                        isPriorityReservation = true;
                    } else {
                        // 未ログインは非表示
                        continue;
                    }
                } else if (java.util.Calendar.getInstance().getTime().before(cars.priorityRentStart)) {
                    // A car whose priority window has not started yet is hidden. A car past its
                    // window falls through and shows as a normal row.
                    continue;
                }
            }
            // The row title is carName followed by the note text, plus a 4WD suffix when that flag
            // is set.
            String carName = cars.getCarNameNote();
            View carItem = View.inflate(this, R.layout.g2160_list_item_car_select_legend, null);
            carItem.findViewById(R.id.view_pacemaker).setVisibility(View.GONE);
            // The 4WD notice is a single view for the whole screen, so any one flagged car makes
            // it visible. The suffix is added only to that car's own name.
            if (cars.fourWDFeeDisusedFlg) {
                ((TextView) findViewById(R.id.text_4wd_fee_disused)).setVisibility(View.VISIBLE);
                carName += getString(R.string.common_4wd_fee_disused);
            }
            if (isPriorityReservation) {
                ((TextView) carItem.findViewById(R.id.text_car_name)).setText(
                    AppUtils.fromHtml(getString(R.string.common_priority_reservation, cars.carName + carName)));
            } else {
                ((TextView) carItem.findViewById(R.id.text_car_name)).setText(
                        cars.carName + carName);
            }

            // Thumbnails are loaded only for cars that have a code. Otherwise the image keeps its
            // layout default.
            if (cars.carCode != null) {
                ImageView thumbnail = (ImageView) carItem.findViewById(R.id.image_thumbnail);
                AppUtils.loadImage(cars.thumbnailUrl, thumbnail);
            }
            ((ImageView) carItem.findViewById(R.id.button_decoration_item))
                    .setImageResource(R.drawable.shape_transparent_round_rect);

            final ToggleButton toggleButton;

            toggleButton = (ToggleButton) carItem.findViewById(R.id.button_toggle);

            boolean enable = true;
            // Added in the same step as the car so index i in toggleButtons still matches index i
            // in toggleCars for the restore loop below.
            toggleButtons.add(toggleButton);
            toggleCars.add(cars);
            // ※LAB車種と最安車はオンライン予約不可なので、オンライン予約ステータスを無視して処理分け
            if (classes.noAssignFlg) {
                // For classes without assignment the rows are display only: the toggle is hidden,
                // the status text is gone, and no click listeners are attached further down.
                toggleButton.setVisibility(View.INVISIBLE);
                enable = false;
                carItem.findViewById(R.id.text_same_type).setVisibility(View.GONE);
            } else {
                // Cars not bookable online still get a visible, clickable toggle. Only their
                // status text changes.
                if (!cars.onlineReserveFlg) {
                    // オンライン予約TEL
                    // （オンライン予約不可アイコン）
                    ((TextView) carItem.findViewById(R.id.text_same_type))
                            .setText(R.string.common_realtime_reserve_only);
                    ((TextView) carItem.findViewById(R.id.text_same_type)).setTextColor(
                            ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.c_blue_1));
                } else {
                    // Sets the status text by stock level. Example: Nothing greys the name and
                    // status, hides the toggle and fades the thumbnail to 30%.
                    if (ModelConst.CarAmount.Less == cars.carAmount) {
                        // オンライン予約残わずか
                        // （あと◯台予約できます）
                        ((TextView) carItem.findViewById(R.id.text_same_type)).setText(R.string.common_left_reservation);
                        ((TextView) carItem.findViewById(R.id.text_same_type)).setTextColor(
                            ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.c_blue_1));
                    } else if (ModelConst.CarAmount.Nothing == cars.carAmount) {
                        // オンライン予約不可
                        // （予約満車）
                        ((TextView) carItem.findViewById(R.id.text_same_type)).setText(R.string.common_no_more_reservation);

                        ((TextView) carItem.findViewById(R.id.text_car_name)).setTextColor(
                            ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.c_gray_1));
                        ((TextView) carItem.findViewById(R.id.text_same_type)).setTextColor(
                            ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.c_gray_1));

                        toggleButton.setVisibility(View.INVISIBLE);
                        carItem.findViewById(R.id.image_thumbnail).setAlpha(0.3f);
                    } else if (ModelConst.CarAmount.Avaliable == cars.carAmount
                            || BooleanUtils.isTrue(cars.requestReserveFlg)) {
                        // オンライン予約アリ
                        // （予約OKアイコン）
                        ((TextView) carItem.findViewById(R.id.text_same_type))
                                .setText(R.string.common_reservation_ok);
                        ((TextView) carItem.findViewById(R.id.text_same_type)).setTextColor(
                            ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.c_blue_1));
                    } else {
                        // Any other stock value only logs, and the status text keeps the text from
                        // the layout even though it is made visible below.
                        Logger.debug("非表示車種：cars=" + cars.toString());
                    }
                }
                // The status text is visible for every row in a class that allows assignment.
                carItem.findViewById(R.id.text_same_type).setVisibility(View.VISIBLE);
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only reached for full cars that are bookable online. Full cars not bookable
                    // online were given the phone-only status and can still be selected.
                    if (cars.carAmount == ModelConst.CarAmount.Nothing && cars.onlineReserveFlg) {
                        //オンライン予約可で満車の場合はこのボタンを動作しない
                        return;
                    }
                    // The toggle already flipped itself before this listener runs. Forcing it
                    // checked means a second tap on a chosen row keeps it chosen, and the check
                    // fires the exclusive listener.
                    toggleButton.setChecked(true);
                    selectedButton = toggleButton;
                    ((G2150_206X_BarView) findViewById(R.id.include_g2150_bar))
                        .setSelectStore(cars);
                    selectedCar = cars;
                    storedClasses = classes;
                }
            };
            if (!classes.noAssignFlg) {
                carItem.findViewById(R.id.image_thumbnail).setOnClickListener(listener);
                carItem.findViewById(R.id.text_car_name).setOnClickListener(listener);
                toggleButton.setOnClickListener(listener);
                toggleButton.setEnabled(enable);
            }
            // A gray divider one pixel high is added after each row.
            View divider = new View(this);
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.c_gray_1));
            listContainer.addView(carItem);
            listContainer.addView(divider);
            // Counts only rows that were added. The assign entry and skipped priority cars do not
            // count.
            carsCount++;

            // 詳細ボタンの処理
            carItem.findViewById(R.id.image_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), G2560_CarDetailActivity.class);
                    // The detail screen receives the whole car object under CAR_DATA.
                    intent.putExtra("CAR_DATA", cars);
                    startActivity(intent);
                }
            });
        }

        // 車種が一つもない場合は非表示にする
        if (carsCount == 0) {
            // With no model rows, the convert button is hidden.
            findViewById(R.id.button_pacemaker_convert).setVisibility(View.GONE);
        }
        // Restores the check on the toggle whose car matches selectedCar by car code, and only
        // when selectedCar's class code equals this screen's class. toggleCars index i is read
        // against toggleButtons index i. Index 0 of both lists is the assign entry.
        for (int i = 0; i < toggleCars.size(); i++) {
            Cars cars = toggleCars.get(i);
            if (TextUtils.equals(selectedCar.carCode, cars.carCode)
                && TextUtils.equals(selectedCar.classesClassCode, classes.classCode)) {
                toggleButtons.get(i).setChecked(true);
                selectedButton = toggleButtons.get(i);
            }
        }

        // Attached only after the restore loop, so restoring the check does not run the
        // unchecking. From then on, checking any toggle unchecks all the others, the assign toggle
        // included.
        for (ToggleButton toggleButton : toggleButtons) {
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (ToggleButton b : toggleButtons) {
                            if (b != buttonView) {
                                b.setChecked(false);
                            }
                        }
                    }
                }
            });
        }

        findViewById(R.id.view_pacemaker_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G2170_PaceMakerNoticeActivity.class);
                startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.button_price_recalculate).findViewById(R.id.text_link_title))
            .setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.c_red_1));
        ((TextView) findViewById(R.id.button_price_recalculate).findViewById(R.id.text_link))
            .setText(R.string.car_select_price_recalculate);
        // Closing the recalculation notice hides it and passes this activity to the bar's
        // finishWithResult.
        findViewById(R.id.button_price_recalculate).findViewById(R.id.image_close)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.button_price_recalculate).setVisibility(View.GONE);
                    refreshBar();
                }
            });
    }

    /**
     * Sets the header's method text. The title text is set from the class in onCreate.
     */
    protected void setHeaderTitle() {
        View header = findViewById(R.id.include_header);
        ((TextView) header.findViewById(R.id.text_header_method)).setText(R.string.car_select_header_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.g2160_activity_car_select);
        final ReserveDatas rd = ToyoRentaApplication.getInstance().getReserveDatas();
        isWelcab = getIntent().getBooleanExtra("IS_WELCAB", false);
        classes = (Classes) getIntent().getSerializableExtra("SELECTION_CLASSES");
        // The assign entry is built from the class code before any stock arrives, because
        // renderStock always reads carList.get(0) as the assign row.
        carList.add(Cars.getLeaveCarData(classes.classCode));
        // Earlier choices come from the shared reservation data. If no car is stored there, the
        // default is the assign entry together with this screen's class.
        storedClasses = rd.getClasses();
        selectedCar = rd.getCars();
        if (selectedCar == null) {
            storedClasses = classes;
            selectedCar = carList.get(0);
        }
        // The bar is given the class and the car before anything is drawn, and its OK handling is
        // bound to the recalculation button and the OK include.
        G2150_206X_BarView bar = (G2150_206X_BarView) findViewById(R.id.include_g2150_bar);
        bar.setClasses(storedClasses);
        bar.setSelectStore(selectedCar);
        bar.bindStoreOkForCarSelect(this, findViewById(R.id.button_price_recalculate),findViewById(R.id.include_parent_ok) );

        // header
        ((TextView) findViewById(R.id.include_header).findViewById(R.id.text_header_title))
                .setText(classes.getClassCodeOrClassName());
        findViewById(R.id.include_header).findViewById(R.id.text_header_state_name).setVisibility(View.INVISIBLE);
        // Tapping the header method returns the car held by the bar, not selectedCar, as
        // SELECTION_CAR with RESULT_OK, then closes the screen.
        findViewById(R.id.include_header).findViewById(R.id.text_header_method).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("SELECTION_CAR",
                                ((G2150_206X_BarView)findViewById(R.id.include_g2150_bar)).getCars());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // タイトル
        setHeaderTitle();

        // Used in the assign header comment and in the W1, W2, W3 and V3 notes.
        String carAssignPriceText = classes.carAssignPriceText;
        // No assignment gives the assign title. Otherwise, a price text shows the comment with
        // that price, and with no text both views are hidden.
        if (classes.noAssignFlg) {
            ((TextView) findViewById(R.id.text_car_name_no_assign).findViewById(R.id.text_car_name)).setText(
                getString(R.string.assign_car_lab_title));
            findViewById(R.id.text_comment_assign_car).setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(carAssignPriceText)) {
            findViewById(R.id.text_car_name_no_assign).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.text_comment_assign_car)).setText(
                AppUtils.fromHtml(getString(R.string.car_assign_header_title, carAssignPriceText)));
        } else {
            findViewById(R.id.text_car_name_no_assign).setVisibility(View.GONE);
            findViewById(R.id.text_comment_assign_car).setVisibility(View.GONE);
        }

        // キャンペーンメッセージ
        java.util.Calendar now = java.util.Calendar.getInstance();
        // The campaign is shown only when both bounds are set and now is strictly after the start
        // and strictly before the end. A now equal to either bound hides it.
        if (classes.campaignFrom == null || classes.campaignTo == null
            || now.compareTo(classes.campaignFrom) <= 0
            || classes.campaignTo.compareTo(now) <= 0) {
            findViewById(R.id.include_campaign).setVisibility(View.GONE);
        } else {
            String text = null;
            // Logged-in users and guests get different campaign texts. An empty text hides the
            // block.
            if (((ToyoRentaApplication) getApplication()).hasLoginId()) {
                text = classes.campaignLoginText;
            } else {
                text = classes.campaignNoLoginText;
            }
            if (TextUtils.isEmpty(text)) {
                findViewById(R.id.include_campaign).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.include_campaign).findViewById(R.id.text_car_name)).setText(text);
                findViewById(R.id.include_campaign).setVisibility(View.VISIBLE);
            }
        }

        // The class fills the banner container itself.
        classes.setBanner((LinearLayout) findViewById(R.id.banner_container), this);

        TextView alertNote = (TextView) findViewById(R.id.text_alert_note);
        // These class notes are checked against the reservation data's welcab state, not the
        // IS_WELCAB extra. V3 shows two notes.
        if (!rd.isWelcab()) {
            if ("W1".equals(classes.classCode)) {
                // W1の場合
                alertNote.setVisibility(View.VISIBLE);
                alertNote.setText(getString(R.string.car_assign_welcab_w1_text, carAssignPriceText));
            } else if ("W2".equals(classes.classCode)) {
                // W2の場合
                alertNote.setVisibility(View.VISIBLE);
                alertNote.setText(getString(R.string.car_assign_welcab_w2_text, carAssignPriceText));
            } else if ("W3".equals(classes.classCode)) {
                // W3の場合
                alertNote.setVisibility(View.VISIBLE);
                alertNote.setText(getString(R.string.car_assign_welcab_w3_text, carAssignPriceText));
            } else if (("SUV3".equals(classes.classCode) || "SUV4".equals(classes.classCode))) {
                // SUV3,4の場合
                alertNote.setVisibility(View.VISIBLE);
                alertNote.setText(getString(R.string.car_assign_welcab_suv3_4_text));
            } else if ("V3".equals(classes.classCode)) {
                // V3の場合
                findViewById(R.id.text_alert_note_v3).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.text_alert_note_v3)).setText(
                    getString(R.string.car_assign_welcab_v3_text, carAssignPriceText));
                alertNote.setVisibility(View.VISIBLE);
                alertNote.setText(AppUtils.fromHtml(getString(R.string.car_assign_v3_text)));
            }
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(AppUtils.fromHtml(getString(R.string.car_assign_note)));
        ((TextView) findViewById(R.id.view_pacemaker_icon).findViewById(R.id.text_car_name)).setText(sb);

        findViewById(R.id.view_car_assign_note).setVisibility(View.VISIBLE);

        // クレジットカード限定の注意表示
        if (classes != null && classes.needsCreditCardOnlyComments()) {
            findViewById(R.id.include_input_field_card).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.include_input_field_card).setVisibility(View.GONE);
        }

        // 車種についての備考
        TextView proposal = (TextView) findViewById(R.id.text_caution);
        // Only C4, ZE3 and ZE4 show the caution text. ZE3 also shows a note above it and uses bold
        // text.
        if ("C4".equals(classes.classCode)) {
            proposal.setText(R.string.cs_g2212_c4_alert);
            proposal.setVisibility(View.VISIBLE);
        } else if ("ZE3".equals(classes.classCode)) {
            ((TextView) findViewById(R.id.text_alert_c_hr)).setText(R.string.cs_g2201_ze3_before);
            findViewById(R.id.text_alert_c_hr).setVisibility(View.VISIBLE);

            proposal.setText(R.string.cs_g2209_ze3_after);
            proposal.setTypeface(Typeface.DEFAULT_BOLD);
            proposal.setVisibility(View.VISIBLE);
        } else if ("ZE4".equals(classes.classCode)) {
            proposal.setText(R.string.cs_g2201_ze4);
            proposal.setVisibility(View.VISIBLE);
        } else {
            proposal.setVisibility(View.GONE);
        }
        if ("T1".equals(classes.classCode)) {
            ((TextView) findViewById(R.id.text_cs_t1_allert)).setText(R.string.cs_g2158_t1_except);
            findViewById(R.id.text_cs_t1_allert).setVisibility(View.VISIBLE);
        }
        // The link opens the promotion page through the app's browser dialog.
        if ("SP1".equals(classes.classCode)) {
            TextView linkNotice = (TextView) findViewById(R.id.text_link_notice);
            linkNotice.setText(R.string.g2160_summer_promotion_link);
            linkNotice.setVisibility(View.VISIBLE);
            linkNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(getString(R.string.promotion_trial_info_url));
                    AppUtils.showBrowserDialog(G2160_2CarSelectActivity.this, uri);
                }
            });
        }

        // For C1 and SUV1 the detail link builds its address from a fixed prefix and a string
        // resource.
        if (Arrays.asList("C1", "SUV1").contains(classes.classCode)) {
            TextView linkNotice = (TextView) findViewById(R.id.text_link_detail);
            linkNotice.setText(AppUtils.fromHtml(getString(R.string.common_car_detail_link)));
            linkNotice.setVisibility(View.VISIBLE);
            linkNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://cars.example/" + getString(R.string.eco_car_url));
                    AppUtils.showBrowserDialog(G2160_2CarSelectActivity.this, uri);
                }
            });
        }

        // The request is built from the class and given an empty car code list.
        ReserveApi api = new ReserveApi();
        GetStockByClass request = api.buildCurrentStockByClassRequest(classes);
        request.carCodes = new CarCodeList();
        // The request runs asynchronously, so the model rows, prices and restored check appear
        // only after the response reaches renderStock.
        ReserveDataQuery.fetchCarsByClass(request, this, new ResponseHandler() {
            @Override
            public void onResponse2(int code, Object data) {
                handleStock(code, (CarStockResult) data);
            }

            public void handleStock(final int code, final CarStockResult result) {
                // Welcab screens take every returned car. Others keep only cars with carListFlg,
                // appended after the assign entry in response order.
                if (isWelcab) {
                    carList.addAll(result.cars);
                } else {
                    for (Cars cars : result.cars) {
                        if (cars.carListFlg){
                            carList.add(cars);
                        }

                    }
                }
                renderStock(result);
            }
        });
    }
}
