/*
 * Callbacks for media an ad plays; MediaType declares no constants, so only null can be passed.
 */
package com.bellemex.interfaces;

import com.bellemex.AdSpace;
import com.bellemex.adspace.models.MediaType;

/**
 * Media that an ad plays.
 */
public interface AdMediaEventListener {
	public void onMediaStarting(AdSpace adSpace, MediaType mediaType);

	public void onMediaStopped(AdSpace adSpace, MediaType mediaType);

	public void onMediaCompleted(AdSpace adSpace, MediaType mediaType);
}
