/*
 * Runs on its own thread before a download starts. It asks the server for the file size, adds up
 * the bytes already saved for that URL across all stored segments, records the item through
 * DownloadFileDao, and then posts message 1 to the manager's handler. Because fileLength and
 * downloadedLength are written before the message is sent, startDownload sees both values when the
 * handler runs it. Network failures are only logged; the summing, the insert and the message still
 * happen.
 */
package com.ixlelio.openbible.theword2.storage;

import android.os.Message;
import android.util.Log;

import com.ixlelio.openbible.theword2.bean.DownloadInfo;
import com.ixlelio.openbible.theword2.download.DownloadFileDao;
import com.ixlelio.openbible.theword2.download.DownloadQueue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

class ContentLengthThread extends Thread {
    final DownloadTask2 manager;

    ContentLengthThread(DownloadTask2 manager) {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        try
        {
            URL url = new URL(manager.appContent.getUrl());
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Connect timeout in milliseconds, which is 50 seconds.
            conn.setConnectTimeout(50000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            Log.e("jordan", "code--- " + code);
            // Only an HTTP_OK reply sets fileLength; otherwise the previous value stays.
            // getContentLength gives -1 when the length is unknown.
            if(code == HttpURLConnection.HTTP_OK)
                manager.fileLength = conn.getContentLength(); //得到客户端请求要下载的文件的长度
            conn.disconnect();
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch(ProtocolException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            Log.e("Downloador", e.getMessage());
        }
        // Sums the saved length of every segment for this URL into downloadedLength.
        // 累加已下载的长度
        for (DownloadInfo info : DownloadQueue.getInstance(manager.context.getApplicationContext()).getDownloadInfos(manager.appContent.getUrl()))
        {
            // Example: saved segments of 300 and 200 bytes add 500 to downloadedLength.
            manager.downloadedLength = manager.downloadedLength + info.getDownloadLength();
        }
        DownloadFileDao.getInstance(manager.context.getApplicationContext()).insert(manager.appContent);

        // A what of 1 is the only code DownloadHandler acts on.
        Message message = Message.obtain(manager.handler, 1);
        message.sendToTarget();
    }
}
