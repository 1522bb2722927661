/*
 * Downloads number-theme zip archives and installs them. It reports each stage of every download
 * to a caller-supplied listener. One shared instance keeps a list of the AsyncHttpClient objects
 * still in flight. download adds a new client to that list, fetches zipUrl, and hands the bytes to
 * NumThemeParser.installTheme when the request succeeds. The client is removed from the list when
 * the request succeeds or fails. cancelAllDownloads cancels every listed request and empties the
 * list.
 */
package com.dorvevio.applock.theme.manager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.theme.parser.NumThemeParser;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

public class NumThemeDownloader {
	
	/**
	 * Receives the events of one download. onStart and onProgress get the themeInfo that was
	 * passed in, and onSuccess gets the info returned by the installer.
	 */
	public interface NumThemeDownloadListener {
        public abstract void onProgress(AppLockNumThemeInfo themeInfo, float pg);

        public abstract void onStart(AppLockNumThemeInfo themeInfo);

        public abstract void onSuccess(AppLockNumThemeInfo themeInfo);

		public abstract void onFailure(AppLockNumThemeInfo themeInfo);
    }

	private static NumThemeDownloader instance;

	/**
	 * Created lazily on the first download, so it stays null until then; every method that reads
	 * it checks for null first.
	 */
	private ArrayList<AsyncHttpClient> clients;

	private NumThemeDownloader(){}

	/**
	 * Double-checked locking around lazy creation of the single shared instance.
	 */
	public static NumThemeDownloader getInstance(){
		if (instance == null) {
			synchronized(NumThemeDownloader.class) {
				if (instance == null) {
					instance = new NumThemeDownloader();
				}
			}
		}
		return instance;
	}

	/**
	 * Passes true so that requests already running may be interrupted. Clearing the list
	 * afterwards turns any later removeClient call from those handlers into a no-op.
	 */
	public void cancelAllDownloads() {
		if (clients != null) {
			for (int i = 0; i < clients.size(); i++) {
				AsyncHttpClient client = clients.get(i);
				client.cancelAllRequests(true);
			}
			clients.clear();
		}
	}
	
	private void removeClient(AsyncHttpClient client) {
		if (client != null && clients != null && clients.size() > 0 && clients.contains(client)) {
			clients.remove(client);
		}
	}

	/**
	 * Returns without any listener callback when zipUrl is null or empty, so the caller never
	 * learns that nothing started.
	 */
	public void download(final AppLockNumThemeInfo themeInfo, final NumThemeDownloadListener listener) {
		final String zipUrl = themeInfo.zipUrl;
		if (zipUrl == null || zipUrl.length() == 0) {
			return;
		}
		final AsyncHttpClient client = new AsyncHttpClient();
		if (clients == null) {
			clients = new ArrayList<AsyncHttpClient>(3);
		}
		// The client is registered before get() is called, so cancelAllDownloads can reach it even
		// before onStart fires.
		clients.add(client);
		client.get(zipUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// installTheme turns the zip bytes into an installed theme and returns null on
				// failure, which selects the branch below.
				AppLockNumThemeInfo tempInfo = NumThemeParser.installTheme(responseBody, themeInfo);
				if (tempInfo != null) {
					// 0 marks a theme installed from a download
					tempInfo.fromType = 0;
					if (listener != null) {
						listener.onSuccess(tempInfo);
					}
				} else {
					if (listener != null) {
						// onFailure gets null when installing fails but the original themeInfo
						// when the HTTP request fails, so listeners must accept both.
						listener.onFailure(null);
					}
				}
				// Runs after the listener call in both branches, so the client stays listed until
				// the listener has been notified.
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
				// A zero or negative total means the size is unknown; skipping it avoids dividing
				// by zero.
				if (totalSize <= 0) {
					return;
				}
				// Gives a fraction from 0 to 1, not a percentage. For example, 512 bytes written
				// of 2048 gives 0.25.
				float pg = bytesWritten / (float)totalSize;
				if (listener != null) {
					listener.onProgress(themeInfo, pg);
				}
			}
        });
	}
}
