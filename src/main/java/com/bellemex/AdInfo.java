package com.bellemex;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * One answer of the ad server: {"type": "banner" or "interstitial", "markup": the ad's HTML}.
 */
public class AdInfo {

	public static enum AdType {
		BANNER, INTERSTITIAL
	}

	private final AdType type;
	private final String markup;

	/**
	 * @throws JSONException when the answer is no such object
	 * @throws IllegalArgumentException when its type is none of AdType
	 */
	public AdInfo(String answer) throws JSONException {
		JSONObject json = new JSONObject(answer);
		type = AdType.valueOf(json.getString("type").toUpperCase(Locale.US));
		markup = json.getString("markup");
	}

	public AdType getType() {
		return type;
	}

	public String getMarkup() {
		return markup;
	}
}
