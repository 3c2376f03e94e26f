/*
 * Runs an in-app update in steps. checkUpdate blocks on a web service call and stores the download
 * address. showNoticeDialog then posts its question to the main thread. Agreeing opens a progress
 * dialog while a worker thread streams the file, and on success the package installer is opened on
 * that file. downloadUrl is set only by checkUpdate, so checkUpdate must have returned true before
 * the dialogs are used.
 */
package com.minotec.client3g.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.minotec.client3g.util.DataApplication;
import com.minotec.client3g.webservices.WebServicesUtils;
import com.minotec.client3g.wwwcderen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

/**
 * Asks the web service for the newest version and, when the user agrees, downloads and installs
 * it.
 */
public class UpdateApp {

	private Context context;
	/**
	 * Lets the worker thread and the other callers post UI work to the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private String downloadUrl;
	private ProgressBar progressBar;
	/**
	 * Volatile because the cancel button sets it on the main thread while the download loop reads
	 * it on the worker thread.
	 */
	private volatile boolean cancelled = false;

	public UpdateApp(Context context) {
		this.context = context;
	}

	/** True when the web service names a version newer than the installed one. */
	public boolean checkUpdate() {
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("domain", ((DataApplication) context.getApplicationContext()).getDomain());
		String result = WebServicesUtils.executeMethod("getAppVersion", param);
		if (result == null) {
			return false;
		}
		try {
			// A missing tag gives an empty string, which parseInt rejects; that exception, like
			// any other, ends in false, and so does a failed call. Example: a served versionCode
			// of 12 against an installed 11 returns true.
			int versionCode = Integer.parseInt(WebServicesUtils.getXmlStringValue(result, "versionCode").trim());
			downloadUrl = WebServicesUtils.getXmlStringValue(result, "downloadUrl").trim();
			return versionCode > context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	public void showNoticeDialog() {
		mainHandler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle(R.string.update_title)
						.setMessage(R.string.update_info)
						.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showDownloadDialog();
							}
						}).setNegativeButton(R.string.update_later, null).show();
			}
		});
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
		// Kept in a field so that download can post progress to it from the worker thread.
		progressBar = view.findViewById(R.id.update_progress);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.update_title)
				.setView(view).setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the flag is set here; the loop sees it before its next read.
						cancelled = true;
					}
				}).show();
		new Thread() {
			public void run() {
				final File apk = download();
				mainHandler.post(new Runnable() {
					public void run() {
						// The dialog is dismissed on the main thread whatever the outcome, and the
						// installer opens only for a finished download.
						dialog.dismiss();
						if (apk != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// NEW_TASK lets startActivity work even when context is not an
							// activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				});
			}
		}.start();
	}

	/** The downloaded file, or null when it failed or was cancelled. */
	private File download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			final int length = conn.getContentLength();
			// Every update writes to this same file in the app's external files directory and
			// overwrites the one before.
			File apk = new File(context.getExternalFilesDir(null), "update.apk");
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int count = 0;
			// The loop stops at the end of the stream, where read returns -1, or once cancelled is
			// seen before the next read.
			for (int n; !cancelled && (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				count += n;
				// Percent done. When the length is unknown (-1) the bar stays at 0. Example: 2048
				// of 8192 bytes gives 25.
				final int progress = length > 0 ? count * 100 / length : 0;
				mainHandler.post(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			in.close();
			out.close();
			// A cancelled download returns null, so no installer opens, even though the partial
			// file stays on disk.
			return cancelled ? null : apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
