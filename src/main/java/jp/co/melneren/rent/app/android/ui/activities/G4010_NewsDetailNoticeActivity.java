/*
 * Shows one notice in detail. onCreate sets up the header and hides every article view. It then
 * fills a Notice either from DeviceHelper by its sequence or from intent extras, and makes visible
 * only the views whose value is present. When a link URL exists, tapping its label opens the URL
 * through a browser dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import java.util.Date;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.DeviceHelper;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.db.models.Notice;

/**
 * お知らせ詳細（通知）画面
 */
public class G4010_NewsDetailNoticeActivity extends ResultForwardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g4010_news_detail_notice_layout);

        // 共通ヘッダーを設定
        findViewById(R.id.header).findViewById(R.id.header_menu).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.header).findViewById(R.id.header_back)).setText(R.string.menu_news);
        // The header back button only finishes this screen.
        findViewById(R.id.header).findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header).findViewById(R.id.header_title)).setText(R.string.header_title_news_detail_notice);

        // This must run before the fields are filled, because each later block sets a view back to
        // VISIBLE only when its value exists, so a missing title, date or text stays hidden.
        hideUnusedViews();

        // 通知連絡を取得して情報をセットする
        String seq = getIntent().getStringExtra("NEWS_PAGE_NOTIFICATION_DATASEQ");
        Notice notice;
        // The extras are read only when no sequence is passed; with a sequence, the notice comes
        // from DeviceHelper and these extras are ignored.
        if (TextUtils.isEmpty(seq)) {
            // 連番がない場合はIntentの値から組み立てる
            notice = new Notice();
            // Notice fields carry other values here: url holds the title, author the link label,
            // imageUrl the body text and source the link URL. The reads below follow the same
            // mapping.
            notice.url = getIntent().getStringExtra("NEWS_PAGE_NOTIFICATION_TITLE");
            // The publish date extra is parsed with the compact yyyyMMdd pattern; the date row
            // appears only when the result is non-null.
            notice.startDate = AppUtils.parseDate(getIntent().getStringExtra("NEWS_PAGE_NOTIFICATION_PUBLISH_DATE"), "yyyyMMdd");
            notice.author = getIntent().getStringExtra("NEWS_PAGE_NOTIFICATION_LINK_LABEL");
            notice.imageUrl = getIntent().getStringExtra("NEWS_PAGE_NOTIFICATION_TEXT");
            notice.source = getIntent().getStringExtra("NEWS_PAGE_NOTIFICATION_LINK_URL");
        } else {
            notice = DeviceHelper.findNoticeByDataSeq(seq);
        }
        String title = notice.url;
        Date startDate = notice.startDate;
        String image = null;
        String text = notice.imageUrl;
        final String contentUrl = notice.source;

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = findViewById(R.id.article_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (startDate != null) {
            TextView startDateView = findViewById(R.id.article_start_date);
            startDateView.setText(AppUtils.formatDate(startDate, "yyyy年M月d日"));
            startDateView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(image)) {
            ImageView imageView = findViewById(R.id.article_image);
            AppUtils.loadImage(image, imageView);
            imageView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(text)) {
            TextView textView = findViewById(R.id.article_text);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(contentUrl)) {
            // リンク押下でコンテンツへ遷移する
            TextView contentUrlView = findViewById(R.id.content_url);
            // The row displays the link label rather than the URL; the URL is used only on tap.
            contentUrlView.setText(notice.author);
            contentUrlView.setVisibility(View.VISIBLE);
            contentUrlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Parsing and opening are wrapped so that any exception is logged together
                    // with the URL instead of crashing the screen.
                    try {
                        Uri target = Uri.parse(contentUrl);
                        AppUtils.showBrowserDialog(G4010_NewsDetailNoticeActivity.this, target);
                    } catch (Exception e) {
                        Logger.warnWithThrowable("コンテンツ遷移中にエラーが発生しました。：e=" + e.getMessage() + ", contentUrl=" + contentUrl, e);
                    }
                }
            });
        }

        // The article container is shown last, after each child has its final visibility.
        findViewById(R.id.article).setVisibility(View.VISIBLE);
    }

    /**
     * 記事の各Viewを一旦非表示にする
     */
    private void hideUnusedViews() {
        findViewById(R.id.article_title).setVisibility(View.GONE);
        findViewById(R.id.article_start_date).setVisibility(View.GONE);
        findViewById(R.id.article_image).setVisibility(View.GONE);
        findViewById(R.id.article_text).setVisibility(View.GONE);
        findViewById(R.id.content_url).setVisibility(View.GONE);
    }
}
