/*
 * Shows the stock query results for a reservation search as a list of car classes, with
 * conditions, prices and notice banners. onCreate builds a GetStock request from the shared
 * ReserveDatas and the intent's class codes. It picks the smoke, drive and transmission
 * conditions, then starts a mileage count request and the stock fetch. The stock callback stores
 * the returned classes, and populateClassList sorts them and builds one row per class.
 * bindPriceDetails then pairs rows and classes by index. Changing conditions goes through the
 * condition screen (request code 100), whose result writes the flags back to ReserveDatas and
 * refetches.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.base.BaseActivity;
import app.base.ResultForwardActivity;
import app.dialog.ProgressDialog;
import app.mileage.MileageResponse;
import app.net.ApiErrorHandler;
import app.util.AppUtils;
import app.util.EmptyChecks;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStock;
import jp.co.melneren.rent.app.android.logic.CarInfoBusiness;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.ModelConst;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.db.models.TopGroups;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2150_206X_BarView;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 検索条件からの在庫照会結果。
 */
public class G2150_CarClassActivity extends ResultForwardActivity {
    /**
     * Request parameters for the stock query. onCreate and onActivityResult change its condition
     * fields, fetchStock sends it, and the condition-row click passes its values to the condition
     * screen.
     */
    protected GetStock stock;
    /**
     * Class list from the stock response. populateClassList reorders this same list in place, so
     * index i always matches classViews index i.
     */
    protected List classes = new ArrayList();
    /**
     * Inflated row views, added in the same order as classes so bindPriceDetails can pair them by
     * position.
     */
    protected List classViews = new ArrayList();
    /**
     * Created in onCreate, shown in onResume and dismissed when the stock request finishes.
     */
    private ProgressDialog spinnerDialog;
    private TextView conditionText;
    /**
     * Starts true so the first onResume shows the spinner. It is cleared when the stock request
     * finishes, so resuming after a sub-screen does not show it again.
     */
    private boolean canShowSpinner = true;

    /**
     * Handles the stock status response. This activity shows and dismisses its own spinnerDialog
     * around the request.
     */
    private ApiErrorHandler classCallback =
            new ApiErrorHandler(this) {
                @Override public void onResponse2(int requestCode, Object returnValue) {
                    // The stock response arrives as an untyped list of Classes.
                    onClassesLoaded(requestCode, (ArrayList) returnValue);
                }


                public void onClassesLoaded(int requestCode, ArrayList returnValue) {
                    // The reference is replaced, then populateClassList clears and refills this
                    // same list object in sorted order.
                    classes = returnValue;
                    populateClassList();
                }


                // The flag is cleared before the dismiss, so an onResume that runs afterwards will
                // not reshow the spinner.
                @Override public void onFinish() {
                    super.onFinish();
                    canShowSpinner = false;
                    if (spinnerDialog != null) {
                        spinnerDialog.dismiss();
                    }
                }
            }.suppressProgress();
    /**
     * Handles the mileage count response. It fills and reveals the amount banner that onCreate
     * hides.
     */
    private ApiErrorHandler carCountCallback =
            new ApiErrorHandler(this) {
                @Override public void onResponse2(int requestCode, Object returnValue) {
                    onMileageLoaded(requestCode, (MileageResponse) returnValue);
                }


                public void onMileageLoaded(int requestCode, MileageResponse returnValue) {
                    //取得したカウントが0より大きい場合バナーを表示
                    int count = Integer.parseInt(returnValue.data.count);
                    if (count > 0) {
                        // Reward amount is 50 per counted item, e.g. a count of 3 gives a price of
                        // 150.
                        int price = count * 50;

                        SpannableStringBuilder ssb = new SpannableStringBuilder();

                        String text = getString(R.string.mailInfoAmountInfo, count, price);
                        // The first styled range is where the mail phrase occurs inside the full
                        // banner text. Its end uses the length of the normalized phrase rather
                        // than the raw one.
                        int firstLinkStart = text.indexOf(getString(R.string.mailInfoE_mail, count));
                        int firstLinkEnd = firstLinkStart + AppUtils.normalize(getString(R.string.mailInfoE_mail, count)).length();
                        ssb.append(text);
                        ssb = AppUtils.applySpanStyle(G2150_CarClassActivity.this, ssb, firstLinkStart, firstLinkEnd,
                                R.style.AppTheme_Body4);

                        // The second styled range covers the reward phrase, found the same way.
                        // Its length is taken from the raw formatted string, e.g. a phrase found
                        // at index 20 with length 6 styles 20 to 26.
                        int secondLinkStart = text.indexOf(getString(R.string.mailInfoTotalReward, price));
                        int secondLinkEnd = secondLinkStart + getString(R.string.mailInfoTotalReward, price).length();
                        ssb = AppUtils.applySpanStyle(G2150_CarClassActivity.this, ssb, secondLinkStart, secondLinkEnd,
                                R.style.AppTheme_Body4);

                        TextView mail_info_banner_text = findViewById(R.id.amount_info_banner).findViewById(R.id.titleText);
                        mail_info_banner_text.setText(ssb);

                        // The banner stays GONE unless the count is greater than zero.
                        findViewById(R.id.amount_info_banner).setVisibility(View.VISIBLE);
                    }
                }
            }.suppressProgress();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g2150_car_class_activity);

        // The class codes are passed unchanged into the stock request.
        String classCodes = getIntent().getStringExtra("CAR_CLASS_PARAMS");

        ReserveDatas rd = ToyoRentaApplication.getInstance().getReserveDatas();
        // Conditions are loaded from settings before any ReserveDatas field is read below.
        rd.initConditionsFromSettings();
        // Pickup and return date/time and stores come from the shared reservation data, so they
        // must be set before this screen opens.
        stock = new GetStock(rd.startDateTime, rd.getStartStoresData(), rd.returnDateTime,
                rd.getReturnStoresData(), classCodes);

        TextView headerText = (TextView) findViewById(R.id.normalTitleBar).findViewById(R.id.title);
        // The title shows the name of the top group that matches the request's group number.
        TopGroups group = TopGroups.findByCode(stock.groupNo);
        headerText.setText(group.groupName);

        // Hidden until carCountCallback finds a positive count.
        findViewById(R.id.amount_info_banner).setVisibility(View.GONE);
        findViewById(R.id.mailInformationLogo).setVisibility(View.VISIBLE);

        // The bar view receives the selected car from the intent and the class held in the
        // application state helper. It also drives the warning banner and store detail through
        // bindStoreOkOnline.
        G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.barView);
        barView.setSelectStore((Cars)getIntent().getSerializableExtra("SELECTION_CAR"));
        barView.setClasses(ToyoRentaApplication.getInstance().stateHelper.carClass);
        barView.markFromG2150();
        bindHeader();
        barView.bindStoreOkOnline(this, findViewById(R.id.stockInfoBannerWARNING), findViewById(R.id.storeOkDetail));

        TextView txt = (TextView) findViewById(R.id.directSmokingConditionList).findViewById(R.id.titleText);
        txt.setText(R.string.carCondition);
        findViewById(R.id.directSmokingConditionList).findViewById(R.id.arrow)
                .setVisibility(View.VISIBLE);

        // Right-aligned sub-text of the condition row. fetchStock fills it with the current
        // condition summary.
        conditionText = (TextView) findViewById(R.id.directSmokingConditionList).findViewById(
                R.id.titleSub);
        conditionText.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                R.color.app_matching_car_condition_color));

        conditionText.setGravity(Gravity.END);
        conditionText.setPadding(0, 0, getResources().getDimensionPixelSize(
                R.dimen.activity_horizontal_margin), 0);

        // When true, conditions are rebuilt from saved preferences. Otherwise they are read back
        // from ReserveDatas.
        final boolean isModeSetting = getIntent().getBooleanExtra("IS_FROM_G2100", false);

        // The studless condition is reset to "0" each time this screen is created.
        stock.carConditionStudLess = "0";
        if (isModeSetting) {
            TopGroups tg = TopGroups.findByCode(stock.groupNo);

            // Preferences are used only when all three settings exist. If any is missing, the
            // fixed defaults in the else branch apply.
            if (ToyoRentaApplication.getPreference().hasSmokeSetting()
                    && ToyoRentaApplication.getPreference().hasFourWdSetting()
                    && ToyoRentaApplication.getPreference().hasAtSetting()) {
                // A smoke code of "2" maps back to conditionSmokeFlg true, which fetchStock labels
                // with the nonSmoke string.
                if (ToyoRentaApplication.getPreference().isSmokeSettingOn()) {
                    stock.smoke = "2";
                } else {
                    stock.smoke = "1";
                }

                // A drive code of "1" maps back to conditionFourwdFlg true.
                if (ToyoRentaApplication.getPreference().isFourWdSettingOn()) {
                    stock.drive = "1";
                } else {
                    stock.drive = "0";
                }
                // Transmission becomes "2" only when the AT setting is off and the group's code
                // list lacks "3". For example, AT off with codes ["1","3"] still gives "1".
                if (ToyoRentaApplication.getPreference().isAtSettingOn()) {
                    stock.transmission = "1";
                } else {
                    stock.transmission = "2";
                    if (tg.getCodeList().contains("3")) {
                        stock.transmission = "1";
                    }
                }
            } else {
                // Defaults: smoke "2" for a missing or special group, otherwise "1". Drive is "0"
                // and transmission is "1".
                if (tg == null || tg.isSpecialGroup()) {
                    stock.smoke = "2";
                }else{
                    stock.smoke = "1";
                }
                stock.drive = "0";
                stock.transmission = "1";
            }
            // The chosen codes are written back as flags, because fetchStock builds its label from
            // ReserveDatas rather than from stock. Any transmission code other than "2" sets
            // conditionAtFlg.
            rd = ToyoRentaApplication.getInstance().getReserveDatas();
            rd.conditionSmokeFlg = "2".equals(stock.smoke);
            rd.conditionFourwdFlg = "1".equals(stock.drive);
            rd.conditionAtFlg = !"2".equals(stock.transmission);
            ToyoRentaApplication.getInstance().setReserveDatas(rd);
        } else {
            // Outside the settings mode, the request codes come from the flags already stored in
            // ReserveDatas.
            stock.smoke = rd.getConditionSmokeString();
            stock.drive = rd.getConditionFourwdString();
            stock.transmission = rd.getConditionAtString();
        }

        // Only created here. It is shown in onResume, which runs after onCreate.
        spinnerDialog = ProgressDialog.newInstance("在庫照会時スピナー表示");
        // The mileage and stock requests are started one after the other and report through
        // separate callbacks.
        CarInfoBusiness.fetchMileInfo(this, carCountCallback);
        fetchStock();

        setupCreditCardNotice();
    }


    @Override protected void onResume() {
        super.onResume();
        // True only until the stock request finishes, so later resumes skip the spinner.
        if (canShowSpinner) {
            if (spinnerDialog != null) {
                Logger.debug("【スピナー関連ログ】スピナー表示処理を通過しました。：canSpinnerFlg="+canShowSpinner);
                spinnerDialog.show(getSupportFragmentManager(), ProgressDialog.class.getName());
            }
        }
    }


    /**
     * Handles results from the condition screen (100) and the class screens (101).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored entirely, including the bar view update below.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request 100 is the condition screen. Its four selection extras replace the request
        // conditions.
        if (requestCode == 100) {
            stock.smoke = data.getStringExtra("SELECTION_SMOKE");
            stock.drive = data.getStringExtra("SELECTION_DRIVE");
            stock.transmission = data.getStringExtra("SELECTION_TRANSMISSION");
            stock.carConditionStudLess = data.getStringExtra("SELECTION_STUD_LESS");
            // The flags use the same code mapping as onCreate, plus studless "1" as true, so
            // fetchStock's label matches the new request.
            ReserveDatas rd = ToyoRentaApplication.getInstance().getReserveDatas();
            rd.conditionSmokeFlg = "2".equals(stock.smoke);
            rd.conditionFourwdFlg = "1".equals(stock.drive);
            rd.conditionAtFlg = !"2".equals(stock.transmission);
            rd.carConditionStudLess = "1".equals(stock.carConditionStudLess);
            ToyoRentaApplication.getInstance().setReserveDatas(rd);
            // Refetching redraws the whole list through classCallback.
            fetchStock();
        }
        ((G2150_206X_BarView) findViewById(R.id.barView))
                .setSelectStore((Cars) data.getSerializableExtra("SELECTION_CAR"));
        ((G2150_206X_BarView) findViewById(R.id.barView))
                .setClasses((Classes) data.getSerializableExtra("SELECTION_CLASSES"));
    }


    /**
     * Called when the warning banner is closed. It hands the bar view this activity for moving to
     * reservation confirmation.
     */
    private void bindBarView() {
        G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.barView);
        barView.goToReserveConfirm(this);
    }


    /**
     * Sorts the classes into three groups, builds one row per class, and wires each row's click
     * and the price, notice and warning views.
     */
    private void populateClassList() {
        boolean fourWD = "1".equals(stock.drive);
        boolean mt = "2".equals(stock.transmission);

        // 予約可・ネット予約不可・休止/在庫なしの順に並べ替える
        List available = new ArrayList();
        List offline = new ArrayList();
        List soldOut = new ArrayList();

        // The online flag is checked first, so an offline class lands in the offline group even
        // when it is also suspended or sold out. Request-reserve classes share the available group
        // with plainly reservable ones.
        for (Classes data : (List<Classes>) classes) {
            if (!data.onlineReserveFlg) {
                Logger.debug("【クラス表示内容更新】オンライン予約ができない："
                        + "data=" + data.toString());
                offline.add(data);
            } else if ((data.suspendedFlg) || //定休日・休止中
                    (data.stockStatus == ModelConst.CarAmount.Nothing)) {//在庫なし
                Logger.debug("【クラス表示内容更新】「休止クラス」または「在庫がなく、ご予約頂けない車両クラス」：data=" + data.toString());
                soldOut.add(data);
            } else if (data.requestReserveFlg) {
                Logger.debug("【クラス表示内容更新】リクエスト予約な車両クラス："
                        + "data=" + data.toString());
                available.add(data);
            } else { //ご指定可・予約可
                Logger.debug("【クラス表示内容更新】予約可能："
                        + "data=" + data.toString());
                available.add(data);
            }
        }
        // Clearing both lists and refilling classes keeps the row order and class order the same:
        // available, then offline, then sold out.
        classes.clear();
        classViews.clear();
        classes.addAll(available);
        classes.addAll(offline);
        classes.addAll(soldOut);

        LinearLayout availableLayout = (LinearLayout) findViewById(R.id.availableClassListLayout);
        LinearLayout offlineLayout = (LinearLayout) findViewById(R.id.offlineClassListLayout);
        LinearLayout soldOutLayout = (LinearLayout) findViewById(R.id.soldOutClassListLayout);

        // The layouts are emptied so that a refetch after a condition change does not duplicate
        // rows.
        availableLayout.removeAllViews();
        offlineLayout.removeAllViews();
        soldOutLayout.removeAllViews();

        for (final Classes data : (List<Classes>) classes) {
            // Row state and click target follow the same condition chain as the sort above.
            final View view = View.inflate(this, R.layout.class_select_item, null);

            view.findViewById(R.id.reservable).setVisibility(View.GONE);
            view.findViewById(R.id.reservable_icon).setVisibility(View.GONE);

            // 区切り線
            View separator = new View(this);
            // Each row is followed by a separator one pixel high.
            separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            separator.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                    R.color.app_separator_color));

            // クラス名
            String cls = EmptyChecks.isNullOrEmptyString(data.className)
                    ? data.classCode : data.className;

            ((TextView) view.findViewById(R.id.titleText)).setLines(1);
            ((TextView) view.findViewById(R.id.titleText)).setText(cls);

            ImageView classImage = new ImageView(this);
            LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageParam.gravity = Gravity.CENTER_VERTICAL;
            // Layout margins are in pixels, so this is 5 px rather than 5 dp.
            imageParam.leftMargin = 5;
            classImage.setLayoutParams(imageParam);
            classImage.setScaleType(ImageView.ScaleType.FIT_START);
            classImage.setAdjustViewBounds(true);

            AppUtils.loadImageWithPlaceholder(data.thumbnailUrl, classImage, R.drawable.classicon_noimage);

            ((LinearLayout)view
                    .findViewById(R.id.imageLayout))
                    .addView(classImage);

            // Offline classes open the cannot-reserve screen, suspended or out-of-stock classes
            // open the nothing screen, and all others open car selection.
            if (!data.onlineReserveFlg) {
                // ネット予約不可
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        openCannotReserve(data);
                    }
                });
                offlineLayout.addView(view);
                offlineLayout.addView(separator);
            } else if ((data.suspendedFlg) || //定休日・休止中
                    (data.stockStatus == ModelConst.CarAmount.Nothing)) {//在庫なし
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        openNothingScreen(data);
                    }
                });
                soldOutLayout.addView(view);
                soldOutLayout.addView(separator);
            } else if (data.requestReserveFlg) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        openCarSelect(data);
                    }
                });
                availableLayout.addView(view);
                availableLayout.addView(separator);
            } else { //ご指定可・予約可
                view.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        openCarSelect(data);
                    }
                });

                availableLayout.addView(view);
                availableLayout.addView(separator);
            }

            // After the row's first layout, the price and reserve-status texts are stretched to
            // the row height. The listener then removes itself, so this runs once per row.
            final ViewTreeObserver observer = view.getViewTreeObserver();
            final View v = view;

            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    // 行の高さにあわせる
                    ((TextView) v.findViewById(R.id.priceText)).setHeight(v.getHeight());
                    TextView text = (TextView) v.findViewById(R.id.reserveEnableText);
                    text.setHeight(v.getHeight());
                    text.setVisibility(View.GONE);

                    // The status text is shown only for online classes that are suspended or out
                    // of stock, which are the sold-out rows.
                    if (data.onlineReserveFlg && ((data.suspendedFlg)
                            || (data.stockStatus == ModelConst.CarAmount.Nothing))) {
                        text.setVisibility(View.VISIBLE);
                    }

                    observer.removeOnGlobalLayoutListener(this);
                }
            });

            // Added in loop order, which is the sorted class order.
            classViews.add(view);
        }

        // The available and sold-out sections are set GONE here. Only the offline section's
        // visibility depends on whether it has rows.
        findViewById(R.id.availableClassListHeading).setVisibility(View.GONE);
        findViewById(R.id.availableClassListContainer).setVisibility(View.GONE);
        if (offlineLayout.getChildCount() > 0) {
            findViewById(R.id.offlineClassListHeading).setVisibility(View.VISIBLE);
            findViewById(R.id.offlineClassListContainer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.offlineClassListHeading).setVisibility(View.GONE);
            findViewById(R.id.offlineClassListContainer).setVisibility(View.GONE);
        }
        findViewById(R.id.soldOutClassListHeading).setVisibility(View.GONE);
        findViewById(R.id.soldOutClassListContainer).setVisibility(View.GONE);

        // Runs after classViews is filled, since it pairs each row with its class by index.
        bindPriceDetails();


        // Opens the condition screen with the current request conditions. Its result comes back
        // through onActivityResult with code 100.
        findViewById(R.id.directSmokingConditionList).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ReserveDatas rd = ToyoRentaApplication.getInstance().getReserveDatas();
                Stores pickupStores = rd.getStartStoresData();

                Intent intent = new Intent(v.getContext(), G2155_CarConditionActivity.class);
                intent.putExtra("SELECTION_SMOKE", stock.smoke);
                intent.putExtra("SELECTION_DRIVE", stock.drive);
                intent.putExtra("SELECTION_TRANSMISSION", stock.transmission);
                intent.putExtra("GROUP_NO_LIST", stock.groupNo);
                // bar view からCarsを取得する
                G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.barView);
                intent.putExtra("SELECTION_CAR", barView.getCars());
                intent.putExtra("SELECTION_STUD_LESS", stock.carConditionStudLess);
                intent.putExtra("PICKUP_STORE", pickupStores);
                startActivityForResult(intent, 100);
            }


        });


        // The high-season notice looks only at the first class after sorting, and appears only
        // when that class has a non-empty time code.
        if (!classes.isEmpty()) {
            //ハイシーズンのお知らせ表示
            Classes.ConditionalPrices cp = ((Classes) classes.get(0)).pricesWithConditions;


            if (cp.condition == Classes.PriceCondition.HighSeason) {
                if (cp.timeCode != null && !cp.timeCode.isEmpty()) {
                    ((TextView) findViewById(R.id.priceDynamicInfoTextView).findViewById(R.id.notAvailableTitle))
                            .setText(getString(R.string.effected_day_field, cp.timeCode));
                    ((TextView) findViewById(R.id.priceDynamicInfoTextView).findViewById(R.id.notAvailableText))
                            .setText(getString(R.string.effected_day, cp.timeCode));

                    findViewById(R.id.priceDynamicInfoTextView).findViewById(R.id.closeButton)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    findViewById(R.id.priceDynamicInfoTextView).setVisibility(View.GONE);
                                }
                            });
                    findViewById(R.id.priceDynamicInfoTextView).setVisibility(View.VISIBLE);
                }
            }
        }


        ((TextView) findViewById(R.id.stockInfoBannerWARNING).findViewById(R.id.notAvailableTitle))
                .setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                        R.color.app_base_selected_label));
        ((TextView) findViewById(R.id.stockInfoBannerWARNING).findViewById(R.id.notAvailableText))
                .setText(R.string.not_available_online_reserve_err);
        // Closing the warning banner hides it and then binds the bar view's move to confirmation.
        findViewById(R.id.stockInfoBannerWARNING).findViewById(R.id.closeButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        findViewById(R.id.stockInfoBannerWARNING).setVisibility(View.GONE);
                        bindBarView();
                    }
                });
    }


    /**
     * This screen finishes right after launching car selection, so it does not stay behind it.
     */
    protected void openCarSelect(Classes data) {
        G2150_206X_BarView barView = (G2150_206X_BarView) findViewById(R.id.barView);
        Intent intent = new Intent(this, G2160_CarSelectActivity.class);
        intent.putExtra("SELECTION_CAR", barView.getCars());
        intent.putExtra("SELECTION_CLASSES", data);
        startActivityForResult(intent, 101);
        finish();
    }


    /**
     * The chosen class is stored in the shared reservation data before the cannot-reserve screen
     * opens.
     */
    protected void openCannotReserve(Classes data) {
        ToyoRentaApplication.getInstance().getReserveDatas().setClasses(data);

        Intent intent = new Intent(this, G2165_CannotReserveActivity.class);
        intent.putExtra("CAR_CLASS_CODE", data.classCode);

        startActivityForResult(intent, 101);
    }


    /**
     * Stores the chosen class the same way before opening the no-vehicle screen.
     */
    protected void openNothingScreen(Classes data) {
        ToyoRentaApplication.getInstance().getReserveDatas().setClasses(data);

        // 車両なし画面へ
        Intent intent = new Intent(this, G2161_NothingActivity.class);
        intent.putExtra("CAR_CLASS_CODE", data.classCode);

        startActivityForResult(intent, 101);
    }


    /**
     * Fills each row's price fields from its class's base prices, matched by index.
     */
    protected void bindPriceDetails() {
        if (EmptyChecks.isNullOrEmptyList(classViews)
                || EmptyChecks.isNullOrEmptyList(classes)) {
            return;
        }
        for (int i = 0; i < classViews.size(); i++) {
            View view = (View) classViews.get(i);
            Classes c = (Classes) classes.get(i);

            Classes.ConditionalPrices cp = c.pricesWithConditions;
            // Rows are skipped when the price map is null or empty, or has none of the keys "1" to
            // "4" and "6".
            if (EmptyChecks.isNullOrEmptyMap(cp.basePrices)
                    || (!cp.basePrices.containsKey("1")
                    && !cp.basePrices.containsKey("2")
                    && !cp.basePrices.containsKey("3")
                    && !cp.basePrices.containsKey("4")
                    && !cp.basePrices.containsKey("6"))) {
                continue;
            }

            ((TextView) view.findViewById(R.id.priceCondition)).setText(cp.timeCode);

            // Key "6" holds the e-Term price. A null result shows the off-period label instead of
            // an amount.
            Integer eTermPrice = AppUtils.toIntegerOrDefault(cp.basePrices.get("6"), null);

            // e-Term料金がない場合は期間外の表示
            if (eTermPrice == null) {
                ((TextView) view.findViewById(R.id.eTermHighSeasonPrice)).setText(R.string.bottomTermOffPeriod);
            } else {
                ((TextView) view.findViewById(R.id.eTermHighSeasonPrice))
                        .setText(getString(R.string.simplePrice, eTermPrice));
            }

            ((TextView) view.findViewById(R.id.highSeason24hType1Price))
                    .setText(getString(R.string.simplePrice, AppUtils.toInteger(cp.basePrices.get("1")), 0));
            ((TextView) view.findViewById(R.id.highSeason24hType2Price))
                    .setText(getString(R.string.simplePrice, AppUtils.toInteger(cp.basePrices.get("2")), 0));
            ((TextView) view.findViewById(R.id.highSeason24hType3Price))
                    .setText(getString(R.string.simplePrice, AppUtils.toInteger(cp.basePrices.get("3")), 0));
            ((TextView) view.findViewById(R.id.highSeason24hType4Price))
                    .setText(getString(R.string.simplePrice, AppUtils.toInteger(cp.basePrices.get("4")), 0));

            // Every row's simulation button opens the same modal dialog with a fixed token.
            view.findViewById(R.id.simulation_button_layout).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String token = "3H";
                    AppUtils.showModalDialog((BaseActivity) v.getContext(), token, null, null);
                }
            });

            // ダイナミックプライシング対象のみ表示
            ((View) view.findViewById(R.id.dynamicPricingMark)).setVisibility(c.dynamicPricingFlg ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * The next button is INVISIBLE, so it keeps its space in the title bar. Back returns
     * RESULT_CANCELED to the caller.
     */
    protected void bindHeader() {
        findViewById(R.id.normalTitleBar).findViewById(R.id.nextButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.normalTitleBar).findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }


    /**
     * Updates the condition summary and requests stock. The label is built from ReserveDatas
     * flags, not from stock, so callers must write the flags first.
     */
    private void fetchStock() {
        String smoke = getString(R.string.smoke);
        String drive = getString(R.string.exceptedFourWheelDrive);
        String transmission = getString(R.string.exceptedCVT);
        String studLess = getString(R.string.conditionItem,
                getString(R.string.exceptedStudLessTire));

        ReserveDatas rd = ToyoRentaApplication.getInstance().getReserveDatas();
        // Example: smoke flag true, 4WD false and AT true give the nonSmoke,
        // exceptedFourWheelDrive and exceptedCVT labels.
        if (rd.conditionSmokeFlg) {
            smoke = getString(R.string.nonSmoke);
        }

        if (BooleanUtils.toBoolean(rd.conditionFourwdFlg)) {
            drive = getString(R.string.fourWheelDrive);
        }

        if (!BooleanUtils.toBoolean(rd.conditionAtFlg)) {
            transmission = getString(R.string.cvt);
        }

        // The studless part appears only for core-and-winter pickup stores. Otherwise it is an
        // empty suffix.
        if (rd.getStartStoresData().isCoreAndWinter()) {
            if (BooleanUtils.toBoolean(rd.carConditionStudLess)) {
                studLess = getString(R.string.conditionItem,
                        getString(R.string.studLessTire));
            }
        } else {
            studLess = "";
        }

        conditionText.setText(getString(R.string.matchingCarConditionText,
                smoke, drive, transmission) + studLess);

        // Handed to fetchStockStatus, which decides when to run it. Running it closes this screen.
        Runnable successNext =
                new Runnable() {
                    @Override public void run() {
                        finish();
                    }
                };
        ReserveDataQuery.fetchStockStatus(stock, this, successNext, classCallback);
    }

    /**
     * Builds the credit card notice from six strings. Only the second one is clickable and opens
     * the linked page in a browser dialog.
     */
    private void setupCreditCardNotice() {
        SpannableStringBuilder noticeViewStr = new SpannableStringBuilder();

        String notice1 = getString(R.string.creditCardNotice1, Classes.getCreditCardPayMsg());
        String notice2 = getString(R.string.creditCardNotice2);
        String notice3 = getString(R.string.creditCardNotice3);
        String notice4 = getString(R.string.creditCardNotice4);
        String notice5 = getString(R.string.creditCardNotice5);
        String notice6 = getString(R.string.creditCardNotice6);

        noticeViewStr.append(notice1);

        int len = notice2.length();
        SpannableStringBuilder ssb3 = new SpannableStringBuilder();
        ssb3.append(notice2);
        // The span covers all of notice2, from 0 to its length.
        ssb3.setSpan(new ClickableSpan() {
            @Override public void onClick(View widget) {
                String schemeAndHost = getString(R.string.link_handling_cash_on_the_day);
                Uri url = Uri.parse(schemeAndHost);
                AppUtils.showBrowserDialog(G2150_CarClassActivity.this, url);
            }
        }, 0, len, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeViewStr.append(ssb3);

        noticeViewStr.append(notice3);
        noticeViewStr.append(notice4);
        noticeViewStr.append(notice5);
        noticeViewStr.append(notice6);

        TextView noticeView = (TextView) findViewById(R.id.creditCardNotice);
        noticeView.setText(noticeViewStr);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        noticeView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
