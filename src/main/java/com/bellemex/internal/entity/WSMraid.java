/*
 * Tracks the ad state of one web view and reports each state, size, viewability, feature and error
 * change by injecting calls on the page's mraid JavaScript object. Expand, resize and orientation
 * settings arrive as query strings and are parsed into name-value lists. Each list is guarded by
 * its own lock object, while the ad state and expand state share the instance monitor. Static
 * helpers turn the nested enums into the names the page and the property strings use: lowercase
 * enum names, with some camel-case or hyphenated exceptions. fireReadyEvent moves the state from
 * LOADING to DEFAULT, fires ready and then marks the ad viewable.
 */
package com.bellemex.internal.entity;

import android.content.Context;
import android.text.TextUtils;

import com.bellemex.internal.util.DeviceFeatures;
import com.bellemex.internal.util.IOUtils;
import com.bellemex.internal.util.StringUtils;
import com.bellemex.internal.views.WSWebView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WSMraid {

	/**
	 * Each list stays null until its setter parses successfully, and each has a separate lock so
	 * access to one list never waits on another.
	 */
	private List<NameValuePair> orientationProperties = null;
	private final Object orientationSyncObject = new Object();
	private List<NameValuePair> expandProperties = null;
	private final Object expandSyncObject = new Object();
	private List<NameValuePair> resizeProperties = null;
	private final Object resizeSyncObject = new Object();

	private STATES adState = STATES.LOADING;
	private EXPAND_STATES adExpandState = EXPAND_STATES.NONE;
	private PLACEMENT_TYPES adPlacementType = PLACEMENT_TYPES.INLINE;
	private DeviceFeatures deviceFeatures;
	private Context mraidContext;
	private WSWebView adWebView;

	public WSMraid(Context activityContext, WSWebView webView) {
		mraidContext = activityContext;
		adWebView = webView;
	}

	public STATES getState() {
		synchronized (this) {
			return adState;
		}
	}

	public void setState(STATES state) {
		synchronized (this) {
			// The page is told only on an actual change, so setting the same state again injects
			// nothing; the name is lowercased, for example EXPANDED becomes 'expanded'.
			if(adState != state){
				adWebView.injectJavaScript("mraid.setState('" + state.toString().toLowerCase() + "')");
			}
			adState = state;
		}
	}

	/**
	 * A synchronized method locks the same instance monitor as the synchronized(this) blocks in
	 * getState and setState.
	 */
	public synchronized EXPAND_STATES getExpandState() {
		return adExpandState;
	}

	public synchronized void setExpandState(EXPAND_STATES expandState) {
		adExpandState = expandState;
	}

	public void fireSizeChangeEvent(int width, int height) {
		// Sizes are converted from device pixels to mraid points before being sent.
		int scaledWidth = IOUtils.convertDevicePixelToMraidPoint(width, mraidContext);
		int scaledHeight = IOUtils.convertDevicePixelToMraidPoint(height, mraidContext);
		adWebView.injectJavaScript("mraid.fireSizeChangeEvent(" + scaledWidth + ", " + scaledHeight + ");");
	}

	public void fireReadyEvent() {
		// The state is set first so the page already sees 'default' when the ready event fires.
		setState(STATES.DEFAULT);
		adWebView.injectJavaScript("mraid.fireEvent('" + getEventName(EVENTS.READY) + "');");
		setViewable(true);
	}

	/**
	 * Maps STATE_CHANGE to "stateChange" and VIEWABLE_CHANGE to "viewableChange"; other events are
	 * lowercased, for example CALENDAR_EVENT_ADDED becomes "calendar_event_added".
	 */
	private String getEventName(EVENTS event){
		switch (event) {
			case STATE_CHANGE:
				return "stateChange";
			case VIEWABLE_CHANGE:
				return "viewableChange";
			default:
				return event.toString().toLowerCase();
		}
	}

	public void fireErrorEvent(String message, String action) {
		// Single quotes are escaped as \' so each argument stays inside its quoted JavaScript
		// string literal.
		adWebView.injectJavaScript("mraid.fireErrorEvent('" + message.replace("'", "\\'") + "', '" + action.replace("'", "\\'") + "');");
	}

	public void fireMraidEvent(String javaScript) {
		// javaScript is the mraid function name; for example "close" injects "mraid.close();".
		adWebView.injectJavaScript("mraid." + javaScript + "();");
	}

	public void fireMraidEvent(String javaScript, String arg) {
		adWebView.injectJavaScript("mraid." + javaScript + "('" + arg.replace("'", "\\'") + "');");
	}

	public void fireMraidEvent(String javaScript, float number) {
		// The float is written by string concatenation, so 1.5f appears as 1.5.
		adWebView.injectJavaScript("mraid." + javaScript + "(" + number + ");");
	}

	public void fireMraidEvent(String eventName, List<String> uris) {
		if (StringUtils.isBlank(eventName) || uris == null) {
			return;
		}

		List<String> escapedUris = new ArrayList<String>();
		for (String uri : uris) {
			escapedUris.add(uri.replace("'", "\\'"));
		}
		// Each URI is quote-escaped and then joined, so ["a","b"] becomes a' , 'b, and the quotes
		// added below make it 'a' , 'b'.
		String strUris = TextUtils.join("' , '", escapedUris);

		// An empty list joins to "", so nothing is injected.
		if (StringUtils.isBlank(strUris)) {
			return;
		}

		strUris = "'" + strUris + "'";

		adWebView.injectJavaScript("mraid." + eventName + "(" + strUris + ");");
	}

	public void setExpandProperties(String params) {
		synchronized (expandSyncObject) {
			try {
				// A fixed http URI is prepended so the query can be parsed, with values decoded as
				// UTF-8; if parsing throws, the previous list is kept.
				expandProperties = URLEncodedUtils.parse(new URI("http://expand.properties?" + params), "UTF-8");
			} catch (Exception e) {

			}
		}
	}

	// params is a query string, e.g. "width=300&height=250&offsetX=0&offsetY=0&customClosePosition=top-right&allowOffscreen=true"
	public void setResizeProperties(String params) {
		synchronized (resizeSyncObject) {
			try {
				resizeProperties = URLEncodedUtils.parse(new URI("http://resize.properties?" + params), "UTF-8");
			} catch (Exception e) {

			}
		}
	}

	// params is a query string, e.g. "allowOrientationChange=true&forceOrientation=portrait"
	public void setOrientationProperties(String params) {
		synchronized (orientationSyncObject) {
			try {
				orientationProperties = URLEncodedUtils.parse(new URI("http://orientation.properties?" + params), "UTF-8");
			} catch (Exception e) {

			}
		}
	}

	/**
	 * The stored list itself is returned, read under the same lock the setter writes under.
	 */
	public List<NameValuePair> getExpandProperties() { 
		synchronized (expandSyncObject) {
			return expandProperties;
		}
	}

	public List<NameValuePair> getResizeProperties() {
		synchronized (resizeSyncObject) {
			return resizeProperties;
		}
	}

	public List<NameValuePair> getOrientationProperties() {  
		synchronized (orientationSyncObject) {
			return orientationProperties;
		}
	}

	public String getVersion() {
		return "2.0";
	}

	public void onViewableChange(Boolean viewable) {
		// viewable must not be null since toString is called on it; the page receives 'true' or
		// 'false' as a quoted string.
		String sViewable = viewable.toString();
		adWebView.injectJavaScript("mraid.fireChangeEvent('"+getEventName(EVENTS.VIEWABLE_CHANGE)+"', '" + sViewable + "')");
	}

	public void setViewable(Boolean viewable) {
		String sViewable = viewable.toString();
		adWebView.injectJavaScript("mraid.setViewable('" + sViewable + "')");
	}

	public void useCustomClose(Boolean useCustomClose) {
		// The Boolean is written unquoted, for example mraid.useCustomClose(true);.
		adWebView.injectJavaScript("mraid.useCustomClose(" + useCustomClose + ");");
	}

	public void setPlacementType(PLACEMENT_TYPES placementType) {
		// Unlike the state fields, the placement type is read and written without a lock; it
		// starts as INLINE.
		adPlacementType = placementType;
	}

	public PLACEMENT_TYPES getPlacementType() {
		return adPlacementType;
	}

	/**
	 * Gives "offsetX", "offsetY", "customClosePosition" and "allowOffscreen", matching the keys in
	 * the resize query string; WIDTH and HEIGHT become "width" and "height".
	 */
	public static synchronized String getResizePropertiesName(RESIZE_PROPERTIES property) {
		switch (property) {
			case CUSTOM_CLOSE_POSITION:
				return "customClosePosition";
			case ALLOW_OFF_SCREEN:
				return "allowOffscreen";
			case OFFSET_X:
				return "offsetX";
			case OFFSET_Y:
				return "offsetY";

			default:
				return property.toString().toLowerCase();
		}
	}
		
	public static synchronized RESIZE_CUSTOM_CLOSE_POSITION getResizeCustomClosePositionByName(String name) {

		// Falls back to TOP_RIGHT when name is null or matches no position; matching is exact and
		// case-sensitive against the hyphenated names.
		RESIZE_CUSTOM_CLOSE_POSITION position = RESIZE_CUSTOM_CLOSE_POSITION.TOP_RIGHT;
		if (name != null) {
			for (RESIZE_CUSTOM_CLOSE_POSITION currentPosition : RESIZE_CUSTOM_CLOSE_POSITION.values()) {
				if (getResizeCustomClosePositionName(currentPosition).equals(name)) {
					position = currentPosition;
					break;
				}
			}
		}

		return position;
	}

	public static synchronized String getResizeCustomClosePositionName(RESIZE_CUSTOM_CLOSE_POSITION position) {
		// TOP_CENTER becomes "top-center", the form used in customClosePosition values.
		return position.toString().toLowerCase().replace("_", "-");
	}

	/* Orientation Properties___________________________________________________________________________________________________________________* */

	public static synchronized String getForceOrientationPropertiesName(FORCE_ORIENTATION_PROPERTIES property) {
		return property.toString().toLowerCase();
	}

	public static synchronized String getOrientationPropertiesName(ORIENTATION_PROPERTIES property) {
		switch (property) {
			case ALLOW_ORIENTATION_CHANGE:
				return "allowOrientationChange";

			case FORCE_ORIENTATION:
				return "forceOrientation";

			default:
				return property.toString().toLowerCase();
		}
	}

	public static synchronized FORCE_ORIENTATION_PROPERTIES getForceOrientationPropertiesByName(String name) {
		// Falls back to NONE for a null or unmatched name, so "landscape" gives LANDSCAPE but
		// "Landscape" gives NONE.
		FORCE_ORIENTATION_PROPERTIES forceOrientation = FORCE_ORIENTATION_PROPERTIES.NONE;

		if (name != null) {
			for (FORCE_ORIENTATION_PROPERTIES currentForceOrientation : FORCE_ORIENTATION_PROPERTIES.values()) {
				if (getForceOrientationPropertiesName(currentForceOrientation).equals(name)) {
					forceOrientation = currentForceOrientation;
					break;
				}
			}
		}

		return forceOrientation;
	}

	public static synchronized String getCalendarEventParametersName(CALENDAR_EVENT_PARAMETERS parameter) {
		return parameter.toString().toLowerCase();
	}

	public static synchronized String getFeatureName(FEATURES feature) {
		switch (feature) {
			case STORE_PICTURE:
				return "storePicture";

			case INLINE_VIDEO:
				return "inlineVideo";

			case PHONE:
				// PHONE is reported as "tel"; SMS and CALENDAR are simply lowercased.
				return "tel";
			default:
				return feature.toString().toLowerCase();
		}
	}

	public synchronized void setDeviceFeatures() {
		// A new DeviceFeatures is built on each call, and one setSupports call is injected for
		// each FEATURES value, for example mraid.setSupports("tel", true);.
		deviceFeatures = new DeviceFeatures(mraidContext);
		for (FEATURES feature : FEATURES.values()) {
			String featureName = getFeatureName(feature);
			adWebView.injectJavaScript("mraid.setSupports(\"" + featureName + "\", " + deviceFeatures.isFeatureSupported(feature) + ");");
		}
	}

	public static synchronized String getScreenSizeName(SCREEN_SIZE param) {
		return param.toString().toLowerCase();
	}

	public static synchronized String getMaxSizeName(MAX_SIZE param) {
		return param.toString().toLowerCase();
	}

	public static synchronized String getDefaultPositionName(DEFAULT_POSITION param) {
		return param.toString().toLowerCase();
	}

	public static synchronized String getCurrentPositionName(CURRENT_POSITION param) {
		return param.toString().toLowerCase();
	}

	/**
	 * The lowercased names of these enum values are the keys produced by the matching get...Name
	 * helpers above.
	 */
	public static enum SCREEN_SIZE {
		WIDTH, HEIGHT,
	}

	public static enum MAX_SIZE {
		WIDTH, HEIGHT,
	}

	public static enum DEFAULT_POSITION {
		X, Y, WIDTH, HEIGHT,
	}

	public static enum CURRENT_POSITION {
		X, Y, WIDTH, HEIGHT,
	}

	public static enum EXPAND_PROPERTIES {
		WIDTH, HEIGHT, USE_CUSTOM_CLOSE, IS_MODAL,
	}

	public static enum RESIZE_CUSTOM_CLOSE_POSITION {
		TOP_LEFT, TOP_RIGHT, TOP_CENTER, CENTER, BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER,
	}

	public static enum RESIZE_PROPERTIES {
		WIDTH, HEIGHT, CUSTOM_CLOSE_POSITION, OFFSET_X, OFFSET_Y, ALLOW_OFF_SCREEN,
	}

	public static enum ORIENTATION_PROPERTIES {
		ALLOW_ORIENTATION_CHANGE, FORCE_ORIENTATION
	}

	public static enum FORCE_ORIENTATION_PROPERTIES {
		PORTRAIT, LANDSCAPE, NONE
	}

	public static enum FEATURES {
		SMS, PHONE, CALENDAR, STORE_PICTURE, INLINE_VIDEO
	}

	public static enum CALENDAR_EVENT_PARAMETERS {
		DESCRIPTION, LOCATION, SUMMARY, START, END, REMINDER, STATUS, FREEBUSY, RECURRENCE
	}

	public static enum PLACEMENT_TYPES {
		INLINE, INTERSTITIAL
	}

	public static enum EXPAND_STATES {
		NONE, WITH_URL, WITHOUT_URL
	}

	public static enum STATES {
		/**
		 * adState starts at LOADING and is moved to DEFAULT by fireReadyEvent; setState lowercases
		 * these names for the page.
		 */
		LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN
	}

	public static enum EVENTS {
		READY, ERROR, STATE_CHANGE, VIEWABLE_CHANGE, CALENDAR_EVENT_ADDED, PICTURE_ADDED, SIZE_CHANGE
	}
}
