package com.bellemex.adspace.models;

/**
 * How a prefetch ended, for onPrefetchAd. A prefetch reports through onAdLoaded here, so none.
 */
public enum PrefetchStatus {
}
