/*
 * Callbacks about an AdSpace's place and size; AdSpace calls onAdExpanded and onAdCollapsed from
 * its MRAID expand and close handling, always with AnimationDirection.NONE.
 */
package com.bellemex.interfaces;

import com.bellemex.AdSpace;
import com.bellemex.adspace.models.AnimationDirection;

/**
 * Changes of an AdSpace's place and size.
 */
public interface AdAnimationEventListener {
	public void onAnimatingIn(AdSpace adSpace, int startX, int startY, int endX, int endY);

	public void onAnimatedIn(AdSpace adSpace, int startX, int startY, int endX, int endY);

	public void onAnimatingOut(AdSpace adSpace, int startX, int startY, int endX, int endY);

	public void onAnimatedOut(AdSpace adSpace, int startX, int startY, int endX, int endY);

	public void onAdResized(AdSpace adSpace, int width, int height);

	/**
	 * The sizes are the new layout sizes in pixels, or MATCH_PARENT when an expand property is
	 * missing.
	 */
	public void onAdExpanded(AdSpace adSpace, AnimationDirection direction, int width, int height);

	/**
	 * The sizes are the ones saved before expanding.
	 */
	public void onAdCollapsed(AdSpace adSpace, AnimationDirection direction, int width, int height);
}
