/*
 * Defines schema migrations for the app's local SQLite database on top of DBFlow: each
 * AlterTableMigration subclass queues new columns in onPreMigrate, which the library then runs as
 * ALTER TABLE statements in migrate, while each BaseMigration subclass runs its own SQL through
 * the DatabaseWrapper. The constructors take the table class the columns go to, so callers must
 * pass the table that matches the adapter supplying each column name. Most steps also clear a
 * saved-date value in the application preference, either the app master date, the store date, or
 * both. SetReserveRouteMigration writes to a column that AddCoreReserveColumnsMigration adds, so
 * it has to run after it.
 */
package db.migration;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.CarsAdapter;
import jp.co.melneren.rent.app.android.db.models.ClassesAdapter;
import jp.co.melneren.rent.app.android.db.models.MessageMasterAdapter;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.ReserveDatasColumns;
import jp.co.melneren.rent.app.android.db.models.StoresAdapter;
import jp.co.melneren.rent.app.android.db.models.TopGroups;

/**
 * Serves only as a container for the nested migration classes; being abstract, it is not
 * instantiated itself.
 */
public abstract class ReserveDbMigrations {

    /**
     * 車種名称備考追加
     */
    public static class AddCarNameNoteColumnMigration extends AlterTableMigration {

        /**
         * The table class decides which table the queued statement alters; the column name comes
         * from CarsAdapter, so pass the class that adapter describes.
         */
        public AddCarNameNoteColumnMigration(Class table) {
            super(table);
        }

        /**
         * Runs before the library executes the queued statements, so the preference is already
         * cleared even if the ALTER later fails; addColumn here only queues the TEXT column.
         */
        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】カラム追加");

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);

            // カラム追加
            addColumn(SQLiteType.TEXT, CarsAdapter.carNameNoteColumn.toString());
        }
    }

    /**
     * 予約テーブルを作り直し、既存データを移す
     */
    public static class ReserveDatasRebuildMigration extends BaseMigration {

        /**
         * Rebuilds the reservation table to the current model definition while keeping its rows:
         * the old table is renamed aside, a new one is created from the model's creation query,
         * rows are copied back, and the aside table is emptied but kept. INSERT ... SELECT *
         * matches columns by position, so the new table must have as many columns as the old one,
         * in the same order, or the copy fails.
         */
        @Override
        public void migrate(DatabaseWrapper databaseWrapper) {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】予約テーブル要素型変更追加");

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);

            // 現在のテーブル情報をバックアップ
            BaseModel modelObject = new ReserveDatas();
            // Renaming first frees the table name for the new definition; SQLite rejects the
            // rename if a table named reserve_datas_temp already exists.
            databaseWrapper.execSQL(String.format("ALTER TABLE %s RENAME TO %s", modelObject.getModelAdapter().getTableName(), "reserve_datas_temp"));

            // 新しいテーブルを作成
            databaseWrapper.execSQL(modelObject.getModelAdapter().getCreationQuery());

            // バックアップしていたデータを移す
            databaseWrapper.execSQL(String.format("INSERT INTO %s SELECT * from %s", modelObject.getModelAdapter().getTableName(), "reserve_datas_temp"));

            // バックアップテーブルのデータを削除
            databaseWrapper.execSQL(String.format("DELETE FROM %s", "reserve_datas_temp"));
        }
    }

    /**
     * 店舗情報に無人レンタカーステーション情報(SELF_STATION_FLG, SELF_STATION_NAME, SELF_STATION_ABBR_NAME)追加
     */
    public static class AddStoreInfoColumnsMigration extends AlterTableMigration {

        /**
         * All three column names come from StoresAdapter, so the class passed should be the one
         * that adapter describes.
         */
        public AddStoreInfoColumnsMigration (Class table) {
            super(table);
        }

        /**
         * This step changes the marker after the three columns are queued, and it uses
         * setAllStoreSaveDate rather than setAppMasterSaveDate. The flag column is INTEGER and the
         * two names are TEXT.
         */
        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】無人レンタカーステーション対応 店舗情報カラム追加");

            // カラム追加
            addColumn(SQLiteType.INTEGER, StoresAdapter.SELF_STATION_FLG.toString());
            addColumn(SQLiteType.TEXT, StoresAdapter.SELF_STATION_NAME.toString());
            addColumn(SQLiteType.TEXT, StoresAdapter.SELF_STATION_ABBR_NAME.toString());

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAllStoreSaveDate(null);
        }
    }

    /**
     * 発着上限対応(STEP2)対応 かんたん予約Topグループ情報追加
     */
    public static class CreateTopGroupsTableMigration extends BaseMigration {

        /**
         * The table is built from the TopGroups model's own creation query, so its columns follow
         * the current model rather than SQL written here; the app master date is cleared before
         * the table is created.
         */
        @Override
        public void migrate(DatabaseWrapper databaseWrapper) {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】発着上限対応(STEP2)対応 かんたん予約Topグループテーブル追加");

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);

            databaseWrapper.execSQL(new TopGroups().getModelAdapter().getCreationQuery());
        }
    }

    /**
     * 発着上限対応(STEP2)対応 クラス情報をTopグループに対応
     */
    public static class AddTopGroupColumnMigration extends AlterTableMigration {

        /**
         * The column name comes from ClassesAdapter, so pass the class that adapter describes.
         */
        public AddTopGroupColumnMigration(Class table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】発着上限対応(STEP2)対応 かんたん予約Topグループカラム追加");

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);

            // カラム追加
            addColumn(SQLiteType.TEXT, ClassesAdapter.topGroupNoProperty.toString());
        }
    }

    /**
     * クラス改定対応 地場クラスカラム追加
     */
    public static class AddClassColumnMigration extends AlterTableMigration {

        /**
         * The column name comes from ReserveDatasColumns, so the reservation model's class should
         * be passed.
         */
        public AddClassColumnMigration(Class table) {
            super(table);
        }

        /**
         * Unlike most steps in this class, no saved date is cleared here; only one TEXT column is
         * queued.
         */
        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】クラス改定対応 地場クラスカラム追加");

            // カラム追加
            addColumn(SQLiteType.TEXT, ReserveDatasColumns.classRuleLocalColumn.toString());
        }
    }

    /**
     * クラス改定対応 クラス名称カラム追加
     */
    public static class AddClassNameColumnMigration extends AlterTableMigration {

        public AddClassNameColumnMigration(Class table) {
            super(table);
        }

        /**
         * Only the app master date is cleared, not the store date.
         */
        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】クラス改定対応 クラス名称カラム追加");

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);

            // カラム追加
            addColumn(SQLiteType.TEXT, ClassesAdapter.classNameProperty.toString());
        }
    }

    /**
     * クラス改定対応(2023年度) クレジットカード払い必須フラグ、割引上限クラスフラグのカラム追加
     */
    public static class AddClassRuleColumnsMigration extends AlterTableMigration {

        public AddClassRuleColumnsMigration(Class table) {
            super(table);
        }

        /**
         * Both flags are queued as INTEGER columns; the preference is cleared before either ALTER
         * runs.
         */
        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】クラス改定対応(2023年度) 「クレジットカード払い必須か」「割引上限クラスか」のカラム追加、メッセージテーブルを新規追加");

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);

            // カラム追加
            addColumn(SQLiteType.INTEGER, ClassesAdapter.creditCardPayFlgProperty.toString());
            addColumn(SQLiteType.INTEGER, ClassesAdapter.discountLimitFlgProperty.toString());
        }
    }

    /**
     * 営業制度改定対応 メッセージテーブルにMessageJsonカラム追加
     */
    public static class AddMessageJsonColumnMigration extends AlterTableMigration {

        public AddMessageJsonColumnMigration(Class table) {
            super(table);
        }

        /**
         * The column is named from MessageMasterAdapter, so the message master table class has to
         * be passed for the ALTER to land there.
         */
        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】営業制度改定 「メッセージjson」カラム追加");

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);

            // カラム追加
            addColumn(SQLiteType.TEXT, MessageMasterAdapter.MESSAGE_JSON.toString());
        }
    }

    /**
     * 小改善対応(2024年7月) 店舗テーブルに「返却予定R店」「返却予定営業店舗」カラム追加
     */
    public static class AddReturnReserveColumnsMigration extends AlterTableMigration {

        public AddReturnReserveColumnsMigration(Class table) {
            super(table);
        }

        /**
         * Clears both dates, the app master date before queuing and the store date after, and both
         * happen before the two queued TEXT columns are actually added.
         */
        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】小改善対応(2024年7月) 「返却予定R店」「返却予定営業店舗」カラム追加");

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);

            // カラム追加
            addColumn(SQLiteType.TEXT, StoresAdapter.RETURN_R_STORE.toString());
            addColumn(SQLiteType.TEXT, StoresAdapter.RETURN_STORE.toString());

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAllStoreSaveDate(null);
        }
    }

    /**
     * CORE対応 予約情報テーブルにカラム追加
     */
    public static class AddCoreReserveColumnsMigration extends AlterTableMigration {

        public AddCoreReserveColumnsMigration(Class table) {
            super(table);
        }

        /**
         * Queues four INTEGER flag columns and three TEXT columns; no saved date is cleared in
         * this step.
         */
        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】CORE対応 予約情報カラム追加");

            // カラム追加
            addColumn(SQLiteType.INTEGER, ReserveDatasColumns.coreReserveFlgColumn.toString());
            addColumn(SQLiteType.INTEGER, ReserveDatasColumns.coreRouteFlgColumn.toString());
            addColumn(SQLiteType.INTEGER, ReserveDatasColumns.coreOptionFlgColumn.toString());
            addColumn(SQLiteType.INTEGER, ReserveDatasColumns.coreStatusFlgColumn.toString());

            addColumn(SQLiteType.TEXT, ReserveDatasColumns.coreRouteNameColumn.toString());
            // This is the column SetReserveRouteMigration later fills for existing rows.
            addColumn(SQLiteType.TEXT, ReserveDatasColumns.routeAppColumn.toString());
            addColumn(SQLiteType.TEXT, ReserveDatasColumns.coreRouteCodeColumn.toString());
        }
    }

    /**
     * CORE対応 既存の予約情報に予約ルート(アプリ)を設定
     */
    public static class SetReserveRouteMigration extends BaseMigration {

        /**
         * Needs routeAppColumn to exist already; both saved dates are cleared only after the
         * update returns without throwing.
         */
        @Override
        public void migrate(DatabaseWrapper databaseWrapper) {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】CORE対応 予約情報 予約ルート設定");

            // The update has no WHERE clause, so every existing reservation row gets the app route
            // code.
            SQLite.update(ReserveDatas.class).set(ReserveDatasColumns.routeAppColumn.eq(ReserveDatas.ReserveRoute.RESERVE_ROUTE_APP.getCode())).execute(databaseWrapper);

            // マイグレーションマーカーを無効化
            ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);
            ToyoRentaApplication.getPreference().setAllStoreSaveDate(null);
        }
    }

    /**
     * CORE対応 店舗テーブルにカラム追加
     */
    public static class AddStoreColumnMigration extends AlterTableMigration {

        public AddStoreColumnMigration(Class table) {
            super(table);
        }

        /**
         * NEO_CORE_FLG is added as an INTEGER column and no saved date is cleared; pass the class
         * StoresAdapter describes.
         */
        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】CORE対応 店舗情報カラム追加");

            // カラム追加
            addColumn(SQLiteType.INTEGER, StoresAdapter.NEO_CORE_FLG.toString());
        }
    }

    /**
     * CORE対応 車種テーブルに四駆フラグ追加
     */
    public static class AddCarTypeColumnMigration extends AlterTableMigration {

        public AddCarTypeColumnMigration(Class table) {
            super(table);
        }

        /**
         * The flag is added as an INTEGER column to the table passed in, which should be the one
         * CarsAdapter describes; no saved date is cleared.
         */
        @Override
        public void onPreMigrate() {
            // マイグレーションログ出力
            Logger.debug("【マイグレーション】CORE対応 車種情報カラム追加");

            // カラム追加
            addColumn(SQLiteType.INTEGER, CarsAdapter.fourWDFeeDisusedFlgColumn.toString());
        }
    }
}
