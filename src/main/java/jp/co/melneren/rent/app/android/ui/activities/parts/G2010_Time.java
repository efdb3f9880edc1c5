/*
 * Builds a single-choice list of half-hour slots from 5:00 to 23:00 for one day and returns the
 * chosen hour and minute. It hides slots that are too soon for the target day and side passed in
 * the Intent. onCreate compares the target month and day with the current clock, inflates a row
 * for each allowed slot, and checks the row matching the incoming time. The OK button parses the
 * checked row's text into selectedHour and selectedMinute before returning them.
 * onWindowFocusChanged scrolls to bring the preselected row into view.
 */
package jp.co.melneren.rent.app.android.ui.activities.parts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import jp.co.melneren.rent.app.android.R;

/**
 * 車両選択のカレンダーで出停止日・返却日を選択する時間選択画面
 */
public class G2010_Time extends ResultForwardActivity {

	/**
	 * Minute values tried for each hour. 30 is skipped at hour 23, so the unfiltered list runs
	 * 5:00, 5:30 … 22:30, 23:00, which is 37 slots.
	 */
	private static final int[] MINUTE_OPTIONS = { 0, 30 };

	private String whichTime = null;// 出発時間・帰着時間スイッチ

	private ArrayList timeButtons = new ArrayList();
	/**
	 * Position of the preselected row among shown rows, used for the scroll offset.
	 */
	private int selectedIndex = 0;

	private RadioButton selectedButton;
	private int selectedHour;
	private int selectedMinute;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cars_time);

		// 出発時間・返却時間を選択
		Intent intent = getIntent();
		whichTime = intent.getStringExtra("which_time");
		// With no extras, the preselected time is 5:00. The month extra is zero-based and becomes
		// 1 to 12 in propMonth.
		selectedHour = intent.getIntExtra("SELECTION_HOUR", 5);
		selectedMinute = intent.getIntExtra("SELECTION_MINUTE", 0);

		boolean isStartTime = intent.getBooleanExtra("SELECTION_IS_START_TIME", true);
		int propMonth = intent.getIntExtra("SELECTION_MONTH", 0) + 1;
		int propDay = intent.getIntExtra("SELECTION_DAY", 1);





		// 現在の日時を取得
		Calendar calendar = Calendar.getInstance();
		Integer nowMonth = calendar.get(Calendar.MONTH) + 1;
		Integer nowDate = calendar.get(Calendar.DATE);
		Integer nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		Integer nowMinute = calendar.get(Calendar.MINUTE);



		// 月と日が現在と同じ場合
		boolean isSameDate = nowMonth == propMonth && nowDate == propDay;

		// 20:00～23:59
		Calendar tomorrow = (Calendar) calendar.clone();
		tomorrow.add(Calendar.DATE, 1);
		boolean isNightLate = nowHour >= 20 && (tomorrow.get(Calendar.MONTH) + 1 == propMonth
				&& tomorrow.get(Calendar.DATE) == propDay);
		// 00:00～07:59
		boolean isNightEarly = nowHour < 8 && (nowMonth == propMonth && nowDate == propDay);
		// Night means after 20:00 with tomorrow as the target day, or before 8:00 with today as
		// the target day. It only adds the 9:00 return restriction below.
		boolean isNight = isNightLate || isNightEarly;


		// 選択日時に合わせたタイトル表示
		((TextView) findViewById(R.id.top_text)).setText(getString(R.string.format_select,
				whichTime));
		((TextView) findViewById(R.id.top_close_button)).setText(R.string.label_close);
		((TextView) findViewById(R.id.top_back_button)).setText(R.string.label_screen_time_back);





		RadioGroup hour_button = (RadioGroup) findViewById(R.id.hour_button);

		LayoutInflater inflater = getLayoutInflater();
		timeButtons.clear();
		selectedButton = null;

		getLayoutInflater().inflate(
				R.layout.act_cars_time_row2, hour_button);

		// ラジオボタンに順に振るID
		int buttonId = 0;
		for (int index_hour = 5; index_hour < 24; index_hour++) {
			for (int index_minute = 0; index_minute < MINUTE_OPTIONS.length; index_minute++) {

				if (index_minute == 1 && index_hour >= 23) {
					continue;
				}

				// 同じ日の場合
				if (isSameDate && nowHour >= 8 && nowHour < 20) {
					// Start side on the same day between 8:00 and 20:00. At 10:40 the first slot
					// is 12:00. At 10:10, 11:00 and earlier are dropped, so the first slot is
					// 11:30.
					if (isStartTime == true) {
						if (nowMinute >= 30) {
							if (nowHour + 2 > index_hour) {
								continue;
							}
						} else {
							if (nowHour + 1 > index_hour) {
								continue;
							} else if (nowHour + 1 == index_hour
									&& index_minute == 0) {
								continue;
							}
						}
					} else {
						// 返却時選択は2時間後以降

						if (nowMinute >= 30) {
							// Return side on the same day. At 10:40, slots up to 12:00 are
							// dropped, so the first slot is 12:30. At 10:10 the branch below makes
							// the first slot 12:00.
							if (nowHour + 2 > index_hour) {
								continue;
							} else if (nowHour + 2 == index_hour
									&& index_minute == 0) {
								continue;
							}
						} else {
							if (nowHour + 2 > index_hour) {
								continue;
							}
						}
					}
				} else if (isNight == true) {
					if (isStartTime == false) {
						// 返却時選択では9:00を選択不可

						if (9 == index_hour && index_minute == 0) {
							continue;
						}
					}
				}

				// コンテナのビューを取得
				View container = getLayoutInflater().inflate(
						R.layout.act_cars_time_row, null);
				// 不要なビューをInvisibleする
				container.findViewById(R.id.separate_line).setVisibility(
						View.INVISIBLE);

				// 直接RadioButtonを設定
				RadioButton button = ((RadioButton) (container
						.findViewById(R.id.time_button2)));
				// parseSelectedTime reads this label back, so both formats must produce
				// hour:minute text.
				button.setText(index_minute == 0 ? getResources().getString(
						R.string.format_time_h_m, index_hour) : getResources()
						.getString(R.string.format_time_h_m_2, index_hour));
				if (this.selectedHour == index_hour
						&& this.selectedMinute == MINUTE_OPTIONS[index_minute]) {
					button.setChecked(true);
					this.selectedButton = button;

					// This counts the buttons already shown before this one, so filtered slots
					// are not included.
					this.selectedIndex = this.timeButtons.size();
				}

				// IDs count up from 0 over shown rows only.
				button.setId(buttonId++);
				this.timeButtons.add(button);


				hour_button.addView(container);

				inflater = getLayoutInflater();
				// Another act_cars_time_row2 is added after every row, matching the one placed
				// before the loop.
				inflater.inflate(R.layout.act_cars_time_row2,
						hour_button);
			}
		}


		// OKボタン
		findViewById(R.id.cars_time_change)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When the incoming time was filtered out and nothing was tapped, OK does
						// nothing.
						if (selectedButton == null) {
							return;
						}

						// 選択された時間をセット
						parseSelectedTime();

						Intent data = new Intent();
						data.putExtra("SELECTION_HOUR", selectedHour);
						data.putExtra("SELECTION_MINUTE", selectedMinute);

						setResult(RESULT_OK, data);
						finish();
					}
				});

		// ラジオボタンのリスナーをセット
		for (Iterator iterator = timeButtons.iterator(); iterator.hasNext();) {
			// Listeners are attached after the loop, so the preselected check does not fire them.
			// Each listener unchecks the previous row itself, keeping at most one row checked.
			final RadioButton radioButton = (RadioButton) iterator.next();
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (selectedButton != null) {
							// 他の選択済みラジオボタンをOFFにする
							selectedButton.setChecked(false);
						}
						selectedButton = radioButton;
					}
				}
			});
		}
		// 「閉じる」ボタン
		findViewById(R.id.top_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * 選択ボタンのテキスト（XX:XX形式）から時と分を読み取る
	 */
	private void parseSelectedTime() {
		String selectedTime = AppUtils.toStringOrNull(selectedButton.getText());
		// For example, the text "12:30" gives 12 and 30. Text without a colon or with non-digit
		// parts makes parsing throw.
		String[] values = selectedTime.split(":", 0);
		selectedHour = Integer.parseInt(values[0]);// 選択時間のXX時間を取得
		selectedMinute = Integer.parseInt(values[1]);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// No row matched the incoming time, so there is nothing to scroll to.
		if (selectedButton == null) {
			return;
		}

		// The offset for each earlier row is 10dp plus the button height plus 1dp, truncated. At
		// density 2 with a 96 px button that is 118, so selectedIndex 3 adds 354 to the button's
		// own Y. This runs on every focus change, gained or lost.
		float scale = getResources().getDisplayMetrics().density;
		int space = (int)(scale * 10 + selectedButton.getHeight() + scale);
		int height = space * selectedIndex;

		findViewById(R.id.time_scroll).scrollTo(0, (int)selectedButton.getY() + height);

	}
}
