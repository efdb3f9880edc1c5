/*
 * Reads "creditCardPayMsg" from a JSON object and keeps the object's whole serialized text in
 * rawJson; null input leaves both null.
 */
package app.data.master;

import org.json.JSONObject;

import app.util.AppUtils;

public class CreditCardPayInfo {

	public String creditCardPayMessage;

	public String rawJson;

	public CreditCardPayInfo(JSONObject paramJSONObject) {
		if(paramJSONObject==null) {
			return;
		}
		this.creditCardPayMessage = AppUtils.toStringOrNull(paramJSONObject.opt("creditCardPayMsg"));
		this.rawJson = paramJSONObject.toString();
	}

}
