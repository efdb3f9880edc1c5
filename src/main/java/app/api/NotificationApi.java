/*
 * Requests notifications with a POST call. Its parameters always include the stored application
 * id, and they include the member id and level only when these are non-empty.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import app.net.ErrorEventListener;
import api.HttpRequester;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

import org.apache.commons.lang3.StringUtils;

public class NotificationApi extends ApiBase {
  public static final Boolean trueValue = true;
  public static final Boolean falseValue = false;

  public void getNotification(final String memberId, final String level,
    final ErrorEventListener listener) {
    final String url = "https://service.example/MobileApp/app/api/v1/notification/getNotification";
    final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
    final Map<String, Object> params = new HashMap<>();
    params.put("applicationId", ToyoRentaApplication.getPreference().getApplicationId());

    // StringUtils.isNotEmpty treats null and an empty string alike, so passing either leaves the
    // key out of the map instead of sending an empty value.
    if (StringUtils.isNotEmpty(memberId)) {
      params.put("memberId", memberId);
    }

    if (StringUtils.isNotEmpty(level)) {
      params.put("level", level);
    }

    final Map<String, String> headers = defaultHeaders();
    request(url, method, params, headers, listener);
  }
}
