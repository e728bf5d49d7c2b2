package com.bellemex.internal.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class OpenUDIDUtil {

	private static final String PREF_KEY = "openudid"; // Preference key
	private static final String PREFS_NAME = "openudid_prefs"; // Preference file name

	// Should we use Bluetooth MAC as a last attempt?
	private static final boolean USE_BLUETOOTH_FAIL_BACK = true;
	// Should we use unique device ID as a last attempt?
	private static final boolean USE_IMEI_FAIL_BACK = true;

	private static String openUdid = null; // Stores the OpenUDID in memory

	// When enabled, the OpenUDID is returned as a SHA-1 hash.
	private boolean isRegulatedModeEnabled = false;

	private static final byte[] encodedStrings = { 69, 87, 91, 96, -11, 12, -12, 5, 8, 7, 7, -8, 7 };

	private static int decodeKey = 70;

	public OpenUDIDUtil(Context currentContext, boolean enableRegulatedMode) {
		isRegulatedModeEnabled = enableRegulatedMode;
		Context currentAppContext = currentContext;

		try {
			// Check if there is already an OpenUDID registered to one of the package
			currentAppContext = currentContext.createPackageContext("net.openudid.android", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Try to get the openudid from our shared prefs
		SharedPreferences prefs = currentAppContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String storedOpenUdid = prefs.getString(PREF_KEY, null);
		if (storedOpenUdid == null) {
			saveKeysInPreferences(currentAppContext, prefs);
		} else {
			openUdid = storedOpenUdid;
		}
	}

	private void saveKeysInPreferences(Context currentContext, SharedPreferences prefs) {
		generateOpenUDIDInContext(currentContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_KEY, openUdid);
		editor.commit();
	}

	public String getOpenUDIDInContext() {
		if (isRegulatedModeEnabled) {
			return EncryptionUtil.convertToSha1(openUdid);
		}

		return openUdid;
	}

	/**
	 * Generate a new OpenUDID
	 */
	private void generateOpenUDIDInContext(Context currentContext) {
		// Try the WiFi MAC first
		generateWifiId(currentContext);
		if (openUdid != null) {
			return;
		}

		// Try to fallback to ANDROID_ID
		String androidId = Settings.Secure.getString(currentContext.getContentResolver(), decodeString(0, 0, 0).intern());
		if (androidId != null) {
			androidId = androidId.toLowerCase();
		}

		if ((androidId == null) || (androidId.length() <= 14) || androidId.equals("9774d56d682e549c")) {
			openUdid = null;
		} else {
			openUdid = "ANDROID:" + androidId;
			return;
		}

		if (USE_IMEI_FAIL_BACK) {
			// If we didn't succeed with ANDROID_ID, try with the IMEI
			openUdid = null;
			generateImeiId(currentContext);

			if (openUdid != null) {
				return;
			}
		}

		openUdid = null;

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) && USE_BLUETOOTH_FAIL_BACK) {
			// If we didn't succeed with IMEI, try with the bluetooth MAC
			generateBluetoothId();
		}

		if (openUdid == null) {
			generateRandomNumber();
		}
	}

	private void generateImeiId(Context currentContext) {
		// Try to fallback to IMEI
		try {
			TelephonyManager telManager = (TelephonyManager) currentContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telManager.getDeviceId();

			if ((imei != null) && !imei.substring(0, 3).equals("000")) {
				openUdid = "IMEI:" + imei;
				return;
			}
		} catch (Exception e) {
		}

	}

	private void generateBluetoothId() {
		// If we didn't succeed with IMEI, try with the bluetooth MAC
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (bluetoothAdapter != null) {
				String mac = bluetoothAdapter.getAddress();

				if (mac != null) {
					openUdid = "BTMAC:" + mac;
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	private void generateWifiId(Context currentContext) {

		try {
			WifiManager wifiManager = (WifiManager) currentContext.getSystemService(Context.WIFI_SERVICE);
			String mac = wifiManager.getConnectionInfo().getMacAddress();

			// Android 6 and later give every app the same placeholder MAC
			if ((mac != null) && !mac.equals("02:00:00:00:00:00")) {
				openUdid = "WIFIMAC:" + mac;
				return;
			}
		} catch (Exception e) {
		}
	}

	private void generateRandomNumber() {
		openUdid = UUID.randomUUID().toString();
	}

	// Decodes a string from the encoded table
	private static String decodeString(int offset, int lengthBase, int start) {
		int index = 0;
		byte[] table = encodedStrings;
		int position = 3 - offset * 3;
		int value = start * 2 + 97;
		int length = lengthBase * 4 + 10;
		byte[] result = new byte[length];
		int last = length - 1;
		if (table == null) {
			value = last - value + 2;
		}
		while (true) {
			position++;
			result[index] = (byte) value;
			if (index++ == last) {
				return new String(result, 0);
			}
			value = value - table[position] + 2;
		}
	}

}
