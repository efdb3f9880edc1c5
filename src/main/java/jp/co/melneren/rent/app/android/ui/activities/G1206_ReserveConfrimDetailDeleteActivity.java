/*
 * Confirms the cancellation of one reservation passed in through the intent. The header close
 * button returns RESULT_CANCELED. The floating button calls cancelReservation and sends the stored
 * access token as the session only when a login id exists. On status "1" it saves null user data
 * for that reservation number, deletes the local record if one exists and shows an in-layout
 * completion dialog; that dialog's button returns result code 998 with a "Reserve_Delete" extra.
 * Any other status shows the first invalid_params reason, or the response message when that list
 * is missing or empty.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.raizlabs.android.dbflow.structure.BaseModel;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

import app.base.BaseActivity;

import app.dialog.SingleButtonDialog;

import app.api.ReserveApi;

import app.net.JsonResponseHandler;


import org.json.JSONArray;
import org.json.JSONObject;

public class G1206_ReserveConfrimDetailDeleteActivity extends BaseActivity {

    /**
     * Used as the fragment tag for the error dialogs.
     */
    private static final String TAG = "G1206_ReserveConfrimDetailDeleteActivity";
    /**
     * Defaults to false when the RESERVE_USE_ROOT extra is absent.
     */
    private boolean reserveUseRoot;
    private ReserveDatas reserveData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g1206_reserve_confrim_delete);

        TextView header_title = findViewById(R.id.view_header).findViewById(R.id.header_title);
        header_title.setText(getResources().getString(R.string.g1206_header_title));

        TextView header_right_button = findViewById(R.id.view_header).findViewById(R.id.header_right_button);
        header_right_button.setText(getResources().getString(R.string.header_close));
        TextView header_left_button = findViewById(R.id.view_header).findViewById(R.id.header_left_button);
        header_left_button.setVisibility(View.INVISIBLE);

        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        reserveUseRoot = getIntent().getBooleanExtra("RESERVE_USE_ROOT", false);
        // The cancel call and the local delete both use this object's reservationNo, so the
        // launching screen must supply RESERVE_DATA.
        reserveData = (ReserveDatas)getIntent().getSerializableExtra("RESERVE_DATA");

        ((TextView)findViewById(R.id.g1206_cancel_dialog).findViewById(R.id.dialog_title)).setText(R.string.g1206_cancel_dialog_title);
        ((TextView)findViewById(R.id.g1206_cancel_dialog).findViewById(R.id.dialog_message)).setText(R.string.g1206_cancel_dialog_message);
        findViewById(R.id.g1206_floating_item_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests send a null session id; only a logged-in user's access token is passed.
                String sessionId = null;
                if(ToyoRentaApplication.getInstance().hasLoginId()){
                    sessionId = ToyoRentaPreference.getInstance(G1206_ReserveConfrimDetailDeleteActivity.this).getAccessToken();
                }
                new ReserveApi().cancelReservation(reserveData, sessionId, new JsonResponseHandler(G1206_ReserveConfrimDetailDeleteActivity.this) {
                    @Override
                    public void onResponse(int count, JSONObject response) {

                        // The local record is looked up before the status check but removed only
                        // after the server reports success.
                        BaseModel delRseDt = ReserveDatas.getReserveDatas(reserveData.reservationNo);
                        String status = response.optString("status");
                        if (TextUtils.equals(status, "1")) {
                            // Local cleanup runs only on status "1", so a failed cancel leaves the
                            // stored reservation in place.
                            ReserveDatas.saveUserData(G1206_ReserveConfrimDetailDeleteActivity.this, null, reserveData.reservationNo);
                            // A missing local record is skipped quietly, because the server-side
                            // cancellation has already succeeded.
                            if (delRseDt != null) {
                                delRseDt.delete();
                            }

                            // Completion is shown through a dialog view inside this layout, not a
                            // SingleButtonDialog. The activity stays open until that dialog's button is
                            // pressed.
                            G1206_ReserveConfrimDetailDeleteActivity.this.findViewById(R.id.g1206_cancel_dialog).setVisibility(View.VISIBLE);
                        } else {
                            // Only the first invalid parameter's reason is shown, even when the
                            // server lists several.
                            JSONArray errList = response.optJSONArray("invalid_params");
                            if (errList != null && errList.length() > 0) {
                                JSONObject params = errList.optJSONObject(0);
                                SingleButtonDialog error = new SingleButtonDialog();
                                error.message = params.optString("reason");
                                error.show(G1206_ReserveConfrimDetailDeleteActivity.this.getSupportFragmentManager(), TAG);
                            } else {
                                // When invalid_params is missing or empty, the top-level message
                                // is shown instead.
                                SingleButtonDialog error = new SingleButtonDialog();
                                error.message = response.optString("message");
                                error.show(G1206_ReserveConfrimDetailDeleteActivity.this.getSupportFragmentManager(), TAG);
                            }
                        }
                    }

                });
            }
        });
        findViewById(R.id.g1206_cancel_dialog).findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.g1206_cancel_dialog).setVisibility(View.GONE);

                Intent res = new Intent();
                res.putExtra("Reserve_Delete", true);
                // Result code 998 with Reserve_Delete set to true tells the caller the reservation
                // was cancelled, distinct from the RESULT_CANCELED sent by the close button.
                setResult(998, res);
                finish();

            }
        });
    }


}
