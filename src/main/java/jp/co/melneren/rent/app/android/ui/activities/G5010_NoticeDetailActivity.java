/*
 * Shows one notice by looking it up from the sequence string in the launching intent, then fills a
 * fixed header title, hides the right header button and lets the left button close the screen.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.Notice;
import jp.co.melneren.rent.app.android.logic.DeviceHelper;

import app.base.BaseActivity;


/**
 * g5010. Displays the details of notice, which is clicked.
 */
public class G5010_NoticeDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_g5010_notice_detail);

        // get message
        String seq = getIntent().getStringExtra("EXTRA_NAME_NOTICE_DATA_SEQ");
        // Launching screens must put a sequence under this key that DeviceHelper can resolve to a
        // stored notice, because the notice's fields are read directly below.
        Notice noticeData = DeviceHelper.findNoticeByDataSeq(seq);

        // Title
        ((TextView)(findViewById(R.id.view_header).findViewById(R.id.header_title))).setText(
            getText(R.string.g5010_title)
        );

        // Header buttons
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        // Closing sets no result and simply returns to the previous screen.
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                G5010_NoticeDetailActivity.this.finish();
            }
        });

        ((TextView)(findViewById(R.id.text_notice_title))).setText(noticeData.url);
        ((TextView)(findViewById(R.id.text_notice_detail))).setText(noticeData.imageUrl);
    }
}
