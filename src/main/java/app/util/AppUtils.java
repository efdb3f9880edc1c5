/*
 * Collects the app's shared static helpers. These cover Picasso image loading, Calendar and date
 * building and formatting (several pinned to Tokyo time), reservation reminder alarms,
 * confirmation dialogs that open other apps, the browser or the dialer, reflection over public
 * fields, encrypted preferences, AES encryption and decryption, and small text, layout and network
 * utilities. Reminder scheduling runs from registerAllReserveAlarms or registerReserveAlarms into
 * registerAlarm, which schedules a broadcast to AlarmReceiver and records its request code with
 * ReserveNotificationScheduler. decrypt tries each Utf16Encoder variant through
 * decryptWithVariant, whose AES key comes from the "crypto" preferences read by CryptoStore. The
 * dialog helpers all show TwoButtonDialog or SingleButtonDialog through the calling activity's
 * fragment manager.
 */
package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;
import app.dialog.UrlDialog;
import app.network.ConnectionWrapper;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.AlarmReceiver;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ReserveNotificationScheduler;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * アプリの共通処理のクラス
 */
public abstract class AppUtils {

	/**
	 * 暗号処理用のキーを保持するSharedPreferences("crypto")の操作
	 */
	public abstract static class CryptoStore {
		/**
		 * Opens the private "crypto" preferences file on the application context and returns null
		 * when the key was never stored; decryptWithVariant reads its "cipher_key" entry through
		 * this method.
		 */
		public static String getCryptoValue(String key) {
			SharedPreferences prefs = ToyoRentaApplication.getContext().getSharedPreferences("crypto", Context.MODE_PRIVATE);
			return prefs.getString(key, null);
		}

		/**
		 * commit() writes synchronously, so the key is gone from disk by the time this method
		 * returns, unlike the apply() used for the encrypted preferences further down.
		 */
		public static void removeCryptoValue(String key) {
			SharedPreferences prefs = ToyoRentaApplication.getContext().getSharedPreferences("crypto", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(key);
			editor.commit();
		}
	}

	/**
	 * 指定した package がインストールされているかを返す。
	 *
	 * @param context
	 * @param pkg
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String pkg) {
		PackageManager packageManager = context.getPackageManager();
		try {
			// Only NameNotFoundException is mapped to false; flags 0 asks for no extra package
			// details, since only whether the lookup succeeds matters here.
			packageManager.getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 指定した文字列が空または「0」か否かを返す。
	 *
	 * @param val 文字列
	 * @return
	 */
	public static boolean isEmptyOrZero(String val) {
		// Only null, "" and the exact string "0" count as empty, so "00", " 0" or "0.0" return
		// false.
		return (TextUtils.isEmpty(val) || "0".equals(val));
	}

	/**
	 * ImageViewにURLから取得した画像を設定する。例外に対し投げ捨て
	 *
	 * @param url  URL
	 * @param view ImageView
	 */
	public static void loadImage(String url, ImageView view) {
		// A placeholder id of 0 means "no placeholder", so an empty URL leaves the view untouched.
		loadImageWithPlaceholder(url, view, 0);
	}

	/**
	 * ImageViewにURLから取得した画像を設定する。例外に対し投げ捨て
	 *
	 * @param url            URL
	 * @param view           ImageView
	 * @param defaultImageId 読込み中などに画像
	 */
	public static void loadImageWithPlaceholder(String url, ImageView view, int defaultImageId) {
		loadImageWithPlaceholderAndCallback(url, view, defaultImageId, null);
	}

	/**
	 * ImageViewにURLから取得した画像を設定する。例外に対し投げ捨て
	 *
	 * @param url            URL
	 * @param view           ImageView
	 * @param defaultImageId 読込み中などに画像
	 * @param callback       コールバック
	 */
	public static void loadImageWithPlaceholderAndCallback(String url, ImageView view, int defaultImageId, final Callback callback) {

		Logger.debug("ImageViewロード処理：url=" + url);
		//URLがnullの場合
		if (TextUtils.isEmpty(url)) {
			//デフォルト画像が設定されている場合
			if (defaultImageId != 0) {
				// For an empty URL the placeholder is set directly and the method returns without
				// calling the callback, so a caller waiting on onSuccess or onError never hears
				// back in this case.
				view.setImageResource(defaultImageId);
			}
			return;
		}
		// The catch only covers exceptions thrown while building or starting the request; failures
		// of the asynchronous download arrive later through onError instead.
		try {
			//URLから画像読込
			RequestCreator requestCreator = Picasso.get().load(url);
			//デフォルト画像が設定されている場合
			if (defaultImageId != 0) {
				// Skipped when the id is 0, so Picasso shows no placeholder while loading.
				requestCreator.placeholder(defaultImageId);
			}
			// The wrapper forwards each result to the caller's callback only when one was given,
			// so passing a null callback is allowed.
			requestCreator.into(view, new com.squareup.picasso.Callback() {
				@Override
				public void onSuccess() {
					if (callback != null) {
						callback.onSuccess();
					}
				}

				@Override
				public void onError(Exception e) {
					if (callback != null) {
						callback.onError(e);
					}
				}
			});
		} catch (Exception e) {
			Logger.warnWithThrowable(String.format("ImageViewロード処理中にエラーが発生しました。：e=%s, url=%s", e.getMessage(), url), e);
		}
	}

	/**
	 * ImageViewにURLから取得した画像を設定する。例外に対し投げ捨て
	 *
	 * @param url      URL
	 * @param view     ImageView
	 * @param callback コールバック
	 */
	public static void loadImageWithCallback(String url, ImageView view, final Callback callback) {
		// Same as loadImageWithPlaceholderAndCallback with placeholder 0.
		loadImageWithPlaceholderAndCallback(url, view, 0, callback);
	}

	/**
	 * ImageViewにURLから取得した画像をキャッシュを使わずに設定する。例外に対し投げ捨て
	 *
	 * @param url            URL
	 * @param view           ImageView
	 * @param defaultImageId 読込み中などに画像
	 * @param callback       コールバック
	 */
	public static void loadImageWithoutCache(String url, ImageView view, int defaultImageId, final Callback callback) {

		Logger.debug("ImageViewロード処理：url=" + url);
		//URLがnullの場合
		if (TextUtils.isEmpty(url)) {
			//デフォルト画像が設定されている場合
			if (defaultImageId != 0) {
				view.setImageResource(defaultImageId);
			}
			return;
		}
		// Same flow as loadImageWithPlaceholderAndCallback, except the request neither reads nor
		// writes Picasso's memory cache and tells the network layer not to use its cache. A
		// changed image served at the same URL is therefore fetched again.
		try {
			//URLから画像読込
			RequestCreator requestCreator = Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE);
			//デフォルト画像が設定されている場合
			if (defaultImageId != 0) {
				requestCreator.placeholder(defaultImageId);
			}
			requestCreator.into(view, new com.squareup.picasso.Callback() {
				@Override
				public void onSuccess() {
					if (callback != null) {
						callback.onSuccess();
					}
				}

				@Override
				public void onError(Exception e) {
					if (callback != null) {
						callback.onError(e);
					}
				}
			});
		} catch (Exception e) {
			Logger.warnWithThrowable(String.format("ImageViewロード処理中にエラーが発生しました。：e=%s, url=%s", e.getMessage(), url), e);
		}
	}

	/**
	 * Mapの Key と Valueを逆にする。
	 *
	 * @param map 検索条件のMAP
	 * @return MAPデータ
	 */
	@SuppressWarnings({"rawtypes"})
	public static <K, V> Map<V, K> invertMap(Map<K, V> map) {
		// Null values are dropped. When several keys share a value, the first key seen by the
		// iterator wins, and that order is undefined for a HashMap input. Example: {a=1, b=1, c=2}
		// gives {2=c, 1=a} or {2=c, 1=b}.
		Map result = new HashMap();
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = it.next();
			if (entry.getValue() != null && !result.containsKey(entry.getValue())) {
				result.put(entry.getValue(), entry.getKey());
			}
		}
		return result;
	}

	/**
	 * 日付データと時間データを1つのCalendarデータにまとめる
	 *
	 * @param date 日付データ
	 * @param time 時刻データ
	 * @return Calendarデータ
	 */
	public static Calendar combineDateAndTime(Calendar date, Calendar time) {
		//タイムゾーン
		TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
		//カレンダー作成
		Calendar result = Calendar.getInstance();
		// The result is a Tokyo-zone Calendar, while date's year, month and day are read in date's
		// own zone.
		result.setTimeZone(timeZone);
		//年月日
		int yy = date.get(Calendar.YEAR);
		int mm = date.get(Calendar.MONTH);
		int dd = date.get(Calendar.DAY_OF_MONTH);
		//時刻
		time.setTimeZone(timeZone);
		// setTimeZone above changes the caller's time object, so its fields are read in Tokyo
		// time. Example: a time holding 01:30 UTC yields hour 10 and minute 30.
		int hh = time.get(Calendar.HOUR_OF_DAY);
		int mi = time.get(Calendar.MINUTE);
		int ss = time.get(Calendar.SECOND);
		int ms = time.get(Calendar.MILLISECOND);
		//カレンダー作成
		result.clear();
		// clear() first resets every field the getInstance() call filled with the current moment,
		// so only the fields set here define the result.
		result.set(yy, mm, dd, hh, mi, ss);
		result.set(Calendar.MILLISECOND, ms);
		return result;
	}

	/**
	 * アラームを作成する。
	 */
	public static void registerAllReserveAlarms() {
		// On API 31 and later the method returns without scheduling anything when the alarm
		// service is unavailable; on older versions there is no such check.
		if (Build.VERSION.SDK_INT >= 31) {
			AlarmManager alarmManager = (AlarmManager) ToyoRentaApplication.getContext().getSystemService(Context.ALARM_SERVICE);
			if (alarmManager == null) {
				Logger.debug("アラームの権限：alarmManagerがnullです");
				return;
			}
		}

		Context context = ToyoRentaApplication.getContext();
		// Every scheduled reminder is cancelled before the future reservations are scheduled
		// again, so running this more than once does not stack duplicate alarms.
		ReserveNotificationScheduler.cancelAllNotifications();
		//全予約データ取得＆アラームに登録する。
		List<ReserveDatas> allFutureDataList = ReserveDataQuery.findFutureReservations();
		// One Stores instance serves every store-name lookup in the loop.
		Stores stores = new Stores();
		for (ReserveDatas reserveDatas : allFutureDataList) {
			// Reservations whose isUseDisplayedData() is false get no reminders.
			if (!reserveDatas.isUseDisplayedData()) {
				continue;
			}
			String reservationNo = reserveDatas.reservationNo;
			Calendar rentDate = reserveDatas.startDateTime;
			Calendar returnDate = reserveDatas.returnDateTime;
			Calendar nowDate = Calendar.getInstance();
			//表示のフォーマット
			DateFormat df = new SimpleDateFormat("MM月dd日HH:mm", Locale.JAPAN);
			// The pattern uses Locale.JAPAN and gives text such as 03月05日09:30 for the
			// notification body.
			String rentDateStr = df.format(rentDate.getTime());
			String returnDateStr = df.format(returnDate.getTime());
			//  貸出店舗取得
			String rentStoreStr = stores.getStore(reserveDatas.startStore, reserveDatas.startRStore).storeName;
			//  返却店舗取得
			String returnStoreStr = stores.getStore(reserveDatas.returnStore, reserveDatas.returnRStore).storeName;
			//貸出2日前
			Calendar rent2DaysBefore = (Calendar) rentDate.clone();
			// Example: a rental at 10:00 on the 12th gives a reminder at 10:00 on the 10th. Each
			// of the three reminders is registered only if its time is still ahead of now, so a
			// rental three hours away gets only the two-hour and return reminders.
			rent2DaysBefore.add(Calendar.HOUR, -48);
			if (nowDate.before(rent2DaysBefore)) {
				//アラーム登録
				registerAlarm(reservationNo, String.format(context.getString(R.string.notification_rent_content), rentDateStr, rentStoreStr), rent2DaysBefore, ReserveNotificationScheduler.NotificationTiming.TowDaysAgo);
			}
			//貸出2時間前
			Calendar rent2HoursBefore = (Calendar) rentDate.clone();
			// Two hours before the rental start, formatted with the rental store name.
			rent2HoursBefore.add(Calendar.HOUR, -2);
			if (nowDate.before(rent2HoursBefore)) {
				//アラーム登録
				registerAlarm(reservationNo, String.format(context.getString(R.string.notification_rent_content), rentDateStr, rentStoreStr), rent2HoursBefore, ReserveNotificationScheduler.NotificationTiming.TowHoursAgo);
			}
			//返却1時間前
			Calendar return1HoursBefore = (Calendar) returnDate.clone();
			// One hour before return, using the return store and the return-content string.
			return1HoursBefore.add(Calendar.HOUR, -1);
			if (nowDate.before(return1HoursBefore)) {
				//アラーム登録
				registerAlarm(reservationNo, String.format(context.getString(R.string.notification_return_content), returnDateStr, returnStoreStr), return1HoursBefore, ReserveNotificationScheduler.NotificationTiming.OneHoursAgo);
			}
		}
	}

	/**
	 * 指定したパッケージの他アプリを起動する。
	 *
	 * @param activity 呼び出し元Activity
	 * @param pkg      他アプリのパッケージ
	 * @param appName  他アプリの名前
	 */
	public static void openOtherApp(BaseActivity activity, String pkg, String appName) {
		if (isAppInstalled(activity, pkg)) {
			//ポップアップ表示
			showAppOpenDialog(activity, pkg, activity.getString(R.string.dialog_open_app_confirm, appName));
		} else {
			//ポップアップ表示
			showBrowserConfirmDialogWithMessage(activity, Uri.parse("market://details?id=" + pkg), activity.getString(R.string.dialog_move_app_store_confirm, appName));
		}
	}

	/**
	 * 文字列から日付型のデータに変換する。
	 *
	 * @param dateStr
	 * @param fromFormat
	 * @return 日付型のデータ
	 */
	public static Date parseDate(String dateStr, String fromFormat) {
		// Empty input returns null after a warning rather than throwing.
		if (StringUtils.isEmpty(dateStr) || StringUtils.isEmpty(fromFormat)) {
			Logger.warn(String.format("パラメータ不正：dateStr=%s, fromFormat=%s", dateStr, fromFormat));
			return null;
		}
		try {
			// Uses the default locale and time zone; DateFormat.parse reads from the start of the
			// text and may ignore trailing characters, while an unparsable start returns null.
			return new SimpleDateFormat(fromFormat).parse(dateStr);
		} catch (Exception e) {
			Logger.warnWithThrowable(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * JSONから送られてきたレスポンスデータよりメンバ変数に値を設定する。
	 *
	 * @param obj  インスタンス
	 * @param json JSONデータ
	 * @return インスタンス
	 */
	public static Object setFieldsFromJson(Object obj, JSONObject json) {
		// getFields returns public fields only, inherited ones included, so private or protected
		// fields are never filled.
		Class<?> cls = obj.getClass();
		Field[] fields = cls.getFields();
		//メンバ変数に値を設定
		for (Field f : fields) {
			// Static fields are skipped so that class-wide constants are not overwritten.
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				String key = f.getName();
				f.setAccessible(true);
				// Only String, int, Integer, boolean and Boolean fields receive values; fields of
				// any other type keep what they had. The raw opt() value goes through Field.set,
				// so a missing key or a value of another type makes set throw for that field. The
				// catch logs it and moves on, leaving that field unchanged.
				if (f.getType() == String.class) {
					f.set(obj, json.opt(key));
				}
				if (f.getType() == int.class) {
					f.set(obj, json.opt(key));
				}
				if (f.getType() == Integer.class) {
					f.set(obj, json.opt(key));
				}
				if (f.getType() == boolean.class) {
					f.set(obj, json.opt(key));
				}
				if (f.getType() == Boolean.class) {
					f.set(obj, json.opt(key));
				}
			} catch (Exception ee) {
				Logger.warnWithThrowable("", ee);
			}
		}
		// Returns the same instance that was passed in, now filled, for call chaining.
		return obj;
	}

	/**
	 * Calendarデータを文字列に変換する。
	 *
	 * @param calendar Calendarデータ
	 * @return 文字列
	 */
	public static String formatCalendar(Calendar calendar) {
		// フォーマット日時パターンを渡して、SimpleDateFormatのオブジェクトを生成する
		return formatCalendarWithPattern(calendar, "yyyy/MM/dd HH:mm:ss.SSS");
	}

	/**
	 * Calendarデータを文字列に変換する。
	 *
	 * @param calendar Calendarデータ
	 * @param format   フォーマット
	 * @return 文字列
	 */
	public static String formatCalendarWithPattern(Calendar calendar, String format) {
		// フォーマット日時パターンを渡して、SimpleDateFormatのオブジェクトを生成する
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// SimpleDateFormat formats in the device's default time zone, not the Calendar's zone, so
		// a Tokyo-zone Calendar prints in local time on a device set elsewhere.
		String str_date = sdf.format(calendar.getTime());
		return str_date;
	}

	/**
	 * ランダムな文字列を生成する
	 *
	 * @param targetStringLength 生成したい文字列の長さ
	 * @param availableChars     使用可能文字列
	 * @return ランダムな文字列
	 */
	public static String generateRandomString(int targetStringLength, String availableChars) {
		StringBuilder builder = new StringBuilder();
		// SecureRandom picks each character index uniformly from availableChars. A length of 0
		// returns "", and an empty availableChars makes nextInt(0) throw IllegalArgumentException.
		Random random = new SecureRandom();
		for (int i = 0; i < targetStringLength; i++) {
			int index = random.nextInt(availableChars.length());
			builder.append(availableChars.charAt(index));
		}
		return builder.toString();
	}

	/**
	 * rawリソースの内容を行ごとに改行を付けて文字列で読み込む
	 *
	 * @param context        コンテキスト
	 * @param appKeyResource rawリソースID
	 * @return 読み込んだ文字列
	 */
	public static final String readRawResource(Context context, int appKeyResource) {
		StringBuilder out = new StringBuilder();
		// try-with-resources closes both the reader and the raw stream even when reading fails.
		try (InputStream inputStream = context.getResources().openRawResource(appKeyResource);
			 BufferedReader fin = new BufferedReader(new InputStreamReader(inputStream))) {
			String str = "";
			while ((str = fin.readLine()) != null) {
				// readLine strips \r\n or \n, and "\n" is appended to every line, so the result
				// always ends with a newline and uses \n only.
				out.append(str).append("\n");
			}
		} catch (IOException e) {
			// On an IOException the text read so far is returned, not null.
			Logger.warnWithThrowable("", e);
		}
		return out.toString();
	}

	/**
	 * 指定した予約の通知アラームを登録する。
	 *
	 * @param reserveDatas 予約データ
	 */
	public static void registerReserveAlarms(ReserveDatas reserveDatas) {
		// The API 31 availability check mirrors registerAllReserveAlarms.
		if (Build.VERSION.SDK_INT >= 31) {
			AlarmManager alarmManager = (AlarmManager) ToyoRentaApplication.getContext().getSystemService(Context.ALARM_SERVICE);
			if (alarmManager == null) {
				Logger.debug("アラームの権限：alarmManagerがnullです");
				return;
			}
		}

		Context context = ToyoRentaApplication.getContext();
		//予約データの通知をアラームに登録する。
		String reservationNo = reserveDatas.reservationNo;
		Calendar rentDate = reserveDatas.startDateTime;
		Calendar returnDate = reserveDatas.returnDateTime;
		Calendar nowDate = Calendar.getInstance();
		//貸出2日前の時刻設定
		Calendar rent2DaysBefore = (Calendar) rentDate.clone();
		rent2DaysBefore.add(Calendar.HOUR, -48);
		// diff is the time left until the rental starts, in milliseconds, and is negative when the
		// start has already passed.
		long diff = rentDate.getTimeInMillis() - nowDate.getTimeInMillis();
		// This formatter uses the default locale, whereas registerAllReserveAlarms uses
		// Locale.JAPAN with the same pattern.
		DateFormat df = new SimpleDateFormat("MM月dd日HH:mm");
		// Example: a rental 90 minutes away gives 5,400,000 < 7,200,000, so a single immediate
		// rental reminder is scheduled and no two-day or two-hour reminder is added. A start
		// already in the past takes this branch too.
		if (diff < 2 * 60 * 60 * 1000) {//diff<2hour
			// nowDate itself becomes the alarm time, five seconds from now.
			nowDate.add(Calendar.SECOND, 5);
			registerAlarm(reservationNo, String.format(context.getString(R.string.notification_rent_content), df.format(rentDate.getTime()), reserveDatas.getStartStoresData().storeName), nowDate, ReserveNotificationScheduler.NotificationTiming.Immediate);
		} else {
			// The two-day reminder is added only while it is still in the future.
			if (nowDate.before(rent2DaysBefore)) {
				registerAlarm(reservationNo, String.format(context.getString(R.string.notification_rent_content), df.format(rentDate.getTime()), reserveDatas.getStartStoresData().storeName), rent2DaysBefore, ReserveNotificationScheduler.NotificationTiming.TowDaysAgo);
			}
			//貸出2時間前
			Calendar rent2HoursBefore = (Calendar) rentDate.clone();
			rent2HoursBefore.add(Calendar.HOUR, -2);
			// No time check is needed here: this branch means at least two hours remained when
			// diff was taken, so start minus two hours was not yet past.
			registerAlarm(reservationNo, String.format(context.getString(R.string.notification_rent_content), df.format(rentDate.getTime()), reserveDatas.getStartStoresData().storeName), rent2HoursBefore, ReserveNotificationScheduler.NotificationTiming.TowHoursAgo);
		}
		//返却1時間前
		Calendar return1HoursBefore = (Calendar) returnDate.clone();
		return1HoursBefore.add(Calendar.HOUR, -1);
		// The return reminder is registered in both branches and without a comparison to now.
		registerAlarm(reservationNo, String.format(context.getString(R.string.notification_return_content), df.format(returnDate.getTime()), reserveDatas.getReturnStoresData().storeName), return1HoursBefore, ReserveNotificationScheduler.NotificationTiming.OneHoursAgo);
	}

	/**
	 * 予約の貸出・返却日1時間・2日2時間前の通知を登録する。
	 *
	 * @param reservationNo    予約番号
	 * @param content          通知文面
	 * @param alermCal         通知時刻
	 * @param notificationType Type
	 */
	public static void registerAlarm(String reservationNo, String content, Calendar alermCal, ReserveNotificationScheduler.NotificationTiming notificationType) {

		Intent intent = new Intent(ToyoRentaApplication.getContext(), AlarmReceiver.class);
		// The random code, in the range 0 to Integer.MAX_VALUE - 2, serves both as the
		// PendingIntent request code and as the notification id passed to AlarmReceiver. Distinct
		// codes keep each reminder's PendingIntent separate instead of one replacing another.
		int requestCode = new Random().nextInt(Integer.MAX_VALUE - 1);
		intent.putExtra(AlarmReceiver.notificationIdKey, requestCode);
		intent.putExtra(AlarmReceiver.reservationNoKey, reservationNo);
		intent.putExtra(AlarmReceiver.contentKey, content);
		// The timing travels as its ordinal, so reordering the NotificationTiming constants
		// changes how extras already scheduled are read.
		intent.putExtra(AlarmReceiver.notificationKeyKey, notificationType.ordinal());
		// FLAG_IMMUTABLE is required for PendingIntents on apps targeting API 31 and later;
		// FLAG_UPDATE_CURRENT only matters if the same request code were ever reused.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ToyoRentaApplication.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ToyoRentaApplication.getContext().getSystemService(Context.ALARM_SERVICE);
		// 通知の時間を設定
		long selectedMillis = (long) alermCal.getTimeInMillis();
		// RTC_WAKEUP uses wall-clock time and wakes the device, and setAndAllowWhileIdle lets the
		// alarm fire during Doze, though the system may delay it somewhat.
		am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, selectedMillis, pendingIntent);
		// The request code is stored together with the reservation number and timing in
		// ReserveNotificationScheduler.
		ReserveNotificationScheduler.saveReservedId(requestCode, reservationNo, notificationType);
	}

	/**
	 * レイアウト完了後、子のTextViewの高さをviewの高さに合わせる
	 *
	 * @param view view
	 */
	public static void fitTextHeightToView(View view) {
		// The height is only known after layout, so the work is deferred to the next global layout
		// pass.
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Expects a TextView with id ruleText inside view; it gets exactly view's measured
				// height.
				TextView spinnerText = ((TextView) view.findViewById(R.id.ruleText));
				spinnerText.setHeight(view.getHeight());
				ViewTreeObserver tmpVto = view.getViewTreeObserver();
				// The listener removes itself after its first run so the height is set once and
				// not on every later layout.
				tmpVto.removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * リストビューの高さを変更
	 *
	 * @param listView
	 * @param width
	 */
	public static final void setListViewHeightBasedOnChildren(ListView listView, int width) {
		Adapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows are measured against at most the given width, and a height spec of 0 is
		// MeasureSpec.UNSPECIFIED, so each row reports its natural height.
		int measureSpecW = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View item = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh (convertView is null) just for measuring and is not
			// recycled.
			item = adapter.getView(i, null, listView);
			item.measure(measureSpecW, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304 px, so the list
		// shows every row without scrolling.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
		// requestLayout makes the new height take effect on the next layout pass.
		listView.requestLayout();
	}

	/**
	 * 他アプリ起動確認のポップアップ画面を表示
	 *
	 * @param activity Activity
	 * @param pkg      パッケージ名
	 * @param message  メッセージ
	 */
	public static void showAppOpenDialog(BaseActivity activity, String pkg, String message) {
		TwoButtonDialog dialog = new TwoButtonDialog();
		dialog.message = message;
		dialog.firstButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getLaunchIntentForPackage returns null for a package without a launchable
				// activity; whatever startActivity throws is caught and reported through
				// notifyOpenAppFailure.
				Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					notifyOpenAppFailure(activity);
				}
				// The dialog is dismissed whether the launch succeeded or not.
				dialog.dismiss();
			}
		};
		dialog.show(activity.getSupportFragmentManager(), "showAppOpenDialog");
	}

	/**
	 * サイトを開く確認のポップアップ画面を表示
	 *
	 * @param activity カレント画面のActivity
	 * @param url      リンクアドレス
	 */
	public static void showBrowserDialog(FragmentActivity activity, Uri url) {
		showBrowserDialogWithMessage(activity, url, null);
	}

	/**
	 * サイトを開く確認のポップアップ画面を表示
	 *
	 * @param activity カレント画面のActivity
	 * @param url      リンクアドレス
	 * @param msg      カスタムメッセージ
	 */
	public static void showBrowserDialogWithMessage(FragmentActivity activity, Uri url, String msg) {
		TwoButtonDialog dialog = new TwoButtonDialog();
		// A null or empty msg falls back to the default open-browser confirmation text.
		dialog.message = TextUtils.isEmpty(msg) ? activity.getString(R.string.dialog_open_browser_confirm) : msg;
		dialog.firstButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				// ACTION_VIEW goes to whatever app handles the URI; unlike showAppOpenDialog, an
				// exception from startActivity is not caught here.
				activity.startActivity(intent);
				dialog.dismiss();
			}
		};
		// The "showBrowserDialog" tag is also used by showBrowserConfirmDialogWithMessage and
		// showPhoneDialog.
		dialog.show(activity.getSupportFragmentManager(), "showBrowserDialog");
	}

	/**
	 * サイトを開く確認のポップアップ画面を表示
	 *
	 * @param activity Activity
	 * @param url      リンクアドレス
	 */
	public static void showBrowserConfirmDialog(BaseActivity activity, Uri url) {
		showBrowserConfirmDialogWithMessage(activity, url, null);
	}

	/**
	 * サイトを開く確認のポップアップ画面を表示
	 *
	 * @param activity Activity
	 * @param url      リンクアドレス
	 * @param msg      カスタムメッセージ
	 */
	public static void showBrowserConfirmDialogWithMessage(BaseActivity activity, Uri url, String msg) {
		// Same behaviour as showBrowserDialogWithMessage, but takes a BaseActivity, which
		// openOtherApp needs for its store-listing dialog.
		TwoButtonDialog dialog = new TwoButtonDialog();
		dialog.message = TextUtils.isEmpty(msg) ? activity.getString(R.string.dialog_open_browser_confirm) : msg;
		dialog.firstButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		};
		dialog.show(activity.getSupportFragmentManager(), "showBrowserDialog");
	}

	/**
	 * Package-private route to the private failure dialog, used by showAppOpenDialog and
	 * shareViaLine.
	 */
	static void notifyOpenAppFailure(BaseActivity activity) {
		showOpenAppFailureDialog(activity);
	}

	/**
	 * ポップアップ画面を表示する共通処理
	 *
	 * @param activity Activity
	 * @param title    タイトル
	 * @param message  メッセージ
	 * @param tag      ダイアログのタグ
	 */
	public static void showMessageDialog(BaseActivity activity, String title, String message, String tag) {
		// The title may be null; hasConflict and isBlocked pass null and supply only a message.
		SingleButtonDialog dialog = SingleButtonDialog.newInstance();
		dialog.title = title;
		dialog.message = message;
		dialog.show(activity.getSupportFragmentManager(), tag);
	}

	/**
	 * 指定した分数を加算した日時を返す
	 *
	 * @param time   日時分秒
	 * @param period 加算する分数
	 * @return 加算後の日時
	 */
	public static Date addMinutes(Date time, int period) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		// Calendar.add carries over into hours and days, and a negative period subtracts. Example:
		// 23:50 plus 20 gives 00:10 on the next day.
		calendar.add(Calendar.MINUTE, period);
		return calendar.getTime();
	}

	/**
	 * 文字列の通知情報をSpannableStringBuilderに変換。 <colorRed>を含む行は赤色のスタイルにする
	 *
	 * @param context コンテキスト
	 * @param message メッセージ
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder buildColoredMessage(Context context, String message) {
		// String.split drops trailing empty strings, so newlines at the end of the message are
		// lost. Example: "a\n<colorRed>b\n" becomes "a", a newline, then a red "b".
		String[] messages = message.split("\n");
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (int i = 0; i < messages.length; i++) {
			if (messages[i].contains("<colorRed>")) {
				// Every marker in the line is removed and the whole line, not only the text after
				// the marker, gets the red style.
				messages[i] = messages[i].replace("<colorRed>", "");
				SpannableStringBuilder ssbTmp = AppUtils.createStyledText(context, messages[i], R.style.TextAppearance_Modal_Red);
				ssb.append(ssbTmp);
			} else {
				ssb.append(messages[i]);
			}
			// Newlines are put back only between lines, so nothing is added after the last one.
			if (i < messages.length - 1) {
				ssb.append("\n");
			}
		}
		return ssb;
	}

	/**
	 * ダイアログを表示する共通処理
	 *
	 * @param baseActivity 呼出しもとActivity
	 * @param modalType    表示するダイアログの種類
	 * @param reserveDatas resrveDatasオブジェクト
	 * @param classCd      車種名
	 */
	public static void showModalDialog(BaseActivity baseActivity, String modalType, ReserveDatas reserveDatas, String classCd) {
		// Passes a null member kind.
		showModalDialogWithMemKind(baseActivity, modalType, reserveDatas, classCd, null);
	}

	/**
	 * ダイアログを表示する共通処理
	 *
	 * @param baseActivity 呼出しもとActivity
	 * @param modalType    表示するダイアログの種類
	 * @param reserveDatas resrveDatasオブジェクト
	 * @param classCd      車種名
	 * @param memKind      会員種別（会員区分／　ステータス名）
	 */
	public static void showModalDialogWithMemKind(BaseActivity baseActivity, String modalType, ReserveDatas reserveDatas, String classCd, String memKind) {
		// The URL built by buildModalUrl is handed to UrlDialog, shown under the tag
		// "webViewFragment".
		UrlDialog.newInstance(buildModalUrl(baseActivity, modalType, reserveDatas, classCd, memKind)).show(baseActivity.getSupportFragmentManager(), "webViewFragment");
	}

	/**
	 * 暗号文の復号処理（AES/GCM）
	 *
	 * @param cipherText     暗号文（Base64）
	 * @param utf16variant   追加認証データに使うキー
	 */
	private static String decryptWithVariant(String cipherText, Utf16Encoder utf16variant) {
		String decrypted = null;
		// The decoded bytes are read in order as a 1-byte header field, a 1-byte field, a 12-byte
		// IV, then the GCM ciphertext with its tag, which the cipher stream consumes.
		byte[] decode = Base64.decode(cipherText, Base64.DEFAULT);
		try {
			try (final ByteArrayInputStream bais = new ByteArrayInputStream(decode)) {

				byte[] lengthArray = new byte[1];
				// The return values of read are not checked, so input shorter than the header
				// leaves the remaining array bytes zero.
				bais.read(lengthArray);
				byte[] alg = new byte[1];
				bais.read(alg);
				byte[] iv = new byte[12];
				bais.read(iv);

				// The key is Base64 text stored under "cipher_key" in the "crypto" preferences; a
				// failure anywhere from here on ends in the outer catch.
				byte[] keyBytes = Base64.decode(CryptoStore.getCryptoValue("cipher_key"), Base64.DEFAULT);
				final SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
				final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				// 128 is the GCM tag length in bits, paired with the 12-byte IV read above.
				GCMParameterSpec spec = new GCMParameterSpec(128, iv);
				cipher.init(Cipher.DECRYPT_MODE, key, spec);

				// The additional authenticated data must match the encrypting side byte for byte
				// and in this order: the two header bytes, then the encoded qrKey. With a
				// different Utf16Encoder variant the tag check fails, which is how decrypt tells
				// the variants apart.
				cipher.updateAAD(lengthArray);
				cipher.updateAAD(alg);
				cipher.updateAAD(utf16variant.toBytes());

				try (final CipherInputStream cis = new CipherInputStream(bais, cipher)) {
					try (final ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
						byte[] temp = new byte[256];
						int bytes;
						// The plaintext is copied 256 bytes at a time until the stream reports no
						// more data.
						while ((bytes = cis.read(temp)) > 0) {
							baos.write(temp, 0, bytes);
						}
						baos.flush();
						byte[] decryptedByteArray = baos.toByteArray();
						// The plaintext is decoded as UTF-8.
						decrypted = new String(decryptedByteArray, "utf-8");
					}
				}
			}
		} catch (Exception e) {
			// The failure is only logged, so the method returns null and decrypt moves on to the
			// next variant.
			try {
				Logger.warnWithThrowable("旧暗号データの復号に失敗", e);
			} catch (Exception ex) {
				Logger.warnWithThrowable("旧暗号データの復号に失敗", ex);
			}
		}
		return decrypted;
	}

	/**
	 * ポップアップ画面を表示する共通処理
	 *
	 * @param activity Activity
	 */
	private static void showOpenAppFailureDialog(BaseActivity activity) {
		// A fixed message with the confirm button text; there is no title.
		SingleButtonDialog dialog = SingleButtonDialog.newInstance();
		dialog.buttonText = activity.getString(R.string.confirm);
		dialog.message = activity.getString(R.string.dialog_open_app_failure_unknown);
		dialog.show(activity.getSupportFragmentManager(), "openAppFailureDialog");
	}

	/**
	 * 暗号文の復号処理。すべての種類を順に試し、最初に復号できた文字列を返す
	 *
	 * @param cipherText
	 * @param qrKey
	 * @return
	 */
	public static String decrypt(String cipherText, String qrKey) {
		// Variants are tried in the enum's declaration order and the first non-empty plaintext
		// wins. An empty plaintext counts as a failure, and null is returned when every variant
		// fails.
		for (Utf16Encoder.Utf16Variant utf16variant : Utf16Encoder.Utf16Variant.values()) {
			String decrypted = decryptWithVariant(cipherText, new Utf16Encoder(qrKey, utf16variant));
			if (!TextUtils.isEmpty(decrypted)) {
				return decrypted;
			}
		}
		return null;
	}

	/**
	 * ポップアップ画面を表示する共通処理
	 *
	 * @param activity Activity
	 * @param url      リンクアドレス
	 */
	public static void showPhoneDialog(BaseActivity activity, Uri url) {
		TwoButtonDialog dialog = new TwoButtonDialog();
		// The "tel:" prefix is stripped only for display, so tel:123 shows as 123 while the full
		// URI is used for dialing.
		dialog.message = activity.getString(R.string.dialog_phone_confirm, url.toString().replace("tel:", ""));
		dialog.firstButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and places no call, so no
				// call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, url);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		};
		dialog.show(activity.getSupportFragmentManager(), "showBrowserDialog");
	}

	/**
	 * dp値をpx値に変換する。
	 *
	 * @param dp
	 * @param context
	 * @return
	 */
	public static float dpToPx(float dp, Context context) {
		// Example: at density 2.0, 16 dp becomes 32 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 当日の4時29分を返す
	 *
	 * @return 結果を返す
	 */
	public static Calendar getToday0429() {
		// 現在日時格納
		Calendar nowCal = Calendar.getInstance();
		// Built in the default zone from today's year, month and day, with seconds and
		// milliseconds left at zero by clear(). Before 04:29 this returns a time later than now.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, 4);
		cal.set(Calendar.MINUTE, 29);
		return cal;
	}

	/**
	 * 暗号化されたSharedPreferencesを取得する。
	 *
	 * @param fileName
	 * @return
	 */
	public static SharedPreferences getEncryptedPreferences(String fileName) {
		// MasterKeys.getOrCreate creates the AES-256-GCM master key in the Android Keystore on
		// first use and returns its alias afterwards.
		KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
		String mainKeyAlias;
		try {
			mainKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);
		} catch (Exception e) {
			Logger.warnWithThrowable("mainKeyAliasがnullのため暗号化用SharedPreferencesを取得できませんでした。", e);
			// Returns null instead of throwing; getEncryptedString and putEncryptedString both
			// check for this.
			return null;
		}
		SharedPreferences sharedPreferences = null;
		try {
			// Preference names are encrypted with deterministic AES256-SIV so that a key can still
			// be looked up, while values use AES256-GCM. A new instance is created on every call.
			sharedPreferences = EncryptedSharedPreferences.create(fileName, mainKeyAlias, ToyoRentaApplication.getContext(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
		} catch (Exception e) {
			sharedPreferences = null;
			Logger.warnWithThrowable("暗号化用SharedPreferencesの取得に失敗しました。", e);
		}
		return sharedPreferences;
	}

	/**
	 * Spannable Stringのスタイル設定処理
	 *
	 * @param context Context
	 * @param ssb     SpannableStringBuilder
	 * @param start   開始位置
	 * @param end     終了位置
	 * @param styleId Style ID
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder applySpanStyle(Context context, SpannableStringBuilder ssb, int start, int end, int styleId) {
		TextAppearanceSpan span = new TextAppearanceSpan(context, styleId);
		// SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at either edge is not styled. The
		// builder passed in is changed in place and returned.
		ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	/**
	 * 暗号化プリファレンスの値を取得する。
	 *
	 * @param fileName
	 * @param key
	 * @return
	 */
	public static String getEncryptedString(String fileName, String key) {
		String val = null;
		String path = fileName;
		// Returns null both when the encrypted store cannot be opened and when the key is absent.
		SharedPreferences pref = getEncryptedPreferences(path);
		if (pref != null) {
			val = pref.getString(key, null);
		}
		return val;
	}

	/**
	 * 文字列全体に指定したスタイルを設定したSpannableStringBuilderを返す
	 *
	 * @param context Context
	 * @param message メッセージ
	 * @param color   スタイルID
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder createStyledText(Context context, String message, int color) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(message);
		// Despite its name, the color parameter is a text-appearance style resource id that covers
		// the whole message.
		AppUtils.applySpanStyle(context, ssb, 0, ssb.length(), color);
		return ssb;
	}

	/**
	 * 暗号化SharedPreferencesの値を変更する。値がnullの場合は削除する。
	 *
	 * @param fileName
	 * @param key
	 * @param val
	 */
	public static void putEncryptedString(String fileName, String key, String val) {
		String path = fileName;
		SharedPreferences pref = getEncryptedPreferences(path);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			// A null value removes the key, so callers clear an entry by passing null.
			if (val != null) {
				editor.putString(key, val);
			} else {
				editor.remove(key);
			}
			// apply() writes asynchronously, so a later getEncryptedString in the same process
			// still sees the new value from the in-memory copy.
			editor.apply();
		}
	}

	/**
	 * 日付データをCalendarデータに変換する。
	 *
	 * @return Calendarデータ
	 */
	public static Calendar toCalendar(Date date) {
		if (date == null) {
			return null;
		}
		try {
			// The Calendar uses the default zone and locale.
			Calendar result = Calendar.getInstance();
			result.setTime(date);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * AES暗号化処理 ECB方式のPKCS7Paddingを使用する
	 *
	 * @param str 暗号するテキスト
	 * @return 暗号されたテキスト（失敗時は元のテキスト）
	 */
	public static String encryptAes(String str) {
		String key = "<secret-key>";
		// The input is the fallback result; the empty catch below leaves it in place when any step
		// fails.
		String cryptedData = str;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The key text is hashed with MD5 and the 16-byte digest is printed as 32 uppercase
			// hex characters. Those 32 ASCII bytes, not the raw digest, become the key, which
			// makes it an AES-256 key.
			String cryptkey = String.format("%032x", new BigInteger(1, digest.digest(key.getBytes("UTF-8")))).toUpperCase();
			// The 32-byte buffer is filled exactly by the 32 hex characters.
			ByteBuffer dataBuffer = ByteBuffer.allocate(32);
			byte[] cryptkeyBytes = null;
			cryptkeyBytes = cryptkey.getBytes("utf-8");
			dataBuffer.put(cryptkeyBytes);
			SecretKeySpec aesKey = new SecretKeySpec(dataBuffer.array(), "AES");
			Cipher cipher;
			// ECB takes no IV, so identical input text always yields identical output;
			// PKCS7Padding pads the UTF-8 bytes to full 16-byte blocks.
			cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);
			byte[] cMsg = cipher.doFinal(str.getBytes("utf-8"));
			// NO_WRAP keeps the Base64 output on one line without line breaks.
			cryptedData = Base64.encodeToString(cMsg, Base64.NO_WRAP);
		} catch (Exception e) {
		}
		return cryptedData;
	}

	/**
	 * 指定日の0時（日本時間）のCalendarデータを返す。
	 *
	 * @param date 日付データ
	 * @return Calendarデータ
	 */
	public static Calendar truncateToDay(Calendar date) {
		//タイムゾーン
		TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
		//カレンダー作成
		Calendar result = Calendar.getInstance();
		// Like combineDateAndTime, the day fields are read in the input's own zone and then set as
		// midnight in Tokyo. Example: 20:00 UTC on the 5th, already the 6th in Tokyo, gives the
		// 5th at 00:00 Tokyo time.
		result.setTimeZone(timeZone);
		//年月日
		int yy = date.get(Calendar.YEAR);
		int mm = date.get(Calendar.MONTH);
		int dd = date.get(Calendar.DAY_OF_MONTH);
		//カレンダー作成
		result.clear();
		result.set(yy, mm, dd, 0, 0, 0);
		return result;
	}

	/**
	 * 文字列に対してSHA-256のハッシュ処理を行い、ハッシュ値のバイト配列を返す。
	 *
	 * @return ハッシュ値（空文字・失敗時は長さ1の配列）
	 */
	public static byte[] sha256(String str) {
		if (StringUtils.isEmpty(str)) {
			Logger.debug(String.format("パラメータがEmptyです。：str=%s", str));
			// Empty or null input gives a one-element array holding a zero byte, not a 32-byte
			// digest; the failure path does the same.
			return (new byte[1]);
		}

		byte[] result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			digest.update(str.getBytes());
			result = digest.digest();
		} catch (Exception e) {
			Logger.warnWithThrowable(String.format("暗号化に失敗しました。：str=%s", str), e);
			result = (new byte[1]);
		}
		return result;
	}

	/**
	 * Integerデータクラス型に変換可能かをチェックする。 変換できない場合、nullを返す。
	 *
	 * @param obj 変換対象
	 * @return
	 */
	public static Integer toInteger(Object obj) {
		// Same as toIntegerOrDefault with a null default.
		return toIntegerOrDefault(obj, null);
	}

	/**
	 * 当日の6:01を返す
	 *
	 * @return Calendarデータ
	 */
	public static Calendar getToday0601() {
		// 現在日時格納
		Calendar nowCal = Calendar.getInstance();
		// Same construction as getToday0429, but at 06:01 in the default zone.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, 6);
		cal.set(Calendar.MINUTE, 1);
		return cal;
	}

	/**
	 * Integerデータクラス型に変換可能かをチェックする。 変換できない場合、デフォルト値を返す。
	 *
	 * @param obj        変換対象
	 * @param defaultVal デフォルト値
	 * @return
	 */
	public static Integer toIntegerOrDefault(Object obj, Integer defaultVal) {
		Integer result = null;
		// The literal text "null", which is what JSONObject.NULL prints, is treated like a Java
		// null.
		if (obj != null && !"null".equals(obj.toString())) {
			try {
				// parseInt accepts only an optional sign and digits. Example: "12" gives 12, while
				// "12.0" or " 7" log a warning and return defaultVal.
				result = Integer.parseInt(obj.toString());
			} catch (Exception e) {
				Logger.warnWithThrowable(String.format("オブジェクトのIntegerクラス変換に失敗しました。：obj=%s", obj.toString()), e);
				result = defaultVal;
			}
		} else {
			Logger.warn(String.format("パラメータはnullです。：obj=%s, defaultVal=%s", obj, defaultVal));
			result = defaultVal;
		}
		return result;
	}

	/**
	 * 日付文字列を別の日付フォーマットに変換する。
	 *
	 * @param dateStr 日付型の文字列
	 * @return 日付型の文字列
	 */
	public static String convertDateFormat(String dateStr, String formatTo) {
		// The source text must match yyyyMMddHHmmss, that is 14 digits; otherwise the result is
		// "".
		return convertDateString(dateStr, "yyyyMMddHHmmss", formatTo);
	}

	/**
	 * 緯度、経度の型変換処理
	 *
	 * @param strLatitude  緯度
	 * @param strLongitude 経度
	 * @return LatLng
	 */
	public static LatLng toLatLng(String strLatitude, String strLongitude) {
		// Null or non-numeric input returns null, not a 0,0 point, because parseDouble throws for
		// both.
		double latitude = 0L;
		double longitude = 0L;
		try {
			// 型変換
			latitude = Double.parseDouble(strLatitude);
			longitude = Double.parseDouble(strLongitude);
		} catch (Exception e) {
			Logger.warnWithThrowable(String.format("緯度、経度の型変換に失敗しました。：strLatitude=%s, strLongitude=%s", strLatitude, strLongitude), e);
			return null;
		}
		return new LatLng(latitude, longitude);
	}

	/**
	 * 日付文字列を別の日付フォーマットに変換する。
	 *
	 * @param dateStr 日付型の文字列
	 * @return 日付型の文字列
	 */
	public static String convertDateString(String dateStr, String formatFrom, String formatTo) {
		try {
			//変換元フォーマット
			SimpleDateFormat dateFormatFrom = new SimpleDateFormat(formatFrom);
			// Both formats use the default locale and zone; any parse or pattern error returns ""
			// rather than null.
			Date date = dateFormatFrom.parse(dateStr);
			//変換先フォーマット
			SimpleDateFormat dateFormatTo = new SimpleDateFormat(formatTo);
			return dateFormatTo.format(date);
		} catch (Exception e) {
			Logger.warnWithThrowable(e.getMessage(), e);
		}
		return "";
	}

	/**
	 * オブジェクトの公開フィールドのうち値がnullでないものをMapに変換する。
	 *
	 * @param obj 変換対象
	 * @return
	 */
	public static Map objectToMap(Object obj) {
		// Same as objectToMapExcluding with nothing excluded.
		return objectToMapExcluding(obj, null);
	}

	/**
	 * 日付データを文字列に変換する。
	 *
	 * @param date Date
	 * @return 文字列
	 */
	public static String formatDate(Date date, String formatFrom) {
		try {
			//変換フォーマット
			SimpleDateFormat dateFormatFrom = new SimpleDateFormat(formatFrom);
			// Any failure, including a bad pattern, is logged and returns "".
			return dateFormatFrom.format(date);
		} catch (Exception e) {
			Logger.warnWithThrowable(e.getMessage(), e);
		}
		return "";
	}

	/**
	 * オブジェクトの公開フィールドのうち値がnullでないものをMapに変換する。
	 *
	 * @param obj     変換対象
	 * @param keyMaps 除外するフィールド名
	 * @return
	 */
	public static Map objectToMapExcluding(Object obj, List keyMaps) {
		Map result = new HashMap();
		// Only public instance fields are read, inherited ones included, like setFieldsFromJson.
		Class<?> cls = obj.getClass();
		Field[] fields = cls.getFields();
		for (Field f : fields) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				String key = f.getName();
				//除外項目の場合
				if (keyMaps != null && keyMaps.contains(key)) {
					continue;
				}
				// Fields holding null are left out, so a missing key in the map means either
				// excluded or null.
				if (f.get(obj) != null) {
					result.put(key, f.get(obj));
				}
			} catch (Exception ee) {
				Logger.warnWithThrowable("", ee);
			}
		}
		return result;
	}

	/**
	 * 指定されたパラメータの値を使いモーダル表示用のURLを生成する。
	 * @param context         コンテキスト
	 * @param modalType       表示するダイアログの種類
	 * @param reserveDatas    予約データ
	 * @param classCd         車種名
	 * @param memKind         会員種別
	 * @return
	 */
	private static String buildModalUrl(Context context, String modalType, ReserveDatas reserveDatas, String classCd, String memKind) {
		// A null context or modal type yields "", which showModalDialogWithMemKind still passes to
		// UrlDialog.
		if (context == null || modalType == null) {
			return "";
		}

		// The base address is joined with the path from the modal_url_path resource before the
		// query is built.
		Uri uri = Uri.parse("https://service.example" + context.getString(R.string.modal_url_path)).buildUpon().build();
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("modalType", modalType);
		// Modal type "3H" gets only the modalType parameter. Every other type also needs
		// reserveDatas, whose start and return dates are sent as yyyyMMdd together with the rental
		// store codes, class code and member kind.
		if (!"3H".equals(modalType)) {
			builder.appendQueryParameter("depDate", formatCalendarWithPattern(reserveDatas.startDateTime, "yyyyMMdd"));
			builder.appendQueryParameter("retDate", formatCalendarWithPattern(reserveDatas.returnDateTime, "yyyyMMdd"));
			builder.appendQueryParameter("depRShop", reserveDatas.startRStore);
			builder.appendQueryParameter("depShop", reserveDatas.startStore);
			builder.appendQueryParameter("classCd", classCd);
			builder.appendQueryParameter("memKind", memKind);
		}
		return builder.build().toString();

	}

	/**
	 * 文字列データ型に変換可能かをチェックする。 変換できない場合、nullを返す。
	 *
	 * @param obj 変換対象
	 * @return
	 */
	public static String toNullableString(Object obj) {
		if (obj == null) {
			// A Java null is logged as a warning and returned as null.
			Logger.warn(String.format("パラメータはnullです。：obj=%s", obj));
			return null;
		}
		// The text "null", such as JSONObject.NULL, is returned as null without a log entry.
		if ("null".equals(obj.toString())) {
			return null;
		}
		return obj.toString();
	}

	/**
	 * 当日の0時（日本時間）を返す。
	 *
	 * @return Calendarデータ
	 */
	public static Calendar getTodayStart() {
		//タイムゾーン
		TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
		//カレンダー作成
		Calendar result = Calendar.getInstance();
		// The zone is set before the fields are read, so "today" means the current date in Tokyo
		// even when the device is set to another zone.
		result.setTimeZone(timeZone);
		//年月日
		int yy = result.get(Calendar.YEAR);
		int mm = result.get(Calendar.MONTH);
		int dd = result.get(Calendar.DAY_OF_MONTH);
		//カレンダー作成
		result.clear();
		// clear() followed by set gives midnight with zero milliseconds.
		result.set(yy, mm, dd, 0, 0, 0);
		return result;
	}

	/**
	 * obj をデビッグ情報(文字列)に変換する。
	 *
	 * @param obj
	 * @return
	 */
	public static String toDebugString(Object obj) {
		if (obj == null) {
			return "{null}";
		}
		//分析するクラス
		Class<?> _class = obj.getClass();
		//全メンバ変数を取得
		Field[] fields = _class.getFields();
		//結果用
		StringBuffer result = new StringBuffer(_class.getName()).append("{");
		// Builds text like ClassName{a=1, list=[x, y], b=null} from public instance fields.
		StringBuffer temp = new StringBuffer();
		//名前とデータのセット、カンマ区切りで独自文字列データで覚え込む
		for (Field field : fields) {
			//staticは飛ばす
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			//処理用
			try {
				temp.append(field.getName()).append("=");
				//nullチェック
				if (field.get(obj) == null) {
					//nullの場合
					temp.append("null, ");
					// リストの場合
				} else if (field.get(obj) instanceof List<?>) {
					StringBuffer stringBuffer = new StringBuffer("[");
					for (Object o : ((List<?>) field.get(obj))) {
						stringBuffer.append(o.toString()).append(", ");
					}
					if (stringBuffer.length() > 1) {
						// Drops the trailing ", " after the last element; an empty list keeps just
						// "[", so it prints [].
						stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length());
					}
					temp.append(stringBuffer.toString()).append("], ");
					//通常の場合
				} else {
					//toString
					temp.append(field.get(obj).toString()).append(", ");
				}
			} catch (Exception ee) {
				Logger.warnWithThrowable("", ee);
			}
		}
		if (temp.length() > 1) {
			// Removes the final ", " before the closing brace.
			temp.delete(temp.length() - 2, temp.length());
		}
		return result.append(temp).append("}").toString();
	}

	/**
	 * 指定日の0時（日本）を返す。
	 *
	 * @param yyyy
	 * @param MM
	 * @param dd
	 * @return Calendarデータ
	 */
	public static Calendar createDate(int yyyy, int MM, int dd) {
		// getTodayStart supplies a Tokyo-zone Calendar; clear() keeps that zone, so the date is
		// midnight in Tokyo.
		Calendar result = getTodayStart();
		result.clear();
		result.set(Calendar.YEAR, yyyy);
		// MM is 1-based and Calendar months are 0-based; the Calendar is lenient, so MM 2 with dd
		// 30 rolls over into March.
		result.set(Calendar.MONTH, MM - 1);
		result.set(Calendar.DAY_OF_MONTH, dd);
		return result;
	}

	/**
	 * 例外スタックトレース処理
	 *
	 * @param e 例外Exception
	 * @return スタックトレース文字列
	 */
	public static String getStackTrace(final Throwable e) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		// flush makes sure everything the PrintWriter buffered reaches the StringWriter before it
		// is read.
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * 運転免許証の種別処理
	 *
	 * @param context       Context
	 * @param licenceType   種別コード
	 * @return 種別名
	 */
	public static final String getLicenceTypeName(Context context, int licenceType) {
		// Only codes 1 to 7 map to a name; any other value throws IllegalStateException.
		switch (licenceType) {
			case 1:
				return context.getResources().getString(R.string.personal_data3_1);
			case 2:
				return context.getResources().getString(R.string.personal_data3_2);
			case 3:
				return context.getResources().getString(R.string.personal_data3_3);
			case 4:
				return context.getResources().getString(R.string.personal_data3_4);
			case 5:
				return context.getResources().getString(R.string.personal_data3_5);
			case 6:
				return context.getResources().getString(R.string.personal_data3_6);
			case 7:
				return context.getResources().getString(R.string.personal_data3_7);
			default:
				throw new IllegalStateException();
		}
	}

	/**
	 * オブジェクトを文字列に変換する。nullの場合はnullを返す。
	 *
	 * @param obj 変換対象
	 * @return 文字列
	 */
	public static String toStringOrNull(Object obj) {
		// Unlike toNullableString, the text "null" is returned as is.
		if (obj == null) {
			return null;
		}
		return obj.toString();
	}

	/**
	 * ２点間の距離計算
	 *
	 * @param beforePoint   検索住所の緯度経度
	 * @param afterPoint    今の住所の緯度経度
	 * @return 距離(km単位)
	 */
	public static final float distanceKm(LatLng beforePoint, LatLng afterPoint) {
		// distanceBetween writes the distance in metres to results[0] (the other slots hold
		// bearings); a null point returns 0.
		float[] results = new float[3];
		if (beforePoint == null || afterPoint == null) {
			return 0;
		}
		Location.distanceBetween(beforePoint.latitude, beforePoint.longitude, afterPoint.latitude, afterPoint.longitude, results);
		// Metres to km. Example: 2500 m becomes 2.5.
		return results[0] / 1000;
	}

	/**
	 * 緯度、経度をGEOHASHに変換
	 *
	 * @param latitude  緯度
	 * @param longitude 経度
	 * @return GEOHASH
	 */
	public static String toGeoHash(String latitude, String longitude) {
		String result = "";
		double dLatitude = 0L;
		double dLongitude = 0L;
		try {
			// 型変換
			dLatitude = Double.parseDouble(latitude);
			dLongitude = Double.parseDouble(longitude);
			// GeoHash取得
			result = GeoHash.encode(dLatitude, dLongitude);
			// A null from GeoHash.encode becomes "". An exception also yields "", because result
			// still holds its initial value.
			if (result == null) {
				Logger.debug(String.format("GeoHashに変換できませんでした。：latitude%s, longitude=%s", latitude, longitude));
				return "";
			}
		} catch (Exception e) {
			Logger.warnWithThrowable(String.format("GeoHash変換中にエラーが発生しました。：latitude%s, longitude=%s", latitude, longitude), e);
		}
		return result;
	}

	/**
	 * 画面サイズを取得（ナビゲーションバーとディスプレイカットアウトを除く）
	 *
	 * @return スクリーンサイズ
	 */
	public static Size getScreenSize(Activity activity) {
		// On API 30 and later the size is the window bounds minus navigation-bar and
		// display-cutout insets, counted whether or not those bars are showing. Example: a 1080 x
		// 2400 window with 100 px of bottom inset gives 1080 x 2300.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
			Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
			int insetsWidth = insets.right + insets.left;
			int insetsHeight = insets.top + insets.bottom;
			Rect bounds = metrics.getBounds();
			return new Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
		} else {
			// Older versions use Display.getSize, which reports the display size with system
			// decoration already excluded.
			Point point = new Point(0, 0);
			Display disp = activity.getWindowManager().getDefaultDisplay();
			disp.getSize(point);
			return new Size(point.x, point.y);

		}
	}


	/**
	 * HTML文字列をSpannedに変換する
	 *
	 * @param equipmentHtml 変換前文字列
	 * @return 変換後Spannedデータ
	 */
	public static Spanned fromHtml(String equipmentHtml) {
		// FROM_HTML_MODE_LEGACY separates block-level elements with two newlines.
		return Html.fromHtml(equipmentHtml, Html.FROM_HTML_MODE_LEGACY);
	}

	/**
	 * Authorizationヘッダを付与するHTTPクライアントを生成する
	 *
	 * @return HTTPクライアント
	 */
	public static OkHttpClient createHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.authenticator(new Authenticator() {
			@Override
			public Request authenticate(Route route, Response response) {
				// OkHttp calls this after a 401 response. Returning null when the failed request
				// already carried an Authorization header stops the retry, so a rejected login
				// does not loop.
				if (response.request().header("Authorization") != null) {
					return null;
				}
				// Basic credentials are encoded into the header value for the one retry.
				String authValue = Credentials.basic("", "");
				// Authヘッダ付加
				return response.request().newBuilder().header("Authorization", authValue).build();
			}
		});
		return builder.build();
	}

	/**
	 * 特定文字列にリンクのスタイル設定
	 *
	 * @param message      メッセージ
	 * @param clickText    リンク文字列
	 * @param clickableSpan ClickableSpan
	 * @return SpannableStringBuilder
	 */
	public static SpannableStringBuilder setClickableSpan(String message, String clickText, ClickableSpan clickableSpan) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(message);
		// リンク文字列の位置を特定
		String ssbCtr = ssb.toString();
		// Only the first occurrence is linked. clickText must occur in message, because a missing
		// text gives -1 and setSpan then throws.
		int privStart = ssbCtr.indexOf(clickText);
		int privEnd = privStart + clickText.length();

		// リンク設定
		ssb.setSpan(clickableSpan, privStart, privEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	/**
	 * 端末がネットワークに接続できるかどうか
	 *
	 * @return 接続できる場合true
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ToyoRentaApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}

		boolean isConnect = false;

		// With no active network getNetworkCapabilities returns null, and the method reports
		// false.
		Network network = connectivityManager.getActiveNetwork();
		NetworkCapabilities network_capabilities = connectivityManager.getNetworkCapabilities(network);
		if (network_capabilities != null) {
			// Only the transport type is checked, not whether the network has working internet
			// access.
			if (network_capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
					network_capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
					network_capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
					network_capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
				isConnect = true;
			}
		}
		return isConnect;
	}

	/**
	 * 曜日の表示文字列（「日」～「土」）を返す
	 *
	 * @param context   Context
	 * @param dayOfWeek Calendar.DAY_OF_WEEK の値
	 * @return 曜日文字列
	 */
	public static String getDayOfWeekText(Context context, int dayOfWeek) {
		// getShortWeekdays is indexed by the Calendar.DAY_OF_WEEK value, from 1 for Sunday to 7
		// for Saturday; index 0 holds an empty string.
		return new DateFormatSymbols(Locale.JAPANESE).getShortWeekdays()[dayOfWeek];
	}

	/**
	 * 全角の英数字・記号を半角にし、前後の空白を除く（NFKC正規化）
	 *
	 * @param str 変換前文字列
	 * @return 変換後文字列（nullはnull）
	 */
	public static String normalize(String str) {
		if (str == null) {
			return null;
		}
		return Normalizer.normalize(str, Normalizer.Form.NFKC).trim();
	}

	/**
	 * 数値を3桁区切りの文字列にする（例：12345 → "12,345"）
	 *
	 * @param value 数値
	 * @return 文字列
	 */
	public static String formatNumber(long value) {
		// Example: -1234567 gives "-1,234,567".
		return String.format(Locale.JAPAN, "%,d", value);
	}

	/**
	 * 予約内容をLINEアプリに送る。LINEが無い場合は他アプリ起動失敗のダイアログを表示する
	 *
	 * @param activity Activity
	 * @param text     送る文言
	 */
	public static void shareViaLine(BaseActivity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Limiting the intent to this one package means it fails rather than offering a chooser
		// when the app is missing; the exception leads to the open-app failure dialog.
		intent.setPackage("jp.naver.line.android");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			notifyOpenAppFailure(activity);
		}
	}

	/**
	 * naviCORE 店舗で標準装備のオプション（スタッドレス、ロープ類・ブルーシート・キャリア）を選んだかを返し、
	 * 選んだ場合はダイアログを表示する（ReserveDatas.hasEquipmentFromNeoCoreFlg と同じ区分）
	 */
	public static boolean hasConflict(BaseActivity activity, ReserveDatas reserveData, ReserveDatas.EquipmentType type, ReserveDatas.EquipmentOptions equipment) {
		// A null flag counts as false.
		boolean neoCore = Boolean.TRUE.equals(reserveData.neoCoreFlg);
		boolean coreEquipment = neoCore || reserveData.isOperationalNeoEquipmentReserve();
		// Stud-less tires count as standard only with the flag itself, while rope, blue sheet and
		// carrier also count when isOperationalNeoEquipmentReserve() is true. A match shows the
		// dialog and returns true.
		boolean standard = (neoCore && type == ReserveDatas.EquipmentType.StudLess)
				|| (coreEquipment && (type == ReserveDatas.EquipmentType.Rope || type == ReserveDatas.EquipmentType.BlueSheet
						|| type == ReserveDatas.EquipmentType.Carrier));
		if (standard) {
			showMessageDialog(activity, null, activity.getString(R.string.equipment_standard_message), "hasConflict");
		}
		return standard;
	}

	/**
	 * naviCORE の装備選択で、標準装備のため申し込めない装備（ロープ類・キャリア・ブルーシート）かを返し、
	 * そうであればダイアログを表示する
	 */
	public static boolean isBlocked(BaseActivity activity, ReserveDatas reserveData, ReserveDatas.EquipmentKind kind, ReserveDatas.EquipmentOptions equipment) {
		// Same test as hasConflict without the stud-less case, keyed on EquipmentKind instead of
		// EquipmentType.
		boolean coreEquipment = Boolean.TRUE.equals(reserveData.neoCoreFlg) || reserveData.isOperationalNeoEquipmentReserve();
		boolean standard = coreEquipment && (kind == ReserveDatas.EquipmentKind.Rope || kind == ReserveDatas.EquipmentKind.Carrier
				|| kind == ReserveDatas.EquipmentKind.BlueSheet);
		if (standard) {
			showMessageDialog(activity, null, activity.getString(R.string.equipment_standard_message), "isBlocked");
		}
		return standard;
	}

	/**
	 * 金額を3桁区切りにして金額表示の文言にする
	 */
	public static String formatPrice(Context context, Integer price) {
		// price is unboxed for formatNumber, so it must not be null; the grouped number is then
		// placed into the g1250_item_val string.
		return context.getString(R.string.g1250_item_val, formatNumber(price));
	}

	/**
	 * 文言の後ろに注記マークを付ける
	 */
	public static String formatWithNote(Context context, String text) {
		// The note text from the resource is appended directly after the text, with no separator.
		return text + context.getString(R.string.g2950_item_8_note);
	}
}
