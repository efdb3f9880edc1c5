/*
 * Performs a single blocking HTTP or HTTPS request and returns the response body as text.
 * doRequest builds the URL, sets timeouts and headers, and writes a form or JSON body for POST. It
 * then reads the body from the normal or error stream, and statusCode keeps the last response
 * code. requestSafely wraps it, turning exceptions into a stack-trace string and codes 980 or 999,
 * and callers read getStatusCode afterwards.
 */
package api;

import android.net.Uri;

import app.network.ConnectionWrapper;
import app.util.AppUtils;
import app.util.EmptyChecks;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import jp.co.melneren.rent.app.android.common.Logger;

import org.apache.commons.lang3.StringUtils;

public class HttpRequester {
	public enum HttpMethod {
		GET,
		POST,
		POST_JSON
	}
	/**
	 * Stays 0 on a fresh instance when doRequest returns early on an empty URL, since it is set
	 * only by a response or by requestSafely's catch blocks.
	 */
	private int statusCode;

	private static final String randomTag;

	static {
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication("", "".toCharArray());
			}
		});
		final Random rnd = new Random();
		randomTag = String.format("%x", rnd.hashCode());
	}

	private static HttpsURLConnection openSecureConnection(URL url) throws IOException {
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		return new ConnectionWrapper(conn).getConnection();
	}

	/**
	 * Only the exact protocol "http" gets a plain connection; every other URL is opened as HTTPS
	 * through ConnectionWrapper.
	 */
	private static HttpURLConnection openConnection(URL url) throws IOException {
		Logger.debug("リクエストURL：url=" + url.toString() + ", getPort=" + url.getPort() + ", getProtocol=" + url.getProtocol());
		if ("http".equals(url.getProtocol())) {
			return (HttpURLConnection) url.openConnection();
		}
		return openSecureConnection(url);
	}

	/**
	 * Lines are concatenated without separators, so a body of "a\nb" returns "ab"; the reader is
	 * not closed here, the caller closes the stream.
	 */
	private String readStream(final InputStream inputStream) throws IOException {
		final StringBuilder bufferBuilder;
		final BufferedReader reader;
		bufferBuilder = new StringBuilder();
		reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		String str;
		while ((str = reader.readLine()) != null) {
			bufferBuilder.append(str);
		}
		Logger.debug(bufferBuilder.toString());
		return bufferBuilder.toString();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String doRequest(String urlString, HttpMethod method, final Map params, final Map headerParams) throws IOException {
		Logger.info("urlString=" + urlString + ", method=" + method);
		if (urlString == null || urlString.length() <= 0) {
			Logger.info("invalid URL string.");
			return null;
		}

		InputStream in = null;
		String result = null;
		try {
			Uri uri = Uri.parse(urlString);
			// For GET, params go into the query string; entries whose value is null or empty are
			// dropped, so {q=x, p=""} adds only q=x.
			if (method == HttpMethod.GET && !EmptyChecks.isNullOrEmptyMap(params)) {
				Uri.Builder builder = uri.buildUpon();
				for (Map.Entry<?, ?> entry : (Set<Map.Entry<?, ?>>)params.entrySet()) {
					String key = (String) entry.getKey();
					String value = entry.getValue() == null ? null : entry.getValue().toString();
					if (StringUtils.isNotEmpty(value)) {
						builder.appendQueryParameter(key, value);
					}
				}
				uri = builder.build();
			}

			final URL url = new URL(uri.toString());
			final HttpURLConnection conn = openConnection(url);
			// Both timeouts are 90000 ms, 90 seconds; an expired read surfaces as
			// SocketTimeoutException, which requestSafely maps to 980.
			conn.setReadTimeout(90000);
			conn.setConnectTimeout(90000);
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setRequestProperty("X-TRent-Api-Key", "YOUR_API_KEY");
			// Caller headers are applied after the API key header, so a same-named entry replaces
			// it; null values become empty strings.
			if (!EmptyChecks.isNullOrEmptyMap(headerParams)) {
				for (Map.Entry entry : (Set<Map.Entry>) headerParams.entrySet()) {
					String key = (String) entry.getKey();
					Object value = entry.getValue();
					conn.setRequestProperty(key, value == null ? "" : value.toString());
				}
			}
			if (method == HttpMethod.POST || method == HttpMethod.POST_JSON) {

				// -------------------------------------
				// POST method
				// -------------------------------------
				Logger.debug("Use POST method.. method=" + method);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Language", "jp");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Content-Type", method == HttpMethod.POST_JSON ? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded");
				Logger.debug("requestProperties=" + conn.getRequestProperties().keySet());

				// No body is written when params is null or empty. The form builder skips null and
				// empty values, but the JSON branch serializes the map as given.
				if (params != null && params.size() > 0) {
					final OutputStream os = conn.getOutputStream();
					final String query;
					final PrintStream ps;
					{
						Uri.Builder builder = new Uri.Builder();
						for (Object key : params.keySet()) {
							if (params.get(key) != null && StringUtils.isNotEmpty(params.get(key).toString())) {
								builder.appendQueryParameter((String) key, params.get(key).toString());
							}
						}
						// Percent-encoded, for example {a=1, b=x y} gives "a=1&b=x%20y". Pair
						// order follows the map's iteration order. POST_JSON sends the map as a
						// JSON object instead.
						query = method == HttpMethod.POST_JSON ? new Gson().toJson(params) : builder.build().getEncodedQuery();
						ps = new PrintStream(os);
					}
					ps.print(query);
					// Closing flushes the body to the connection before the response code is read.
					ps.close();
					os.close();
				}

			} else {

				// -------------------------------------
				// GET method (default)
				// -------------------------------------
				Logger.debug("Use GET method..");
				conn.setRequestMethod("GET");

				conn.setRequestProperty("Content-Language", "jp");
				conn.setRequestProperty("Connection", "Keep-Alive");

				conn.connect();
			}


			// For POST this sends the request and waits for the reply; for GET, connect has
			// already opened the connection.
			statusCode = conn.getResponseCode();
			Logger.debug("レスポンス解析処理開始：statusCode=" + statusCode);
			if (statusCode == 200) {
				// 正常時
				Logger.debug("【レスポンス解析】正常パターン：statusCode=" + statusCode);
				in = conn.getInputStream();
				result = readStream(in);
			} else {
				// 異常時
				Logger.debug("【レスポンス解析】異常パターン：statusCode=" + statusCode);
				// For a 404 or 410, getInputStream throws FileNotFoundException, which switches to
				// the error stream; any other IOException escapes to requestSafely.
				try {
					in = conn.getInputStream();
					result = readStream(in);
				} catch (FileNotFoundException e) {
					try {
						// 400番台 or 500番台のレスポンス
						Logger.debug("【レスポンス解析】異常パターン。400番台、500番台：statusCode=" + statusCode);
						in = conn.getErrorStream();
						result = readStream(in);
					} catch (IOException e1) {
						// If the error stream cannot be read, result stays null and only the
						// status code is reported.
						Logger.debug("【レスポンス解析】異常パターン。400番台、500番台以外：statusCode=" + statusCode);
						Logger.debug("【レスポンス解析】異常パターン。400番台、500番台以外での解析に失敗した場合レスポンス「null」となる。：statusCode=" + statusCode);
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException ex) {
								System.err.println(ex);
							}
						}
					}
				}
			}
		} finally {
			// Closes whichever stream was last opened, on success or when an exception propagates.
			if (in != null) {
				in.close();
			}
		}
		return result;
	}

	/**
	 * Never throws: a timeout yields 980 and any other exception 999, with the stack trace
	 * returned as the result, so callers must check getStatusCode before treating the result as a
	 * response body.
	 */
	public String requestSafely(String urlString, HttpMethod method, final Map params, final Map headerParams) {
		String result  = null;
		try {
			result = doRequest(urlString, method, params, headerParams);
		} catch (java.net.SocketTimeoutException e) {
			Logger.warnWithThrowable("リクエストタイムアウトが発生しました。", e);
			result = AppUtils.getStackTrace(e);
			statusCode = 980;
		} catch (Exception e) {
			Logger.warnWithThrowable("リクエスト中に例外が発生しました。", e);
			result = AppUtils.getStackTrace(e);
			statusCode = 999;
		}
		return result;
	}
}
