/*
 * Shows a reservation's details to a user who is not logged in, reusing the parent detail screen
 * and its layout. loadReserveDetails looks the reservation up by its number and the email saved
 * with it. On status "1" it replaces the held reservation data, sets isBeforeStart and redraws
 * through updateScreen; on any other status it shows a dialog whose button closes the screen.
 * updateScreen then adjusts the header: non-operational reservations get a website link, and
 * member reservations get a hidden right button. It also hides two detail views.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.reservation.ReservationMapper;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import app.net.JsonResponseHandler;

import app.dialog.SingleButtonDialog;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetReservation;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

import app.api.ReserveApi;

public class G1201_ReserveConfrimDetailNotLoginActivity extends G1200_ReserveConfrimDetailActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The requested layout id is ignored, so every call, including the parent's, loads the
        // shared G1200 detail layout.
        super.setContentView(R.layout.activity_g1200_reserve_detail);
    }
    @Override
    protected void loadReserveDetails(ReserveDatas reserveDatas){

        // The lookup uses the reservation number plus the email stored in the reservation's user
        // data; no session value is set on this request.
        GetReservation getReservation = new GetReservation();
        getReservation.reservationNo = reserveDatas.reservationNo;
        getReservation.email = reserveDatas.userData.mail;
        getReservation.mode = "3";
        getReservation.webReserveInfoAcceptFlg = ReserveApi.AcceptFlag.WEB_RESERVE_INFO_ACCEPT_OK.getCode();

        new ReserveApi().getReservation(getReservation, new JsonResponseHandler(G1201_ReserveConfrimDetailNotLoginActivity.this) {
            @Override
            public void onResponse(int urlCode, JSONObject response) {

                String status = response.optString("status");
                if (TextUtils.equals(status, "1")) {

                    // Only the first entry of the reservations array is shown; any further entries
                    // are ignored.
                    JSONObject data = response.optJSONObject("data");
                    JSONArray infoReservations = data.optJSONArray("reservations");
                    JSONObject reserv1 = infoReservations.optJSONObject(0);

                    G1201_ReserveConfrimDetailNotLoginActivity.this.reserveDatas = ReservationMapper.parseReservation(reserv1);
                    // isBeforeStart is set before updateScreen runs, so the redraw sees the new
                    // value together with the fresh reservation data.
                    G1201_ReserveConfrimDetailNotLoginActivity.this.isBeforeStart = true;
                    G1201_ReserveConfrimDetailNotLoginActivity.this.updateScreen();
                } else {

                    SingleButtonDialog noReserveInfoDialog = new SingleButtonDialog();
                    noReserveInfoDialog.message = getString(R.string.g1200_no_reserve);
                    noReserveInfoDialog.clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissing the dialog ends the activity, because there is no
                            // reservation to display.
                            finish();
                        }
                    };
                    noReserveInfoDialog.show(G1201_ReserveConfrimDetailNotLoginActivity.this.getSupportFragmentManager(), getPackageName());
                }
            }
        });
    }
    @Override
    protected void updateScreen(){
        super.updateScreen();
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setVisibility(View.VISIBLE);

        TextView right = ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_right_button));

        ReserveDatas.ReserveRoute.valueOfRoute(reserveDatas.reserveRoute);
        // For a non-operational reservation, the right header button is shown and opens the web
        // reservation login page in a browser dialog.
        if (reserveDatas.isOperational() == false) {

            findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.VISIBLE);
            right.setText(R.string.g1200_header_right_website);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri webPage = Uri.parse("https://carhire.example/sp/" + getString(R.string.url_toyo_renta_web_res_login));
                    AppUtils.showBrowserDialog(G1201_ReserveConfrimDetailNotLoginActivity.this, webPage);
                }
            });
        } else {
            // For an operational reservation, the right button is hidden only when a non-empty
            // member id is present; otherwise its visibility stays as the parent set it.
            if (reserveDatas.memberId!= null && reserveDatas.memberId.length() > 0) {
                findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
            }
        }
        findViewById(R.id.g1200_item_9_2_sel).setVisibility(View.GONE);
        findViewById(R.id.g1200_info_comment).setVisibility(View.GONE);
    }

}
