/*
 * Request parameters that update a device's app type, token, application ID and push setting.
 */
package jp.co.melneren.rent.app.android.api.params.device;

import jp.co.melneren.rent.app.android.api.params.ApiParameterBase;

public class UpdateDevice extends ApiParameterBase {

  public String appType;

  public String deviceToken;

  public Integer applicationId;

  public Integer pushEnable;

}
