/*
 * Adds created and modified timestamps to AppModel and sets them just before each DBFlow insert,
 * save and update, then hands the call to the superclass.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

import flags.AppConfig;

public class AppModelTimestamp extends AppModel {

  public Date created;
  public Date modified;


  @Override
  public long insert() {
    // Both fields point to one Date object, so a fresh insert records identical times.
    modified = created = new Date();
    boolean debug = AppConfig.debug;

    return super.insert();
  }

  @Override
  public long insert(DatabaseWrapper wrapper) {
    modified = created = new Date();
    boolean debug = AppConfig.debug;

    return super.insert(wrapper);
  }

  @Override
  public boolean save() {
    // A created value that is already set is kept, so saving a loaded row only moves modified,
    // while a first save gives both fields the same time.
    Date now = new Date();
    if (null == created) {
      created = now;
    }
    modified = now;

    return super.save();
  }

  @Override
  public boolean save(DatabaseWrapper wrapper) {
    Date now = new Date();
    if (null == created) {
      created = now;
    }
    modified = now;

    return super.save(wrapper);
  }

  @Override
  public boolean update() {
    // Only modified changes; created keeps whatever was loaded or set earlier.
    modified = new Date();
    boolean debug = AppConfig.debug;

    return super.update();
  }

  @Override
  public boolean update(DatabaseWrapper wrapper) {
    modified = new Date();
    boolean debug = AppConfig.debug;

    return super.update(wrapper);
  }

}
