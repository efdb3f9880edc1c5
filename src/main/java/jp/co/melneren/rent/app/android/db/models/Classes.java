/*
 * Holds one vehicle-class master record, built on AppModelTimestamp, with its flag codes, campaign
 * text, thumbnail URLs, price JSON and stock data, and offers static lookups and per-instance
 * helpers around it. Static methods find a class either through MasterDataSync (by plain or
 * encoded code) or through a direct DBFlow query on ClassesAdapter.classCodeProperty, and
 * deleteAll empties the table. Instance helpers test the record against 4WD/MT request filters,
 * turn prBannerJSON into tappable ImageViews inside a caller's LinearLayout, and wrap a PriceInfo
 * into a ConditionalPrices whose PriceCondition is derived from the price's condition code.
 */
package jp.co.melneren.rent.app.android.db.models;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseActivity;
import app.car.PriceInfo;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.db.ModelConst;
import app.util.AppUtils;
import app.util.EmptyChecks;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * クラスマスタ<br>
 * 車種クラスのマスターデータ
 */
public class Classes extends AppModelTimestamp implements Serializable,
		Cloneable {

	public static final String CLASS_CODE_C1 = "C1";
	public static final String CLASS_CODE_C3 = "C3";
	public static final String CLASS_CODE_C4 = "C4";
	public static final String CLASS_CODE_V3 = "V3";
	public static final String CLASS_CODE_SP1 = "SP1";
	public static final String CLASS_CODE_SP2 = "SP2";
	public static final String CLASS_CODE_SUV1 = "SUV1";
	public static final String CLASS_CODE_SUV2 = "SUV2";
	public static final String CLASS_CODE_SUV3 = "SUV3";
	public static final String CLASS_CODE_SUV4 = "SUV4";
	public static final String CLASS_CODE_W1 = "W1";
	public static final String CLASS_CODE_W2 = "W2";
	public static final String CLASS_CODE_W3 = "W3";
	public static final String CLASS_CODE_ZE3 = "ZE3";
	public static final String CLASS_CODE_ZE4 = "ZE4";
	public static final String CLASS_CODE_T1 = "T1";
	/** 無効フラグ : On */
	public static final String SUSPENDED_FLG_ON = "1";
	/** 4WDフラグ : On */
	public static final String COLUMN_FOURWD_FLG_YES = "1";
	/** 4WDフラグ : Off */
	public static final String COLUMN_FOURWD_FLG_NO = "0";
	/** 4WDフラグ : true */
	public static final Boolean COLUMN_FOURWD_FLG_VALUE_YES = Boolean.TRUE;
	/** 4WDフラグ : false */
	public static final Boolean COLUMN_FOURWD_FLG_VALUE_NO = Boolean.FALSE;
	/** MTフラグ : On */
	public static final String COLUMN_MT_FLG_YES = "1";
	/** MTフラグ : Off */
	public static final String COLUMN_MT_FLG_NO = "0";
	/** オンライン予約可フラグ : On */
	public static final String ONLINE_RESERVE_FLG_ON = "1";
	/** オンライン予約可フラグ : Off */
	public static final String ONLINE_RESERVE_FLG_OFF = "0";
	/** リクエスト可フラグII : On */
	public static final String REQUEST_RESERVE_FLG_ON = "1";
	/** DPフラグ : On */
	public static final String DP_FLG_ON = "1";
	/** NO_ASSIGNフラグ : On */
	public static final String NO_ASSIGN_FLG_ON = "1";
	/** NO_ASSIGNフラグ : Off */
	public static final String NO_ASSIGN_FLG_OFF = "0";
	/** クレジットカード支払フラグON */
	public static final String CREDIT_CARD_PAY_FLG_ON = "1";
	/** クレジットカード支払フラグOFF */
	public static final String CREDIT_CARD_PAY_FLG_OFF = "0";
	/** 割引制限フラグON */
	public static final String DISCOUNT_LIMIT_FLG_ON = "1";
	/** 割引制限フラグOFF */
	public static final String DISCOUNT_LIMIT_FLG_OFF = "0";
	/** クラスコード */
	public String classCode;
	/** クラス名称 */
	public String className;
	/** グループNO */
	public Integer groupNo;
	/** 上位クラス */
	public String topGroupNo;
	/** キャンペーン表示文言(ログイン時) */
	public String campaignLoginText;
	/** キャンペーン表示文言(未ログイン時) */
	public String campaignNoLoginText;
	/** 表示期間(開始) */
	public Calendar campaignFrom;
	/** 表示期間(終了) */
	public Calendar campaignTo;
	/** サムネイルURL */
	public String thumbnailUrl;
	/** 車いすサムネイルURL */
	public String wheelChairThumbnailUrl;
	/** 助手席展開サムネイルURL */
	public String passengerSeatLiftThumbnailUrl;
	/** 助手席回転サムネイルURL */
	public String passengerSeatRotationThumbnailUrl;
	/** 運転席側アクセスサムネイルURL */
	public String sideAccessThumbnailUrl;
	/** 車いすリフト挙動サムネイルURL */
	public String sideLiftThumbnailUrl;
	/** 後部座席回転サムネイルURL */
	public String rearSeatRotationThumbnailUrl;
	/** 料金JSON */
	public String pricesJson;
	/** アクセサリー情報 */
	public String options;
	/** 在庫数 */
	public int stock;
	/** 4WDフラグ */
	public boolean fourwdFlg = false;
	/** MTフラグ */
	public boolean mtFlg = false;
	/** オンライン予約可フラグ */
	public boolean onlineReserveFlg = true;
	/** 無効フラグ */
	public boolean suspendedFlg = false;
	/** 動的価格フラグ */
	public boolean dynamicPricingFlg = false;
	/** 割り当て無しフラグ */
	public boolean noAssignFlg;
	/** PRバナーJSON */
	public String prBannerJSON;
	/** 車両割当文言 */
	public String carAssignPriceText;
	/** リクエスト予約可フラグ */
	public Boolean requestReserveFlg;
	/** クレジットカード支払フラグ */
	public Boolean creditCardPayFlg;
	/** 割引制限フラグ */
	public Boolean discountLimitFlg;
	/** 動的価格料金 */
	public ConditionalPrices pricesWithConditions;
	/** 車両リスト */
	public ArrayList<Cars> carsList;
	/** リクエスト希望クラスを含むクラスかどうかの判定データ */
	public Boolean includeRequestCar;
	/** 車両ステータスを含む在庫状況 */
	public ModelConst.CarAmount stockStatus;

	/**
	 * Time-code keys for the class price data; CLASS_PRICES_TIMECODE_MAP lists all six of them in
	 * declaration order.
	 */
	public static final String CLASS_PRICES_TIMECODE_6H = "1";
	public static final String CLASS_PRICES_TIMECODE_12H = "2";
	public static final String CLASS_PRICES_TIMECODE_24H = "3";
	public static final String CLASS_PRICES_TIMECODE_OVER_1DAY = "4";
	public static final String CLASS_PRICES_TIMECODE_OVER_CHAGE = "5";
	public static final String CLASS_PRICES_TIMECODE_3H = "6";

	/**
	 * Unmodifiable, insertion-ordered map keyed by the six time codes, so iterating its keySet
	 * yields "1" through "6" in that order; any put or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static final Map<String, String> CLASS_PRICES_TIMECODE_MAP = Collections
			.unmodifiableMap(
			new LinkedHashMap<String, String>() {
				{
					put(CLASS_PRICES_TIMECODE_6H, "");
					put(CLASS_PRICES_TIMECODE_12H, "");
					put(CLASS_PRICES_TIMECODE_24H, "");
					put(CLASS_PRICES_TIMECODE_OVER_1DAY, "");
					put(CLASS_PRICES_TIMECODE_OVER_CHAGE, "");
					put(CLASS_PRICES_TIMECODE_3H, "");
				}
			}
	);

	/**
	 * PriceCondition.getCondition maps these two codes to Base and TokyoBase; every other code,
	 * and null, becomes HighSeason.
	 */
	public static final String CLASS_PRICES_CONDITION_BASIC = "01";
	public static final String CLASS_PRICES_CONDITION_TOKYO_BASIC = "02";

	/**
	 * 4WDフラグ定義
	 */
	public static final Map<String, Boolean> COLUMN_FOURWD_FLG_MAP = Collections.unmodifiableMap(
			new HashMap<String, Boolean>() {
				{
					// 4WD可否
					put(COLUMN_FOURWD_FLG_YES, COLUMN_FOURWD_FLG_VALUE_YES);
					// Only "1" and "0" are keys, so get() with any other string, including null,
					// returns null rather than false.
					put(COLUMN_FOURWD_FLG_NO, COLUMN_FOURWD_FLG_VALUE_NO);
				}
			}
	);
	/**
	 * MTフラグ : true
	 */
	public static final Boolean COLUMN_MT_FLG_VALUE_YES = COLUMN_FOURWD_FLG_VALUE_YES;
	/**
	 * MTフラグ : false
	 */
	public static final Boolean COLUMN_MT_FLG_VALUE_NO = COLUMN_FOURWD_FLG_VALUE_NO;
	/**
	 * MTフラグ定義
	 */
	public static final Map<String, Boolean> COLUMN_MT_FLG_MAP = Collections.unmodifiableMap(
			new HashMap<String, Boolean>() {
				{
					// MT可否
					put(COLUMN_MT_FLG_YES, COLUMN_MT_FLG_VALUE_YES);
					// The MT map reuses the 4WD Boolean constants as values, giving the same "1"
					// to TRUE and "0" to FALSE mapping; unknown strings also give null.
					put(COLUMN_MT_FLG_NO, COLUMN_MT_FLG_VALUE_NO);
				}
			}
	);

	/**
	 * クレジットカード支払メッセージを取得
	 * @return クレジットカード支払メッセージ
	 */
	public static String getCreditCardPayMsg() {
		// Returns an empty string when no message master has been loaded, so callers get a
		// non-null value on that path.
		MessageMaster message = MasterDataSync.loadMessage();
		if (message == null) {
			return "";
		}
		return message.creditCardPayMsg;
	}

	/**
	 * クラスコード文字列またはエンコード済みクラスコードを渡し、クラス名を返す
	 * @param classCode
	 * @param isPlainText
	 * @return
	 */
	public static String getDisplayClassCodeName(String classCode, boolean isPlainText) {
		// isPlainText chooses the lookup: plain codes go to findClassByCode, encoded ones to
		// findClassByEncodedCode.
		Classes classes = (isPlainText) ?
				MasterDataSync.findClassByCode(classCode) : MasterDataSync.findClassByEncodedCode(classCode);
		// When no class matches, the argument itself is returned unchanged, so an encoded code
		// comes back still encoded.
		if (classes == null) {
			return classCode;
		}
		return classes.getClassCodeOrClassName();
	}

	/**
	 * 引数1で渡された車種クラスのトップグループ番号を取得する<br>
	 * @param classCode
	 * @return
	 */
	public static String getTopGroupNoWithClassCode(String classCode) {

		// The query filters only by classCode and has no ORDER BY, so if several rows share a
		// code, which one list.get(0) returns is up to SQLite.
		Where<Classes> where = SQLite.select().from(Classes.class).where(ClassesAdapter.classCodeProperty.eq
				(classCode));
		Logger.debug("実行SQL：sql=" + where.getQuery());

		List<Classes> list = where.queryList();
		// No matching row yields null rather than an empty string.
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0).topGroupNo;
	}

	/**
	 * 引数1のクラスはリクエストクラスを含むかのチェックを実施する
	 * @param is4wd
	 * @param isMt
	 * @return
	 */
	public boolean checkRequestClass(boolean is4wd, boolean isMt) {
		// BooleanUtils.isTrue treats null as false, so a class qualifies only when at least one of
		// these two flags is explicitly true.
		if (BooleanUtils.isTrue(this.requestReserveFlg) ||
				BooleanUtils.isTrue(this.includeRequestCar)) {
			// Net rule: (!is4wd || fourwdFlg) && (!isMt || mtFlg). Example: is4wd=true, isMt=false
			// on a class with fourwdFlg true gives true; is4wd=false, isMt=true on a class with
			// mtFlg false gives false.
			if (is4wd) {// on 4wd
				if (this.fourwdFlg) {//  4wd
					if (!isMt || this.mtFlg) {//  nothing or mt
						return true;
					} else {// not mt
						return false;
					}
				} else {// no 4wd
					return false;
				}
			} else {// off 4wd
				if (!isMt) {// nothing
					return true;
				} else {// mt -> only mt
					return (this.mtFlg);
				}
			}
		}
		return false;
	}

	@Override
	public Classes clone() {
		Classes obj = null;
		try {
			// super.clone copies every field by reference; the steps below replace the mutable
			// Calendars and the car list with copies so the clone can be changed without touching
			// the original's dates or list.
			obj = (Classes) super.clone();
			if (campaignFrom != null) {
				obj.campaignFrom = (Calendar) campaignFrom.clone();
			}
			if (campaignTo != null) {
				obj.campaignTo = (Calendar) campaignTo.clone();
			}
			if (carsList != null) {
				// ArrayList.clone is shallow: the clone gets its own list but shares the same Cars
				// objects with the original.
				obj.carsList = (ArrayList<Cars>) carsList.clone();
			}
			if (stockStatus != null) {
				obj.stockStatus = stockStatus;
			}
		} catch (CloneNotSupportedException e) {
			// On CloneNotSupportedException the stack trace is printed and null is returned to the
			// caller.
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * テーブルを全削除
	 */
	public static void deleteAll() {
		// Deletes every row; there is no WHERE clause.
		SQLite.delete(Classes.class).execute();
	}

	/**
	 * classNameが指定されている時はclassNameを返し、指定されていない時はclassCodeを返す
	 *
	 * @return
	 */
	public String getClassCodeOrClassName() {
		// When EmptyChecks.isNullOrEmptyString accepts className, classCode is returned instead,
		// so callers always get one of the two fields.
		if (EmptyChecks.isNullOrEmptyString(className)) {
			return classCode;
		}
		return className;

	}

	/**
	 * クレジットカード支払いオンリーの注釈が必要か
	 * @return 必要な場合:true
	 */
	public boolean needsCreditCardOnlyComments() {
		// Auto-unboxes creditCardPayFlg, so the field must be non-null when this is called.
		return creditCardPayFlg;
	}

	/**
	 * 割引利用不可の注釈が必要か
	 * @return 必要な場合:true
	 */
	public boolean needsDiscountLimitComments() {
		// Auto-unboxes discountLimitFlg, so the field must be non-null when this is called.
		return discountLimitFlg;
	}

	/**
	 * バナーを表示
	 * @param container コンテナ
	 * @param activity アクティビティ
	 */
	public void setBanner(LinearLayout container, final BaseActivity activity) {

		// Only the JSONArray constructor can throw JSONException here, so malformed prBannerJSON
		// adds no banners at all; the opt* accessors inside the loop do not throw.
		try {

			JSONArray array = new JSONArray(prBannerJSON);
			for (int i = 0; i < array.length(); i++) {

				JSONObject banner = array.optJSONObject(i);

				final String imageUrl = AppUtils.toStringOrNull(banner.optString("imageUrl"));
				final String linkUrl = AppUtils.toStringOrNull(banner.optString("linkUrl"));
				String from = AppUtils.toStringOrNull(banner.optString("from"));
				String to = AppUtils.toStringOrNull(banner.optString("to"));

				Date dateFrom = null;
				Date dateTo = null;
				// The pattern expects twelve digits: year, month, day, hour and minute.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
				Calendar calendarFrom = null;
				Calendar calendarTo = null;

				// 開始日時
				if (!StringUtils.isEmpty(from)) {
					try {
						// A parse failure is only logged; dateFrom stays null, so the start bound
						// is treated as open.
						dateFrom = sdf.parse(from);
					} catch (ParseException e) {
						Logger.warnWithThrowable("", e);
					}
					// The calendar is built only when parsing succeeded.
					if (dateFrom != null) {
						calendarFrom = Calendar.getInstance();
						calendarFrom.setTime(dateFrom);
					}
				}

				// 終了日時
				if (!StringUtils.isEmpty(to)) {
					try {
						// Same handling as the start: an unparseable end leaves calendarTo null
						// and the window open-ended.
						dateTo = sdf.parse(to);
					} catch (ParseException e) {
						Logger.warnWithThrowable("", e);
					}
					if (dateTo != null) {
						calendarTo = Calendar.getInstance();
						calendarTo.setTime(dateTo);
					}
				}

				// 現在日時
				Calendar now = Calendar.getInstance();

				// 有効期限内のものだけを表示
				if ((calendarFrom == null || now.compareTo(calendarFrom) > 0) &&
						(calendarTo == null || calendarTo.compareTo(now) > 0)) {
					// Both bounds are exclusive: a banner shows only when now is strictly after
					// from and strictly before to, and a missing bound imposes no limit. Entries
					// without an image URL are skipped even inside the window.
					if (!TextUtils.isEmpty(imageUrl)) {
						ImageView view = new ImageView(activity);
						view.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						view.setScaleType(ImageView.ScaleType.FIT_START);
						// FIT_START with adjustViewBounds and WRAP_CONTENT height lets the
						// full-width view take the height matching the loaded image's aspect
						// ratio.
						view.setAdjustViewBounds(true);

						AppUtils.loadImageWithoutCache(imageUrl, view, 0, null);

						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The link is checked at tap time, so a banner without linkUrl is
								// still shown but does nothing when tapped.
								if (!TextUtils.isEmpty(linkUrl)) {
									Uri uri = Uri.parse(linkUrl);
									AppUtils.showBrowserDialog(activity, uri);
								}
							}
						});
						// Views are appended in array order, after whatever the container already
						// holds.
						container.addView(view);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 動的価格に対する料金を設定
	 * @param prices 料金
	 */
	public void setPricesWithConditions(PriceInfo prices) {
		// A null PriceInfo leaves any existing pricesWithConditions untouched; otherwise a fresh
		// object replaces it on every call.
		if (prices == null) return;
		// basePrices and extraPrices reference the PriceInfo maps directly rather than copies, and
		// priceName is stored as timeCode.
		ConditionalPrices conditionalPrices = new ConditionalPrices();
		// 料金条件
		conditionalPrices.condition = PriceCondition.getCondition(prices.condition);
		// 種別
		conditionalPrices.timeCode = prices.priceName;
		// 基本料金
		conditionalPrices.basePrices = prices.price;
		// 付加料金
		conditionalPrices.extraPrices = prices.welcabPrice;

		this.pricesWithConditions = conditionalPrices;
	}

	/**
	 * 動的価格情報
	 */
	public static class ConditionalPrices implements Serializable {

		/** 料金条件 */
		public PriceCondition condition;
		/** 種別 */
		public String timeCode;
		/** 基本料金表示 */
		public LinkedHashMap basePrices;
		/** 付加料金表示 */
		public LinkedHashMap extraPrices;
	}

	/**
	 * 料金条件区分
	 */
	public enum PriceCondition {
		Base,       // 通常料金
		TokyoBase,  // 特別価格＜東京＞
		HighSeason; // ハイシーズン割増料金

		/**
		 * 料金コードと一致する [PriceCondition] を取得
		 * @param code 料金コード
		 * @return 料金条件区分
		 */
		public static PriceCondition getCondition(String code) {
			// Example: "01" gives Base and "02" gives TokyoBase; null or any other code, such as
			// "03", gives HighSeason, so unknown codes are never rejected.
			if (code == null) {
				return PriceCondition.HighSeason;
			} else if (code.equals(CLASS_PRICES_CONDITION_BASIC)) {
				return PriceCondition.Base;
			} else if (code.equals(CLASS_PRICES_CONDITION_TOKYO_BASIC)) {
				return PriceCondition.TokyoBase;
			} else {
				return PriceCondition.HighSeason;
			}
		}
	}
}
