/*
 * Fetches a single news item by id, or the news list, as POST calls through the inherited request
 * helper with the default headers.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import app.net.ErrorEventListener;
import api.HttpRequester;

import org.apache.commons.lang3.StringUtils;

public class NewsApi extends ApiBase {
    public void getNews(final String newsId, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/news/getNews";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, Object> params = new HashMap<>();
        params.put("newsId", newsId);
        // mode is fixed at 1 in both news calls; callers cannot change it.
        params.put("mode", 1);
        final Map<String, String> headers = defaultHeaders();

        request(url, method, params, headers, listener);
    }

    public void getNewsList(final String memberId, final ErrorEventListener listener) {
        final String url = "https://service.example/MobileApp/app/api/v1/news/getNewsList";
        final HttpRequester.HttpMethod method = HttpRequester.HttpMethod.POST;
        final Map<String, Object> params = new HashMap<>();
        params.put("mode", 1);
        // The member id is optional: StringUtils.isNotEmpty drops it when it is null or empty, and
        // the list is then requested without a member.
        if (StringUtils.isNotEmpty(memberId)) {
            params.put("memberId", memberId);
        }
        final Map<String, String> headers = defaultHeaders();

        request(url, method, params, headers, listener);
    }
}
