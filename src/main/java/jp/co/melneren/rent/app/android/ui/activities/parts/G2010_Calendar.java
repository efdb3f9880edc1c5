/*
 * Lets the user pick a rental start and return date-time on a scrolling month calendar, starting
 * from the two Calendars in the ReserveDatas passed in the Intent. Tapping either header opens
 * G2010_Time with that side's hour, minute, month and day. onActivityResult writes the returned
 * hour and minute back, and date taps on the calendar replace the date part. startCalendar and
 * returnCalendar are the state every handler reads and replaces. The search button returns both
 * only when validatePeriod passes; otherwise a dialog is shown and the screen stays open.
 */
package jp.co.melneren.rent.app.android.ui.activities.parts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import app.dialog.SingleButtonDialog;

import app.calendar.model.DateSelection;

import java.util.Calendar;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.views.scrollmultiselectablecalendar.ui.ScrollMultiSelectableCalendarView;

/*
 * カレンダー画面
 *
 */
public class G2010_Calendar extends ResultForwardActivity {

	private static final String TAG = G2010_Calendar.class.getSimpleName();

	/**
	 * Reservation input from the launching Intent. Only its start and return times are read, and
	 * they are cloned so edits here leave it unchanged.
	 */
	ReserveDatas reserveDatas;
	private Calendar startCalendar;
	private Calendar returnCalendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cars_input);

		((TextView) findViewById(R.id.top_text))
				.setText(R.string.input_title);
		// 「完了」ボタンを非表示にする
		((TextView) findViewById(R.id.top_close_button))
				.setVisibility(View.INVISIBLE);

		// 予約入力情報を取得
		Intent intent = getIntent();
		// RESERVE_DATA must be present, because a null here makes the clone calls below throw.
		reserveDatas = (ReserveDatas) intent.getSerializableExtra("RESERVE_DATA");

		// 出発日時 （デフォルト取得）
		startCalendar = (Calendar) reserveDatas.startDateTime.clone();

		// 返却日時 （デフォルト取得）
		returnCalendar = (Calendar) reserveDatas.returnDateTime.clone();

		Logger.debug("出発日時：" + AppUtils.formatCalendar(startCalendar) + ", 返却日時：" + AppUtils.formatCalendar(returnCalendar));
		// 日時表示切替
		updateDateTimeLabels();

		// 月間カレンダー
		setupCalendarView();

		// 出発日 >>> 日時選択画面
		findViewById(R.id.layout_top).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 日時選択画面を起動
				Intent intent = new Intent();
				intent.putExtra(
					"which_time",
					getResources().getString(R.string.word_select_for_going));
				// Request code 201 marks the departure side, and onActivityResult uses it to pick
				// which calendar gets the time. MONTH is Calendar's zero-based month, which
				// G2010_Time turns into 1 to 12.
				intent.putExtra("SELECTION_HOUR", startCalendar.get(Calendar.HOUR_OF_DAY));
				intent.putExtra("SELECTION_MINUTE", startCalendar.get(Calendar.MINUTE));
				intent.putExtra("SELECTION_IS_START_TIME", true);
				intent.putExtra("SELECTION_MONTH", startCalendar.get(Calendar.MONTH));
				intent.putExtra("SELECTION_DAY", startCalendar.get(Calendar.DATE));
				intent.setClass(v.getContext(), G2010_Time.class);
				startActivityForResult(intent, 201);
			}
		});

		// 返却 >>> 日時選択画面
		findViewById(R.id.layout_bottom).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 日時選択画面を起動
				Intent intent = new Intent();
				intent.putExtra(
					"which_time",
					getResources().getString(R.string.word_return));
				// Request code 202 is the return side. It sends the same extras, but with
				// SELECTION_IS_START_TIME false so the time screen applies its return-time rules.
				intent.putExtra("SELECTION_HOUR", returnCalendar.get(Calendar.HOUR_OF_DAY));
				intent.putExtra("SELECTION_MINUTE", returnCalendar.get(Calendar.MINUTE));
				intent.putExtra("SELECTION_IS_START_TIME", false);
				intent.putExtra("SELECTION_MONTH", returnCalendar.get(Calendar.MONTH));
				intent.putExtra("SELECTION_DAY", returnCalendar.get(Calendar.DATE));
				intent.setClass(v.getContext(), G2010_Time.class);
				startActivityForResult(intent, 202);
			}
		});

		// 「この日時で検索」ボタン
		findViewById(R.id.search_cars_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// カーシェア可能期間チェック
				if (!validatePeriod()) {
					return;
				}

				// 月間カレンダーで選択した日時を返す
				Intent data = new Intent();
				// Both Calendars travel as Serializable extras under PICKUP_DATE and RETURN_DATE.
				data.putExtra("PICKUP_DATE", startCalendar);
				data.putExtra("RETURN_DATE", returnCalendar);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// 「閉じる」ボタン
		findViewById(R.id.top_back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	/**
	 * 日時選択処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled time screen leaves both calendars and the labels unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Only the low 16 bits are compared, so 201 and 202 still match when higher bits of the
		// request code are set.
		switch (requestCode & 0xFFFF) {
		case 201:
			// 選択した時刻を出発日時に適用する
			startCalendar.set(Calendar.HOUR_OF_DAY, data.getIntExtra("SELECTION_HOUR", startCalendar.get(Calendar.HOUR_OF_DAY)));
			startCalendar.set(Calendar.MINUTE, data.getIntExtra("SELECTION_MINUTE", startCalendar.get(Calendar.MINUTE)));
			// 日時表示切替
			((TextView) findViewById(R.id.pickup_date)).setText(getResources().getString(
					R.string.format_date,
					startCalendar.get(Calendar.YEAR),
					startCalendar.get(Calendar.MONTH) + 1,
					startCalendar.get(Calendar.DAY_OF_MONTH)));

			((TextView) findViewById(R.id.pickup_time)).setText(getResources().getString(
					R.string.format_time,
					startCalendar.get(Calendar.HOUR_OF_DAY),
					startCalendar.get(Calendar.MINUTE)));
			break;
		case 202:
			// 選択した時刻を返却日時に適用する
			returnCalendar.set(Calendar.HOUR_OF_DAY, data.getIntExtra("SELECTION_HOUR", returnCalendar.get(Calendar.HOUR_OF_DAY)));
			returnCalendar.set(Calendar.MINUTE, data.getIntExtra("SELECTION_MINUTE", returnCalendar.get(Calendar.MINUTE)));
			// 日時表示切替
			((TextView) findViewById(R.id.return_date)).setText(getResources().getString(
					R.string.format_date,
					returnCalendar.get(Calendar.YEAR),
					returnCalendar.get(Calendar.MONTH) + 1,
					returnCalendar.get(Calendar.DAY_OF_MONTH)));
			((TextView) findViewById(R.id.return_time)).setText(getResources().getString(
					R.string.format_time,
					returnCalendar.get(Calendar.HOUR_OF_DAY),
					returnCalendar.get(Calendar.MINUTE)));
			break;
		default:
			break;
		}
	}


	/**
	 * 最短でも1カ月後を選択可能にするための終端日を算出
	 * 本日の7か月後と開始日の1か月後のうち、遅い方を返す
	 */
	private Calendar computeSelectableEnd(Calendar minDate, Calendar rangeStart) {
		// Returns the later of two candidates. One is a date built from today's year, its month
		// plus 7 and its day. The other is rangeStart moved one month ahead by Calendar.add; with
		// rangeStart on 20 November, that is 20 December. next wins only when strictly after the
		// other candidate, so on a tie oneMonthAfter8 is returned.
		Calendar minimum = AppUtils.getTodayStart();
		Calendar oneMonthAfter8 = AppUtils.createDate(minimum.get(Calendar.YEAR),
				minimum.get(Calendar.MONTH) + 7, minimum.get(Calendar.DATE));

		Calendar next = (Calendar) rangeStart.clone();
		next.add(Calendar.MONTH, 1);

		if (next.after(oneMonthAfter8)) {
			return next;
		}

		return oneMonthAfter8;
	}

	/**
	 * 選択可能日付の反映
	 */
	private void setupCalendarView() {
		ScrollMultiSelectableCalendarView calendar = (ScrollMultiSelectableCalendarView) findViewById(R.id.calendar_view);

		Calendar now = AppUtils.getTodayStart();

		//翌月から8か月分を追加
		for (int i = 0; i < 8; i++) {
			// Registers eight months starting with next month, and the month argument can exceed
			// 11. For example, November (index 10) gives 11 to 18.
			Calendar month = AppUtils.createDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1 + i, 1);
			Logger.debug("カレンダー表示可能月：" + AppUtils.formatCalendar(month));
			calendar.addSelectedDate(month);
		}


		// 選択済み日時範囲の日付
		DateSelection schedule = calendar.getAvailableSchedule();
		// The highlighted range is the current start and return days. Holiday data, minDate and
		// maxDate go on this same schedule object before it is handed back to the view.
		schedule.rangeStart = AppUtils.truncateToDay(startCalendar);
		schedule.rangeEnd = AppUtils.truncateToDay(returnCalendar);
		schedule.dates = MasterDataSync.loadHolidayCalendars();

		//選択可能期間を設定
		schedule.minDate = now;
		// maxDate depends on the start day, so it is recomputed when a single date tap moves the
		// start.
		schedule.maxDate = computeSelectableEnd(now, schedule.rangeStart);

		Logger.debug("選択可能開始日：" + AppUtils.formatCalendar(schedule.minDate) + ", 選択可能終了日：" + AppUtils.formatCalendar(schedule.maxDate));
		calendar.setAvailableSchedule(schedule);
		calendar.setOnDateClickListener(new ScrollMultiSelectableCalendarView.OnDateClickListener() {

			@Override
			public void onRangeSelected(Calendar start, Calendar end) {
				// 範囲を選択した場合

				Calendar startDateTime = AppUtils.combineDateAndTime(start, startCalendar);
				Calendar endDateTime = AppUtils.combineDateAndTime(end, returnCalendar);

				Logger.debug("選択開始：" + AppUtils.formatCalendar(startDateTime) + ", 選択終了：" + AppUtils.formatCalendar(endDateTime));

				startCalendar = startDateTime;
				returnCalendar = endDateTime;
				updateDateTimeLabels();

			}

			@Override
			public void onDateSelected(View v, Calendar c, boolean selected) {
				// 一日だけ選択した場合は、出発日時だけを変更する

				if (!selected) {

					Calendar startDateTime = AppUtils.combineDateAndTime(c, startCalendar);
					startCalendar = startDateTime;
					updateDateTimeLabels();

					//新しい日付をもとに選択可能終端日を再計算
					Calendar newMaximum = computeSelectableEnd(schedule.minDate, startDateTime);
					// The schedule goes back to the view only when the computed end day actually
					// differs from the current one.
					if (!schedule.maxDate.equals(newMaximum)) {
						schedule.maxDate = newMaximum;
						calendar.setAvailableSchedule(schedule);
					}
				}
			}
		});

	}



	/**
	 * カレンダーのヘッダ部の日時表示を変更する
	 */
	private void updateDateTimeLabels() {
		((TextView) findViewById(R.id.pickup_date)).setText(getResources().getString(
				R.string.format_date,
				this.startCalendar.get(Calendar.YEAR),
				this.startCalendar.get(Calendar.MONTH) + 1,
				this.startCalendar.get(Calendar.DAY_OF_MONTH)));

		((TextView) findViewById(R.id.pickup_time)).setText(getResources().getString(
				R.string.format_time,
				this.startCalendar.get(Calendar.HOUR_OF_DAY),
				this.startCalendar.get(Calendar.MINUTE)));

		((TextView) findViewById(R.id.return_date)).setText(getResources().getString(
				R.string.format_date,
				this.returnCalendar.get(Calendar.YEAR),
				this.returnCalendar.get(Calendar.MONTH) + 1,
				this.returnCalendar.get(Calendar.DAY_OF_MONTH)));
		((TextView) findViewById(R.id.return_time)).setText(getResources().getString(
				R.string.format_time,
				this.returnCalendar.get(Calendar.HOUR_OF_DAY),
				this.returnCalendar.get(Calendar.MINUTE)));
	}

	/**
	 * 出発日時、返却日時を現在日時から比較
	 * カーシェア利用可能期間外の場合はfalse
	 */
	private boolean validatePeriod() {
		// All values are epoch milliseconds. Each rule shows a dialog and returns false at its
		// first failure, so the order decides which message the user sees.
		long now = Calendar.getInstance().getTimeInMillis();
		long from = startCalendar.getTimeInMillis();
		long to = returnCalendar.getTimeInMillis();

		//1)出発日時と返却日時は1か月以内
		Calendar oneMonthLater = Calendar.getInstance();
		oneMonthLater.setTimeInMillis(from);
		oneMonthLater.add(Calendar.MONTH, 1);
		// Latest allowed return is one calendar month after departure; for example, 10 January
		// 10:00 allows a return up to 10 February 10:00.
		long _1MonthRental = oneMonthLater.getTimeInMillis();


		long limit = 0;

		// 6)6ヶ月後まで
		Calendar calendar = Calendar.getInstance();
		// The limit is six months from now at 23:59 that day. Seconds and milliseconds keep their
		// current values, since only hour and minute are set.
		calendar.add(Calendar.MONTH, 6);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		limit = calendar.getTimeInMillis();



		// 1)出発日時と返却日時は1か月以内
		if (_1MonthRental < to) {
			SingleButtonDialog dialog = new SingleButtonDialog();
			dialog.message = getString(R.string.dialog_message_period);
			dialog.show(getSupportFragmentManager(), TAG);
			return false;
		}

		// 2)出発日時は返却日時より30分前
		if (from+ 30*60*1000L > to) {
			// 30*60*1000L is 1,800,000 ms, so a 10:00 departure needs a return at 10:30 or later.
			// It shows the same message as the one-month rule.
			SingleButtonDialog dialog = new SingleButtonDialog();
			dialog.message = getString(R.string.dialog_message_period);
			dialog.show(getSupportFragmentManager(), TAG);
			return false;
		}

		// 3)予約時刻は現在時刻の30分後以降
		if (now + 30*60*1000L > from) {
			// Departure must be at least 30 minutes after the tap. At 14:10, a 14:30 departure
			// fails and a 14:40 departure passes.
			SingleButtonDialog dialog = new SingleButtonDialog();
			dialog.message = getString(R.string.dialog_message_past);
			dialog.show(getSupportFragmentManager(), TAG);
			return false;
		}

		// 4)予約時刻は6ヶ月以内
		if (from > limit) {
			// Only departure is checked against the six-month limit, while the return is bounded
			// by the one-month rule.
			SingleButtonDialog dialog = new SingleButtonDialog();
			dialog.message = getString(R.string.dialog_message_past2);
			dialog.show(getSupportFragmentManager(), TAG);
			return false;
		}


		return true;

	}
}
