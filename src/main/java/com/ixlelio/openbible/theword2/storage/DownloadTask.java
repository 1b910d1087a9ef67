/*
 * Downloads one byte range of a file into a shared zip file in the manager's download directory,
 * running as an AsyncTask. Before the request, it reads the saved record for its task id and URL
 * and uses the passed unzip state to skip, reset or resume. A finished unzip with its folder
 * present stops at once, a finished segment stops, and a partial segment moves its start forward
 * by the saved length. It then streams the range into the file at its offset, reports each chunk
 * to the manager, and saves its progress on cancel and at the end.
 */
package com.ixlelio.openbible.theword2.storage;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixlelio.openbible.theword2.bean.DownloadInfo;
import com.ixlelio.openbible.theword2.download.DownloadQueue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

public class DownloadTask extends
		AsyncTask<String, Integer, Long> {
	private DownloadTask2 manager;
	private int taskId;
	/**
	 * Inclusive byte bounds sent in the Range header; startPosition moves forward when a saved
	 * partial segment is resumed.
	 */
	private long startPosition;
	private long endPosition;
	private String url;
	/**
	 * Bytes this segment has written, including any amount restored from the saved record.
	 */
	private long downloadedLength;
	Context context;
	private DownloadQueue dbHelper;

	public DownloadTask(int taskId, long startPosition, long endPosition,
			DownloadTask2 manager, Context context) {
		this.taskId = taskId;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.manager = manager;
		this.context = context;
		dbHelper = DownloadQueue.getInstance(context.getApplicationContext());
	}

	/**
	 * params must hold the URL and the unzip state name; a missing second element throws. If
	 * cancelled before start, nothing runs.
	 */
	@Override
	protected Long doInBackground(String... params) {
		if (!this.isCancelled()) {
			url = params[0];
			if (url == null) {
				return null;
			}
			String unZipStatus = params[1];
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			DownloadInfo info = null;
			RandomAccessFile out = null;
			OutputStream outputStream = null;
			int downloadSuccess = 1;
			try {

				String zipName = manager.getDownloadDir() + File.separator
						+ url.substring(url.lastIndexOf("/") + 1);

				File zipFile = new File(zipName);
				// Drops the last four characters of the file name, e.g. .../gen.zip gives the
				// folder dir/gen; a file name shorter than four characters makes substring throw.
				String unZipName = manager.getDownloadDir() + File.separator
						+ url.substring(url.lastIndexOf("/") + 1,url.length()-4);
				File unzipFile = new File(unZipName);
				info = dbHelper.getDownloadInfo(taskId, url);
				if (unZipStatus != null) {
					Log.e("jordan", "ssss---unzipStatus"+"  "+unZipStatus);
					if(unZipStatus.equals("UNZIP_FINISHED")){//解压完成
						if (unzipFile.exists()) {
							manager.updateProgress(0L);
							return null;
						} else {
							manager.resetDownload();
						}
					}else if(unZipStatus.equals("UNZIP_PENDING")){//只下载完了
						if (unzipFile.exists()) {// 如果解压目录存在，删除解压目录
							StoragePaths.deleteDirectory(unZipName);
						}
						if (zipFile.exists() && info != null) {

							if (info.getDownloadSuccess() == 1) {// 完成状态
								manager.updateProgress(-3L);
								return null;
							} else {// 未完成状态
								// Example: a range of 0-999 with 400 bytes saved becomes a request
								// for bytes=400-999, written from offset 400, with
								// downloadedLength starting at 400.
								startPosition += info.getDownloadLength();
								downloadedLength = info.getDownloadLength();

							}

						}
						if (!zipFile.exists()) {
							manager.resetDownload();
						}

					}
				}

				request.addHeader(new BasicHeader("Range", "bytes="+startPosition+"-"+endPosition));
				InputStream in = client.execute(request).getEntity().getContent();

				// Each segment opens the same zip file and seeks to its own start, so several
				// tasks can fill separate parts of one file.
				out = new RandomAccessFile(zipFile, "rw");
				out.seek(startPosition);
				byte[] buffer = new byte[1024 * 512];// 每次从网络流中读取512K的数据
				int offset = 0;
				while ((offset = in.read(buffer)) != -1) {
					out.write(buffer, 0, offset);
					downloadedLength = downloadedLength + offset;
					manager.updateProgress(offset);
					// Cancellation is checked only after a chunk is written, so the saved length
					// includes the chunk just written.
					if (this.isCancelled()) {
						// 取消时保存未完成的下载进度
						if (info == null) {
							info = new DownloadInfo();
						}
						info.setUrl(url);
						info.setDownloadLength(downloadedLength);
						info.setTaskId(taskId);
						info.setDownloadSuccess(0);
						dbHelper.saveDownloadInfo(info);
						return null;
					}
				}
			} catch (MalformedURLException e) {
				Log.e("DownloadTask", e.getMessage());
			} catch (IOException e) {
				Log.e("DownloadTask", e.getMessage());
				downloadSuccess = 0;
			} finally {
				try {
					if (request != null) {
						// Aborting the request releases the connection on every exit, including
						// the early returns above.
						request.abort();
					}
					if (null != outputStream) {
						outputStream.close();
					}
					if (out!= null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Every path that does not return early ends here and stores the record: complete (1),
			// or unfinished (0) after a failed connection or read, so a later run resumes it.
			if (info == null) {
				info = new DownloadInfo();
			}
			info.setUrl(url);
			info.setDownloadLength(downloadedLength);
			info.setTaskId(taskId);
			info.setDownloadSuccess(downloadSuccess);
			dbHelper.saveDownloadInfo(info);

		}

		return null;

	}

	@Override
	protected void onPostExecute(Long result) {
		Log.e("DownloadTask", url + "taskId:" + taskId
				+ "executed");
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onCancelled() {
		Log.e("DownloadTask", "onCancelled");
	}

	@Override
	protected void onPreExecute() {
		Log.e("DownloadTask", "onPreExecute");
	}

}
