/*
 * Lets the user pick one car model within a rental class passed in by intent, or the fixed
 * undetermined-model entry, and hands the choice back to the caller. onCreate reads the class and
 * the welcab flag, picks one of two layouts and loads the class's cars. It then fills the header,
 * campaign, remark and link text and finally calls buildCarList, which adds one row per car. The
 * current choice lives in the app-wide sessionHelper.car, which row clicks, the restore step, the
 * default-selection step and the top bar all read or write. The back button returns result code 2
 * with the car and class, while the header link returns RESULT_OK with no data.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import app.util.EmptyChecks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2150_206X_BarView;

/**
 * G2550_車両選択画面
 */
public class G2550_CarSelectActivity extends ResultForwardActivity {
    /**
     * Its noAssignFlg decides the layout, whether car rows can be selected, and whether the fixed
     * undetermined row is selected on entry.
     */
    private Classes classes;

    /**
     * Cars for this screen, with the undetermined-model entry appended last in onCreate;
     * buildCarList reads that last element for the fixed row.
     */
    private List carList;
    /**
     * Toggle most recently chosen, written by every click listener and by the default-selection
     * step.
     */
    private CompoundButton selectedButton;

    ReserveDatas reserveData;

    /**
     * Toggles that share mutual exclusion: one per selectable car row, then the fixed undetermined
     * row's toggle added last. Car rows are added only when noAssignFlg is false, so for an
     * undetermined class it holds just that one toggle.
     */
    private List toggleButtons = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.reserveData = ToyoRentaApplication.getInstance().getReserveDatas();

        // extraの取得
        this.classes = (Classes) getIntent().getSerializableExtra("SELECTION_CLASSES");
        // The same Classes reference is stored app-wide, so the welcab override below is also
        // visible through sessionHelper.
        ToyoRentaApplication.getInstance().sessionHelper.carClass = classes;
        // buildCarList reads the same extra again for each row instead of using this local, so
        // both readings must stay in step.
        final boolean isWelcab = getIntent().getBooleanExtra("IS_WELCAB", false);
        if (isWelcab) {
            // ウエルキャブの場合は車種指定ありとして扱う
            this.classes.noAssignFlg = false;
        }

        // This must run after the welcab override, so a welcab class always gets the assignable
        // layout; every view id looked up below must exist in whichever layout is chosen, or
        // findViewById returns null.
        if (this.classes.noAssignFlg) {
            super.setContentView(R.layout.layout_car_select_g2551);
        } else {
            super.setContentView(R.layout.layout_car_select);
        }

        // 上部バーの表示
        G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.bar_208x);
        // Shows whatever car the session already holds, possibly from an earlier visit;
        // buildCarList later asks the bar for its car through getCars() when deciding whether to
        // pick a default.
        barView.setSelectStore(ToyoRentaApplication.getInstance().sessionHelper.car);
        barView.setClasses(classes);
        barView.bindStoreOkWelcab(this,
                findViewById(R.id.modal_view),
                findViewById(R.id.menu));

        // 車種情報取得
        Integer weelcabType = ToyoRentaApplication.getInstance().sessionHelper.welcabType;
        // Looked up by class code and the session's welcab type; welcab keeps every result, and
        // the other cases keep only cars with carListFlg set.
        final List after_cars = MasterDataSync.loadCarsByClass(classes.classCode, weelcabType);
        if (isWelcab) {
            // ウエルキャブの場合はすべての車両を表示する
            carList = after_cars;
        } else {
            // 車種画面に表示する車両のみ取得する
            carList = new ArrayList();
            Iterator iterator = after_cars.iterator();
            while (iterator.hasNext()) {
                Cars cars = (Cars) iterator.next();
                if (cars.carListFlg) {
                    carList.add(cars);
                }
            }
        }


        // Appended after filtering, so the undetermined-model entry is the last element whichever
        // branch ran above.
        carList.add(Cars.getLeaveCarData(this.classes.classCode));

        // ヘッダーの設定
        TextView gradeTitle = ((TextView) findViewById(R.id.grade_forward).findViewById(R.id.header_left));
        gradeTitle.setText(getString(R.string.grade_select_grade));
        // Header tap returns RESULT_OK with no extras, unlike the back button in buildCarList,
        // which returns code 2 with the car and class.
        gradeTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        TextView textNew = ((TextView) findViewById(R.id.grade_forward).findViewById(R.id.header_new_label));
        textNew.setVisibility(View.INVISIBLE);
        TextView titleText = (TextView) findViewById(R.id.grade_forward).findViewById(R.id.header_title);
        titleText.setText(classes.getClassCodeOrClassName());


        // 不定車の場合は、グレード無しとする
        if (classes.noAssignFlg) {
            // Undetermined classes have no grade section; welcab also hides it along with the
            // forward button, and only the non-welcab assignable case shows the assignment price
            // line, and only when carAssignPriceText is non-empty.
            findViewById(R.id.grade_car).setVisibility(View.GONE);
        } else {
            if (isWelcab) {
                findViewById(R.id.grade_car).setVisibility(View.GONE);

                TextView carTitle = (TextView) findViewById(R.id.car_select_car_title);
                carTitle.setText(R.string.g2551_car_only_title);
                findViewById(R.id.btn_selected_car_forward).setVisibility(View.GONE);
            } else {
                // 割り当て料金をセット
                String carAssignPrice = classes.carAssignPriceText;
                TextView carTitle = (TextView) findViewById(R.id.car_select_car_title);
                carTitle.setText(R.string.g2551_car_only_title);

                if (!TextUtils.isEmpty(carAssignPrice)) {
                    TextView price = ((TextView) findViewById(R.id.assign_price_car).findViewById(R.id.car_select_car_name));
                    price.setText(AppUtils.fromHtml(getString(R.string.car_chosen_free, carAssignPrice)));

                }
            }
        }

        // キャンペーン期間中は文言を表示する
        Calendar systemTime = Calendar.getInstance();
        Classes selectClass = classes;
        // Shown only when both campaign bounds exist and now is strictly after campaignFrom and
        // strictly before campaignTo; the member or non-member text is chosen by whether a login
        // id is present, and an empty text hides the block.
        if (selectClass.campaignFrom != null && selectClass.campaignTo != null && systemTime.compareTo(selectClass.campaignFrom) > 0 && selectClass.campaignTo.compareTo(systemTime) > 0) {
            String targetText;
            if (((ToyoRentaApplication) getApplication()).hasLoginId()) { // 会員
                targetText = selectClass.campaignLoginText;
            } else { // 非会員
                targetText = selectClass.campaignNoLoginText;
            }

            if (TextUtils.isEmpty(targetText)) { // 文言が設定されていない場合は非表示
                findViewById(R.id.campaign_car).setVisibility(View.GONE);
            } else { // 文言が設定されている場合は表示
                TextView campaign_message = ((TextView) findViewById(R.id.campaign_car).findViewById(R.id.car_select_car_name));
                campaign_message.setText(targetText);
                findViewById(R.id.campaign_car).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.campaign_car).setVisibility(View.GONE);
        }
        // バナー表示
        selectClass.setBanner((LinearLayout) findViewById(R.id.class_selec_file_area), this);

        // クラス別の備考表示
        TextView remarks_text = (TextView) findViewById(R.id.car_select_car_k1_notice);
        // Class-specific remarks apply only outside welcab; V3 fills both the v1 and k1 notice
        // views, W1 to W3 and SUV3/SUV4 fill only the k1 view, and any other class leaves the view
        // as the layout defines it.
        String assignPriceText = selectClass.carAssignPriceText;
        if (!(isWelcab)) {
            if ("W1".equals(selectClass.classCode)) {
                remarks_text.setVisibility(View.VISIBLE);
                remarks_text.setText(getString(R.string.c2550_w1_notice, assignPriceText));
            } else if ("W2".equals(selectClass.classCode)) {
                remarks_text.setVisibility(View.VISIBLE);
                remarks_text.setText(getString(R.string.c2550_w2_notice, assignPriceText));
            } else if ("W3".equals(selectClass.classCode)) {
                remarks_text.setVisibility(View.VISIBLE);
                remarks_text.setText(getString(R.string.c2550_w3_notice, assignPriceText));
            } else if ("SUV3".equals(selectClass.classCode) || "SUV4".equals(selectClass.classCode)) {
                remarks_text.setVisibility(View.VISIBLE);
                remarks_text.setText(getString(R.string.c2550_suv_notice));

            }  else if ("V3".equals(selectClass.classCode)) {
                findViewById(R.id.car_select_car_v1_notice).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.car_select_car_v1_notice)).setText(getString(R.string.v1_notice, assignPriceText));

                findViewById(R.id.car_select_car_k1_notice).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.car_select_car_k1_notice)).setText(AppUtils.fromHtml(getString(R.string.car_select_g2550_notice_v3)));
            }
        }

        // 注意事項の表示
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(AppUtils.fromHtml(getString(R.string.lp_small_text1)));
        ((TextView) findViewById(R.id.pace_maker_notice).findViewById(R.id.car_select_car_name)).setText(sb);

        // 車種リスト表示
        findViewById(R.id.dummy_car_contents).setVisibility(View.VISIBLE);

        // クレジットカード誘導
        if (selectClass != null && selectClass.needsCreditCardOnlyComments()) {
            findViewById(R.id.credit_notice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.credit_notice).setVisibility(View.GONE);
        }


        // 補足をセット
        TextView comment = (TextView) findViewById(R.id.comment);
        // ZE3 also shows the top notification text and makes the comment bold; any class other
        // than C4, ZE3 and ZE4 hides the comment.
        if ("C4".equals(this.classes.classCode)) {
            comment.setText(R.string.c4_g2551);
            comment.setVisibility(View.VISIBLE);
        } else if ("ZE3".equals(this.classes.classCode)) {
            TextView taxiComment = (TextView) findViewById(R.id.notification_text);
            taxiComment.setText(R.string.tax_e3_g2551_top);
            findViewById(R.id.notification_text).setVisibility(View.VISIBLE);

            comment.setText(R.string.tax_e3_g2551);
            comment.setTypeface(Typeface.DEFAULT_BOLD);
            comment.setVisibility(View.VISIBLE);
        } else if ("ZE4".equals(this.classes.classCode)) {
            comment.setText(R.string.tax_e4_g2551);
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
        }

        // The T1 and SP1 notices are checked separately from the comment chain above, so they do
        // not replace it.
        if ("T1".equals(this.classes.classCode)) {
            TextView comment_t1 = (TextView) findViewById(R.id.comment_t1);
            comment_t1.setText(R.string.travel_g2550_notice);
            findViewById(R.id.comment_t1).setVisibility(View.VISIBLE);
        }

        if ("SP1".equals(this.classes.classCode)) {
            final TextView sp1_link = (TextView) findViewById(R.id.sp1_car_link);
            sp1_link.setText(R.string.sp1_g2550);
            sp1_link.setVisibility(View.VISIBLE);
            sp1_link.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri linkUri = Uri.parse(getString(R.string.sp1_g2550_link));
                    AppUtils.showBrowserDialog(G2550_CarSelectActivity.this, linkUri);
                }
            });
        }

        // C1・SUV1はリンクを表示
        String[] carSelectLink = new String[]{"C1", "SUV1"};
        // Only C1 and SUV1 get the leave-car link; its URI is the fixed host followed by a path
        // taken from resources.
        if (Arrays.asList(carSelectLink).contains(this.classes.classCode)) {
            final TextView sp1_link = (TextView) findViewById(R.id.car_select_car_leave_link);
            sp1_link.setText(AppUtils.fromHtml(getString(R.string.car_select_g2550_leave_car_link)));
            sp1_link.setVisibility(View.VISIBLE);
            sp1_link.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri linkUri = Uri.parse("https://carrental.example/" + getString(R.string.car_select_g2550_leave_uri));
                    AppUtils.showBrowserDialog(G2550_CarSelectActivity.this, linkUri);
                }
            });
        }

        // Runs last, so every view it looks up exists after setContentView and carList already
        // holds the appended undetermined entry.
        buildCarList();
    }


    /**
     * Adds one row per displayable car and wires the fixed undetermined-car row. It then restores
     * or defaults the selection and makes all toggles mutually exclusive. As a side effect it
     * writes sessionHelper.car.
     */
    private void buildCarList() {
        // Returns before any listener, default selection or back button is set up, leaving
        // sessionHelper.car as it was.
        if (EmptyChecks.isNullOrEmptyList(carList)) {
            Logger.warn("車種情報が取得できていません。");
            return;
        }

        LinearLayout list = (LinearLayout) findViewById(R.id.list_car_select);

        boolean isSelected = false;
        for (Iterator iterator = carList.iterator(); iterator.hasNext(); ) {
            final Cars car = (Cars) iterator.next();

            // Entries whose carCode is "-1" get no row in the list.
            if ("-1".equals(car.carCode)) continue;

            boolean isShowCar = true;
            boolean isLogedInPriority = false;

            // Cars with both priority dates are shown during the window only to logged-in users,
            // with the priority message; before the window they are hidden from everyone, and
            // after it they show normally. Cars missing either date always show.
            if (car.priorityRentStart != null && car.priorityRentEnd != null) {
                Calendar priorityEndCal = Calendar.getInstance();
                priorityEndCal.setTime(car.priorityRentEnd);
                int secEnd = 59;
                // The end is moved to 23:59:59 of priorityRentEnd's day, so an end stored as 00:00
                // still covers that whole last day.
                priorityEndCal.set(Calendar.HOUR_OF_DAY, 23);
                priorityEndCal.set(Calendar.MINUTE, secEnd);
                priorityEndCal.set(Calendar.SECOND, secEnd);
                boolean isPriority = DateRangeUtils.isNowBetweenDates(car.priorityRentStart, priorityEndCal.getTime());

                if (isPriority) {
                    ToyoRentaApplication app = (ToyoRentaApplication) this.getApplication();
                    if (app.hasLoginId()) {
                        isShowCar = true;
                        isLogedInPriority = true;
                        // ログインしてたら表示
                    } else {
                        // ログインしてなければ非表示
                        isShowCar = false;
                    }
                } else {
                    final Date date = Calendar.getInstance().getTime();
                    if (date.before(car.priorityRentStart)) {
                        isShowCar = false;
                    }
                }

            }
            if (isShowCar) {
                View row = View.inflate(G2550_CarSelectActivity.this, R.layout.ae_row_car_select, null);
                row.findViewById(R.id.new_animation_tex).setVisibility(View.GONE);
                StringBuilder sb = new StringBuilder();
                // Welcab rows show the bare car name and never get the online-stop label below.
                final boolean isWelcab = getIntent().getBooleanExtra("IS_WELCAB", false);

                if (isWelcab || car.isEmptyCarNameNote()) {
                    sb.append(car.carName);
                } else {
                    sb.append(getString(R.string.e2550_car_name_format, car.carName, car.getCarNameNote()));
                }

                if (isLogedInPriority) {
                    ((TextView) row.findViewById(R.id.car_select_car_name)).setText(
                            AppUtils.fromHtml(getString(R.string.g2_car_select_priority_message, sb.toString())));
                } else {
                    ((TextView) row.findViewById(R.id.car_select_car_name)).setText(
                            sb.toString());
                }

                // With a null carCode the photo is left as the layout defines it and no image is
                // loaded.
                if (car.carCode != null) {
                    ImageView carphoto = (ImageView) row.findViewById(R.id.car_select_car_photo);
                    final ImageView imageView = carphoto;
                    AppUtils.loadImageWithPlaceholder(car.thumbnailUrl, imageView, R.drawable.common_back);
                }

                ((ImageView) row.findViewById(R.id.car_select_seatbelt_photo)).setImageResource(R.drawable.ic_car_seatbeltnum_2);

                final ToggleButton toggle = (ToggleButton) row.findViewById(R.id.car_select_check_button_n);
                // Restore step. If the session has no car yet, the first shown car is stored but
                // its toggle stays unchecked, and isSelected stays false. Otherwise a row whose
                // carCode matches the stored car is checked and pushed to the bar, and isSelected
                // is set, which suppresses the default step later.
                if (!classes.noAssignFlg) {
                    if (ToyoRentaApplication.getInstance().sessionHelper.car == null) {
                        ToyoRentaApplication.getInstance().sessionHelper.car = car;
                    } else {
                        if (TextUtils.equals(car.carCode, ToyoRentaApplication.getInstance().sessionHelper.car.carCode)) {
                            toggle.setChecked(true);
                            selectedButton = toggle;

                            // The session's welcab type is copied onto the car before it is
                            // stored, so the result and the bar carry it.
                            car.welcabType = ToyoRentaApplication.getInstance().sessionHelper.welcabType;
                            G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.bar_208x);
                            barView.setSelectStore(car);
                            ToyoRentaApplication.getInstance().sessionHelper.car = car;
                            isSelected = true;
                        }
                    }
                }

                // オンライン予約不可の車両は文言と色を変える
                if (!isWelcab && !car.onlineReserveFlg) {
                    ((TextView) row.findViewById(R.id.car_select_reserve_forward_text)).setText(R.string.c2530_online_reserve_stop);
                    ((TextView) row.findViewById(R.id.car_select_reserve_forward_text)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.common_red));
                }

                // 表示するようにする
                row.findViewById(R.id.car_select_reserve_forward_text).setVisibility(View.VISIBLE);

                // Same steps as the restore: checking the toggle fires the exclusion listener
                // attached further down, which unchecks every other toggle, and then the car is
                // pushed to the bar and the session.
                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggle.setChecked(true);
                        selectedButton = toggle;

                        car.welcabType = ToyoRentaApplication.getInstance().sessionHelper.welcabType;
                        G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.bar_208x);
                        barView.setSelectStore(car);
                        ToyoRentaApplication.getInstance().sessionHelper.car = car;
                    }
                };

                // Both flags equal !noAssignFlg. For an undetermined class rows are display-only:
                // the toggle is hidden, gets no listener or tag and is not added to toggleButtons.
                boolean setListener = !classes.noAssignFlg;
                boolean enableToggle = !classes.noAssignFlg;
                if (setListener) {
                    row.findViewById(R.id.car_select_car_photo).setOnClickListener(listener);
                    row.findViewById(R.id.car_select_car_name).setOnClickListener(listener);
                    toggle.setOnClickListener(listener);
                    toggle.setEnabled(enableToggle);
                    // The tag lets the default step recover this row's car from the toggle alone.
                    toggle.setTag(car);
                    toggleButtons.add(toggle);
                } else {
                    toggle.setVisibility(View.INVISIBLE);
                    isSelected = false;
                }

                // A separator one pixel high, filled gray, follows every row.
                View lineView = new View(G2550_CarSelectActivity.this);
                lineView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1
                ));

                lineView.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.common_gray));

                list.addView(row);
                list.addView(lineView);


                // 詳細画面へ遷移する
                row.findViewById(R.id.car_select_detail_forward).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), G2560_CarDetailActivity.class);
                        // The detail screen receives the car object itself as the CAR_DATA extra.
                        intent.putExtra("CAR_DATA", car);
                        startActivity(intent);
                    }
                });
            }
        }

        // 「車種不定」の表示をする
        int last = carList.size() - 1;

        // 車種欄
        ((TextView) findViewById(R.id.g2551_car_select_car).findViewById(R.id.car_select_car_name)).setText(((Cars) carList.get(last)).carName);

        final ToggleButton toggle = (ToggleButton) findViewById(R.id.g2551_car_select_car).findViewById(R.id.car_select_check_button_n);
        toggleButtons.add(toggle);
        findViewById(R.id.g2551_car_select_car).findViewById(R.id.new_animation_tex).setVisibility(View.GONE);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggle.setChecked(true);
                selectedButton = toggle;

                // The entry is obtained again from Cars.getLeaveCarData on each click rather than
                // taken from carList.
                Cars cars = Cars.getLeaveCarData(classes.classCode);
                cars.welcabType = ToyoRentaApplication.getInstance().sessionHelper.welcabType;
                ToyoRentaApplication.getInstance().sessionHelper.car = cars;
                G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.bar_208x);
                barView.setSelectStore(cars);
            }
        };

        toggle.setOnClickListener(listener);
        findViewById(R.id.g2551_car_select_car).findViewById(R.id.car_select_car_name).setOnClickListener(listener);

        // シートベルト欄（不定のためシートベルトの枚数表示はなし）
        ImageView carphoto = (ImageView) findViewById(R.id.g2551_car_select_car).findViewById(R.id.car_select_seatbelt_photo);
        // The undetermined row has no seat belt image.
        carphoto.setVisibility(View.GONE);

        G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.bar_208x);
        // selectCars is read once here; together with isSelected it decides whether the first
        // toggle becomes the default.
        Cars selectCars = barView.getCars();
        int defaultPosition = 0;


        // 選択中の車種がない場合は最初を選択状態にする
        for (Iterator iterator = toggleButtons.iterator(); iterator.hasNext(); defaultPosition ++) {
            final ToggleButton toggleButton = (ToggleButton) iterator.next();

            // トグルボタンのリスナー作成(選択されたらほかを解除)
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        for (Iterator iterator2 = toggleButtons.iterator(); iterator2.hasNext(); ) {
                            ToggleButton b = (ToggleButton) iterator2.next();

                            if (b != buttonView) {
                                b.setChecked(false);
                            }
                        }
                    }
                }
            });

            // For an undetermined class toggleButtons holds only the fixed row's toggle, so this
            // runs once and selects the undetermined entry.
            if (classes.noAssignFlg) {
                toggle.setChecked(true);
                selectedButton = toggle;
                Cars cars = Cars.getLeaveCarData(classes.classCode);
                cars.welcabType = ToyoRentaApplication.getInstance().sessionHelper.welcabType;
                ToyoRentaApplication.getInstance().sessionHelper.car = cars;
                barView.setSelectStore(cars);
            } else {
                // isSelected and selectCars do not change inside this loop, so this branch can run
                // only on the first pass. There the car of the first toggle is stored and shown in
                // the bar.
                if (!isSelected && selectCars == null) {
                    // 現在選択中の車種がない場合は最初を選択中
                    toggleButton.setChecked(true);
                    selectedButton = toggleButton;
                    // The fixed row's toggle has no tag, so when no car row was shown the
                    // undetermined entry becomes the default.
                    Cars cars = toggleButton.getTag() instanceof Cars ? (Cars) toggleButton.getTag() : Cars.getLeaveCarData(classes.classCode);
                    cars.welcabType = ToyoRentaApplication.getInstance().sessionHelper.welcabType;
                    ToyoRentaApplication.getInstance().sessionHelper.car = cars;
                    barView.setSelectStore(cars);
                    isSelected = true;
                }
            }
        }

        // 注意事項画面へ遷移する
        findViewById(R.id.pace_maker_notice).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G2170_PaceMakerNoticeActivity.class);
                startActivity(intent);
            }
        });

        // バックボタン表示
        View modal_footer = findViewById(R.id.modal_view);
        ((TextView) modal_footer.findViewById(R.id.back_arrow)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.texttview_bright));
        ((TextView) modal_footer.findViewById(R.id.back)).setText(R.string.return_back);

        // Back is the path that returns the selection to the caller, through setResultAndFinish.
        modal_footer.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.modal_view).setVisibility(View.GONE);
                setResultAndFinish();
            }
        });
    }

    /**
     * 結果を返却して終了する
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        // Holds whatever the last click, the restore step or the default step stored.
        intent.putExtra("SELECTED_CAR_DATA", ToyoRentaApplication.getInstance().sessionHelper.car);
        // The same object that onCreate put in sessionHelper.carClass.
        intent.putExtra("SELECTION_CLASSES", this.classes);

        // Result code 2 marks a completed selection. The caller gets the car from sessionHelper
        // and the class, which for welcab has noAssignFlg forced false.
        setResult(2, intent);
        finish();
    }


}
