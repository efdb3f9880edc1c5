/*
 * Shows a fixed notice page about pacemaker use, opened from the note row of the car selection
 * screen. The header's arrow view carries a label and closes the screen when tapped, while the
 * icon view is hidden.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import jp.co.melneren.rent.app.android.R;

/**
 * ペースメーカ利用に関する説明ページ
 */

public class G2170_PaceMakerNoticeActivity extends ResultForwardActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_g2170);

        // ヘッダーを設定
        TextView headerCarClass = (TextView) findViewById(R.id.header_panel).findViewById(R.id.header_title_message);
        headerCarClass.setText(R.string.g2170_header_title_message);

        ((TextView) findViewById(R.id.header_panel).findViewById(R.id.header_title_arrow)).setText(R.string.g2170_header_title_icon);
        // The roles are swapped compared with the other screens, where the icon closes the screen
        // and the arrow is hidden.
        findViewById(R.id.header_panel).findViewById(R.id.header_title_icon).setVisibility(View.INVISIBLE);

        findViewById(R.id.header_panel).findViewById(R.id.header_title_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
