/*
 * Shows the cars of one rental class so the user can pick one and return it to the calling screen.
 * onCreate loads the class's cars and fills the header, banners and notes from the class. It then
 * builds a row with a toggle for each non-dummy car and sends a stock request whose reply fills
 * the price list. The header row, row taps and the toggles all write selectedIndex, which indexes
 * cars. The confirm button hands cars.get(selectedIndex) back through finishWithSelectedCar. The
 * toggles act as a radio group: checking one unchecks every other.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import api.CarCodeList;

import app.base.ResultForwardActivity;
import app.net.ResponseHandler;
import app.api.ReserveApi;
import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStockByClass;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.ModelConst;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.MessageMaster;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2150_206X_BarView;

public class G2161_NothingActivity extends ResultForwardActivity {

    /**
     * Replaced in onCreate by the class's cars, dummy entries with car code "-1" included;
     * positions in this list are what selectedIndex and the returned result refer to.
     */
    protected List cars = new ArrayList();
    /**
     * Starts at 0, which matches the header row that stands for the first car, and is rewritten by
     * the header tap, the row taps and the toggle listener.
     */
    private int selectedIndex;

    /**
     * When cars is not empty, selectedIndex must be a valid index into cars. It indexes cars, not
     * toggleButtons, so it includes any dummy entries.
     */
    private void finishWithSelectedCar() {
        // With no cars there is nothing to return, so the screen closes without setting a result.
        if (cars.isEmpty()) {
            finish();
            return;
        }
        Intent intent = new Intent();
        // The chosen Cars object travels as a Serializable extra under SELECTED_CAR_DATA, and the
        // caller receives result code 2.
        intent.putExtra("SELECTED_CAR_DATA", (Serializable) cars.get(selectedIndex));
        setResult(2, intent);
        finish();
    }

    /**
     * Overridable hook that onCreate calls after the header click handler is set; here it puts the
     * fixed title on the header icon view, which also acts as the close control.
     */
    protected void setHeaderTitle() {
        TextView headerCarClass = (TextView) findViewById(R.id.header_panel).findViewById(R.id.header_title_icon);
        headerCarClass.setText(R.string.header_title_s);
    }

    /**
     * Every toggle on screen, in row order: index 0 is the header row's toggle, which has no tag,
     * followed by one toggle for each non-dummy car, each tagged with its Cars.
     */
    private List toggleButtons = new ArrayList();
    /**
     * Position in toggleButtons that is checked when the screen opens; nothing in this class
     * assigns it, so by default the header toggle starts checked.
     */
    protected int sela;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_g2161);

        // The intent's class code drives the car query, the prepaid banner lines and the T1
        // banner, while the other banners use classes.classCode.
        String carClassCode = getIntent().getStringExtra("CAR_CLASS_CODE");

        ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
        cars = MasterDataSync.loadCarsByClass(carClassCode, reserveDatas.welcabType);

        // A car passed in as SELECTION_CAR wins; otherwise the first loaded car is shown, and if
        // there is neither the bar receives null.
        Cars visibleCarSelection = (Cars) getIntent().getSerializableExtra("SELECTION_CAR");
        if (visibleCarSelection == null && cars.size() > 0) {
            visibleCarSelection = (Cars) cars.get(0);
        }
        ((G2150_206X_BarView) findViewById(R.id.panel_bar)).setSelectStore(visibleCarSelection);

        // The fallback looks the class up by the reservation's own class code, not by the code
        // from the intent.
        Classes classes = reserveDatas.getClasses();
        if (classes == null)
            classes = MasterDataSync.findClassByCode(reserveDatas.classCode);
        TextView carClassCode2 = (TextView) findViewById(R.id.header_panel).findViewById(R.id.header_title_message);
        carClassCode2.setText(classes.getClassCodeOrClassName());
        findViewById(R.id.header_panel).findViewById(R.id.header_title_arrow).setVisibility(View.INVISIBLE);

        findViewById(R.id.header_panel).findViewById(R.id.header_title_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setHeaderTitle();

        findViewById(R.id.sales_comments).setVisibility(View.GONE);
        // The bar is hidden here, yet the selection handlers below keep passing the chosen car to
        // it.
        findViewById(R.id.panel_bar).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.view_title_text)).setText(R.string.car_select_table_title_selection);

        classes.setBanner((LinearLayout) findViewById(R.id.banner), this);

        {
            TextView tableHeaderTitle = (TextView) findViewById(R.id.view_subtitle_row).findViewById(R.id.title_message);
            tableHeaderTitle.setText(R.string.car_select_table_header_subtitle);
        }

        {
            // The note text is built in one builder. For a non-welcab reservation, some class
            // codes first add a prepaid line, and the HTML note is appended in every case. For
            // example, a non-welcab W2 gives the W2 line with the class's carAssignPriceText, a
            // newline, then the note; a welcab reservation gets only the note.
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            String price_text = classes.carAssignPriceText;

            if (!reserveDatas.isWelcab()) {
                if ("W1".equals(carClassCode)) {
                    ssb.append(getString(R.string.banner_class_w1_prepaid, price_text) + "\n");
                } else if ("W2".equals(carClassCode)) {
                    ssb.append(getString(R.string.banner_class_w2_prepaid, price_text) + "\n");
                } else if ("W3".equals(carClassCode)) {
                    ssb.append(getString(R.string.banner_class_w3_prepaid, price_text) + "\n");
                } else if ("SUV3".equals(carClassCode) || "SUV4".equals(carClassCode)) {
                    // SUV3 and SUV4 share one line that takes no price argument.
                    ssb.append(getString(R.string.banner_class_suv34_prepaid) + "\n");
                } else if ("V3".equals(carClassCode)) {
                    // V3 adds two lines, the priced line and an HTML notice, each ending in a
                    // newline.
                    ssb.append(getString(R.string.banner_class_v3_prepaid, price_text) + "\n");
                    ssb.append(AppUtils.fromHtml(getString(R.string.banner_class_v3_full_prepaid_only)));
                    ssb.append("\n");
                }
            }

            ssb.append(AppUtils.fromHtml(getString(R.string.car_select_table_header_subtitle_note)));
            ((TextView) findViewById(R.id.table_subtitle_row_note).findViewById(R.id.title_message)).setText(ssb);
        }

        findViewById(R.id.banner2).setVisibility(View.VISIBLE);

        if (classes.needsCreditCardOnlyComments()) {
            findViewById(R.id.switch_cc_comment).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.switch_cc_comment).setVisibility(View.GONE);
        }
        TextView banner3Text = (TextView) findViewById(R.id.banner3_text);
        // At most one of the C4, ZE3 and ZE4 texts shows. ZE3 also reveals the premium banner and
        // sets the text bold, and any other class hides the text.
        if ("C4".equals(classes.classCode)) {
            banner3Text.setText(R.string.banner3_c4);
            banner3Text.setVisibility(View.VISIBLE);
        } else if ("ZE3".equals(classes.classCode)) {
            ((TextView) findViewById(R.id.banner3_welcab_to_premium)).setText(R.string.banner_premium);
            findViewById(R.id.banner3_welcab_to_premium).setVisibility(View.VISIBLE);

            banner3Text.setText(R.string.banner3_ze3);
            banner3Text.setTypeface(Typeface.DEFAULT_BOLD);
            banner3Text.setVisibility(View.VISIBLE);
        } else if ("ZE4".equals(classes.classCode)) {
            banner3Text.setText(R.string.banner3_ze4);
            banner3Text.setVisibility(View.VISIBLE);
        } else {
            banner3Text.setVisibility(View.GONE);
        }

        // Only shown for T1; for other codes this banner's visibility is left as the layout
        // defines it.
        if ("T1".equals(carClassCode)) {
            ((TextView) findViewById(R.id.banner3_short_term_to_advanced)).setText(R.string.t1_to_short_banner);
            findViewById(R.id.banner3_short_term_to_advanced).setVisibility(View.VISIBLE);
        }

        //SP1のみの案内表示
        if ("SP1".equals(classes.classCode)) {
            TextView tve = (TextView) findViewById(R.id.race_fee1);
            tve.setText(R.string.banner3_sp1);
            tve.setVisibility(View.VISIBLE);

            tve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri u = Uri.parse(getString(R.string.url_race_b));
                    AppUtils.showBrowserDialog(G2161_NothingActivity.this, u);
                }
            });
        }

        //レースオプションリンクの表示
        {
            // Only C1 and SUV1 get the race option link, whose address is the string resource
            // appended to a fixed host.
            List<String> targetClasses = Arrays.asList("C1", "SUV1");

            if (targetClasses.contains(classes.classCode)) {
                TextView raceOption = (TextView) findViewById(R.id.race_option);
                raceOption.setText(AppUtils.fromHtml(getString(R.string.race_option_text)));
                raceOption.setVisibility(View.VISIBLE);

                raceOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri u = Uri.parse("https://carhire.example/" + getString(R.string.race_option_url));
                        AppUtils.showBrowserDialog(G2161_NothingActivity.this, u);
                    }
                });
            }
        }

        // The table header row stands for the first loaded car, even when that entry is a dummy
        // that the list below skips.
        if (cars.size() > 0)
            ((TextView) findViewById(R.id.table_subtitle_car).findViewById(R.id.title_message)).setText(((Cars) cars.get(0)).carName);

        ToggleButton firstToggle = (ToggleButton) findViewById(R.id.table_subtitle_car).findViewById(R.id.cell_toggle_switch);
        // Added first so it sits at index 0 of toggleButtons; it carries no tag, which the toggle
        // listener maps to index 0.
        toggleButtons.add(firstToggle);
        findViewById(R.id.table_subtitle_car).findViewById(R.id.title_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no cars the tap does nothing. Once the listener is attached, setChecked
                // fires it, and it unchecks the car toggles.
                if (cars.isEmpty())
                    return;
                selectedIndex = 0;
                firstToggle.setChecked(true);
                ((G2150_206X_BarView) findViewById(R.id.panel_bar)).setSelectStore((Cars) cars.get(0));
            }
        });

        findViewById(R.id.table_subtitle_car).findViewById(R.id.cell_right_arrow).setVisibility(View.GONE);

        LinearLayout bodyView = (LinearLayout) findViewById(R.id.car_list);
        // Counts only rows actually added, so dummies are left out; a count of zero hides the
        // image hint.
        int carIndex = 0;

        for (Object obj : cars) {
            Cars car = (Cars) obj;

            if ("-1".equals(car.carCode))
                continue; //ダミー行

            String carNote = car.getCarNameNote();

            View child = View.inflate(this, R.layout.list_item_car, null);
            ((TextView) child.findViewById(R.id.title_message)).setText(car.carName + carNote);
            // The thumbnail is only requested when the car has a code.
            if (car.carCode != null) {
                ImageView thumbnailUrl = (ImageView) child.findViewById(R.id.title_icon);
                AppUtils.loadImage(car.thumbnailUrl, thumbnailUrl);
            }
            final ImageView rightArrow = (ImageView) child.findViewById(R.id.cell_right_arrow);
            rightArrow.setImageResource(R.drawable.ic_go);

            final ToggleButton carToggle = (ToggleButton) child.findViewById(R.id.cell_toggle_switch);
            toggleButtons.add(carToggle);
            // The tag links the toggle back to its car so the shared listener can find the car's
            // position in cars.
            carToggle.setTag(car);

            // A car with no amount is drawn like one marked Nothing: a dash, grey text, a faded
            // image and an invisible toggle that still keeps its space in the row.
            if (car.carAmount == null) {
                ((TextView) child.findViewById(R.id.availability_status)).setText(R.string.car_list_availability_dash);

                ((TextView) child.findViewById(R.id.title_message)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.disabled_text_color));
                ((TextView) child.findViewById(R.id.availability_status)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.disabled_text_color));
                carToggle.setVisibility(View.INVISIBLE);
                ((ImageView) child.findViewById(R.id.title_icon)).setAlpha(0.3f);
            } else {
                // Less and Avaliable both use the warning colour and differ only in text; any
                // other value leaves the status text as the layout has it.
                switch (car.carAmount) {
                    case Less:
                        ((TextView) child.findViewById(R.id.availability_status)).setText(R.string.car_list_availability_little);
                        ((TextView) child.findViewById(R.id.availability_status)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.warning_yellow_color));
                        break;
                    case Avaliable:
                        ((TextView) child.findViewById(R.id.availability_status)).setText(R.string.car_list_availability_maru);
                        ((TextView) child.findViewById(R.id.availability_status)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.warning_yellow_color));
                        break;
                    case Nothing:
                        ((TextView) child.findViewById(R.id.availability_status)).setText(R.string.car_list_availability_dash);

                        ((TextView) child.findViewById(R.id.title_message)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.disabled_text_color));
                        ((TextView) child.findViewById(R.id.availability_status)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.disabled_text_color));
                        carToggle.setVisibility(View.INVISIBLE);
                        ((ImageView) child.findViewById(R.id.title_icon)).setAlpha(0.3f);
                        break;
                }
            }
            child.findViewById(R.id.availability_status).setVisibility(View.VISIBLE);

            final Cars car2 = car;
            View.OnClickListener selectCarListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on a Nothing row are ignored. indexOf searches the full cars list, so
                    // the index counts dummy entries and points to the first equal entry.
                    if (car2.carAmount != ModelConst.CarAmount.Nothing) {
                        selectedIndex = cars.indexOf(car2);
                        carToggle.setChecked(true);
                        ((G2150_206X_BarView) findViewById(R.id.panel_bar)).setSelectStore(car2);
                    }
                }
            };
            child.findViewById(R.id.title_icon).setOnClickListener(selectCarListener);
            child.findViewById(R.id.title_message).setOnClickListener(selectCarListener);

            // A full-width grey line one pixel high follows each row as a separator.
            View f = new View(this);
            f.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            f.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.disabled_text_color));

            bodyView.addView(child);
            bodyView.addView(f);

            carIndex++;

            child.findViewById(R.id.details_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen for this row's car whether or not that car is
                    // selected.
                    Intent intent = new Intent(view.getContext(), G2560_CarDetailActivity.class);
                    intent.putExtra("CAR_DATA", car2);

                    startActivity(intent);
                }
            });
        }

        if (carIndex == 0) {
            // 表示する車種がない場合はヒントを隠す
            findViewById(R.id.selection_car_images_hint).setVisibility(View.GONE);
        }

        ((ToggleButton) toggleButtons.get(sela)).setChecked(true);

        for (final Object obj : toggleButtons) {
            ((ToggleButton) obj).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The unchecks fired in the loop below return here, so clearing the other
                    // toggles does not recurse. Unchecking a toggle by tapping it also leaves
                    // selectedIndex unchanged.
                    if (!isChecked)
                        return;
                    Object checkedCar = compoundButton.getTag();
                    // The untagged header toggle maps to 0, and a car toggle maps to its car's
                    // position in cars. For example, with cars [dummy, A, B], checking B's toggle
                    // (the third in toggleButtons) gives selectedIndex 2.
                    selectedIndex = checkedCar instanceof Cars ? cars.indexOf(checkedCar) : 0;

                    for (Object obj : toggleButtons) {
                        ToggleButton tog = (ToggleButton) obj;

                        if (tog == compoundButton)
                            continue;
                        tog.setChecked(false);
                    }
                }
            });
        }

        //ペースメーカ説明ページへリンク
        findViewById(R.id.table_subtitle_row_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), G2170_PaceMakerNoticeActivity.class);
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.view_fix_button_same_title).findViewById(R.id.fix_button_title)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.button_title_color));
        ((TextView) findViewById(R.id.view_fix_button_same_title).findViewById(R.id.panel_message)).setText(R.string.g2161_same_vehicle_booking_action);
        // Hides its own panel, then returns the currently selected car.
        findViewById(R.id.view_fix_button_same_title).findViewById(R.id.fix_button_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.view_fix_button_same_title).setVisibility(View.GONE);
                finishWithSelectedCar();
            }
        });

        // The request is built from the reservation and the class, and its car code list is set to
        // a new CarCodeList.
        GetStockByClass req = new ReserveApi().buildStockByClassRequest(reserveDatas, classes);
        req.carCodes = new CarCodeList();

        // classes is assigned twice above, so it is not effectively final and cannot be used
        // inside the callback; the three values the callback needs are copied into final locals.
        final boolean noAssignFlg = classes.noAssignFlg;
        final String carClassCode3 = classes.classCode;
        final boolean discountLimitFlag = classes.discountLimitFlg;
        ReserveDataQuery.fetchCarsByClass(req, this, new ResponseHandler() {
            @Override
            public void onResponse2(int code, Object res) {
                handleResult(code, (ReserveDataQuery.CarStockResult) res);
            }

            // The status code is not examined. The reply's price set fills the price frame and may
            // reveal the arrival warning, then the discount-limit message is handled.
            public void handleResult(int code, ReserveDataQuery.CarStockResult res) {
                ArrayList prices = new ArrayList<>();
                // noAssignFlg picks the chosen-car prices instead of the left-to-store ones. Order within each triple
                // is kept as passed.
                if (noAssignFlg) {
                    prices.add(res.response.priceSet.standardNotMemberPrice());
                    prices.add(res.response.priceSet.standardMemberPrice());
                    prices.add(res.response.priceSet.standardGoldMemberPrice());
                } else {
                    prices.add(res.response.priceSet.assignNotMemberPrice());
                    prices.add(res.response.priceSet.assignMemberPrice());
                    prices.add(res.response.priceSet.assignGoldMemberPrice());
                }
                G2160_CarSelectActivity.showPricesWithOptions(findViewById(R.id.price_list_frame),
                        prices, reserveDatas, carClassCode3, res.response.priceSet.hasOptions());
                // This only turns the warning on; nothing here hides it again.
                if (res.response.priceSet.needsArrivalNotice()) {
                    findViewById(R.id.g2162_err_flag_warn).setVisibility(View.VISIBLE);
                }

                // 割引上限フラグが立っている場合のみメッセージを表示する
                if (!discountLimitFlag) {
                    return;
                }

                String str = MessageMaster.getDiscountLimitMessage();

                // When the flag is set but the master has no message, the error view is hidden;
                // otherwise the message is formatted into the warning string and shown.
                if (str == null) {
                    findViewById(R.id.dicount_coupon_limit_error).setVisibility(View.GONE);
                    return;
                }

                ((TextView) findViewById(R.id.dicount_coupon_limit_error))
                        .setText(getString(R.string.discount_coupon_limit_warning, str));
                findViewById(R.id.dicount_coupon_limit_error).setVisibility(View.VISIBLE);
            }
        });
    }
}
