package jp.co.melneren.rent.app.android.api.params;

import app.util.AppUtils;

import java.util.Map;

/**
 * Base for request parameters. toMapField() turns a subclass's fields into the request map through
 * AppUtils.objectToMap.
 */
public class ApiParameterBase {

  public Map<String, Object> toMapField() {
    return AppUtils.objectToMap(this);
  }

  @Override
  public String toString() {
    return AppUtils.toDebugString(this);
  }

}
