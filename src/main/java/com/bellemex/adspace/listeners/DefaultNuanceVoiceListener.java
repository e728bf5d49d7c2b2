/*
 * Relays speech-recognition callbacks to the controller's current ad web view by firing named
 * MRAID events on its bridge, passing along results, levels or states. Ad updates are paused when
 * recording begins and resumed once results or an error arrive. Each relay is wrapped in a
 * try/catch, so if any link in the web view chain is null, or firing fails, the callback still
 * returns quietly.
 */
package com.bellemex.adspace.listeners;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.internal.interfaces.WSNuanceVoiceListener;

import o.tj;

public class DefaultNuanceVoiceListener implements WSNuanceVoiceListener {

	private AdSpaceController adSpaceController;

	public DefaultNuanceVoiceListener(AdSpaceController adSpaceController) {
		this.adSpaceController = adSpaceController;
	}

	@Override
	public void onResults(String results) {
		// Resuming comes before the event is fired, so ad refresh restarts even when the web view
		// chain is null and the catch below swallows the failure.
		adSpaceController.resumeAdUpdate();
		try {
			adSpaceController.getCurrentAdWebView().getWSWebView().getWSMraid()
					.fireMraidEvent("fireRecognitionResultEvent", results);
		} catch (NullPointerException e) {

		}
	}

	/**
	 * Called when recording stops. Ad updates are not resumed here, because
	 * onResults does it.
	 */
	@Override
	public void onRecordingDone() {
	}

	/**
	 * Called when recording starts
	 */
	@Override
	public void onRecordingBegin() {
		// Pairs with resumeAdUpdate in onResults and onError, the two callbacks that end a
		// recognition attempt.
		adSpaceController.pauseAdUpdate();
	}

	/**
	 * Called when speech recognition fails
	 */
	@Override
	public void onError(tj error) {
		try{
			adSpaceController.getCurrentAdWebView().getWSWebView().getWSMraid()
					.fireMraidEvent("fireVoiceErrorEvent");
		}catch(Exception e){
		}
		// This sits outside the try, so updates resume whether or not the error event could be
		// delivered.
		adSpaceController.resumeAdUpdate();
	}
	@Override
	public void onBackgroundAudioLevel(float db) {
		try{
			// The level is sent as text, so -42.5f arrives as "-42.5". onAudioLevelChange passes
			// the float itself.
			adSpaceController.getCurrentAdWebView().getWSWebView().getWSMraid()
					.fireMraidEvent("fireBackgroundAudioLevelEvent",
							String.valueOf(db));
		}catch(Exception e){
		}
	}

	@Override
	public void onAudioLevelChange(float db) {
		try{
			adSpaceController.getCurrentAdWebView().getWSWebView().getWSMraid()
					.fireMraidEvent("fireAudioLevelChangeEvent", db);
		}catch(Exception e){
		}
	}

	@Override
	public void onVoiceStateChanged(String state) {
		try{
			adSpaceController.getCurrentAdWebView().getWSWebView().getWSMraid()
					.fireMraidEvent("fireVoiceStateChangeEvent", state);
		}catch(Exception e){

		}
	}

	@Override
	public void onCustomWordsAdded() {
		try{
			adSpaceController.getCurrentAdWebView().getWSWebView().getWSMraid()
					.fireMraidEvent("fireCustomVoiceWordsAdded");
		}catch(Exception e){
		}
	}

	@Override
	public void onCustomWordsRemoved() {
		try{
			adSpaceController.getCurrentAdWebView().getWSWebView().getWSMraid()
					.fireMraidEvent("fireCustomVoiceWordsDeleted");
		}catch(Exception e){
		}
	}
}
