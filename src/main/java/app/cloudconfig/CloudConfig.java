/*
 * Holds an app configuration that starts from a JSON default and is overlaid with top-level keys
 * fetched from a server. The constructor parses the default, loads timestamps from shared
 * preferences and overlays any cached server response from private storage. refreshIfDue decides
 * whether a fetch is due and runs fetchConfig on a background thread. fetchConfig downloads the
 * bytes, adds byteShift to each one, merges the resulting JSON and stores the bytes as received,
 * so every load repeats the same shift. Callers read merged sections through getConfigObject or
 * defaults through getRawObject, and a ConfigListener is told after each successful merge.
 */
package app.cloudconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.ads.AdEventLogger;
import app.ads.AdManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfig {

	private static String cacheFileName = "ccdata.db";

	private static String version = "1.2.25";

	private static int byteShift = 43;

	// initial JSON config passed to the constructor
	private JSONObject rawConfig;
	
	//A copy of rawConfig which can be overwritten with updated values, if any
	private JSONObject config;
	
	// host to update config from
	private String host;
	
	/**
	 * Preference store holding the first-run time under "fi" and the last fetch attempt under
	 * "lc", both in epoch milliseconds.
	 */
	private SharedPreferences prefs;
	private long firstInstallTime;
	private long lastCheckTime;
	/**
	 * Set at construction; getUptime measures from this value.
	 */
	private long startTime;

	// selects https when set
	private boolean useHttps = true;
	
	// this will be appended to the application ID
	private String idSuffix = "";


	public interface ConfigListener {
		public void onConfigUpdated();
	}
	

	// listener to receive notification of updates
	private ConfigListener listener;

	// version code of this app
	private int versionCode;
	
	/**
	 * Order matters here: config must exist before the cache merge, and versionCode falls back to
	 * -1 when the package lookup fails.
	 */
	public CloudConfig(Context context, String initialConfig, String host) {
		startTime = System.currentTimeMillis();
		try {
			rawConfig = new JSONObject(initialConfig);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		config = copyJson(rawConfig);
		this.host = host;
		loadPrefs(context);
		
		PackageInfo packageInfo = getPackageInfo(context);
		if (packageInfo != null)
			versionCode = packageInfo.versionCode;
		else
			versionCode = -1;
		

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String timestamp = "local";
		try {
			// The cache holds the bytes exactly as the server sent them, so they get the same
			// shift here as in fetchConfig before parsing. A missing file leaves baos empty,
			// because readFile catches the IOException.
			readFile(context, cacheFileName, baos);
			baos.close();
			int length = baos.size();
			if (length > 0) {

				byte[] bytes = baos.toByteArray();
				applyByteShift(bytes, length);

				mergeConfig(bytes, length);
				// A cached response without a "timestamp" key logs "NULL". Only the empty-cache
				// path, or an exception before this line, leaves "local" for the check below to
				// log.
				timestamp = config.optString("timestamp", "NULL");
				AdEventLogger.logConfigStamp(timestamp);
			} else {
				timestamp="local";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(timestamp.equals("local")){
			AdEventLogger.logConfigStamp(timestamp);
		}
	}

	/**
	 * Copies only the top-level mapping, so nested objects and arrays are shared with the source,
	 * and editing them through config also changes rawConfig.
	 */
	private JSONObject copyJson(JSONObject config) {
		JSONObject copy = new JSONObject();
		for (Iterator<String> iter = config.keys(); iter.hasNext();) {
			String key = iter.next();
			try {
				copy.put(key, config.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			};
		}
		return copy;
	}

	/**
	 * Appends the whole file to out. Any IOException, including a missing file, is printed and
	 * leaves out holding whatever was read before it.
	 */
	private void readFile(Context context, String fileName, ByteArrayOutputStream out) {
		try {
			FileInputStream fis = context.openFileInput(fileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fis.read(buffer)) > 0)
				out.write(buffer, 0, length);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeFile(Context context, String fileName, byte[] bytes, int length)
	{
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(bytes, 0, length);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adds byteShift to each of the first length bytes in place, wrapping modulo 256: 10 becomes
	 * 53, and 250 (stored as -6) becomes 37.
	 */
	private void applyByteShift(byte[] bytes, int length) {
		for (int k = 0; k < length; k++) {
			bytes[k] = (byte) ((bytes[k] + byteShift) % 256);
		}
	}

	private void saveLastCheckTime() {
		lastCheckTime = System.currentTimeMillis();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("lc", lastCheckTime);
		editor.commit();
	}

	/**
	 * Returns false only when the response carries "retcode" equal to 0, meaning there is no new
	 * data. Otherwise config is rebuilt from a fresh copy of the defaults plus the response keys,
	 * so keys from an earlier update that are missing now go back to their default values.
	 */
	private boolean mergeConfig(byte[] bytes, int length) {
		try {
			String configString = new String(bytes, 0, length);
			AdEventLogger.logDebug(configString);
			JSONObject updateConfig = new JSONObject(configString);
			if (updateConfig.has("retcode")
					&& updateConfig.getInt("retcode") == 0)
				return false;

			config = copyJson(rawConfig);
			for (Iterator<String> iter = updateConfig.keys(); iter.hasNext();) {
				String key = iter.next();
				config.put(key, updateConfig.get(key));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	private static PackageInfo getPackageInfo(Context context) {

		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packageInfo;
	}

	/**
	 * Records the first-run time only once. lastCheckTime stays 0 until the first fetch, so the
	 * four-hour check passes at once.
	 */
	private void loadPrefs(Context context) {
		prefs = context.getSharedPreferences("cc_logs", Context.MODE_PRIVATE);
		firstInstallTime = prefs.getLong("fi", 0);

		lastCheckTime = prefs.getLong("lc", 0);

		// set first install time
		if (firstInstallTime == 0) {
			firstInstallTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("fi", System.currentTimeMillis());
			editor.commit();
		}


	}
	public long getUptime() {
		return System.currentTimeMillis() - startTime;
	}
	
	/**
	 * Returns null when the key is missing or its value is not a JSON object.
	 */
	public JSONObject getConfigObject(String name) {
		return config.optJSONObject(name);
	}

	// fetches the config from the server
	public void fetchConfig(Context context) {
		AdEventLogger.logConfigUpdateRequest();
		saveLastCheckTime();
		long timeStart = System.currentTimeMillis();

		String scheme = "http";
		if (useHttps)
			scheme = "https";
		
		String urlText = String.format("%s://%s/cgi-bin/android/useslog", scheme, host);

		StringBuilder url = new StringBuilder(urlText);

		// URL format:
		// http://host/cgi-bin/android/useslog?id=<app_name>&v=<version_code>&cv=<client version>

		String id = context.getPackageName();
		if (!idSuffix.equals(""))
			id += "." + idSuffix;
		
		// id is the package name, plus "." and idSuffix when a suffix is set; v is -1 if the
		// package lookup failed.
		url.append(String.format("?id=%s&v=%d&cv=%s",
				id,
				versionCode,
				version));

		HttpURLConnection urlConnection = null;
		// 1: download failed, 2: processing failed, 3: no new data, 0: updated
		int updateResult = 1;
		try {

			URL finalUrl = new URL(url.toString());
			AdEventLogger.logDebug(String.format("config download from %s", url));
			urlConnection = (HttpURLConnection) finalUrl.openConnection();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			try {

				urlConnection.setRequestProperty("Connection", "close");
				InputStream in = urlConnection.getInputStream();
				BufferedInputStream bin = new BufferedInputStream(in);

				byte[] buffer = new byte[1024];
				int length;

				// Reads to the end of the stream. An exception is caught below, and any partial
				// bytes in baos still go on to be parsed.
				while ((length = bin.read(buffer)) != -1) {
					baos.write(buffer, 0, length);
				}
				bin.close();

			} catch (Exception e) {
				AdEventLogger.logDebug(String.format("config update failed",
						e.getLocalizedMessage()));
				e.printStackTrace();
			} finally {
				urlConnection.disconnect();
			}

			baos.close();
			// An empty body logs result 1 and returns here, so the shared report at the end is
			// skipped in this case.
			if (baos.size() <= 0) {
				long timeEnd = System.currentTimeMillis();
				//send cc rq/rs event
				AdEventLogger.logConfigUpdateResult(1, timeEnd - timeStart);
				return;
			} else {
				// success
				AdEventLogger.logDebug("config update successful");
				AdEventLogger.logDebug(String.format("final url %s",urlConnection.getURL().toString()));
			}

			// From here on, any exception leaves code 2 for the final report.
			updateResult = 2;

			byte[] bytes = baos.toByteArray();

			int len = baos.size();
			
			
			applyByteShift(bytes, len);

			boolean configChanged = mergeConfig(bytes, len);

			if (configChanged) {
				// Writes the unshifted copy taken from baos, since bytes was shifted in place; the
				// constructor applies the shift again on load.
				writeFile(context, cacheFileName, baos.toByteArray(), len);
				// 成功了，给个0。。。。呵呵
				updateResult = 0;
				long timeEnd = System.currentTimeMillis();
				
				//send cc_rq/rs event
				AdEventLogger.logConfigUpdateResult(updateResult, timeEnd - timeStart);
				
				// Runs on the thread that called fetchConfig, which is a background thread when
				// the fetch was started by refreshIfDue.
				if(listener != null)
					listener.onConfigUpdated();
				
			} else {
					// config 返回0，数据没有更新
				updateResult = 3;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A successful update already logged its result above, so only codes 1, 2 and 3 reach this
		// point. Code 1 arrives here when building the URL or opening the connection throws.
		if (updateResult != 0) {
			long timeEnd = System.currentTimeMillis();
			//send cc_rq/rs event
			AdEventLogger.logConfigUpdateResult(updateResult,  timeEnd - timeStart);
		}
	}

	/**
	 * Reads the unchanged defaults and ignores any server overlay.
	 */
	public JSONObject getRawObject(String name) {
		
		return rawConfig.optJSONObject(name);
	}
	
	/**
	 * Returns true when a fetch thread was started. Outside debug mode nothing happens within one
	 * minute of first run or within four hours (14,400,000 ms) of the last attempt. The attempt
	 * time is saved before downloading, so a failed fetch also waits four hours.
	 */
	public boolean refreshIfDue(final Context context) {
		AdEventLogger.logConfigUpdateCalled();
		if (!AdManager.getInstance().isDebug()) {
			long now = System.currentTimeMillis();
			if(now - firstInstallTime < 60 * 1000) {
				return false;
			}
			
			if (now - lastCheckTime  < 4 * 60 * 60 * 1000)
				return false;
		}
		
		
		// Network I/O is not allowed on the Android main thread, so the fetch runs on a new
		// thread. The caller gets true before the download finishes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				fetchConfig(context);
			}
			
		}).start();
		
		return true;
	}
}
