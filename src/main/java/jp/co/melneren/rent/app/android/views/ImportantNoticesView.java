/*
 * Vertical list of active notices, built at construction. It inflates the notice container into
 * itself and adds one clickable text row per notice from DeviceHelper.getActiveNotices. A click
 * opens the notice detail activity with the row's tag as an extra.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.DeviceHelper;
import jp.co.melneren.rent.app.android.db.models.Notice;
import jp.co.melneren.rent.app.android.ui.activities.G4010_NewsDetailNoticeActivity;

public class ImportantNoticesView extends LinearLayout implements View.OnClickListener{
    public ImportantNoticesView(Context context) {
        super(context);
        populateNotices(context);
    }

    public ImportantNoticesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        populateNotices(context);
    }

    public void populateNotices(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflated = inflater.inflate(R.layout.layout_notice_meta, this);
        LinearLayout notices_container = (LinearLayout)inflated.findViewById(R.id.notices_container);
        // The rows are rebuilt from scratch on each call.
        notices_container.removeAllViews();

        // The dpToPx(10) value becomes the left, right and bottom margins of every row, and all
        // rows share this one params object.
        int px10 = (int) AppUtils.dpToPx(10 , context);
        ViewGroup.MarginLayoutParams tv_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_params.setMargins(px10, 0, px10, px10);

        for (Notice notice : (List<Notice>) DeviceHelper.getActiveNotices()) {
            // With a null parent the row's own root layout params are dropped, so the tv_params
            // given to addView apply instead.
            TextView tv_noti = (TextView)inflater.inflate(R.layout.adapter_important_notice, null);

            // The row shows the notice's url field, while its title field goes into the tag that
            // onClick passes on.
            tv_noti.setText(notice.url);
            tv_noti.setOnClickListener(this);
            tv_noti.setTag(notice.title);

            notices_container.addView(tv_noti, tv_params);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the title string set in populateNotices; the detail activity receives it
        // under NEWS_PAGE_NOTIFICATION_DATASEQ.
        String tag = (String) view.getTag();
        Intent intent = new Intent(getContext(), G4010_NewsDetailNoticeActivity.class);
        intent.putExtra("NEWS_PAGE_NOTIFICATION_DATASEQ", tag);
        getContext().startActivity(intent);
    }
}
