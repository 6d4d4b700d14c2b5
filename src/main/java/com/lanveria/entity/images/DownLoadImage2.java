/*
 * Queues picture requests on one single-thread executor kept by a lazily made instance. The worker
 * thread lives for the rest of the process, and since DownLoadImage.download catches every
 * exception itself, one failed picture never stops the queue.
 */
package com.lanveria.entity.images;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches pictures as DownLoadImage does, one after another in the order they were added, on one
 * thread shared by all requests.
 */
public class DownLoadImage2 {
	private static DownLoadImage2 instance;
	private final ExecutorService queue = Executors.newSingleThreadExecutor();

	public static DownLoadImage2 getInstance() {
		// Made on first use, without a lock.
		if (instance == null)
			instance = new DownLoadImage2();
		return instance;
	}

	public void addData(final String json) {
		queue.execute(new Runnable() {
			public void run() {
				DownLoadImage.download(json);
			}
		});
	}
}
