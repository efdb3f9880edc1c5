/*
 * Builds a three-row service submenu. Each row opens an installed app or shows a download or web
 * page through AppUtils dialogs. The back button finishes without setting a result, while the
 * close button sets result 996 first; the main menu opens this screen with request code 100 and
 * forwards only 10001, so 996 stops there.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ResultForwardActivity;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;

/**
 * メニュー(サービス)画面
 */
public class G9010_MenuServiceActivity extends ResultForwardActivity {

    /**
     * 画面生成。
     *
     * @param savedInstanceState 以前の状態。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base activity's onCreate must run before the layout and views are set up.
        super.onCreate(savedInstanceState);

        // 画面のレイアウトを設定
        this.setContentView(R.layout.g9010_menu_service);

        // ヘッダータイトル
        View headerView = findViewById(R.id.main_header);
        ((TextView) headerView.findViewById(R.id.header_title)).setText(R.string.srt_g9010_header_title);

        // 戻るボタン
        headerView.findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            // Finishes without calling setResult, so the caller receives whatever result this
            // activity last stored.
            @Override
            public void onClick(View v) {
                // 閉じる
                finish();
            }
        });

        // 閉じるボタン
        ((TextView) headerView.findViewById(R.id.header_right)).setText(R.string.srt_header_close);
        headerView.findViewById(R.id.header_right).setOnClickListener(new View.OnClickListener() {
            // setResult must come before finish for 996 to be delivered with this activity's
            // result.
            @Override
            public void onClick(View v) {
                // 結果(メニュー)。
                setResult(996);
                // 閉じる
                finish();
            }
        });

        // ns_reserve
        ((TextView) findViewById(R.id.ns_reserve).findViewById(R.id.menu_title)).setText(R.string.srt_g9010_ns);
        ((ImageView) findViewById(R.id.ns_reserve).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        findViewById(R.id.ns_reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G9010_MenuServiceActivity activity = G9010_MenuServiceActivity.this;
                String packageName = v.getContext().getString(R.string.ns_app_package_name);
                String appName = v.getContext().getString(R.string.srt_g9010_ns);
                // Installed app: a dialog offers to open it. Not installed: the download
                // instruction address, formatted with the package name, is shown through the plain
                // browser dialog, which takes no custom message.
                if (AppUtils.isAppInstalled(activity, packageName)) {
                    final String message = activity.getString(R.string.dlgmsg_menuservice_open_app, appName);
                    AppUtils.showAppOpenDialog(activity, packageName, message);
                } else {
                    Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9900_app_download_instruction_page, v.getContext().getString(R.string.ns_app_package_name)));
                    final String message = activity.getString(R.string.dlgmsg_menuservice_open_app, appName);
                    AppUtils.showBrowserDialog(activity, uri);
                }
            }
        });

        // cs_reserve
        ((TextView) findViewById(R.id.cs_reserve).findViewById(R.id.menu_title)).setText(R.string.srt_g9010_cs);
        ((ImageView) findViewById(R.id.cs_reserve).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        findViewById(R.id.cs_reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resource value is used as the whole address, without any appended
                // parameters.
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9010_cs));
                AppUtils.showBrowserDialog(G9010_MenuServiceActivity.this, uri);
            }
        });

        // ds_update
        ((TextView) findViewById(R.id.ds_update).findViewById(R.id.menu_title)).setText(R.string.srt_g9010_ds);
        ((ImageView) findViewById(R.id.ds_update).findViewById(R.id.menu_img)).setImageResource(R.drawable.g9000_arw);
        findViewById(R.id.ds_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the previous row, with a different address resource.
                Uri uri = Uri.parse(v.getContext().getString(R.string.url_g9010_ds));
                AppUtils.showBrowserDialog(G9010_MenuServiceActivity.this, uri);
            }
        });
    }

}
