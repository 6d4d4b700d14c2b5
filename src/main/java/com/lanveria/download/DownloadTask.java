/*
 * Downloads one url into one file on a thread of its own, resuming from the file's current length
 * with an HTTP Range request. The manager makes the task, calls start, and reads status and
 * progress from other threads; both fields are volatile for that reason. Pausing only sets status,
 * and the read loop checks it before every read, so the thread ends itself. Every listener
 * callback comes from the download thread.
 */
package com.lanveria.download;

import com.lanveria.download.ResumableDownloadManager.DownloadEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One url downloaded into one file, on a thread of its own. Each start asks the server only for
 * the bytes that are not on disk yet, and the listener is told how it goes: onFinish with the
 * file's path, onError with the HTTP status, or -1 when the connection or the file fails.
 */
public class DownloadTask implements Runnable {
	// Status codes as queryDownloadStatus gives them; 0 is a url with no task.
	public static final int WAITING = 1;
	public static final int RUNNING = 2;
	public static final int PAUSED = 3;
	public static final int FINISHED = 4;
	public static final int FAILED = 5;

	final String url;
	final File file;
	/**
	 * Not final, as resumeDownloadTask swaps it; each callback goes to whichever listener is set
	 * when it fires.
	 */
	DownloadEventListener listener;
	volatile int status = WAITING;
	/**
	 * The last whole percent reported, kept so that onProgressUpdate fires only when the percent
	 * changes.
	 */
	volatile int progress;

	DownloadTask(String url, File file, DownloadEventListener listener) {
		this.url = url;
		this.file = file;
		this.listener = listener;
	}

	/** A waiting task is not started; a running one stops after the bytes it is writing. */
	public void pause() {
		if (status == WAITING || status == RUNNING) {
			status = PAUSED;
		}
	}

	/**
	 * RUNNING is set here, before the thread exists, so a pause that comes before run starts is
	 * already seen by the loop, which then reads nothing and reports onPause.
	 */
	void start() {
		status = RUNNING;
		new Thread(this, "Download").start();
	}

	public void run() {
		listener.onStart(url);
		try {
			// The bytes already on disk decide where the request starts; a missing file has length
			// 0, so a fresh download sends no Range.
			long done = file.length();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				status = FAILED;
				listener.onError(url, code);
				return;
			}
			// A server that ignores the range sends the whole file, which is then written anew.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			}
			// getContentLength gives -1 when the server sends no length, and the length > 0 check
			// below then skips progress.
			long length = conn.getContentLength();
			long total = done + length;
			InputStream in = conn.getInputStream();
			// Appends only when resuming; after a 200 resets done to 0 the file is truncated and
			// written from the start.
			FileOutputStream out = new FileOutputStream(file, done > 0);
			byte[] buf = new byte[8192];
			int n;
			while (status == RUNNING && (n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// Without a length the percentage is known only at the end.
				if (length > 0 && (int) (done * 100 / total) != progress) {
					// With 500 bytes on disk and 9500 to come, total is 10000; after one full
					// 8192-byte read, done is 8692 and progress becomes 86.
					progress = (int) (done * 100 / total);
					listener.onProgressUpdate(url, progress);
				}
			}
			out.close();
			// Closes the connection too, so a paused download stops taking the server's bytes.
			conn.disconnect();
			// Only a loop that reached end of stream leaves RUNNING; a pause leaves PAUSED, and
			// the 0 that deleteDownloadTask sets falls through both branches.
			if (status == RUNNING) {
				status = FINISHED;
				progress = 100;
				listener.onComplete(this);
				listener.onFinish(url, file.getPath());
			} else if (status == PAUSED) {
				listener.onPause(url);
			}
		} catch (IOException e) {
			e.printStackTrace();
			status = FAILED;
			listener.onError(url, -1);
		}
	}
}
