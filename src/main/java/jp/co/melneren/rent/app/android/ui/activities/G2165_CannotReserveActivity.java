/*
 * Shows a rental class that has no car free to reserve. The header names the class, and the
 * class's cars are listed for viewing only. Two buttons open a panel that dials a phone number.
 * Unless isStockCheckEnabled returns false, a stock request is sent and its reply fills the price
 * list. A text link opens the shop area page in a browser dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import api.CarCodeList;

import app.base.ResultForwardActivity;
import app.net.ResponseHandler;
import app.api.ReserveApi;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetStockByClass;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

public class G2165_CannotReserveActivity extends ResultForwardActivity {

    /**
     * Target of the cancel button; it hides the panel but keeps its message and call handler.
     */
    private void hideCallPanel() {
        findViewById(R.id.g2165_dial_panel).setVisibility(View.GONE);
    }

    /**
     * Sets the panel message to the number and replaces the call button's handler on each call, so
     * the button tapped last decides which number is dialled.
     */
    private void showCallPanel(final String phoneNumber) {
        ((TextView) findViewById(R.id.g2165_dial_panel).findViewById(R.id.panel_message))
                .setText(getString(R.string.g2165_phone_number_with_imperative, phoneNumber));

        findViewById(R.id.g2165_dial_panel).findViewById(R.id.g2165_call_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 電話アプリを起動するだけ
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + phoneNumber.replace("-","").replace("tel:","")));
                        startActivity(intent);
                    }
                });

        findViewById(R.id.g2165_dial_panel).setVisibility(View.VISIBLE);
    }

    /**
     * Hook that gates the stock and price request; returning false skips it, and here it returns
     * true.
     */
    protected boolean isStockCheckEnabled() {
        return true;
    }

    private List cars = new ArrayList();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_g2165);

        String carClassCode = getIntent().getStringExtra("CAR_CLASS_CODE");

        ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
        cars = MasterDataSync.loadCarsByClass(carClassCode, reserveDatas.welcabType);

        // Unlike the selection screen, the class is looked up directly from the intent's code.
        Classes classes = MasterDataSync.findClassByCode(carClassCode);
        TextView carClassCode2 = (TextView) findViewById(R.id.header_panel).findViewById(R.id.header_title_message);
        carClassCode2.setText(classes.getClassCodeOrClassName());
        ((TextView)findViewById(R.id.header_panel).findViewById(R.id.header_title_icon)).setText(R.string.g2165_no_car);
        findViewById(R.id.header_panel).findViewById(R.id.header_title_arrow).setVisibility(View.INVISIBLE);

        findViewById(R.id.header_panel).findViewById(R.id.header_title_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        classes.setBanner((LinearLayout) findViewById(R.id.banner), this);
        findViewById(R.id.step_bar).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.view_fix_button_no_car_touch).findViewById(R.id.title_message))
                .setText(getString(R.string.g2165_call_to_saloon) + getString(R.string.g2165_call_center_with_suffix));

        ((TextView) findViewById(R.id.view_fix_button_no_car_call).findViewById(R.id.title_message))
                .setText(getString(R.string.g2165_call_telehone_use_phone) + getString(R.string.g2165_call_center_with_suffix));

        ((ImageView) findViewById(R.id.view_fix_button_no_car_touch).findViewById(R.id.cell_right_arrow))
                .setImageResource(R.drawable.ic_call_center);

        ((ImageView) findViewById(R.id.view_fix_button_no_car_call).findViewById(R.id.cell_right_arrow))
                .setImageResource(R.drawable.ic_call_center);

        findViewById(R.id.g2165_dial_panel).findViewById(R.id.g2165_cancel_button)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideCallPanel();
                    }
                });

        // Each button passes its string resource as the number, and the same strings open the row
        // titles set above.
        findViewById(R.id.view_fix_button_no_car_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCallPanel(getString(R.string.g2165_call_to_saloon));
            }
        });

        findViewById(R.id.view_fix_button_no_car_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCallPanel(getString(R.string.g2165_call_telehone_use_phone));
            }
        });

        LinearLayout bodyView = (LinearLayout) findViewById(R.id.g2165_car_list);
        for (Object obj : cars) {
            Cars car = (Cars) obj;

            // Rows here are for viewing only, so no availability or selection state is read from
            // the car.
            if ("-1".equals(car.carCode))
                continue; //ダミー行

            String carNote = car.getCarNameNote();

            View child = View.inflate(this, R.layout.list_item_car, null);
            ((TextView) child.findViewById(R.id.title_message)).setText(car.carName + carNote);
            if (car.carCode != null) {
                ImageView thumbnailUrl = (ImageView) child.findViewById(R.id.title_icon);
                AppUtils.loadImage(car.thumbnailUrl, thumbnailUrl);
            }
            final ImageView rightArrow = (ImageView) child.findViewById(R.id.cell_right_arrow);
            rightArrow.setImageResource(R.drawable.ic_go);

            // The toggle is disabled and taken out of the layout because this screen offers no
            // selection.
            final View carToggle = child.findViewById(R.id.cell_toggle_switch);
            carToggle.setEnabled(false);
            carToggle.setVisibility(View.GONE);

            View f = new View(this);
            f.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            f.setBackgroundColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.disabled_text_color));

            bodyView.addView(child);
            bodyView.addView(f);

            AppUtils.fitTextHeightToView(child);

            // Details open through details_button here, not through details_area as on the
            // selection screen.
            final Cars car2 = car;
            ((TextView) child.findViewById(R.id.details_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), G2560_CarDetailActivity.class);
                    intent.putExtra("CAR_DATA", car2);

                    startActivity(intent);
                }
            });
        }

        // Prices are fetched only when the hook allows; otherwise the price frame is left as the
        // layout has it.
        if (isStockCheckEnabled()) {
            GetStockByClass req = new ReserveApi().buildStockByClassRequest(reserveDatas, classes);
            req.carCodes = new CarCodeList();

            final boolean noAssignFlg = classes.noAssignFlg;
            ReserveDataQuery.fetchCarsByClass(req, this, new ResponseHandler() {
                @Override
                public void onResponse2(int code, Object res) {
                    handleResult(code, (ReserveDataQuery.CarStockResult) res);
                }

                public void handleResult(int code, ReserveDataQuery.CarStockResult res) {
                    // The prices go in the same order as on the selection screen: non-member,
                    // member, gold. noAssignFlg picks the standard set over the assign set, and
                    // only the prices are shown, with no options or warnings.
                    ArrayList prices = new ArrayList<>();
                    if (noAssignFlg) {
                        prices.add(res.response.priceSet.standardNotMemberPrice());
                        prices.add(res.response.priceSet.standardMemberPrice());
                        prices.add(res.response.priceSet.standardGoldMemberPrice());
                    } else {
                        prices.add(res.response.priceSet.assignNotMemberPrice());
                        prices.add(res.response.priceSet.assignMemberPrice());
                        prices.add(res.response.priceSet.assignGoldMemberPrice());
                    }
                    G2160_CarSelectActivity.showPrices(findViewById(R.id.g2165_price_list_frame), prices, reserveDatas, carClassCode);
                }
            });
        }
        TextView lostLink = (TextView) findViewById(R.id.g2165_shop_link_text);
        // Opens the shop area page in a browser dialog; AppUtils.setClickableSpan applies this
        // span to the referenced-lost-car text inside the label.
        ClickableSpan coupon = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Uri u = Uri.parse("https://carhire.example/sp/shop/area/");
                AppUtils.showBrowserDialog(G2165_CannotReserveActivity.this, u);
            }

            @Override
            public void updateDrawState(TextPaint ds) { // リンクカラー、アンダーラインは無し
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };

        // リンクとクリックリスナーを設定
        lostLink.setText(AppUtils.setClickableSpan(
                (String)lostLink.getText(),
                getString(R.string.g2165_referenced_lost_car), coupon));
        // A transparent highlight removes the tap flash, and LinkMovementMethod is what delivers
        // taps to the span's onClick; without it the span would not react.
        lostLink.setHighlightColor(Color.TRANSPARENT);
        lostLink.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
