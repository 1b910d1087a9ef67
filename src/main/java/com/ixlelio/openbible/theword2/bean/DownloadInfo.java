/*
 * Holds one saved download segment: its task id and URL, how many bytes it has written, and
 * whether it finished.
 */
package com.ixlelio.openbible.theword2.bean;

/**
 * 封装下载Info的实体类
 * 
 */
public class DownloadInfo {
	/**
	 * Paired with url to look up a saved record, as DownloadTask does through
	 * getDownloadInfo(taskId, url).
	 */
	private int taskId;
	private long downloadLength;// 已下载的长度
	/**
	 * An int, not a boolean: callers compare it with 1.
	 */
	private int downloadSuccess = 0;// 0没下载完成，1代表下载完成
	private String url;

	public long getDownloadLength() {
		return downloadLength;
	}

	public int getTaskId() {
		return taskId;
	}

	public String getUrl() {
		return url;
	}

	public int getDownloadSuccess() {
		return downloadSuccess;
	}

	public void setDownloadLength(long downloadLength) {
		this.downloadLength = downloadLength;
	}

	public void setDownloadSuccess(int downloadSuccess) {
		this.downloadSuccess = downloadSuccess;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
