/*
 * Lets the user toggle two push-notification settings. The first switch lives only in local
 * preferences, while the second is kept on the server per device. On every start the screen
 * fetches the current Firebase messaging token, asks the device API for this application ID,
 * platform and token, sets the second switch from the returned pushEnable flag and reveals the
 * notice area. Flipping the second switch sends an update with the same keys plus the new value,
 * and the switch is then reset from the server's reply.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.api.DeviceApi;
import app.base.ResultForwardActivity;
import app.net.JsonResponseHandler;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.device.GetDevice;
import jp.co.melneren.rent.app.android.api.params.device.UpdateDevice;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

import org.json.JSONException;
import org.json.JSONObject;

// プッシュ通知設定
public class G9300_PushSettingActivity extends ResultForwardActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g9300);

		((TextView) findViewById(R.id.titlebar).findViewById(R.id.title_text)).setText(R.string.g9300_notice_settings_text);

		((TextView) findViewById(R.id.titlebar).findViewById(R.id.menu_btn_1)).setText(R.string.confirm_btn_text);
		findViewById(R.id.titlebar).findViewById(R.id.menu_btn_2).setVisibility(View.INVISIBLE);
		findViewById(R.id.titlebar).findViewById(R.id.menu_btn_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.push_setting_1).findViewById(R.id.menu_text)).setText(R.string.g9300_push_setting_text_1);
		((TextView) findViewById(R.id.push_setting_2).findViewById(R.id.menu_text)).setText(R.string.g9300_push_setting_text_2);

		// The first switch is seeded before its listener is attached, so this initial setChecked
		// writes nothing back.
		boolean pushEnabled = ToyoRentaPreference.getInstance(getApplicationContext()).isPushEnabled();
		((SwitchCompat) findViewById(R.id.push_setting_1).findViewById(R.id.switch_)).setChecked(pushEnabled);
		((SwitchCompat) findViewById(R.id.push_setting_1).findViewById(R.id.switch_)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				// Written straight to preferences on every change; no server call is made for this
				// switch.
				ToyoRentaPreference.getInstance(getApplicationContext()).setPushEnabled(isChecked);
			}

		});

		((SwitchCompat) findViewById(R.id.push_setting_2).findViewById(R.id.switch_)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isOn) {
				// A token is fetched on each change because the update is keyed by it; if the task
				// does not succeed, no request is sent.
				FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
					@Override
					public void onSuccess(String deviceToken) {
						DeviceApi deviceApi = new DeviceApi();
						UpdateDevice params = new UpdateDevice();
						params.applicationId = ToyoRentaPreference.getInstance(G9300_PushSettingActivity.this).getApplicationId();
						params.appType = "android";
						params.deviceToken = deviceToken;
						// The server takes an integer flag: 1 for on, 0 for off.
						params.pushEnable = isOn ? 1 : 0;
						deviceApi.updateDevice(params, new JsonResponseHandler(G9300_PushSettingActivity.this) {

							@Override
							public void onResponse2(int statusCode, Object response) {
								handleJson(statusCode, (JSONObject) response);
							}

							@Override
							public void handleJson(int statusCode, JSONObject json) {
								try {
									JSONObject data = (JSONObject) json.get("data");
									// The server's value wins over the tap: a tap to on answered
									// with pushEnable 0 turns the switch back off.
									boolean on = data.getInt("pushEnable") == 1;
									((SwitchCompat) findViewById(R.id.push_setting_2).findViewById(R.id.switch_)).setChecked(on);
								} catch (JSONException e) {
									// A reply without data or pushEnable is only logged, and the
									// switch keeps the state the user chose.
									Logger.errorWithThrowable("", e);
								}
							}

						});
					}
				});
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every onStart, so returning to the screen reloads the server-side state of the
		// second switch.
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
			@Override
			public void onSuccess(String deviceToken) {
				DeviceApi deviceApi = new DeviceApi();
				GetDevice params = new GetDevice();
				params.applicationId = ToyoRentaPreference.getInstance(G9300_PushSettingActivity.this).getApplicationId();
				params.appType = "android";
				params.deviceToken = deviceToken;
				deviceApi.getDevice(params, new JsonResponseHandler(G9300_PushSettingActivity.this) {

					@Override
					public void onResponse2(int statusCode, Object response) {
						handleJson(statusCode, (JSONObject) response);
					}

					@Override
					public void handleJson(int statusCode, JSONObject json) {
						try {
							JSONObject data = (JSONObject) json.get("data");
							((SwitchCompat) findViewById(R.id.push_setting_2).findViewById(R.id.switch_)).setChecked(data.getInt("pushEnable") == 1);
							// Reached only after a parseable reply, since a JSONException skips it
							// and the notice area keeps its initial visibility.
							findViewById(R.id.notice_area).setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							Logger.errorWithThrowable("", e);
						}
					}

				});
			}
		});
	}

}
