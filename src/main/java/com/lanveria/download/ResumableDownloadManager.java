/*
 * Keeps one DownloadTask per url and is the only way downloads are launched, paused, resumed,
 * queried and deleted. Each task's file sits in the download folder under the app's files
 * directory, and the map is what the queries read. A url with no entry reads as status 0 and
 * progress 0.
 */
package com.lanveria.download;

import android.net.Uri;

import com.lanveria.made.AppActivity;

import java.io.File;
import java.util.HashMap;

/**
 * The downloads Lua asked for, by url, each into a file named after the url's last path segment
 * in one folder. Called on the Lua thread; the listener hears from the download's own thread.
 */
public class ResumableDownloadManager {
	private static ResumableDownloadManager instance;
	/**
	 * Keyed by the url string exactly as given; finished and failed tasks stay here until
	 * deleteDownloadTask removes them.
	 */
	private HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	public static ResumableDownloadManager getInstance() {
		if (instance == null) {
			instance = new ResumableDownloadManager();
		}
		return instance;
	}

	/**
	 * The task is started after onAdd unless the listener paused it there. A relaunch of a url
	 * replaces its task, and goes on from the bytes on disk.
	 */
	public void launchNewDownloadTask(String url, DownloadEventListener listener) {
		DownloadTask task = addTask(url, listener);
		listener.onAdd(task);
		// onAdd may pause the task, which moves it from WAITING to PAUSED, and then it is not
		// started.
		if (task.status == DownloadTask.WAITING) {
			task.start();
		}
	}

	private DownloadTask addTask(String url, DownloadEventListener listener) {
		// The file name is only the url's last path segment, so two urls that end alike are given
		// the same file.
		DownloadTask task = new DownloadTask(url, new File(getDownloadDir(), Uri.parse(url).getLastPathSegment()), listener);
		tasks.put(url, task);
		return task;
	}

	public void pauseDownloadTask(String url) {
		DownloadTask task = tasks.get(url);
		if (task != null) {
			task.pause();
		}
	}

	/**
	 * Starts the task, made here for a url never launched, from the bytes already on disk; from now
	 * on it tells the listener given here. A running or finished task is left as it is.
	 */
	public void resumeDownloadTask(String url, DownloadEventListener listener) {
		DownloadTask task = tasks.get(url);
		if (task == null) {
			task = addTask(url, listener);
		}
		task.listener = listener;
		// WAITING, PAUSED and FAILED tasks all start again, and start sets RUNNING before the
		// thread runs.
		if (task.status != DownloadTask.RUNNING && task.status != DownloadTask.FINISHED) {
			task.start();
		}
	}

	/** 0 no task, 1 waiting, 2 downloading, 3 paused, 4 finished, 5 failed (DownloadTask's codes). */
	public int queryDownloadStatus(String url) {
		DownloadTask task = tasks.get(url);
		return task == null ? 0 : task.status;
	}

	/** Percent of the file on disk, 0 to 100; 0 for a url with no task. */
	public int queryDownloadProgress(String url) {
		DownloadTask task = tasks.get(url);
		return task == null ? 0 : task.progress;
	}

	/** Stops the task without telling the listener and deletes its file. */
	public boolean deleteDownloadTask(String url) {
		DownloadTask task = tasks.remove(url);
		if (task == null) {
			return false;
		}
		// 0 is neither RUNNING nor PAUSED, so a running loop stops after its current buffer and
		// falls through both branches at its end.
		task.status = 0;
		task.file.delete();
		return true;
	}

	public String getDownloadDir() {
		// The folder is made on every call when missing, so callers can use the path at once;
		// needs AppActivity.mActivity set by onCreate.
		File dir = new File(AppActivity.mActivity.getFilesDir(), "download");
		dir.mkdirs();
		return dir.getPath();
	}

	public static class DownloadEventListener {
		public void onAdd(DownloadTask item) {
		}

		public void onComplete(DownloadTask item) {
		}

		public void onStart(String url) {
		}

		public void onProgressUpdate(String url, int progress) {
		}

		public void onPause(String url) {
		}

		public void onFinish(String url, String fileName) {
		}

		public void onError(String url, int errorCode) {
		}
	}
}
