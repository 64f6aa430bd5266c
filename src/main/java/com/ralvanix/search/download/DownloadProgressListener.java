package com.ralvanix.search.download;

/**
 * download the callback
 */
public interface DownloadProgressListener {
	/**
	 * The size is an int, so values above 2147483647 cannot be reported.
	 */
	public void onDownloadSize(int size);
}
