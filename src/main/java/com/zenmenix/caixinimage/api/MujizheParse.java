/*
 * Turns JSON response text from the account API into Logininfo objects. Both methods copy
 * error_code and error_msg when present, and text that is not valid JSON reaches the caller as a
 * JSONException.
 */
package com.zenmenix.caixinimage.api;

import com.zenmenix.caixinimage.storage.info.Logininfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MujizheParse {

	public Logininfo parseLogininfo(String json) throws JSONException {
		Logininfo logininfo = new Logininfo();

		JSONObject jObject = new JSONObject(json);

		if (jObject.has("error_code")) {
			logininfo.code = jObject.getString("error_code");
		}
		if (jObject.has("error_msg")) {
			logininfo.msg = jObject.getString("error_msg");
		}
		// User fields are read only when the code is "0"; for example
		// {"error_code":"0","data":{"uid":"7"}} sets uid to "7" and leaves username and email as
		// Logininfo created them.
		if (logininfo.code.equals("0") && jObject.has("data")) {
			JSONObject data_JSONObject = jObject.getJSONObject("data");
			if (data_JSONObject.has("uid")) {
				logininfo.uid = data_JSONObject.getString("uid");
			}
			if (data_JSONObject.has("username")) {
				logininfo.username = data_JSONObject.getString("username");
			}
			if (data_JSONObject.has("email")) {
				logininfo.email = data_JSONObject.getString("email");
			}
		}
		return logininfo;
	}

	/**
	 * Reads only the status pair; any data object in the reply is ignored.
	 */
	public Logininfo parseFindPwdInfo(String json) throws JSONException {
		Logininfo logininfo = new Logininfo();

		JSONObject jObject = new JSONObject(json);

		if (jObject.has("error_code")) {
			logininfo.code = jObject.getString("error_code");
		}
		if (jObject.has("error_msg")) {
			logininfo.msg = jObject.getString("error_msg");
		}
		return logininfo;
	}

}
