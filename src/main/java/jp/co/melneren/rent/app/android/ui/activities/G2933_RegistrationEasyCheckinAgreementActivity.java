/*
 * Lists three agreement sections, each with a string header and HTML content read from a raw
 * resource, and reports the user's decision through result codes. Agree finishes with RESULT_OK.
 * The header back arrow is relabelled as decline and opens AgreementDialogClickListener, which can
 * end the screen with 100 or 203. Results returned from activities started from here are passed on
 * when they are 100, 202 or 203. userData is loaded in onCreate and read by the dialog listener
 * through getUserData.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.entity.UserData;

import reserve.list.TextOptionAdapter;

import model.TextOption;

public class G2933_RegistrationEasyCheckinAgreementActivity extends ResultForwardActivity {
    private ListView listView;
    private UserData userData;

    /**
     * Package-level accessor that lets the separate listener classes read the private userData; it
     * returns null until onCreate has run.
     */
    static UserData getUserData(G2933_RegistrationEasyCheckinAgreementActivity activity) {
        return activity.userData;
    }

    protected void setupAgreementButton() {
        findViewById(R.id.header).findViewById(R.id.header_1_btn_back_arrow).
                setOnClickListener(new AgreementDialogClickListener(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CANCELED returns early and keeps this screen open. Codes outside the list below,
        // such as RESULT_OK, are ignored in the same way.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // Passes the child's code upward unchanged, so a 202 from the confirmation screen reaches
        // this screen's caller as 202.
        if (resultCode == 203 || resultCode == 202 || resultCode == 100) {
            this.setResult(resultCode);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g2933_registration_easy_checkin_agreement);
        // This must be set before the back arrow can be tapped, because the dialog listener reads
        // it through getUserData.
        userData = ToyoRentaApplication.getInstance().getUserData();

        ((TextView) findViewById(R.id.header).findViewById(R.id.header_1_tv_title)).setText(R.string.g2933_title);
        // Hides the plain back button so that the relabelled arrow is the header's only way out.
        findViewById(R.id.header).findViewById(R.id.header_1_btn_back).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.header).findViewById(R.id.header_1_btn_back_arrow)).setText(R.string.header_decline);
        setupAgreementButton();

        listView = (ListView) findViewById(R.id.agreement_list);
        List<TextOption> options = new ArrayList<TextOption>();

        // Sections appear in the order they are added, 0, 2, 1, so content 2 is shown second.
        // generateViewId gives each option its own id.
        options.add(new TextOption(View.generateViewId(),
                getString(R.string.g2933_agreement_0_header),
                AppUtils.fromHtml(AppUtils.readRawResource(this, R.raw.g2933_agreement_0_content))));

        options.add(new TextOption(View.generateViewId(),
                getString(R.string.g2933_agreement_2_header),
                AppUtils.fromHtml(AppUtils.readRawResource(this, R.raw.g2933_agreement_2_content))));

        options.add(new TextOption(View.generateViewId(),
                getString(R.string.g2933_agreement_1_header),
                AppUtils.fromHtml(AppUtils.readRawResource(this, R.raw.g2933_agreement_1_content))));


        TextOptionAdapter textOptionAdapter = new TextOptionAdapter(this, options);
        listView.setAdapter(textOptionAdapter);

        findViewById(R.id.G2933_agree_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}
