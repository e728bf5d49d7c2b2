package com.bellemex.internal.interfaces;

import o.tj;

/**
 * Receives voice recognition events: recording start and end, results, errors, audio levels in db,
 * service state changes and custom word list updates.
 */
public interface WSNuanceVoiceListener {
	/**
	 * notify the observer of the recognition results
	 */
	public void onResults(String results);

	/**
	 * Listener for a recording complete event
	 */
	public void onRecordingDone();

	/**
	 * Listener for a recording begin event
	 */
	public void onRecordingBegin();

	/**
	 * Listener for a recording or transcription error event
	 */
	public void onError(tj error);

	/**
	 * reports the volume of the background noise
	 */
	public void onBackgroundAudioLevel(float db);

	/**
	 * reports the volume of the user voice
	 */
	public void onAudioLevelChange(float db);

	/**
	 * @param state
	 *            string representing the service current state.
	 */
	public void onVoiceStateChanged(String state);

	/**
	 * listener when custom voice words have been successfully added
	 */
	public void onCustomWordsAdded();

	/**
	 * listener when custom voice words have been deleted
	 */
	public void onCustomWordsRemoved();

}
