package com.bellemex.adspace.models;

/**
 * The kind of media an ad plays. The ads shown here play none.
 */
public enum MediaType {
}
