/*
 * Shows one news article, fetched by the content id in its intent. onCreate picks one of two
 * layouts by the NEWS_PAGE_TYPE extra, sets the top bar title and back control, and hides every
 * detail field. onStart then requests the article and reveals each field only when the response
 * has a non-empty value for it. Because the request is made in onStart, it runs again each time
 * the screen starts.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.api.NewsApi;

import app.base.ResultForwardActivity;

import app.net.JsonResponseHandler;

import app.util.AppUtils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;

import org.json.JSONObject;

public class G4010_NewsDetailActivity extends ResultForwardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 1 uses the universal detail layout with a text back link; any other value,
        // including the default 0 when the extra is absent, uses the news layout with a back
        // arrow. The news list screen sets no type, so it gets the news layout.
        int type = getIntent().getIntExtra("NEWS_PAGE_TYPE", 0);
        if (type != 1) {
            setContentView(R.layout.a_4010_news_detail_activity);
            findViewById(R.id.top_bar).findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.top_bar).findViewById(R.id.backText).setVisibility(View.INVISIBLE);
        } else {
            setContentView(R.layout.activity_universal_mat_detail);
            findViewById(R.id.top_bar).findViewById(R.id.back_button).setVisibility(View.INVISIBLE);
            TextView tv = ((TextView) findViewById(R.id.top_bar).findViewById(R.id.backText));
            tv.setText(R.string.i_back);
            findViewById(R.id.top_bar).findViewById(R.id.backText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView titleView = findViewById(R.id.top_bar).findViewById(R.id.title);
        titleView.setText(R.string.news_title);
        // Hiding the detail fields before data arrives keeps empty views off screen; the response
        // handler in onStart shows them one by one.
        hideUnusedViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A missing extra gives a null id, which is passed to the request unchanged.
        String contentId = getIntent().getStringExtra("NEWS_PAGE_CONTENT_ID");
        Logger.debug("引き継ぎのcontentId=" + contentId);
        final NewsApi api = new NewsApi();
        api.getNews(contentId, new JsonResponseHandler(this) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                // The base handler runs first, and then the fields are read from the response's
                // data object; a missing data object throws, and the catch below logs it.
                super.handleJson(statusCode, response);
                try {
                    JSONObject data = response.getJSONObject("data");
                    String title = AppUtils.toStringOrNull(data.opt("title"));
                    String timestamp = AppUtils.toStringOrNull(data.opt("openTimeStamp"));
                    String thumbnailUrl = AppUtils.toStringOrNull(data.opt("thumbnailUrl"));
                    String description = AppUtils.toStringOrNull(data.opt("description"));
                    String contentUrl = AppUtils.toStringOrNull(data.opt("contentUrl"));

                    if (!TextUtils.isEmpty(title)) {
                        TextView titleView = findViewById(R.id.txt_detail_title);
                        titleView.setText(title);
                        titleView.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(timestamp)) {
                        TextView timeView = findViewById(R.id.txt_detail_timestamp);
                        // Shown as year, month and day in Japanese form without zero padding.
                        timeView.setText(AppUtils.convertDateFormat(timestamp, "yyyy年M月d日"));
                        timeView.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(thumbnailUrl)) {
                        ImageView imageView = findViewById(R.id.img_detail_thumbnail);
                        AppUtils.loadImage(thumbnailUrl, imageView);
                        imageView.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(description)) {
                        TextView descriptionView = findViewById(R.id.txt_detail_description);
                        descriptionView.setText(description);
                        descriptionView.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(contentUrl)) {
                        View linkButton = findViewById(R.id.btn_detail_link);
                        linkButton.setVisibility(View.VISIBLE);
                        // The click handler parses the URL and opens it in a browser dialog; any
                        // failure is logged together with the URL instead of being thrown.
                        linkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Uri browserUrl = Uri.parse(contentUrl);
                                    AppUtils.showBrowserDialog(G4010_NewsDetailActivity.this, browserUrl);
                                } catch (Exception e) {
                                    Logger.warnWithThrowable("コンテンツ遷移中にエラーが発生しました。：e=" + e.getMessage() +
                                            ", contentUrl=" + contentUrl, e);
                                }
                            }
                        });
                    }
                    // The content layout becomes visible only after all fields are handled; if
                    // parsing throws earlier, its visibility is left unchanged.
                    findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：e=" + e.getMessage() +
                            ", response=" + response, e);
                }

            }
        });

    }

    /**
     * データ取得前は各表示項目を隠しておく
     */
    private void hideUnusedViews() {
        ((TextView) findViewById(R.id.txt_detail_title)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_detail_timestamp)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.img_detail_thumbnail)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_detail_description)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.btn_detail_link)).setVisibility(View.GONE);
    }

}
