/*
 * Shows a help screen that lists terms and policy documents. onCreate labels each row, adding a
 * browser icon to the rows that open web pages, and attaches one click listener per row. Two rows
 * start in-app agreement activities; the rest build a URI and pass it to
 * AppUtils.showBrowserDialog. The title bar offers back and close, which differ only in the result
 * they leave for the caller. Apart from the views, the activity keeps no state.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;

/**
 * G9015_ヘルプのView
 *
 */
public class G9015_MenuHelpActivity extends ResultForwardActivity {
    /**
     * Builds the help menu: a title bar with back and close, and one row per terms document. Two
     * rows open in-app agreement screens; the others open web pages through AppUtils.showBrowserDialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below. Before that they return
        // null, and the casts and setText calls would throw a NullPointerException.
        setContentView(R.layout.g9015_help_layout);
        ((TextView)findViewById(R.id.view_title_bar).findViewById(R.id.text_title)).setText(R.string.title_help);
        ((TextView)findViewById(R.id.view_title_bar).findViewById(R.id.text_forward)).setText(R.string.action_close);

        // Back finishes without setting a result here, unlike the close button.
        findViewById(R.id.view_title_bar).findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.view_title_bar).findViewById(R.id.text_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 1000 lets the launching screen tell a close apart from a back.
                setResult(1000);
                finish();
            }
        });

        // 利用規約 + 利用規約の各項目
        ((TextView)findViewById(R.id.view_conditions_of_use).findViewById(R.id.item_list_cell_text)).setText(R.string.tou_agreement_termsofuse);
        ((TextView)findViewById(R.id.view_er_tou).findViewById(R.id.item_list_cell_text)).setText(R.string.tou_easycheckin);
        ((TextView)findViewById(R.id.view_rakuraku_tou).findViewById(R.id.item_list_cell_text)).setText(R.string.tou_rakupay);
        ((ImageView)findViewById(R.id.view_rakuraku_tou).findViewById(R.id.item_list_cell_imageview)).setImageResource(R.drawable.ic_open_in_browser);
        ((TextView)findViewById(R.id.view_rakupay_convenience_store).findViewById(R.id.item_list_cell_text)).setText(R.string.tou_rakupay_webpayment);
        ((ImageView)findViewById(R.id.view_rakupay_convenience_store).findViewById(R.id.item_list_cell_imageview)).setImageResource(R.drawable.ic_open_in_browser);
        ((TextView)findViewById(R.id.view_reservation_contract).findViewById(R.id.item_list_cell_text)).setText(R.string.tou_rakupay_reservationcontract);
        ((ImageView)findViewById(R.id.view_reservation_contract).findViewById(R.id.item_list_cell_imageview)).setImageResource(R.drawable.ic_open_in_browser);
        ((TextView)findViewById(R.id.view_personal_information).findViewById(R.id.item_list_cell_text)).setText(R.string.tou_personal_information);
        ((ImageView)findViewById(R.id.view_personal_information).findViewById(R.id.item_list_cell_imageview)).setImageResource(R.drawable.ic_open_in_browser);
        ((TextView)findViewById(R.id.view_specified_commercial_transaction_law).findViewById(R.id.item_list_cell_text)).setText(R.string.tou_specified_commercial_transaction_law);
        ((ImageView)findViewById(R.id.view_specified_commercial_transaction_law).findViewById(R.id.item_list_cell_imageview)).setImageResource(R.drawable.ic_open_in_browser);
        ((TextView)findViewById(R.id.view_privacy_policy).findViewById(R.id.item_list_cell_text)).setText(R.string.tou_privacypolicy);
        ((ImageView)findViewById(R.id.view_privacy_policy).findViewById(R.id.item_list_cell_imageview)).setImageResource(R.drawable.ic_open_in_browser);

        // 利用規約
        findViewById(R.id.view_conditions_of_use).setOnClickListener(new View.OnClickListener() {
            // The label and icon set above are only visual; this listener alone decides what the
            // row opens.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), G9440_AgreementActivity.class);
                // Started with startActivity, not for result, so nothing the agreement screen does
                // comes back to this activity.
                v.getContext().startActivity(intent);
            }
        });

        // 楽パスの利用規約
        findViewById(R.id.view_er_tou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row and the one above are the only rows that stay inside the app; the
                // remaining rows all go through the browser dialog.
                Intent intent = new Intent(v.getContext(), G9400_AgreementActivity.class);
                v.getContext().startActivity(intent);
            }
        });
        // らくらくチェックインの利用規約
        findViewById(R.id.view_rakuraku_tou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row and the personal-information row use a literal URL that already carries
                // its query string. The other browser rows read a base URL from string resources
                // and append the query.
                Uri uri = Uri.parse(
                        "https://www.carhire.example/static/tearms/member/rakuraku.html?padid=ag270_menu_rakurakucheck-in");
                // The activity itself, not the clicked view's context, is passed to the browser
                // dialog as host.
                AppUtils.showBrowserDialog(G9015_MenuHelpActivity.this, uri);
            }
        });
        // 楽パスコンビニ決済の利用規約
        findViewById(R.id.view_rakupay_convenience_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(
                        "https://www.carhire.example/static/tearms/guide/payment.html?padid=ag270_menu_webpaymentterms");
                AppUtils.showBrowserDialog(G9015_MenuHelpActivity.this, uri);
            }
        });
        // 利用規約·レンタカー貸渡契約
        findViewById(R.id.view_reservation_contract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "?padid=..." assumes the resource URL has no query of its own.
                // Otherwise the result would contain two "?" characters.
                Uri uri = Uri.parse(
                        v.getContext().getString(R.string.url_rental_car_agreement) + "?padid=ag270_menu_rentalcontract");
                // Same hand-off as the other browser rows; only the URI differs.
                AppUtils.showBrowserDialog(G9015_MenuHelpActivity.this, uri);
            }
        });
        // 利用規約·個人情報の取扱いについて
        findViewById(R.id.view_personal_information).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.carhire.example/static/footer/policy/privacy/?padid=ag270_menu_personalinformation");
                AppUtils.showBrowserDialog(G9015_MenuHelpActivity.this, uri);
            }
        });
        // 特定商取引法に関する表示
        findViewById(R.id.view_specified_commercial_transaction_law).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built the same way as the rental-contract row, resource base plus a fixed query
                // parameter.
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_specified_commercial_transaction_law) + "?padid=ag270_menu_SpecifiedCommercialTransactionLaw");
                AppUtils.showBrowserDialog(G9015_MenuHelpActivity.this, uri);
            }
        });
        // プライバシーポリシー
        findViewById(R.id.view_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy-policy row also follows the resource-plus-query pattern.
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_privacy_policy) + "?padid=ag270_menu_privacypolicy");
                AppUtils.showBrowserDialog(G9015_MenuHelpActivity.this, uri);
            }
        });
    }
}
