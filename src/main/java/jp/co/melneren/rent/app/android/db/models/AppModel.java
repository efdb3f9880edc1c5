/*
 * Base model that fills its own fields from a JSON object and prints them for debugging, both
 * through AppUtils helpers.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.raizlabs.android.dbflow.structure.BaseModel;

import org.json.JSONObject;

import app.util.AppUtils;

public class AppModel extends BaseModel {

  /**
   * Primary key; a new object holds 0 until it is assigned.
   */
  public long id;

  public Object parseObject(JSONObject json) {
    return AppUtils.setFieldsFromJson(this, json);
  }

  @Override
  public String toString() {
    return AppUtils.toDebugString(this);
  }
}
