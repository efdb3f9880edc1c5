/*
 * Shows the signed-in user's mile balance, monthly mile activity and upcoming mile expiries, each
 * with its point value. onCreate fills only the static parts: the user name with today's date,
 * section titles, row captions and a right-aligned point column. It also sets up a link row that
 * opens an external page. onStart calls loadMileHistory every time the screen becomes visible.
 * That method requests the figures for the stored login ID through MileApi and writes them into
 * the rows built in onCreate. Any exception while reading the response is logged and shown in an
 * ApiErrorDialog with the raw JSON.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.MileApi;

import app.base.ResultForwardActivity;

import app.dialog.ApiErrorDialog;

import app.net.JsonResponseHandler;

import app.util.AppUtils;

import java.util.Calendar;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.entity.UserData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ポイント残高確認・ポイント履歴
 */
public class G9330_MileHistoryActivity extends ResultForwardActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or each lookup returns null.
		setContentView(R.layout.activity_g9330__mile_history);

		((TextView)findViewById(R.id.appHeader_Title)).setText(R.string.G9330_Title);
		((TextView)findViewById(R.id.appHeader_btnClose)).setText(R.string.Cmn_Return);
		((TextView)findViewById(R.id.appHeader_btnBack)).setText(R.string.Cmn_Btn_Back);

		// Only the close button gets a handler. The back button gets a label here but no click
		// action.
		findViewById(R.id.appHeader_btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// One Calendar snapshot supplies today's year, month and day for the header.
		// Calendar.MONTH is zero-based, so 1 is added for display.
		Calendar calendar= Calendar.getInstance();
		{
			// ユーザ情報表示
			ToyoRentaApplication app = (ToyoRentaApplication)getApplication();
			// The user name comes from the UserData held by the application object.
			UserData userData = ((ToyoRentaApplication)getApplication()).getUserData();
			((TextView)findViewById(R.id.G9330_txtUserName)).setText(getResources().getString(R.string.G9330_fmt_S_n, userData.userName1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
			((TextView)findViewById(R.id.G9330_txt_S_n_1)).setText(getResources().getString(R.string.G9330_fmt_S_n_1, 50));// 1マイル＝50ポイントを表示する。//
		}

		{
			// 獲得マイルサマリ

			((TextView)findViewById(R.id.G9330_ttl_GetSummary).findViewById(R.id.lbl_TitleTxt)).setText(R.string.G9330_ttl_MyMile);

			((TextView)findViewById(R.id.G9330_lst_TotalMile).findViewById(R.id.lst_txt_MainMsg)).setText(R.string.G9330_lst_TotalMile);
			((TextView)findViewById(R.id.G9330_lst_ReleasableMile).findViewById(R.id.lst_txt_MainMsg)).setText(R.string.G9330_lst_ReleasableMile);

			((TextView)findViewById(R.id.G9330_lst_TotalMile).findViewById(R.id.lst_txt_PointMsg)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			((TextView)findViewById(R.id.G9330_lst_ReleasableMile).findViewById(R.id.lst_txt_PointMsg)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		{
			// マイル獲得履歴サマリ
			((TextView)findViewById(R.id.G9330_ttl_MileGet).findViewById(R.id.lbl_TitleTxt)).setText(R.string.G9330_ttl_MileGet);
			// add(MONTH, -1) also rolls the year back. In January this gives December of the
			// previous year, shown as month 11 + 1 = 12 with that earlier year.
			Calendar lastMonth = Calendar.getInstance();
			lastMonth.add(Calendar.MONTH, -1);
			((TextView)findViewById(R.id.G9330_lst_LastMonthGet).findViewById(R.id.lst_txt_MainMsg)).setText(getResources().getString(R.string.G9330_lst_LastMonthGet, lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH) + 1));
			((TextView)findViewById(R.id.G9330_lst_ThisMonthGet).findViewById(R.id.lst_txt_MainMsg)).setText(R.string.G9330_lst_ThisMonthGet);
			((TextView)findViewById(R.id.G9330_lst_ThisMonthUse).findViewById(R.id.lst_txt_MainMsg)).setText(R.string.G9330_lst_ThisMonthUse);
			((TextView)findViewById(R.id.G9330_lst_LastMonthGet).findViewById(R.id.lst_txt_PointMsg)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			((TextView)findViewById(R.id.G9330_lst_ThisMonthGet).findViewById(R.id.lst_txt_PointMsg)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			((TextView)findViewById(R.id.G9330_lst_ThisMonthUse).findViewById(R.id.lst_txt_PointMsg)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		{
			// マイル失効予定
			((TextView)findViewById(R.id.G9330_ttl_Aoba).findViewById(R.id.lbl_TitleTxt)).setText(R.string.G9330_ttl_Aoba);
			((TextView)findViewById(R.id.G9330_ttl_ExpireMile).findViewById(R.id.lbl_TitleTxt)).setText(R.string.G9330_ttl_ExpireMile);
			((TextView)findViewById(R.id.G9330_lst_BackCar).findViewById(R.id.lst_txt_MainMsg)).setText(R.string.G9330_lst_BackCar);

			// 外部リンクのアイコンを表示する
			((ImageView)findViewById(R.id.G9330_lst_BackCar).findViewById(R.id.lst_imgOpenUrl)).setImageResource(R.drawable.icn_external_link);

			// The row's main text normally sits LEFT_OF a sibling. Removing that rule and aligning
			// it to the parent's left frees it from that sibling.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.G9330_lst_BackCar).findViewById(R.id.lst_txt_MainMsg).getLayoutParams();
			layoutParams.removeRule(RelativeLayout.LEFT_OF);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Setting the params again makes the view apply the changed rules in the next layout
			// pass.
			findViewById(R.id.G9330_lst_BackCar).findViewById(R.id.lst_txt_MainMsg).setLayoutParams(layoutParams);

			// Only this row is clickable. It opens the fixed page through AppUtils.showBrowserDialog, which
			// matches the external-link icon set above.
			findViewById(R.id.G9330_lst_BackCar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Uri scheme = Uri.parse("https://members.example/login/");
					AppUtils.showBrowserDialog(G9330_MileHistoryActivity.this, scheme);
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Loading in onStart rather than onCreate refreshes the figures whenever the user comes
		// back to this screen.
		loadMileHistory();
	}


	/**
	 * マイル履歴データを呼び出し、画面に反映します。
	 */
	private void loadMileHistory() {
		// The login ID stored in preferences is the only request parameter.
		ToyoRentaPreference preference = ToyoRentaPreference.getInstance(G9330_MileHistoryActivity.this);
		String loginId = preference.getLoginId();

		// The handler's onResponse2 casts the response to JSONObject and passes it to handleJson,
		// where all screen updates happen.
		new MileApi().getMile(loginId, new JsonResponseHandler(this) {
			@Override
			public void onResponse2(int status, Object response) {
				handleJson(status, (JSONObject) response);
			}

			@Override
			public void handleJson(int status, JSONObject json) {
				try {
					// optJSONObject returns null if "data" is absent. The next data.opt call then
					// throws, and the catch block below reports it.
					JSONObject data = json.optJSONObject("data");
					ToyoRentaApplication application = (ToyoRentaApplication)getApplication();

					{
						// マイル総獲得数
						Integer totalMile = AppUtils.toInteger(data.opt("totalMile"));
						// Each point value is the mile count times 50, the same rate the header
						// text states. For example, 3 miles shows as 150 points.
						View va = findViewById(R.id.G9330_lst_TotalMile);
						((TextView)va.findViewById(R.id.lst_txt_MileMsg)).setText(getResources().getString(R.string.G9330_fmt_n_Mile, totalMile));
						((TextView)va.findViewById(R.id.lst_txt_PointMsg)).setText(getResources().getString(R.string.G9330_fmt_n_Point, totalMile * 50));
					}
					{
						// マイル現在保有数
						Integer nowMile = AppUtils.toInteger(data.opt("availableMile"));
						View v = findViewById(R.id.G9330_lst_ReleasableMile);
						((TextView)v.findViewById(R.id.lst_txt_MileMsg)).setText(getResources().getString(R.string.G9330_fmt_n_Mile, nowMile));
						((TextView)v.findViewById(R.id.lst_txt_PointMsg)).setText(getResources().getString(R.string.G9330_fmt_n_Point, nowMile * 50));
					}
					{
						// 先月獲得マイル
						int lastMonthTotalGMile = data.optInt("lastMonthTotalGMile");
						// optInt returns 0 when the key is missing or not numeric, so the three
						// monthly rows show 0 rather than failing.
						View v = findViewById(R.id.G9330_lst_LastMonthGet);
						((TextView)v.findViewById(R.id.lst_txt_MileMsg)).setText(getResources().getString(R.string.G9330_fmt_n_Mile, lastMonthTotalGMile));
						((TextView)v.findViewById(R.id.lst_txt_PointMsg)).setText(getResources().getString(R.string.G9330_fmt_n_Point, lastMonthTotalGMile * 50));
					}
					{
						// 今月獲得マイル
						int thisMonthGetMile = data.optInt("thisMonthGetMile");
						View v = findViewById(R.id.G9330_lst_ThisMonthGet);
						((TextView)v.findViewById(R.id.lst_txt_MileMsg)).setText(getResources().getString(R.string.G9330_fmt_n_Mile, thisMonthGetMile));
						((TextView)v.findViewById(R.id.lst_txt_PointMsg)).setText(getResources().getString(R.string.G9330_fmt_n_Point, thisMonthGetMile * 50));
					}
					{
						// 今月使用マイル
						int thisMonthUseMile = data.optInt("thisMonthUseMile");
						// Used miles are shown with the minus mile format, but their point value
						// uses the plain point format.
						View v = findViewById(R.id.G9330_lst_ThisMonthUse);
						((TextView)v.findViewById(R.id.lst_txt_MileMsg)).setText(getResources().getString(R.string.G9330_fmt_Minus_n_Mile, thisMonthUseMile));
						((TextView)v.findViewById(R.id.lst_txt_PointMsg)).setText(getResources().getString(R.string.G9330_fmt_n_Point, thisMonthUseMile * 50));
					}
					{
						LinearLayout layout = (LinearLayout)findViewById(R.id.G9330_LstGroup_2);
						// The list is cleared first because onStart can run many times. Without
						// this, expiry rows would pile up on each return to the screen.
						layout.removeAllViews();

						// A missing "expireMile" array gives null, and length() then throws into
						// the catch block. An empty array adds no rows.
						JSONArray expireMileArray = data.optJSONArray("expireMile");
						for (int i = 0;i < expireMileArray.length(); i++) {
							JSONObject x = expireMileArray.optJSONObject(i);

							String expireDateStr = AppUtils.toStringOrNull(x.opt("expireDate"));
							String expireMileStr = AppUtils.toStringOrNull(x.opt("expireMile"));

							// The raw yyyyMM value is reformatted into a year-and-month display
							// string before it is shown.
							expireDateStr = AppUtils.convertDateString(expireDateStr, "yyyyMM", "yyyy年M月");

							// Inflating with a null parent returns the row on its own. It is added
							// to the list explicitly below.
							RelativeLayout listView = (RelativeLayout)getLayoutInflater().inflate(R.layout.view_list_single_msg, null);
							((TextView)listView.findViewById(R.id.lst_txt_MainMsg)).setText(expireDateStr);
							((TextView)listView.findViewById(R.id.lst_txt_ValueMsg)).setText(expireMileStr);
							// Expiry rows have no click action, so their link icon is hidden.
							listView.findViewById(R.id.lst_imgOpenUrl).setVisibility(View.GONE);

							layout.addView(listView);
							// Passing the layout as root attaches each divider directly to it.
							// Every row, including the last, is followed by a divider.
							getLayoutInflater().inflate(R.layout.divide_bar_listview, layout);

						}
					}

				} catch (Exception ex) {
					// Failures are logged first. The dialog then gets both the exception message
					// and the full response JSON.
					Logger.warnWithThrowable("", ex);

					ApiErrorDialog dialog = ApiErrorDialog.newErrorInstance(ex.getMessage(), json.toString());
					dialog.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
				}
			}
		});
	}
}
