/*
 * DBFlow model for one shinkansen stop, holding area code, line id, station code, name and string
 * latitude/longitude, persisted through ShinkansenStopAdapter.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.Serializable;

/**
 * 新幹線停車駅
 */
public class ShinkansenStop extends AppModelTimestamp implements Serializable {

	/** エリアコード */
	public String areasCode;

	/** 新幹線路線ID */
	public Long shinkansenLineId;

	/** 新幹線駅コード */
	public String code;

	/** 新幹線駅名 */
	public String name;

	/** 緯度 */
	public String latitude;

	/** 経度 */
	public String longitude;

	/**
	 * テーブルを全削除
	 */
	public static void deleteAll() {
		// Removes every row unconditionally.
		SQLite.delete(ShinkansenStop.class).execute();
	}

}
