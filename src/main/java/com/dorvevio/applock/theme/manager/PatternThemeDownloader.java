package com.dorvevio.applock.theme.manager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.theme.parser.PatternThemeParser;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * Same download-then-install flow as the number-theme downloader, but for pattern themes, reported
 * through its own listener. It has no cancel method, so clients leave the list only when a
 * request succeeds or fails.
 */
public class PatternThemeDownloader {

	private static PatternThemeDownloader instance;

	private ArrayList<AsyncHttpClient> clients;

	private PatternThemeDownloader(){}

	public static PatternThemeDownloader getInstance(){
		if (instance == null) {
			synchronized(PatternThemeDownloader.class) {
				if (instance == null) {
					instance = new PatternThemeDownloader();
				}
			}
		}
		return instance;
	}
	
	private void removeClient(AsyncHttpClient client) {
		if (client != null && clients != null && clients.size() > 0 && clients.contains(client)) {
			clients.remove(client);
		}
	}

	/**
	 * A null or empty zipUrl returns silently with no listener call. Otherwise a fresh client is
	 * tracked until its request finishes.
	 */
	public void download(final AppLockPatternThemeInfo themeInfo, final PatternThemeDownloadListener listener) {
		final String zipUrl = themeInfo.zipUrl;
		if (zipUrl == null || zipUrl.length() == 0) {
			return;
		}
		final AsyncHttpClient client = new AsyncHttpClient();
		if (clients == null) {
			clients = new ArrayList<AsyncHttpClient>(3);
		}
		clients.add(client);
		client.get(zipUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				AppLockPatternThemeInfo tempInfo = PatternThemeParser.installTheme(responseBody, themeInfo);
				if (tempInfo != null) {
					// 0 marks a theme installed from a download
					tempInfo.fromType = 0;
					if (listener != null) {
						listener.onSuccess(tempInfo);
					}
				} else {
					if (listener != null) {
						// A failed install reports null here, while an HTTP failure reports the
						// original themeInfo.
						listener.onFailure(null);
					}
				}
				removeClient(client);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (listener != null) {
					listener.onFailure(themeInfo);
				}
				removeClient(client);
            }

			@Override
			public void onStart() {
				if (listener != null) {
					listener.onStart(themeInfo);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (listener == null) {
					return;
				}
				// Skips progress when the total size is unknown. Otherwise, e.g., 300 of 1200
				// bytes reports 0.25.
				if (totalSize <= 0) {
					return;
				}
				float pg = bytesWritten / (float)totalSize;
				if (listener != null) {
					listener.onProgress(themeInfo, pg);
				}
			}
        });
	}
	
	/**
	 * Callbacks fire on the client's response handler. onSuccess receives the installed info, not
	 * necessarily the same object that was passed in.
	 */
	public interface PatternThemeDownloadListener {
        public abstract void onProgress(AppLockPatternThemeInfo themeInfo, float pg);

        public abstract void onStart(AppLockPatternThemeInfo themeInfo);

        public abstract void onSuccess(AppLockPatternThemeInfo themeInfo);

		public abstract void onFailure(AppLockPatternThemeInfo themeInfo);
    }
}
