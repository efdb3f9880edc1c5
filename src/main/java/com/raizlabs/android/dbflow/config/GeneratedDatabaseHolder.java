/*
 * Builds the one database definition the ORM uses, all in the constructor. It registers the Date,
 * Boolean and Calendar converters, then attaches twenty-one model adapters, then adds fourteen
 * numbered schema steps. Last, it hands the finished definition to the holder with putDatabase.
 * Nothing is read from outside, so every table, converter and migration the app relies on must be
 * listed here.
 */
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.CalendarConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Calendar;
import java.util.Date;

import db.migration.ReserveDbMigrations;
import jp.co.melneren.rent.app.android.db.models.AreaAdapter;
import jp.co.melneren.rent.app.android.db.models.CardShortNameAdapter;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.CarsAdapter;
import jp.co.melneren.rent.app.android.db.models.ClassRevisionListAdapter;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ClassesAdapter;
import jp.co.melneren.rent.app.android.db.models.DiscountCardCodeAdapter;
import jp.co.melneren.rent.app.android.db.models.HolidayAdapter;
import jp.co.melneren.rent.app.android.db.models.LocalAreaAdapter;
import jp.co.melneren.rent.app.android.db.models.MessageMaster;
import jp.co.melneren.rent.app.android.db.models.MessageMasterAdapter;
import jp.co.melneren.rent.app.android.db.models.NewsAdapter;
import jp.co.melneren.rent.app.android.db.models.NotificationAdapter;
import jp.co.melneren.rent.app.android.db.models.PriceRangeAdapter;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.ReserveDatasAdapter;
import jp.co.melneren.rent.app.android.db.models.SeasonPeriodAdapter;
import jp.co.melneren.rent.app.android.db.models.ShinkansenLinesAdapter;
import jp.co.melneren.rent.app.android.db.models.ShinkansenStopAdapter;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.db.models.StoresAdapter;
import jp.co.melneren.rent.app.android.db.models.ThumbnailImageAdapter;
import jp.co.melneren.rent.app.android.db.models.TopGroupsAdapter;
import jp.co.melneren.rent.app.android.db.models.TransitsAdapter;
import jp.co.melneren.rent.app.android.db.models.WelcabImageAdapter;

/**
 * The app's database holder, written by hand in place of the one DBFlow's annotation processor
 * generates (the code carries no DBFlow annotations). FlowManager.init(Context) loads it by this
 * fixed class name.
 *
 * It registers the type converters the adapters ask for, the database "ToyoRentaDatabase" with
 * every model adapter, and the schema steps of ReserveDbMigrations. Each nested class there is one
 * step; in file order they take versions 2 to 15 (version 1 being the first schema), so the
 * database is at version 15. A new database is created from the adapters' creation queries and
 * runs no step; an older one runs the steps above its version.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    /**
     * Name of the SQLite database file, so changing it opens a new, empty database instead of the
     * existing one.
     */
    public static final String DATABASE_NAME = "ToyoRentaDatabase";
    /**
     * Must equal the highest key passed to addMigration, which is 15. A new schema step means
     * raising this number and adding that step under the new value.
     */
    public static final int DATABASE_VERSION = 15;

    public GeneratedDatabaseHolder() {
        // The converters go in before any adapter is built, because each adapter receives this
        // holder and looks its converters up from it.
        putTypeConverter(Date.class, new DateConverter());
        putTypeConverter(Boolean.class, new BooleanConverter());
        putTypeConverter(Calendar.class, new CalendarConverter());

        // Every adapter and migration below is attached to this one definition, and it becomes
        // visible to the ORM only through putDatabase at the end.
        DatabaseDefinition database = new DatabaseDefinition(DATABASE_NAME, DATABASE_VERSION);
        // Each adapter gives one table's columns and creation query. A new database is built from
        // these alone.
        database.addModelAdapter(new AreaAdapter(this, database));
        database.addModelAdapter(new CardShortNameAdapter(this, database));
        database.addModelAdapter(new CarsAdapter(this, database));
        database.addModelAdapter(new ClassRevisionListAdapter(this, database));
        database.addModelAdapter(new ClassesAdapter(this, database));
        database.addModelAdapter(new DiscountCardCodeAdapter(this, database));
        database.addModelAdapter(new HolidayAdapter(this, database));
        database.addModelAdapter(new LocalAreaAdapter(this, database));
        database.addModelAdapter(new MessageMasterAdapter(this, database));
        database.addModelAdapter(new NewsAdapter(this, database));
        database.addModelAdapter(new NotificationAdapter(this, database));
        database.addModelAdapter(new PriceRangeAdapter(this, database));
        database.addModelAdapter(new ReserveDatasAdapter(this, database));
        database.addModelAdapter(new SeasonPeriodAdapter(this, database));
        database.addModelAdapter(new ShinkansenLinesAdapter(this, database));
        database.addModelAdapter(new ShinkansenStopAdapter(this, database));
        database.addModelAdapter(new StoresAdapter(this, database));
        database.addModelAdapter(new ThumbnailImageAdapter(this, database));
        database.addModelAdapter(new TopGroupsAdapter(this, database));
        database.addModelAdapter(new TransitsAdapter(this, database));
        database.addModelAdapter(new WelcabImageAdapter(database));

        // Each key is the version a step brings the database to. For example, a database at
        // version 12 runs steps 13, 14 and 15 in that order. A step given a model class alters
        // that class's table.
        database.addMigration(2, new ReserveDbMigrations.AddCarNameNoteColumnMigration(Cars.class));
        // Steps 3, 5 and 13 take no model class. They act on tables or rows named inside
        // ReserveDbMigrations.
        database.addMigration(3, new ReserveDbMigrations.ReserveDatasRebuildMigration());
        database.addMigration(4, new ReserveDbMigrations.AddStoreInfoColumnsMigration(Stores.class));
        database.addMigration(5, new ReserveDbMigrations.CreateTopGroupsTableMigration());
        database.addMigration(6, new ReserveDbMigrations.AddTopGroupColumnMigration(Classes.class));
        database.addMigration(7, new ReserveDbMigrations.AddClassColumnMigration(ReserveDatas.class));
        database.addMigration(8, new ReserveDbMigrations.AddClassNameColumnMigration(Classes.class));
        database.addMigration(9, new ReserveDbMigrations.AddClassRuleColumnsMigration(Classes.class));
        database.addMigration(10, new ReserveDbMigrations.AddMessageJsonColumnMigration(MessageMaster.class));
        database.addMigration(11, new ReserveDbMigrations.AddReturnReserveColumnsMigration(Stores.class));
        database.addMigration(12, new ReserveDbMigrations.AddCoreReserveColumnsMigration(ReserveDatas.class));
        // This step sets the route on existing reservation rows, which ReserveRoute.fromCode also
        // reads as the app route.
        database.addMigration(13, new ReserveDbMigrations.SetReserveRouteMigration());
        database.addMigration(14, new ReserveDbMigrations.AddStoreColumnMigration(Stores.class));
        database.addMigration(15, new ReserveDbMigrations.AddCarTypeColumnMigration(Cars.class));
        // Registering the definition must come last, after all adapters and migrations are added.
        putDatabase(database);
    }
}
