/*
 * Request parameters that register a device token with its app type and push setting.
 */
package jp.co.melneren.rent.app.android.api.params.device;

import jp.co.melneren.rent.app.android.api.params.ApiParameterBase;

public class RegisterDevice extends ApiParameterBase {

  public String appType;

  public String deviceToken;

  public Integer pushEnable;

}
