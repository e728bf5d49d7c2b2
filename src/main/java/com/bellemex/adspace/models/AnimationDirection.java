package com.bellemex.adspace.models;

/**
 * How an AdSpace moves when it expands or collapses. It changes size in place.
 */
public enum AnimationDirection {
	NONE
}
