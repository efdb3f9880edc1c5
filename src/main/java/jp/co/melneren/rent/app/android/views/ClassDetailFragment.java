/*
 * Shows a popup detail view for one car class passed in through fragment arguments. onCreateView
 * inflates the layout, fills in the class name and a thumbnail chosen by the welcab flag and the
 * session welcab type, then calls bindPrices to fill the price rows, the group label and the
 * clickable notice text. onViewCreated wires the select button, which opens the car selection
 * screen or the cannot-reserve screen depending on the class's online reserve flag. Every step
 * reads the Classes object and the welcab flag back from the arguments, so the fragment has to be
 * created through newInstance.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.util.AppUtils;
import app.util.EmptyChecks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.ui.activities.G2550_CarSelectActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2555_CannotReserveActivity;

public class ClassDetailFragment extends Fragment {
    /**
     * Maps price keys to the TextView ids of the base price rows. The LinkedHashMap keeps
     * insertion order, so key "6" is filled first and keys "1" to "4" follow.
     */
    private static final Map<String, Integer> basePriceIds;
    /**
     * Uses the same keys as basePriceIds, but points at the Tokyo price rows.
     */
    private static final Map<String, Integer> tokyoPriceIds;
    /**
     * Index order matters: bindPrices pairs index 0 with the Base prices and index 1 with the
     * TokyoBase prices in its classPrice array.
     */
    private static final List<Map<String, Integer>> priceSections;

    static {
        basePriceIds = Collections.unmodifiableMap(new LinkedHashMap<String, Integer>() {{
            put("6", R.id.price_0_yen);
            put("1", R.id.price_1_yen);
            put("2", R.id.price_2_yen);
            put("3", R.id.price_3_yen);
            put("4", R.id.price_4_yen);
        }});
        tokyoPriceIds = Collections.unmodifiableMap(new LinkedHashMap<String, Integer>() {{
            put("6", R.id.price_tokyo_0_yen);
            put("1", R.id.price_tokyo_1_yen);
            put("2", R.id.price_tokyo_2_yen);
            put("3", R.id.price_tokyo_3_yen);
            put("4", R.id.price_tokyo_4_yen);
        }});
        priceSections = Collections.unmodifiableList(new ArrayList<Map<String, Integer>>() {{
            add(basePriceIds);
            add(tokyoPriceIds);
        }});
    }

    /**
     * Stores the class and the welcab flag in the argument bundle, which the fragment framework
     * keeps across recreation. onCreateView, bindPrices and onViewCreated all read them back from
     * there.
     */
    public static ClassDetailFragment newInstance(Classes classes, boolean isWelcab) {
        ClassDetailFragment fragment = new ClassDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CLASS", classes);
        bundle.putBoolean("IS_WELCAB", isWelcab);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fills both price tables from the class's pricesJson, then sets the group label, the
     * extra-price labels and the clickable notice text. It only looks up views inside the given
     * view, so it must run after the layout is inflated.
     */
    private void bindPrices(View view, boolean isWelcab) {
        Classes.ConditionalPrices[] classPrice = new Classes.ConditionalPrices[2];
        Classes classes = (Classes) this.getArguments().getSerializable("CLASS");
        // Parses the JSON into prices per condition; only the Base and TokyoBase entries are used
        // here.
        Map<Classes.PriceCondition, Classes.ConditionalPrices> mmap = MasterDataSync.parseClassPricesJson(classes.pricesJson);
        classPrice[0] = mmap.get(Classes.PriceCondition.Base);
        Logger.debug("料金表（基本）取得データ。：, priceBase=" + AppUtils.toDebugString(classPrice[0]));
        classPrice[1] = mmap.get(Classes.PriceCondition.TokyoBase);
        Logger.debug("料金表（東京基本料金）取得データ。：, priceTokyo=" + AppUtils.toDebugString(classPrice[1]));

        for (int i = 0; i < priceSections.size(); i++) {
            Map<String, Integer> priceIds = priceSections.get(i);
            Classes.ConditionalPrices price = classPrice[i];
            // When a condition is missing, that whole table stays as laid out and only a warning
            // is logged.
            if (price == null) {
                Logger.warn("料金情報が存在しません。：classes=" + classes);
            } else {
                // The info link gets its listener only when at least one table has price data.
                view.findViewById(R.id.price_amount_info_link).setOnClickListener((v) -> AppUtils.showModalDialog((BaseActivity) v.getContext(), "3H", null, null));

                for (Map.Entry<String, Integer> entry : priceIds.entrySet()) {
                    String id = entry.getKey();
                    int layoutId = entry.getValue();
                    Map<String, Object> prices;
                    // Welcab classes show extraPrices and others show basePrices, for every key in
                    // the section.
                    if (isWelcab) {
                        prices = price.extraPrices;
                    } else {
                        prices = price.basePrices;
                    }
                    // Keys absent from the chosen price map leave their row as laid out and log a
                    // warning.
                    if (!EmptyChecks.isNullOrEmptyMap(prices) && prices.containsKey(id)) {
                        // Key "6" shows the raw value with price_minus only for non-welcab
                        // classes, and only when the value converts to an integer. In every other
                        // case, including all welcab cases, it shows the fixed price_0_yen text.
                        if ("6".equals(id)) {
                            TextView textView = view.findViewById(layoutId);
                            Integer prepay = AppUtils.toIntegerOrDefault(prices.get("6"), null);
                            if (!isWelcab && prepay != null) {
                                textView.setText(getString(R.string.price_minus, prices.get(id)));
                            } else {
                                textView.setText(R.string.price_0_yen);
                            }
                        } else {
                            // With five keys per section, size minus one is 4, so key "4" is
                            // formatted with price_plus and keys "1" to "3" with price_minus.
                            // Adding or removing keys shifts which row gets price_plus.
                            if (String.valueOf(priceIds.size() - 1).equals(id)) {
                                ((TextView) view.findViewById(layoutId)).setText(getString(R.string.price_plus, prices.get(id)));
                            } else {
                                ((TextView) view.findViewById(layoutId)).setText(getString(R.string.price_minus, prices.get(id)));
                            }
                        }
                    } else {
                        Logger.warn("料金情報が存在しません。：classes=" + classes);
                    }
                }
            }
        }

        TextView groupView = view.findViewById(R.id.group_view);
        // The group row is shown only when groupNo equals 7; for every other group it is hidden
        // and takes no space.
        if (classes.groupNo.intValue() == Integer.parseInt("7")) {
            groupView.setVisibility(View.VISIBLE);
        } else {
            groupView.setVisibility(View.GONE);
        }

        // The extra price label is visible in both modes, but its text is replaced and the
        // after-label shown only for welcab.
        TextView extraLabel = view.findViewById(R.id.class_extra_price).findViewById(R.id.price_label);
        TextView extraAfterLabel = view.findViewById(R.id.class_extra_price_after);
        if (isWelcab) {
            extraLabel.setText(R.string.price_detail_welcab_price);
            extraLabel.setVisibility(View.VISIBLE);
            extraAfterLabel.setVisibility(View.VISIBLE);
        } else {
            extraLabel.setVisibility(View.VISIBLE);
            extraAfterLabel.setVisibility(View.GONE);
        }

        TextView extraPrice = view.findViewById(R.id.price_others_etc_below);
        // Tapping the span opens the URL from tyohryou_net_info_url in the app's browser dialog.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.tyohryou_net_info_url));
                AppUtils.showBrowserDialog((BaseActivity) getActivity(), uri);
            }
        };
        // Marks the tyo_price_internet phrase inside the layout's text as clickable.
        // LinkMovementMethod on the next line is what lets the TextView pass taps to that span.
        extraPrice.setText(AppUtils.setClickableSpan((String) extraPrice.getText(), getString(R.string.tyo_price_internet), clickableSpan));
        extraPrice.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Passes the whole Classes object and the welcab flag on; this method and showCannotReserve
     * both use request code 101.
     */
    protected void startCarSelect(Classes classes, boolean isWelcab) {
        Intent intent = new Intent(getActivity(), G2550_CarSelectActivity.class);
        intent.putExtra("SELECTION_CLASSES", classes);
        intent.putExtra("IS_WELCAB", isWelcab);
        startActivityForResult(intent, 101);
    }

    /**
     * Unlike startCarSelect, this passes only the class code, not the whole object.
     */
    protected void showCannotReserve(Classes classes, boolean isWelcab) {
        Intent intent = new Intent(getActivity(), G2555_CannotReserveActivity.class);
        intent.putExtra("CAR_CLASS_CODE", classes.classCode);
        intent.putExtra("IS_WELCAB", isWelcab);
        startActivityForResult(intent, 101);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        int layoutId = R.layout.car_class_detail_info_pop_fragment;

        View view = inflater.inflate(layoutId, container, false);

        Classes classes = (Classes) this.getArguments().getSerializable("CLASS");
        boolean isWelcab = this.getArguments().getBoolean("IS_WELCAB", false);
        TextView classNameView = view.findViewById(R.id.car_class_name_view);
        String className;
        // Falls back to the class code when the name is null or empty; the next lines limit the
        // text to one line.
        if (EmptyChecks.isNullOrEmptyString(classes.className)) {
            className = classes.classCode;
        } else {
            className = classes.className;
        }
        classNameView.setLines(1);
        classNameView.setText(className);
        ImageView imageView = new ImageView(this.getActivity());
        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height, and gravity 16 is
        // CENTER_VERTICAL; the image also gets a 5 px left and top margin.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(-2, -1);
        imgParams.gravity = 16;
        int MARGIN_PX = 5;
        imgParams.leftMargin = MARGIN_PX;
        imgParams.topMargin = MARGIN_PX;
        imageView.setLayoutParams(imgParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setAdjustViewBounds(true);

        // For welcab, the session's welcab type picks the matching thumbnail URL. An unmatched or
        // null type falls back to the normal thumbnail, which non-welcab classes also use.
        if (isWelcab) {
            Integer welcabType = ToyoRentaApplication.getInstance().sessionHelper.welcabType;
            String thumbnailUrl;
            if (Cars.COLUMN_WELCAB_TYPES_W_CHAIR_SLOPE.equals(welcabType)) {
                thumbnailUrl = classes.wheelChairThumbnailUrl;
            } else if (Cars.COLUMN_WELCAB_TYPES_S_LIFTUP.equals(welcabType)) {
                thumbnailUrl = classes.sideLiftThumbnailUrl;
            } else if (Cars.COLUMN_WELCAB_TYPES_SLIDE_R_KAITEN.equals(welcabType)) {
                thumbnailUrl = classes.rearSeatRotationThumbnailUrl;
            } else if (Cars.COLUMN_WELCAB_TYPES_SLIDE_P_KAITEN.equals(welcabType)) {
                thumbnailUrl = classes.passengerSeatRotationThumbnailUrl;
            } else if (Cars.COLUMN_WELCAB_TYPES_P_LIFTUP.equals(welcabType)) {
                thumbnailUrl = classes.passengerSeatLiftThumbnailUrl;
            } else if (Cars.COLUMN_WELCAB_TYPES_S_ACCESS.equals(welcabType)) {
                thumbnailUrl = classes.sideAccessThumbnailUrl;
            } else {
                thumbnailUrl = classes.thumbnailUrl;
            }
            // The prepare_thumbnail drawable is passed as the placeholder for the image load.
            AppUtils.loadImageWithPlaceholder(thumbnailUrl, imageView, R.drawable.prepare_thumbnail);
        } else {
            AppUtils.loadImageWithPlaceholder(classes.thumbnailUrl, imageView, R.drawable.prepare_thumbnail);
        }

        LinearLayout linear = view.findViewById(R.id.urlLLayout);
        // The image view is created in code and appended to urlLLayout rather than declared in the
        // layout.
        linear.addView(imageView);

        bindPrices(view, this.getArguments().getBoolean("IS_WELCAB"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Classes classes = (Classes) this.getArguments().getSerializable("CLASS");
        // Classes without the online reserve flag go to the cannot-reserve screen and all others
        // go to car selection. Both screens get the welcab flag, read at click time.
        view.findViewById(R.id.select_button_below).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isWelcab = getArguments().getBoolean("IS_WELCAB");
                if (!classes.onlineReserveFlg) {
                    showCannotReserve(classes, isWelcab);
                } else {
                    startCarSelect(classes, isWelcab);
                }
            }
        });
        AppUtils.fitTextHeightToView(view.findViewById(R.id.select_button_below));
        ((TextView) view.findViewById(R.id.car_class_detail_info_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.findViewById(R.id.select_button_below).callOnClick();
            }
        });
    }
}
