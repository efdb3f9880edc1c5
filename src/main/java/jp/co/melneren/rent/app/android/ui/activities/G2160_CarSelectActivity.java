/*
 * Builds a car-selection screen for one car class. onCreate reads the chosen class, an optional
 * preselected car and a welcab flag from the Intent, and fills static notices from the class data.
 * It then requests stock for the class; on the response, handleStockResult refills cars and calls
 * bindStockResult, which draws the price columns, the row for the entry from Cars.getLeaveCarData
 * and one row per listed car. The cars and toggleButtons lists are shared between these steps, and
 * index 0 of each belongs to the leave entry. Selection flows into the G2150_206X_BarView, which
 * also backs the decide button and the result intent.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.base.BaseActivity;
import app.base.ResultForwardActivity;
import app.net.ResponseHandler;
import app.util.AppUtils;
import app.util.EmptyChecks;
import app.api.ReserveApi;
import api.CarCodeList;
import price.CarPriceRow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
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
public class G2160_CarSelectActivity extends ResultForwardActivity {

    /** 車種タイプ：1 */
    private static final String CAR_TYPE_NORMAL = "1";

    /** 車種タイプ：2 */
    private static final String CAR_TYPE_GOLD = "2";

    /** 車種タイプ：3 */
    private static final String CAR_TYPE_LAND_CRUISER = "3";

    /** 車種タイプ：4 */
    private static final String CAR_TYPE_LIMITED = "4";

    /** 非会員(会員タイプパラメータ=0) */
    private static final String MEMBER_TYPE_NORMAL = "0";

    /** ブロンズ会員(会員タイプパラメータ=1) */
    private static final String MEMBER_TYPE_BRONS = "1";

    /** ゴールド会員(会員タイプパラメータ=2) */
    private static final String MEMBER_TYPE_GOLD = "2";

    /**
     * 選択中車両のコード
     */
    private String selectedCarCode;

    /**
     * 車種一覧
     */
    protected List cars = new ArrayList<Cars>();

    /**
     * Toggle buttons in display order. The first one added in bindStockResult belongs to the leave
     * row and each later one to a listed car, so a position here matches selectedIndex.
     * handleStockResult clears it before each rebuild; without that, the indices would shift by
     * the previous run's buttons.
     */
    private List toggleButtons = new ArrayList<ToggleButton>();

    /**
     * 選ばれている車のindex
     */
    protected int selectedIndex;

    /**
     * 選択ボタン
     */
    private CompoundButton selectedButton;


    /**
     * Read from the IS_WELCAB extra in onCreate. When true, handleStockResult keeps every car from
     * the stock response instead of only those with carListFlg set.
     */
    private boolean isWelcab;

    /**
     * 予約データ
     */
    private ReserveDatas reserveData;

    /** 選択中クラス */
    private Classes classes;

    /** 各会員タイプ */
    public enum MemberType {

        /** 非会員 */
        NOT_MEMBER(MEMBER_TYPE_NORMAL),

        /** ブロンズ会員 */
        MEMBER(MEMBER_TYPE_BRONS),

        /** ゴールド会員 */
        GOLD_MEMBER(MEMBER_TYPE_GOLD);

        /** 会員タイプコード */
        private String code;

        /**
         * Stores the code string used as the member-type parameter. The declaration order also
         * matters, because showPricesWithOptions uses each constant's ordinal (0, 1, 2) as a
         * column index into its id arrays and into the price list.
         */
        private MemberType(String code) {
            this.code = code;
        }

        /**
         * 会員タイプコードを返す。
         *
         * @param memberType
         *            MemberType
         *
         * @return 会員タイプコード
         */
        static String codeOf(MemberType memberType) {
            // For example, codeOf(GOLD_MEMBER) yields "2", which showPricesWithOptions passes on
            // as the member kind for the limited-price dialog.
            return memberType.code;
        }

        /**
         * 現在の会員種別を返却する。
         *
         * @return メンバータイプ
         */
        public static MemberType currentMemberType() {
            // Defaults to NOT_MEMBER and changes only when a login id exists. The value is worked
            // out again on each call, so a caller inside a click listener sees the login state at
            // click time.
            MemberType memberType = NOT_MEMBER;

            ToyoRentaApplication toyo = ToyoRentaApplication.getInstance();

            if (toyo.hasLoginId()) {
                // A logged-in user whose user data is not loaded counts as a regular member, so
                // GOLD_MEMBER is returned only when the loaded data has isGoldMember set.
                if (toyo.getUserData() != null) {
                    if (toyo.getUserData().isGoldMember) {
                        memberType = GOLD_MEMBER;
                    } else {
                        memberType = MEMBER;
                    }
                } else {
                    memberType = MEMBER;
                }
            }

            return memberType;
        }
    }

    /**
     * Called when the login guide's arrow is tapped; it passes this activity to the bar view's
     * goToReserveConfirm.
     */
    private void bindBarView() {
        G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.carAmountText);
        barView.goToReserveConfirm(this);
    }

    /**
     * Form used for the assign-price area. It passes hasOptions as false, so the option-width
     * switching is never wired here.
     */
    public static void showPrices(View layout, final ArrayList prices, final ReserveDatas reserveDatas,
                                  final String classParam) {
        showPricesWithOptions(layout, prices, reserveDatas, classParam, false);
    }

    public static void showPricesWithOptions(final View layout, final ArrayList prices, final ReserveDatas reserveDatas,
                                             final String classParam, final boolean hasOptions) {
        // Resources and colors are resolved from the layout's own context, so the method needs no
        // activity reference. The click handlers still cast the clicked view's context to
        // BaseActivity, so the layout must be hosted by one.
        final Context context = layout.getContext();

        // The scan compares each non-null row's carType and count with the previous non-null row.
        // If all rows match, one centered column is shown. At the first difference, three
        // per-member columns are drawn and the loop stops. Rows must arrive in NOT_MEMBER, MEMBER,
        // GOLD_MEMBER order, because the column loop uses the list index as the member ordinal.
        String beforeCarType = null;
        String beforeMemberType = null;
        boolean showsAllColumns = false;
        for (Iterator it = prices.iterator(); it.hasNext();) {
            final CarPriceRow priceRow = (CarPriceRow) it.next();

            // Null rows are skipped without resetting the comparison, so rows [A, null, A] still
            // count as uniform.
            if (priceRow == null) {
                continue;
            }

            // The plan title is set from the first non-null row. A planType equal to
            // MEMBER_TYPE_NORMAL ("0") selects plan_rush; any other value selects plan_slack.
            if (beforeCarType == null) {
                TextView text = (TextView) layout.findViewById(R.id.txtPlanName);
                if (MEMBER_TYPE_NORMAL.equals(priceRow.planType)) {
                    text.setText(R.string.plan_rush);
                } else {
                    text.setText(R.string.plan_slack);
                }
            } else if (!beforeCarType.equals(priceRow.carType) || beforeMemberType == null
                       || !beforeMemberType.equals(priceRow.count)) {
                // 会員種別ごとに内容が異なるので全列を表示する
                final int[] priceTextIds = { R.id.txtRentPrice1, R.id.txtRentPrice2, R.id.txtRentPrice3 };
                final int[] priceSubTextIds = { R.id.txtRentNote1, R.id.txtRentNote2, R.id.txtRentNote3 };
                // Each inner array lists the divider views around one member column: index 0 for
                // not-member, 1 for member and 2 for gold. Neighbouring columns share their
                // boundary views, which is why viewStartFareNotMember and viewStartFareMember each
                // appear twice.
                final int[][] sectionIds = { { R.id.layoutCardType1, R.id.verticalLine1, R.id.verticalLine2, R.id.viewStartFareNotMember },
                                             { R.id.viewStartFareNotMember, R.id.verticalLine3, R.id.verticalLine4, R.id.viewStartFareMember },
                                             { R.id.viewStartFareMember, R.id.verticalLine5, R.id.verticalLine6, R.id.viewStartFareGoldMember } };
                final int[] moreInfoLinkIds = { R.id.txtMoreInfoNotMember, R.id.txtMoreInfoMember, R.id.txtMoreInfoGoldMember };

                // The current member type decides which column gets the divider color and the
                // highlighted link background. For a gold member, ordinal 2 colors the third set
                // of views and txtMoreInfoGoldMember.
                MemberType currentMemberType = MemberType.currentMemberType();

                // セクションを表示するのに背景の表示更新を行う
                for (int id : sectionIds[currentMemberType.ordinal()]) {
                    layout.findViewById(id).setBackgroundColor(
                        ContextCompat.getColor(context, R.color.price_item_divider));
                }

                // 現在選択中の会員種別背景色を変更する。
                layout.findViewById(moreInfoLinkIds[currentMemberType.ordinal()]).setBackgroundColor(
                    ContextCompat.getColor(context, R.color.price_background));

                // Iterates by index rather than with the outer iterator, so i serves both as the
                // member ordinal and as the index into the three-element id arrays. The list is
                // therefore expected to hold at most three rows.
                for (int i = 0; i < prices.size(); i++) {
                    final CarPriceRow carPriceRow = (CarPriceRow) prices.get(i);
                    if (carPriceRow == null) {
                        continue;
                    }

                    // The summary text is set only while the not-member row at index 0 is handled.
                    // If that row is null, txtPlanDetails keeps its layout text.
                    if (MemberType.NOT_MEMBER.ordinal() == i) {
                        TextView text = (TextView) layout.findViewById(R.id.txtPlanDetails);
                        text.setText(R.string.price_summary);
                    }

                    TextView priceText = (TextView) layout.findViewById(priceTextIds[i]);
                    // Normal-type column: the not-member column and any empty or zero price are
                    // hidden. For example, with prices "2000", "0" and "1100", only the gold
                    // column shows its price, formatted with car_number_guarantee_fee_price.
                    if (CAR_TYPE_NORMAL.equals(carPriceRow.carType)) {

                        // 非会員の場合は金額を表示しない
                        if ((MemberType.NOT_MEMBER.ordinal() == i) || AppUtils.isEmptyOrZero(carPriceRow.price)) {
                            priceText.setVisibility(View.GONE);
                        } else {
                            priceText.setText(context.getString(R.string.car_number_guarantee_fee_price,
                                carPriceRow.price));
                        }
                    } else if (CAR_TYPE_GOLD.equals(carPriceRow.carType)) {
                        priceText.setText(R.string.start_guarantee_fee);
                        priceText.setTextColor(ContextCompat.getColor(context, R.color.important_text));
                        // The same column's more-info link opens the dialog keyed "3H" with no
                        // further data.
                        layout.findViewById(moreInfoLinkIds[i]).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AppUtils.showModalDialog((BaseActivity) v.getContext(), "3H", null, null);
                            }
                        });
                    } else if (CAR_TYPE_LAND_CRUISER.equals(carPriceRow.carType)) {
                        priceText.setText(R.string.car_class_fee);

                    } else if (CAR_TYPE_LIMITED.equals(carPriceRow.carType)) {
                        priceText.setText(context.getString(R.string.campaign_special_limit_price, carPriceRow.price));
                        priceText.setTextColor(ContextCompat.getColor(context, R.color.important_text));
                        // The member code is fixed per column when the listener is created, so
                        // tapping the gold column's link always sends "2", whatever the login
                        // state is at that moment.
                        final String memberCode = MemberType.codeOf(MemberType.values()[i]);
                        layout.findViewById(moreInfoLinkIds[i]).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AppUtils.showModalDialogWithMemKind((BaseActivity) v.getContext(), "DP",
                                    reserveDatas, classParam, memberCode);
                            }
                        });

                        // Width switching is wired only for the member and gold columns. Index 0
                        // of each id array is a 0 placeholder that this condition never reaches.
                        if (hasOptions && i != MemberType.NOT_MEMBER.ordinal()) {
                            final int[] buttonIds = { 0, R.id.layoutPriceMember, R.id.layoutPriceGoldMember };
                            final int[] optionsInfoIds = { 0, R.id.txtOptionsInfoMember, R.id.txtOptionsInfoGoldMember };
                            final int[] singleInfoIds = { 0, R.id.txtSingleInfoMember, R.id.txtSingleInfoGoldMember };
                            final int[] optionsContainerId = { 0, R.id.memberLegacyOptions, R.id.memberGoldOptions };
                            final int buttonId = buttonIds[i];
                            final int optionsInfoId = optionsInfoIds[i];
                            final int singleInfoId = singleInfoIds[i];
                            final int optionsContainer = optionsContainerId[i];

                            // 幅が決まるまで単独表記は非表示にする
                            layout.findViewById(singleInfoId).setVisibility(View.INVISIBLE);

                            // The single-line label was set to INVISIBLE rather than GONE, so it
                            // is still measured and its width is known when this callback runs.
                            // The listener removes itself on its first call, so the check happens
                            // once per bind.
                            layout.findViewById(buttonId).getViewTreeObserver()
                                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        layout.findViewById(buttonId).getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        int dim1 = context.getResources().getDimensionPixelSize(R.dimen.text_size_mini);
                                        int dim2 = context.getResources().getDimensionPixelSize(R.dimen.spacing_sm);
                                        int dim3 = context.getResources().getDimensionPixelSize(R.dimen.spacing_xs);
                                        // Width needed for the one-line form: text_size_mini, plus
                                        // the single label, plus spacing_sm and spacing_xs, plus
                                        // the options label. With 10, 120, 8, 4 and 90 px that
                                        // gives 232. A 200 px button is narrower, so the single
                                        // label is removed and the options container shown; a 240
                                        // px button keeps the single label.
                                        int areaRequired = dim1 + layout.findViewById(singleInfoId).getMeasuredWidth() + dim2 + dim3 + layout.findViewById(optionsInfoId).getMeasuredWidth();

                                        // 横幅に収まらない場合は表記を切り替える
                                        if (layout.findViewById(buttonId).getMeasuredWidth() < areaRequired) {
                                            layout.findViewById(singleInfoId).setVisibility(View.GONE);
                                            layout.findViewById(optionsContainer).setVisibility(View.VISIBLE);
                                        } else {
                                            layout.findViewById(singleInfoId).setVisibility(View.VISIBLE);
                                            layout.findViewById(optionsContainer).setVisibility(View.GONE);
                                        }
                                    }
                                });
                        }
                    }

                    // Each column's note shows the count through AppUtils.toIntegerOrDefault, with
                    // 0 as the default.
                    TextView price = (TextView) layout.findViewById(priceSubTextIds[i]);
                    price.setText(context.getString(R.string.car_rental_number, AppUtils.toIntegerOrDefault(carPriceRow.count, 0)));
                }

                // Marks the three-column layout as drawn and leaves the outer scan, so the
                // single-column branch below is skipped.
                showsAllColumns = true;
                break;
            }

            // Updated only for non-null rows, which is what the next comparison relies on.
            beforeCarType = priceRow.carType;
            beforeMemberType = priceRow.count;
        }

        // Only the first non-null row is used here, because the loop breaks after it. The member
        // and gold columns and their separators are hidden, and txtPlanDetails carries the price
        // wording.
        if (!showsAllColumns) {
            // 全会員種別で同じ内容なので1列のみ表示する
            for (Object row : prices) {
                final CarPriceRow carPriceRow = (CarPriceRow) row;
                if (carPriceRow == null) {
                    continue;
                }

                TextView text = (TextView) layout.findViewById(R.id.txtPlanDetails);
                if (CAR_TYPE_NORMAL.equals(carPriceRow.carType)) {
                    text.setText(R.string.car_number_guarantee_fee);
                } else if (CAR_TYPE_GOLD.equals(carPriceRow.carType)) {
                    text.setText(R.string.start_guarantee_fee);
                    text.setTextColor(ContextCompat.getColor(context, R.color.important_text));
                    layout.findViewById(R.id.txtMoreInfoNotMember).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppUtils.showModalDialog((BaseActivity) v.getContext(), "3H", null, null);
                        }
                    });
                } else if (CAR_TYPE_LAND_CRUISER.equals(carPriceRow.carType)) {
                    text.setText(R.string.car_class_fee);
                } else if (CAR_TYPE_LIMITED.equals(carPriceRow.carType)) {
                    text.setText(context.getString(R.string.campaign_special_limit_price, carPriceRow.price));
                    text.setTextColor(ContextCompat.getColor(context, R.color.important_text));
                    layout.findViewById(R.id.txtMoreInfoNotMember).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Unlike the three-column case, the member code is taken at click time
                            // from the current member type.
                            MemberType memberType = MemberType.currentMemberType();
                            AppUtils.showModalDialogWithMemKind((BaseActivity) v.getContext(), "DP",
                                reserveDatas, classParam, MemberType.codeOf(memberType));
                        }
                    });
                }

                // txtRentPrice1 is hidden as well, so the count note under the centered block is
                // the only per-column figure left.
                layout.findViewById(R.id.txtRentPrice1).setVisibility(View.GONE);
                layout.findViewById(R.id.layoutPriceMember).setVisibility(View.GONE);
                layout.findViewById(R.id.viewStartFareNotMember).setVisibility(View.GONE);
                layout.findViewById(R.id.layoutPriceGoldMember).setVisibility(View.GONE);
                layout.findViewById(R.id.viewStartFareMember).setVisibility(View.GONE);

                // 料金欄を中央寄せにする
                LinearLayout priceLayout = (LinearLayout) layout.findViewById(R.id.layoutRentPrice);
                // The cast assumes layoutRentPrice sits in a FrameLayout. Clearing the right
                // margin and setting CENTER puts the single column in the middle.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) priceLayout.getLayoutParams();
                layoutParams.rightMargin = 0;
                layoutParams.gravity = Gravity.CENTER;
                priceLayout.setLayoutParams(layoutParams);

                ((TextView) layout.findViewById(R.id.txtRentNote1)).setText(
                    context.getString(R.string.car_rental_number, AppUtils.toIntegerOrDefault(carPriceRow.count, 0)));
                break;
            }
        }

        // The block is made visible only after its contents are set. This happens on both paths,
        // and also when every row was null.
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the stock response after handleStockResult has refilled cars. It draws the standard
     * prices, the leave row and its assign prices, then one row per car. Finally it restores the
     * initial selection and links the toggles so that at most one stays checked.
     */
    private void bindStockResult(CarStockResult result) {
        final ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
        // Stops before touching any view when the car list is empty and car selection is not
        // enabled ("1" in hasSelectCars).
        if (EmptyChecks.isNullOrEmptyList(cars) && !TextUtils.equals(reserveDatas.hasSelectCars, "1")) {
            Logger.warn("車種情報が取得できていません。");
            return;
        }

        // The order is not-member, member, gold, matching the MemberType ordinals that
        // showPricesWithOptions uses as column indices.
        ArrayList prices = new ArrayList<CarPriceRow>();
        prices.add(result.response.priceSet.standardNotMemberPrice());
        prices.add(result.response.priceSet.standardMemberPrice());
        prices.add(result.response.priceSet.standardGoldMemberPrice());

        // 会員種別に応じて表示要素を変更
        showPricesWithOptions(findViewById(R.id.layoutAvaliableCars), prices, reserveDatas, classes.classCode,
            result.response.priceSet.hasOptions());

        // 追加文言を表示
        if (result.response.priceSet.needsArrivalNotice()) {
            findViewById(R.id.txtMoreInfoArrival).setVisibility(View.VISIBLE);
        }

        // 割引条件　文言表示
        if (classes != null && classes.needsDiscountLimitComments()) {
            // A null message hides the note; otherwise the message is wrapped with
            // discount_limit_format_option and shown.
            String discountMessage = MessageMaster.getDiscountLimitMessage();
            if (discountMessage == null) {
                findViewById(R.id.txtOption).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.txtOption)).setText(getString(R.string.discount_limit_format_option, discountMessage));
                findViewById(R.id.txtOption).setVisibility(View.VISIBLE);
            }
        }

        // 任せるスペースの表示
        TextView leaveCar = (TextView) findViewById(R.id.layoutLeftTitle).findViewById(R.id.txtCarName);
        // cars.get(0) is the entry from Cars.getLeaveCarData, which handleStockResult adds first
        // before calling this method, so this names the leave row.
        leaveCar.setText(((Cars) cars.get(0)).carName);
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.layoutLeftTitle).findViewById(R.id.buttonSelect);
        // Added before any car toggle, so it sits at index 0 of toggleButtons, the position that
        // selectedIndex 0 refers to.
        toggleButtons.add(toggleButton);

        findViewById(R.id.layoutLeftTitle).findViewById(R.id.imgGreenWaveLamp).setVisibility(View.GONE);
        // 任せるスペースのクリック
        if (!TextUtils.equals(reserveDatas.hasSelectCars, "1")) {
            // Without car selection enabled, the leave toggle gets no click listener. It can still
            // be checked by the initial-selection step further down.
            toggleButton.setFocusable(false);
        } else {
            // The toggle and the car name share one listener. It checks the leave toggle and
            // points the bar view at the leave entry and the current class. Unlike a car row, it
            // does not write to reserveDatas.
            final ToggleButton finalToggleButton = toggleButton;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalToggleButton.setChecked(true);
                    selectedButton = finalToggleButton;
                    ((G2150_206X_BarView) findViewById(R.id.carAmountText))
                        .setSelectStore((Cars) cars.get(0));
                    ((G2150_206X_BarView) findViewById(R.id.carAmountText))
                        .setClasses(classes);
                }
            };
            finalToggleButton.setOnClickListener(onClickListener);
            findViewById(R.id.layoutLeftTitle).findViewById(R.id.txtCarName).setOnClickListener(onClickListener);
        }

        findViewById(R.id.layoutLeftTitle).findViewById(R.id.imgStatusLamp).setVisibility(View.GONE);

        // 任せるスペースの表示領域
        if (!classes.noAssignFlg) {
            // The same list is reused for the assign prices. These go through showPrices, so width
            // switching stays off for this area.
            prices.clear();
            prices.add(result.response.priceSet.assignNotMemberPrice());
            prices.add(result.response.priceSet.assignMemberPrice());
            prices.add(result.response.priceSet.assignGoldMemberPrice());

            // 料金情報を表示
            showPrices(findViewById(R.id.layoutLeaveCarPrice), prices, reserveDatas, classes.classCode);

            // 割引条件文言を表示
            if (classes != null && classes.needsDiscountLimitComments()) {
                String discountMessage = MessageMaster.getDiscountLimitMessage();
                if (discountMessage == null) {
                    findViewById(R.id.txtOption_for_assign).setVisibility(View.GONE);
                } else {
                    ((TextView) findViewById(R.id.txtOption_for_assign)).setText(getString(R.string.discount_limit_format_option, discountMessage));
                    findViewById(R.id.txtOption_for_assign).setVisibility(View.VISIBLE);
                }
            }
        }

        // 車一覧の表示
        LinearLayout carList = (LinearLayout) findViewById(R.id.layoutCarList);
        // Removes rows from any earlier bind, so the list is not duplicated when a response is
        // handled again.
        carList.removeAllViews();


        // Counts only rows actually added. Because the leave toggle holds index 0, the toggle of
        // the n-th shown car sits at index n.
        int carIndex = 0;
        for (Cars car : (List<Cars>) cars) {
            // 先頭の「お任せ」は除く
            if ("-1".equals(car.carCode)) {
                continue;
            }
            boolean isPriotityCar = false;
            // The priority window is checked only when both dates exist. The end is moved to
            // 23:59:59 of its day so the last day counts in full. Inside the window, the car is
            // shown only to logged-in users and is marked as priority. Before the start it is
            // hidden, and after the end it is listed as an ordinary car.
            if (car.priorityRentStart != null && car.priorityRentEnd != null) {
                Calendar end = Calendar.getInstance();
                end.setTime(car.priorityRentEnd);
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                if (DateRangeUtils.isNowBetweenDates(car.priorityRentStart,
                    end.getTime())) {
                    if (!((ToyoRentaApplication) getApplication()).hasLoginId()) {
                        // 優先車種期間中でログインしていない場合は、次の車名
                        continue;
                    }
                    isPriotityCar = true;
                } else {
                    if (Calendar.getInstance().getTime().before(car.priorityRentStart)) {
                        // 予約期間前の車名
                        continue;
                    }
                }
            }
            // The four-wheel-drive suffix may be added to this note before it is appended to the
            // car name.
            String carNameNote = car.getCarNameNote();
            // 車一覧
            View rowCar = View.inflate(this, R.layout.row_carlist_item, null);
            rowCar.findViewById(R.id.imgGreenWaveLamp).setVisibility(View.GONE);

            // 4WD特例車対応
            if (car.fourWDFeeDisusedFlg) {
                ((TextView) findViewById(R.id.textForCarList)).setVisibility(View.VISIBLE);
                // The shared textForCarList notice is turned on as soon as any listed car has
                // fourWDFeeDisusedFlg; this method never turns it off again.
                carNameNote = carNameNote + getString(R.string.note_car_name_four_wd);
            }

            // 優先車種情報をHTMLで表示
            if (isPriotityCar) {
                ((TextView) rowCar.findViewById(R.id.txtCarName)).setText(AppUtils.fromHtml(getString(R.string.priority_model_name, car.carName + carNameNote)));
            } else {
                ((TextView) rowCar.findViewById(R.id.txtCarName)).setText(car.carName + carNameNote);
            }
            // 車種コードがあれば画像を表示
            if (car.carCode != null) {
                // A car without a code gets no image load and keeps the row layout's default
                // image.
                ImageView carImage = (ImageView) rowCar.findViewById(R.id.imgCar);
                AppUtils.loadImage(car.thumbnailUrl, carImage);
            }

            ((ImageView) rowCar.findViewById(R.id.imgStatusLamp)).setImageResource(R.drawable.img_green_light);
            // Each row's toggle is appended in row order, which keeps toggleButtons aligned with
            // carIndex.
            ToggleButton toggle = (ToggleButton) rowCar.findViewById(R.id.buttonSelect);
            toggleButtons.add(toggle);

            boolean enable = true;
            // A class without car choice hides every toggle. Otherwise the state text is chosen in
            // this order: offline-only cars, then Less, then Nothing, then available or
            // request-reservable. A car matching none keeps the row layout's state text and is
            // only logged.
            if (classes.noAssignFlg) {
                toggle.setVisibility(View.INVISIBLE);
                enable = false;
            } else {
                // 空車在庫状況の文言を設定
                // オンライン予約不可の車種の場合
                if (!car.onlineReserveFlg) {
                    ((TextView) rowCar.findViewById(R.id.txtCarState)).setText(R.string.car_touch_number);
                    ((TextView) rowCar.findViewById(R.id.txtCarState)).setTextColor(
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.car_state_text));
                    // 希望車種があとわずかの場合
                } else if (ModelConst.CarAmount.Less == car.carAmount) {
                    ((TextView) rowCar.findViewById(R.id.txtCarState)).setText(R.string.car_none_query);
                    ((TextView) rowCar.findViewById(R.id.txtCarState)).setTextColor(
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.car_state_text));
                    // 在庫がない場合
                } else if (ModelConst.CarAmount.Nothing == car.carAmount) {
                    ((TextView) rowCar.findViewById(R.id.txtCarState)).setText(R.string.car_none);
                    // 対象の車種を選択できない時はグレーアウト表示する
                    ((TextView) rowCar.findViewById(R.id.txtCarName)).setTextColor(
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.current_text));
                    ((TextView) rowCar.findViewById(R.id.txtCarState)).setTextColor(
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.current_text));
                    // A sold-out car keeps its row but loses its toggle, and its name, state and
                    // photo are greyed. This branch is reached only with onlineReserveFlg set, so
                    // the listener below ignores taps on its photo or name.
                    toggle.setVisibility(View.INVISIBLE);
                    // 写真もグレーアウト
                    rowCar.findViewById(R.id.imgCar).setAlpha(0.3F);
                    // 在庫あり、またはリクエスト予約可の場合
                } else if (ModelConst.CarAmount.Avaliable == car.carAmount || BooleanUtils.isTrue(car.requestReserveFlg)) {
                    ((TextView) rowCar.findViewById(R.id.txtCarState)).setText(R.string.car_avaliable);
                    ((TextView) rowCar.findViewById(R.id.txtCarState)).setTextColor(
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.car_state_text));
                } else {
                    // 表示を更新しない
                    Logger.debug("非表示車種：cars=" + car.toString());
                }
            }

            // 車種指定できないクラスでは在庫状況を表示しない
            if (classes.noAssignFlg) {
                // The state text is hidden exactly when the toggle was hidden for the class, so
                // such rows show no stock wording.
                rowCar.findViewById(R.id.txtCarState).setVisibility(View.GONE);
            } else {
                rowCar.findViewById(R.id.txtCarState).setVisibility(View.VISIBLE);
            }

            // Captures this iteration's car and toggle. A tap on a sold-out car that allows online
            // reservation does nothing. Any other tap checks the toggle and updates the bar view
            // with the car and class.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (car.carAmount == ModelConst.CarAmount.Nothing && car.onlineReserveFlg) {
                        return;
                    }
                    toggle.setChecked(true);
                    selectedButton = toggle;
                    ((G2150_206X_BarView) findViewById(R.id.carAmountText))
                        .setSelectStore(car);
                    ((G2150_206X_BarView) findViewById(R.id.carAmountText))
                        .setClasses(classes);

                    // Writes the choice into the ReserveDatas held by the application instance,
                    // which is shared beyond this screen.
                    reserveDatas.setCars(car);
                }
            };
            // Listeners are attached only when the class allows choosing a car. Rows of other
            // classes react only to their detail arrow.
            if (!classes.noAssignFlg) {
                rowCar.findViewById(R.id.imgCar).setOnClickListener(onClickListener);
                rowCar.findViewById(R.id.txtCarName).setOnClickListener(onClickListener);
                toggle.setOnClickListener(onClickListener);
                toggle.setEnabled(enable);
            }
            View divider = new View(this);
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)); // 1 is divider line size
            divider.setBackgroundColor(
                ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.current_text));
            carList.addView(rowCar);
            carList.addView(divider);
            carIndex++;
            // The increment comes before the match, so selectedIndex equals this car's toggle
            // position. If the preselected car is the second row shown, carIndex is 2 and
            // toggleButtons.get(2) is its toggle.
            if (TextUtils.equals(car.carCode, selectedCarCode)) {
                this.selectedIndex = carIndex;
            }

            rowCar.findViewById(R.id.imgArrowRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), G2560_CarDetailActivity.class);
                    intent.putExtra("CAR_DATA", car);
                    startActivity(intent);
                }
            });
        }

        // 車種一覧のヘッダ部分
        if (carIndex == 0) {
            // With no rows shown, the txtCarsAllNG header is hidden. With exactly one row in a
            // class without car choice, txtCarsOne is emptied but kept visible.
            findViewById(R.id.txtCarsAllNG).setVisibility(View.GONE);
        } else if (carIndex == 1 && classes.noAssignFlg) {
            ((TextView) findViewById(R.id.txtCarsOne)).setText(null);
            findViewById(R.id.txtCarsOne).setVisibility(View.VISIBLE);
        }

        // 最初にフォーカスをあてる
        if (selectedIndex == 0) {

            Classes prevClasses = ToyoRentaApplication.getInstance().stateHelper.carClass;
            // When nothing was matched, the leave toggle is checked only if stateHelper holds no
            // class or holds one with this screen's class code; otherwise no toggle starts
            // checked.
            if (ToyoRentaApplication.getInstance().stateHelper.carClass == null || TextUtils.equals(this.classes.classCode, ToyoRentaApplication.getInstance().stateHelper.carClass.classCode)) {
                ((ToggleButton) toggleButtons.get(selectedIndex)).setChecked(true);
                selectedButton = (ToggleButton) toggleButtons.get(selectedIndex);
                ((G2150_206X_BarView) findViewById(R.id.carAmountText))
                    .setSelectStore((Cars) cars.get(0));
                ((G2150_206X_BarView) findViewById(R.id.carAmountText))
                    .setClasses(classes);
            }
        } else {
            ((ToggleButton) toggleButtons.get(selectedIndex)).setChecked(true);
            // A matched preselected car is checked directly, without touching the bar view, which
            // onCreate already set to the car passed in.
            selectedButton = (ToggleButton) toggleButtons.get(selectedIndex);
        }

        // トグルボタンは1つだけ選択状態にする
        for (Iterator iterator = toggleButtons.iterator(); iterator.hasNext();) {
            // Registered after the initial check, so that step fires no listener. When a toggle
            // becomes checked, every other toggle is unchecked; those unchecks arrive with checked
            // false, so they do not cascade.
            final ToggleButton b = (ToggleButton) iterator.next();
            b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        for (Iterator iterator = toggleButtons.iterator(); iterator.hasNext();) {
                            final ToggleButton b1 = (ToggleButton) iterator.next();
                            if (b1 != compoundButton) {
                                b1.setChecked(false);
                            }
                        }
                    }
                }
            });
        }

        // ペースメーカーお知らせへ
        findViewById(R.id.bottomLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pacemaker notice screen as a normal activity, without waiting for a
                // result.
                Intent intent = new Intent(v.getContext(), G2170_PaceMakerNoticeActivity.class);
                startActivity(intent);
            }
        });

        // 下のバーのレイアウト処理
        ((TextView) findViewById(R.id.needAmountLoginAsOneLineClickStyle).findViewById(R.id.txtGuideTitle)).setTextColor(
            ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.important_text));
        ((TextView) findViewById(R.id.needAmountLoginAsOneLineClickStyle).findViewById(R.id.txtContent))
            .setText(R.string.member_guide_login);
        findViewById(R.id.needAmountLoginAsOneLineClickStyle).findViewById(R.id.viewArrowRight)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login guide is hidden first, then control passes to the bar view through
                    // bindBarView.
                    findViewById(R.id.needAmountLoginAsOneLineClickStyle).setVisibility(View.GONE);
                    bindBarView();

                }
            });
    }

    /**
     * bindTitle
     */
    protected void bindTitle() {
        // textTitle
        ((TextView) findViewById(R.id.head).findViewById(R.id.txtTitle)).setText(R.string.car_reservation_plan_search);
    }

    /**
     * 選択された車を返す
     */
    public void finishWithCar(Cars car) {
        // Returns the car under SELECTED_CAR_DATA with RESULT_OK and closes the screen. The car
        // travels as a Serializable extra, matching how onCreate reads Cars from its Intent.
        Intent intent = new Intent();
        intent.putExtra("SELECTED_CAR_DATA", car);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters: layout, then Intent extras, then the leave entry in cars,
        // before defaultCar may fall back to cars.get(0). The SELECTION_CLASSES extra must be
        // present, because classes is dereferenced straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_car_search);

        // The stock request at the end of this method is built from this same ReserveDatas
        // instance.
        reserveData = ToyoRentaApplication.getInstance().getReserveDatas();
        isWelcab = getIntent().getBooleanExtra("IS_WELCAB", false);
        classes = (Classes) getIntent().getSerializableExtra("SELECTION_CLASSES");

        // 「まかせる」をcarsに追加する
        cars.add(Cars.getLeaveCarData(classes.classCode));

        // selectedCarCode is set only for a car passed by the caller. With none, the bar view
        // starts on the leave entry and the leave toggle is chosen later.
        Cars defaultCar = (Cars) getIntent().getSerializableExtra("SELECTION_CAR");
        if (defaultCar == null) {
            defaultCar = (Cars) cars.get(0);
        } else {
            this.selectedCarCode = defaultCar.carCode;
        }

        G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.carAmountText);
        barView.setSelectStore(defaultCar);
        barView.markFromG2160();
        // The bar view receives this activity together with the login guide and member guide views
        // before any data arrives.
        barView.bindStoreOkOnline(this, findViewById(R.id.needAmountLoginAsOneLineClickStyle), findViewById(R.id.layoutGuideMember));

        // On the IS_FROM_G2900 path, the header shows a decide button that returns the bar view's
        // current car and this class. Otherwise the title opens class selection.
        if (getIntent().getBooleanExtra("IS_FROM_G2900", false)) {
            ((TextView) findViewById(R.id.head).findViewById(R.id.txtClass)).setText(this.classes.getClassCodeOrClassName());
            findViewById(R.id.head).findViewById(R.id.txtDecide).setVisibility(View.VISIBLE);
            findViewById(R.id.head).findViewById(R.id.txtTitle).setVisibility(View.INVISIBLE);

            findViewById(R.id.head).findViewById(R.id.txtDecide).setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("SELECTION_CAR", ((G2150_206X_BarView)findViewById(R.id.carAmountText)).getCars());
                    intent.putExtra("SELECTION_CLASSES", classes);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            ((TextView) findViewById(R.id.head).findViewById(R.id.txtClass)).setText(this.classes.getClassCodeOrClassName());
            findViewById(R.id.head).findViewById(R.id.txtDecide).setVisibility(View.INVISIBLE);

            findViewById(R.id.head).findViewById(R.id.txtTitle).setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View v) {

                    // クラス選択画面へは現在のクラスのグループを渡す
                    final String classGroupOfCurrentClass = Classes.getTopGroupNoWithClassCode(classes.classCode);
                    // Opens class selection with the current class's top group and the bar view's
                    // car, using request code 202. It then finishes this screen with a
                    // slide-from-left transition.
                    Intent intent = new Intent(G2160_CarSelectActivity.this, G2150_CarClassActivity.class);
                    intent.putExtra("CAR_CLASS_PARAMS", classGroupOfCurrentClass);
                    intent.putExtra("SELECTION_CAR", ((G2150_206X_BarView)findViewById(R.id.carAmountText)).getCars());
                    startActivityForResult(intent, 202);
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    finish();
                }
            });
            bindTitle();
        }

        // The assign price text may be empty. It is also inserted into the W1, W2, W3 and V3
        // notices further down.
        String carAssignedPrice = classes.carAssignPriceText;

        // txtCarsOne holds the assign price line. For a class without car choice, the notice shows
        // the consultation text and the price line is hidden. With a price, the notice is hidden
        // and the price is shown as HTML. With neither, both are hidden.
        final TextView selectedCarsPriceText = (TextView) findViewById(R.id.txtCarsOne);


        //「任せる」料金
        if (classes.noAssignFlg) {
            // 車種指定できないクラスの場合は料金を表示しない
            ((TextView) findViewById(R.id.layoutAssignNotice).findViewById(R.id.txtCarName)).setText(getString(R.string.information_before_start_consultation));
            findViewById(R.id.txtCarsOne).setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(carAssignedPrice)) {

            findViewById(R.id.layoutAssignNotice).setVisibility(View.GONE);

            selectedCarsPriceText.setText(AppUtils.fromHtml(getString(R.string.car_selection_plan_price,
                carAssignedPrice)));
        } else {
            findViewById(R.id.layoutAssignNotice).setVisibility(View.GONE);
            findViewById(R.id.txtCarsOne).setVisibility(View.GONE);
        }

        //「○○キャンペーン」エリア
        Calendar now = Calendar.getInstance();
        // Campaign dates are exclusive at both ends: now must be strictly after begin and strictly
        // before end. At exactly the begin instant the area stays hidden, and a missing date also
        // hides it.
        Calendar begin = classes.campaignFrom;
        Calendar end = classes.campaignTo;
        if (begin != null && end != null && now.compareTo(begin) > 0 && end.compareTo(now) > 0) {
            String campaignText;
            // Logged-in users and guests see different campaign texts. An empty text for the
            // current state hides the area.
            if (((ToyoRentaApplication) this.getApplication()).hasLoginId()) {
                // ログイン
                campaignText = classes.campaignLoginText;
            } else {
                // 非ログイン
                campaignText = classes.campaignNoLoginText;
            }

            if (TextUtils.isEmpty(campaignText)) {
                findViewById(R.id.layoutCampaign).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.layoutCampaign).findViewById(R.id.txtCarName)).setText(campaignText);
                findViewById(R.id.layoutCampaign).setVisibility(View.VISIBLE);
            }

        } else {
            findViewById(R.id.layoutCampaign).setVisibility(View.GONE);
        }

        // バナー表示
        classes.setBanner((LinearLayout) findViewById(R.id.layoutConsultation), this);

        final TextView classMessage = (TextView) findViewById(R.id.txtNoticeW2);

        // Class notices appear only when the reservation is not a welcab one. W1, W2 and W3 insert
        // carAssignedPrice into their text, SUV3 and SUV4 share one fixed text, and V3 fills both
        // notice lines.
        if (!reserveData.isWelcab()) {
            if ("W1".equals(classes.classCode)) {
                classMessage.setVisibility(View.VISIBLE);
                classMessage.setText(getString(R.string.car_selection_class_w_price, carAssignedPrice));
            } else if ("W2".equals(classes.classCode)) {
                classMessage.setVisibility(View.VISIBLE);
                classMessage.setText(getString(R.string.car_selection_class_x_price, carAssignedPrice));
            } else if ("W3".equals(classes.classCode)) {
                classMessage.setVisibility(View.VISIBLE);
                classMessage.setText(getString(R.string.car_selection_class_y_price, carAssignedPrice));
            } else if ("SUV3".equals(classes.classCode) || "SUV4".equals(classes.classCode)) {
                classMessage.setVisibility(View.VISIBLE);
                classMessage.setText(getString(R.string.car_selection_class_s_price));
            } else if ("V3".equals(classes.classCode)) {
                findViewById(R.id.txtNoticeW1).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtNoticeW1)).setText(getString(R.string.car_selection_class_v3_price, carAssignedPrice));

                findViewById(R.id.txtNoticeW2).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtNoticeW2)).setText(AppUtils.fromHtml(getString(R.string.car_selection_option)));
            }
        }

        // Built as a SpannableStringBuilder so the spans from the HTML conversion are kept when
        // the text is set.
        SpannableStringBuilder seOption = new SpannableStringBuilder();
        seOption.append(AppUtils.fromHtml(getString(R.string.car_selection_for_details_option)));
        ((TextView) findViewById(R.id.bottomLayout).findViewById(R.id.txtCarName)).setText(seOption);

        findViewById(R.id.layoutOption).setVisibility(View.VISIBLE);

        if (classes != null && classes.needsCreditCardOnlyComments()) {
            findViewById(R.id.needCard).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.needCard).setVisibility(View.GONE);
        }

        Classes currentClasses = classes;
        // クラスごとの制限事項表示
        final TextView limitedOfferText = (TextView) findViewById(R.id.txtCharge);
        // Only one of the C4, ZE3 and ZE4 restriction texts can show, and every other class hides
        // txtCharge. ZE3 also shows txtNeedPacemaker and uses a bold face.
        if ("C4".equals(currentClasses.classCode)) {
            limitedOfferText.setText(R.string.car_selection_precision);
            limitedOfferText.setVisibility(View.VISIBLE);
        } else if ("ZE3".equals(currentClasses.classCode)) {
            ((TextView) findViewById(R.id.txtNeedPacemaker)).setText(R.string.car_selection_payment);
            findViewById(R.id.txtNeedPacemaker).setVisibility(View.VISIBLE);
            limitedOfferText.setText(R.string.car_selection_fuel_limitation);
            limitedOfferText.setTypeface(Typeface.DEFAULT_BOLD);
            limitedOfferText.setVisibility(View.VISIBLE);
        } else if ("ZE4".equals(currentClasses.classCode)) {
            limitedOfferText.setText(R.string.car_selection_major);
            limitedOfferText.setVisibility(View.VISIBLE);
        } else {
            limitedOfferText.setVisibility(View.GONE);
        }

        if ("T1".equals(currentClasses.classCode)) {
            ((TextView) findViewById(R.id.txtKindRegistration)).setText(R.string.car_selection_fixed_period_overdue_with);
            findViewById(R.id.txtKindRegistration).setVisibility(View.VISIBLE);
        }

        if ("SP1".equals(currentClasses.classCode)) {
            final TextView textView = (TextView) findViewById(R.id.txtOnOff);
            textView.setText(R.string.selection_judgment);
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The FAQ address comes from a string resource and opens in a browser dialog.
                    Uri uri = Uri.parse(getString(R.string.faq_sp1));
                    AppUtils.showBrowserDialog(G2160_CarSelectActivity.this, uri);
                }
            });
        }

        // C1 and SUV1 both get a tappable HTML note that opens a browser dialog.
        if (Arrays.asList(new String[] { "C1", "SUV1" }).contains(currentClasses.classCode)) {
            TextView free = (TextView) findViewById(R.id.txtKind);
            free.setText(AppUtils.fromHtml(getString(R.string.car_selection_free)));
            free.setVisibility(View.VISIBLE);
            free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse("https://portal.example/" + getString(R.string.faq_tuikarule));
                    AppUtils.showBrowserDialog(G2160_CarSelectActivity.this, uri);
                }

            });

        }

        // Stock request for this class, built from the shared reserve data, with carCodes set to a
        // fresh, empty CarCodeList.
        GetStockByClass request = new ReserveApi().buildStockByClassRequest(reserveData, this.classes);
        request.carCodes = new CarCodeList();
        // The handler runs after onCreate returns. Until then, the screen shows only the static
        // parts set above.
        ReserveDataQuery.fetchCarsByClass(request, this, new ResponseHandler() {
            @Override
            public void onResponse2(int statusCode, Object strResponse) {
                handleStockResult(statusCode, (CarStockResult) strResponse);
            }

            // Rebuilds cars from scratch with the leave entry first, then adds every returned car
            // for welcab or only those with carListFlg. toggleButtons is cleared too, because
            // bindStockResult appends to it and expects index 0 to be the leave toggle.
            public void handleStockResult(int statusCode, CarStockResult stockResult) {
                cars.clear();
                toggleButtons.clear();
                cars.add(Cars.getLeaveCarData(classes.classCode));
                if (isWelcab) {
                    cars.addAll(stockResult.cars);
                } else {

                    // 一覧表示対象の車種のみ追加する
                    for (Cars car : (ArrayList<Cars>) stockResult.cars) {
                        if (car.carListFlg) {
                            cars.add(car);
                        }
                    }
                }
                bindStockResult(stockResult);
            }
        });
    }
}
