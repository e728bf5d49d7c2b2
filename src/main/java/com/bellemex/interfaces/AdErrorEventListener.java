package com.bellemex.interfaces;

import com.bellemex.exception.ExceptionTypes;

/**
 * Told when an ad can't be had or shown.
 */
public interface AdErrorEventListener {
	public void onFailedWithError(Object sender, ExceptionTypes type, String message, Exception exception);
}
