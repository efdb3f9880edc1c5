/*
 * Request parameters that identify a device by app type, token and application ID.
 */
package jp.co.melneren.rent.app.android.api.params.device;

import jp.co.melneren.rent.app.android.api.params.ApiParameterBase;

public class GetDevice extends ApiParameterBase {

  public String appType;

  public String deviceToken;

  public Integer applicationId;

}
