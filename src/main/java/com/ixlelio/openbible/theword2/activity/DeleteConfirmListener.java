/*
 * Carries out a confirmed delete of one downloaded language. It removes the archive and its
 * unzipped folder, cancels any running unzip, and resets the entry to pending. It also drops the
 * URL from the download records and queue, and falls back to English if the deleted language was
 * the selected one. The position is the row index in the activity's content list, captured when
 * the dialog was built.
 */
package com.ixlelio.openbible.theword2.activity;

import static android.content.Context.MODE_PRIVATE;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.download.DownloadFileDao;
import com.ixlelio.openbible.theword2.download.DownloadQueue;
import com.ixlelio.openbible.theword2.storage.StoragePaths;
import com.ixlelio.openbible.theword2.util.BitmapCache;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteMenuItemListener menuListener;
    final int position;

    DeleteConfirmListener(DeleteMenuItemListener listener, int pos) {
        this.menuListener = listener;
        this.position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        Log.e("kim", "dddd----" + position);
        // position indexes both appContents and the "unzip_status" preference key, the same index
        // scheme DownHandler reads with indexOf.
        AppContent appContent = menuListener.activity.appContents.get(position);
        String url = appContent.getUrl();
        // Paths come from the URL's last segment: a URL ending in "/fr.zip" gives
        // downloadDir/fr.zip for the archive, and the unzip path below drops the last four
        // characters to give downloadDir/fr.
        String sourcePath = StoragePaths.getDownloadDir() + File.separator +
                url.substring(url.lastIndexOf("/") + 1);
        final String unzipPath = StoragePaths.getDownloadDir() + File.separator +
                url.substring(url.lastIndexOf("/") + 1, url.length() - 4);
        File sourceFile = new File(sourcePath);
        File unzipFile = new File(unzipPath);
        BitmapCache.deleteFile(sourceFile);
        BitmapCache.deleteFile(unzipFile);
        // The downloadTasks entry is removed only when an unzip task exists for this URL; the
        // unzip task is cancelled before its map entry is dropped.
        if (menuListener.activity.unzipTasks != null && menuListener.activity.unzipTasks.containsKey(url)) {
            if (menuListener.activity.downloadTasks != null && menuListener.activity.downloadTasks.containsKey(url)) {
                menuListener.activity.downloadTasks.remove(appContent.getUrl());
            }
            Log.e("kim", "dddddd");
            menuListener.activity.unzipTasks.get(url).cancel();
            menuListener.activity.unzipTasks.remove(appContent.getUrl());
        }
        appContent.setStatus(AppContent.Status.PENDING);
        appContent.setDownloadPercent(0);
        // Resetting the per-row unzip flag stops DownHandler from treating this row as unpacked on
        // the next load.
        menuListener.activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("unzip_status" + position, "UNZIP_PENDING").commit();
        DownloadFileDao.getInstance(menuListener.activity.getApplicationContext()).deleteByUrl(appContent.getUrl());
        DownloadQueue.getInstance(menuListener.activity.getApplicationContext()).deleteByUrl(appContent.getUrl());
        Log.e("kim", "dddddd------");
        String languageName = menuListener.activity.getSharedPreferences("openbible", MODE_PRIVATE).getString("language_name", null);
        // Only a match on the saved language name switches back to English, clears the stored
        // path, shows the English tick and clears the list selection.
        if (languageName!=null&&languageName.equals(appContent.getName())) {
            menuListener.activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_name", "English").commit();
            menuListener.activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_path", null).commit();
            menuListener.activity.englishSelectIcon.setVisibility(View.VISIBLE);
            menuListener.activity.adapter.setSelectedPosition(-1);
        }
        menuListener.activity.refreshItemView(position);
        menuListener.activity.syncDownloadStatus();
        menuListener.activity.adapter.notifyDataSetChanged();
    }
}
