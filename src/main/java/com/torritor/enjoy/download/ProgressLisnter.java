/*
 * Callback pair: total length once, then cumulative bytes after each chunk.
 */
package com.torritor.enjoy.download;

public interface ProgressLisnter {
	public void onFileSize(long fileSize);
	public void onDownLoadFileSize(long downLoadFileSize);
}
