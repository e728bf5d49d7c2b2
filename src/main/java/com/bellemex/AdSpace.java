package com.bellemex;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bellemex.adspace.AdSpaceController;
import com.bellemex.adspace.models.AnimationDirection;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.interfaces.AdAnimationEventListener;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.interfaces.AdEventListener;
import com.bellemex.interfaces.AdMediaEventListener;
import com.bellemex.internal.entity.WSMraid;
import com.bellemex.internal.util.StringUtils;
import com.bellemex.internal.views.AdWebView;
import com.bellemex.internal.views.WSWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;

/**
 * Shows the ads of one ad space id (sid). Ads are fetched from the ad server off the main thread;
 * the listeners hear of them on the main thread.
 */
public class AdSpace extends FrameLayout implements AdSpaceController {

	/** How long an ad shows before the next is fetched, when updates are on. */
	private static final long AD_UPDATE_INTERVAL_MILLIS = 60000;

	private final String sid;
	private final boolean autoUpdate;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Runnable adUpdate = new Runnable() {
		@Override
		public void run() {
			fetchAd(false);
		}
	};

	private AdEventListener adEventListener;
	private AdErrorEventListener adErrorEventListener;
	private AdAnimationEventListener adAnimationEventListener;
	private AdMediaEventListener adMediaEventListener;

	private AdWebView currentAdWebView;
	private AdWebView prefetchedAdWebView;
	private boolean adUpdatePaused;
	private int defaultWidth;
	private int defaultHeight;

	/**
	 * @throws IllegalArgumentException when the sid is blank
	 */
	public AdSpace(Context context, String sid, boolean autoStart, boolean autoUpdate) {
		super(context);
		if (StringUtils.isBlank(sid)) {
			throw new IllegalArgumentException("The ad space id is blank");
		}
		this.sid = sid;
		this.autoUpdate = autoUpdate;
		if (autoStart) {
			runAd();
		}
	}

	/**
	 * Presents the prefetched ad, attaching this AdSpace to the Activity's content when it has no
	 * parent. Without a prefetched ad, fetches one and shows it here.
	 */
	public void runAd() {
		if (prefetchedAdWebView == null) {
			fetchAd(false);
			return;
		}
		show(prefetchedAdWebView);
		prefetchedAdWebView = null;
		if (getParent() == null) {
			((ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content)).addView(this);
		}
	}

	/**
	 * Fetches an ad and keeps it until runAd.
	 */
	public void prefetchAd() {
		fetchAd(true);
	}

	public void setAdEventListener(AdEventListener listener) {
		adEventListener = listener;
	}

	public void setAdErrorEventListener(AdErrorEventListener listener) {
		adErrorEventListener = listener;
	}

	public void setAdAnimationEventListener(AdAnimationEventListener listener) {
		adAnimationEventListener = listener;
	}

	public void setAdMediaEventListener(AdMediaEventListener listener) {
		adMediaEventListener = listener;
	}

	@Override
	public void pauseAdUpdate() {
		adUpdatePaused = true;
		mainHandler.removeCallbacks(adUpdate);
	}

	@Override
	public void resumeAdUpdate() {
		adUpdatePaused = false;
		scheduleAdUpdate();
	}

	@Override
	public AdWebView getCurrentAdWebView() {
		return currentAdWebView;
	}

	private void scheduleAdUpdate() {
		mainHandler.removeCallbacks(adUpdate);
		if (autoUpdate && !adUpdatePaused) {
			mainHandler.postDelayed(adUpdate, AD_UPDATE_INTERVAL_MILLIS);
		}
	}

	private void fetchAd(final boolean prefetch) {
		final String url = getContext().getString(R.string.ad_server_url) + "?sid=" + Uri.encode(sid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object answer = requestAd(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onAnswer(answer, prefetch);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs off the main thread. Gives the ad, null when the server has none for the sid (HTTP 204),
	 * or the exception that the request or the answer raised.
	 */
	private static Object requestAd(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_NO_CONTENT) {
				return null;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("The ad server answered " + status);
			}
			return new AdInfo(readAll(connection.getInputStream()));
		} catch (Exception e) {
			return e;
		}
	}

	private static String readAll(InputStream in) {
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	private void onAnswer(Object answer, boolean prefetch) {
		if (answer instanceof AdInfo) {
			load((AdInfo) answer, prefetch);
		} else if (answer instanceof Exception) {
			Exception exception = (Exception) answer;
			ExceptionTypes type = exception instanceof IOException
					? ExceptionTypes.NETWORK_ERROR : ExceptionTypes.INVALID_RESPONSE;
			if (adErrorEventListener != null) {
				adErrorEventListener.onFailedWithError(this, type, exception.getMessage(), exception);
			}
		} else if (adEventListener != null) {
			adEventListener.onNoAdRecieved(this);
		}
	}

	/**
	 * Loads the ad into a new AdWebView, the MRAID script before the ad's markup.
	 */
	private void load(AdInfo adInfo, boolean prefetch) {
		AdWebView adWebView = new AdWebView(getContext());
		WSWebView webView = adWebView.getWSWebView();
		webView.setWebViewClient(new MraidViewClient(adInfo.getType()));
		String mraidJs = readAll(getResources().openRawResource(R.raw.mraid));
		webView.loadDataWithBaseURL(null, "<script>" + mraidJs + "</script>" + adInfo.getMarkup(),
				"text/html", "UTF-8", null);
		if (prefetch) {
			prefetchedAdWebView = adWebView;
		} else {
			show(adWebView);
		}
		if (adEventListener != null) {
			adEventListener.onAdLoaded(this, adInfo.getType());
		}
	}

	private void show(AdWebView adWebView) {
		if (currentAdWebView != null) {
			removeView(currentAdWebView);
			currentAdWebView.getWSWebView().destroy();
		}
		currentAdWebView = adWebView;
		addView(adWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scheduleAdUpdate();
	}

	/**
	 * Grows to the width and height of the expand properties; without them, fills the parent.
	 */
	private void expand(WSMraid mraid) {
		int width = expandSize(mraid.getExpandProperties(), "width");
		int height = expandSize(mraid.getExpandProperties(), "height");
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		if (mraid.getState() != WSMraid.STATES.EXPANDED) {
			defaultWidth = params.width;
			defaultHeight = params.height;
		}
		params.width = width;
		params.height = height;
		setLayoutParams(params);
		mraid.setState(WSMraid.STATES.EXPANDED);
		if (adAnimationEventListener != null) {
			adAnimationEventListener.onAdExpanded(this, AnimationDirection.NONE, width, height);
		}
	}

	/**
	 * The named expand property, in MRAID points, as pixels; MATCH_PARENT when it is unset or no
	 * number.
	 */
	private int expandSize(List<NameValuePair> properties, String name) {
		if (properties != null) {
			for (NameValuePair property : properties) {
				if (name.equals(property.getName())) {
					try {
						return Math.round(Float.parseFloat(property.getValue()) * getResources().getDisplayMetrics().density);
					} catch (NumberFormatException e) {
						break;
					}
				}
			}
		}
		return LayoutParams.MATCH_PARENT;
	}

	/**
	 * Collapses an expanded ad; otherwise closes it: the view is gone.
	 */
	private void close(WSMraid mraid, AdInfo.AdType adType) {
		if (mraid.getState() == WSMraid.STATES.EXPANDED) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = defaultWidth;
			params.height = defaultHeight;
			setLayoutParams(params);
			mraid.setState(WSMraid.STATES.DEFAULT);
			if (adAnimationEventListener != null) {
				adAnimationEventListener.onAdCollapsed(this, AnimationDirection.NONE, defaultWidth, defaultHeight);
			}
			return;
		}
		if (adEventListener != null) {
			adEventListener.onAdClosing(this, adType);
		}
		mraid.setState(WSMraid.STATES.HIDDEN);
		setVisibility(GONE);
		if (adEventListener != null) {
			adEventListener.onAdClosed(this, adType);
		}
	}

	/**
	 * Readies the MRAID bridge when the ad's page has loaded, and takes the creative's commands,
	 * which arrive as mraid://command?query.
	 */
	private class MraidViewClient extends WebViewClient {

		private final AdInfo.AdType adType;

		MraidViewClient(AdInfo.AdType adType) {
			this.adType = adType;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			WSMraid mraid = ((WSWebView) view).getWSMraid();
			mraid.setPlacementType(adType == AdInfo.AdType.BANNER
					? WSMraid.PLACEMENT_TYPES.INLINE : WSMraid.PLACEMENT_TYPES.INTERSTITIAL);
			mraid.setDeviceFeatures();
			// The web view fills this AdSpace.
			mraid.fireSizeChangeEvent(getWidth(), getHeight());
			mraid.fireReadyEvent();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if (!"mraid".equals(uri.getScheme())) {
				return false;
			}
			WSMraid mraid = ((WSWebView) view).getWSMraid();
			String command = uri.getHost();
			String query = uri.getEncodedQuery();
			if ("expand".equals(command)) {
				expand(mraid);
			} else if ("close".equals(command)) {
				close(mraid, adType);
			} else if ("setExpandProperties".equals(command)) {
				mraid.setExpandProperties(query);
			} else if ("setResizeProperties".equals(command)) {
				mraid.setResizeProperties(query);
			} else if ("setOrientationProperties".equals(command)) {
				mraid.setOrientationProperties(query);
			}
			return true;
		}
	}
}
