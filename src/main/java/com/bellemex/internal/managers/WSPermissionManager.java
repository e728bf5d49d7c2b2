package com.bellemex.internal.managers;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.EnumMap;

public class WSPermissionManager {

    /*
     * Break down the permissions of the SDK according to their categories.
     */

    public static enum PermissionCategory {
		ESSENTIAL,
        STORAGE,
        GPS,
        CALENDAR,
        WIFI,
        NVA;
	}

	enum EssentialPermission {
		INTERNET, READ_PHONE_STATE;
	}
	
	enum StoragePermission {
		WRITE_EXTERNAL_STORAGE;
	}
	
	enum GPSPermission {
		ACCESS_NETWORK_STATE, ACCESS_FINE_LOCATION;
	}
	
	enum CalendarPermission {
		WRITE_CALENDAR, READ_CALENDAR;
	}

	enum WIFIPermission {
		ACCESS_WIFI_STATE;
	}
	
	enum NVAPermission {
		RECORD_AUDIO;
	}
	
	private static final byte[] encodedStrings = { 33, 49, -110, 77, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 16, -28, -21, 5, -14, -6, -21 };
	
	private static int decodeKey = 13;
	
	/*
	 * Holds the results for the permissions of the application.
	 */
	private EnumMap<PermissionCategory, Boolean> permissionMap;
	
	private Context permissionContext;
	
	public WSPermissionManager(Context context) throws Throwable {
		permissionMap = new EnumMap<PermissionCategory, Boolean>(PermissionCategory.class);
		permissionContext = context;
		
		initializePermissionManager();
	}
	
	/*
	 * Initialize the manager by iterating over all the categories. 
	 * 
	 */
	private void initializePermissionManager() throws Throwable
	{
		for (PermissionCategory category : PermissionCategory.values()) {
			
			processPermissionCategory(category);			
		}
	}
	
	/*
	 * Process specific category and add it to the map with the results
	 */
	private void processPermissionCategory(PermissionCategory category) throws Throwable {
		switch (category) 
		{			
			case ESSENTIAL:				
				permissionMap.put(category, checkPermission(EssentialPermission.class));				
				break;
			
			case STORAGE:
				permissionMap.put(category, checkPermission(StoragePermission.class));				
				break;			
				
			case GPS:
				permissionMap.put(category, checkPermission(GPSPermission.class));				
				break;				
				
			case CALENDAR:
				permissionMap.put(category, checkPermission(CalendarPermission.class));				
				break;
				
			case WIFI:
				permissionMap.put(category, checkPermission(WIFIPermission.class));				
				break;	
				
			case NVA:
				permissionMap.put(category, checkPermission(NVAPermission.class));				
				break;
		}		
	}
	
	/*
	 * Run through all the constants of the specific enumeration and check if the permission is granted 
	 */
	private <T extends Enum<T>> Boolean checkPermission(Class<T> clazz) throws Throwable {
		Boolean permissionStatus = true;		
		
		for(Enum permission : clazz.getEnumConstants())
		{
			if(permissionStatus)
			{
				// The package manager is obtained through reflection with encoded names
				PackageManager packageManager;
				try {
					int selector = decodeKey & 3;
					packageManager = (PackageManager) Class.forName(decodeString(selector, selector, selector - 1).intern()).getMethod(decodeString(0, 0, 1).intern(), null).invoke(permissionContext, null);
				} catch (Throwable reflectionError) {
					throw reflectionError.getCause();
				}
				permissionStatus = packageManager.checkPermission("android.permission." + permission.toString(), permissionContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
			}
		}
		
		return permissionStatus;
	}

	/*
	 * Check that all the required permission categories returned TRUE
	 */
	public boolean isAllRequiredPermissionsGranted()
	{
		return permissionMap.get(PermissionCategory.ESSENTIAL) && permissionMap.get(PermissionCategory.GPS) && permissionMap.get(PermissionCategory.WIFI);
	}

	// Decodes a string from the encoded table
	private static String decodeString(int offset, int lengthBase, int start) {
		int value = start * 6 + 97;
		int position = 26 - offset * 22;
		int index = 0;
		byte[] table = encodedStrings;
		int length = lengthBase * 6 + 17;
		byte[] result = new byte[length];
		int last = length - 1;
		if (table == null) {
			value = value - position - 8;
			position++;
		}
		while (true) {
			result[index] = (byte) value;
			if (index == last) {
				return new String(result, 0);
			}
			index++;
			value = value - table[position] - 8;
			position++;
		}
	}
}
