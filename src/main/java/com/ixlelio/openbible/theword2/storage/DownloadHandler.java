/*
 * Receives message 1 from ContentLengthThread and calls the manager's startDownload on the thread
 * this handler's Looper belongs to; all other codes are ignored.
 */
package com.ixlelio.openbible.theword2.storage;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
    final DownloadTask2 manager;

    DownloadHandler(DownloadTask2 manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
            case 1:
                manager.startDownload();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
