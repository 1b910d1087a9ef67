/*
 * Handles messages on the download screen's UI thread, using msg.what as the code. Code 2 delivers
 * the loaded language list and restores the saved selection. Code 3 reports a failed load, code 4
 * stores a book id and asks BookRepository to load it, and code 5 just closes the progress dialog.
 * Every message, whatever its code, ends by matching the English tick icon to the "language_name"
 * preference.
 */
package com.ixlelio.openbible.theword2.activity;

import static android.content.Context.MODE_PRIVATE;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixlelio.openbible.theword2.adapter.DownloadListAdapter;
import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.service.BookRepository;
import com.ixlelio.openbible.theword2.storage.StoragePaths;

import java.io.File;
import java.util.List;

class DownHandler extends Handler {
    final DownActivity activity;

    DownHandler(DownActivity holder) {
        this.activity = holder;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                activity.progressDialog.dismiss();
                // msg.obj must be a List<AppContent> for code 2.
                activity.appContents = (List<AppContent>)(msg.obj);

                // Download status is synced before the adapter wraps the list, so rows first draw
                // with current states.
                activity.syncDownloadStatus();
                activity.adapter = new DownloadListAdapter(activity.getApplicationContext(), activity.appContents);
                activity.languageName = activity.getSharedPreferences("openbible", MODE_PRIVATE).getString("language_name", null);
                if (activity.languageName!=null) {

                    // Finds the row whose name matches the saved language and breaks on it. The
                    // selection is restored only if that row is FINISHED, its
                    // "unzip_status<index>" flag is UNZIP_FINISHED, and the unpacked folder exists
                    // on disk.
                    for (int index = 0; index<activity.appContents.size(); index++) {
                        AppContent content = activity.appContents.get(index);
                        if (activity.languageName.equals(content.getName())) {
                            activity.unzipStatus = activity.getSharedPreferences("openbible", MODE_PRIVATE).getString("unzip_status"+activity.appContents.indexOf(content), null);
                            if (activity.unzipStatus!=null && content.getStatus() == AppContent.Status.FINISHED && activity.unzipStatus.equals("UNZIP_FINISHED")) {

                                String url = content.getUrl();
                                final String unzipPath = StoragePaths.getDownloadDir()+ File.separator+
                                        url.substring(url.lastIndexOf("/")+1, url.length() -4);
                                File unzipFile = new File(unzipPath);
                                if(unzipFile.exists()) {
                                    activity.adapter.setSelectedPosition(activity.appContents.indexOf(content));
                                    activity.englishSelectIcon.setVisibility(View.INVISIBLE);
                                    activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_name", content.getName()).commit();
                                    activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_path", unzipPath).commit();
                                } else {
                                    activity.adapter.setSelectedPosition(-1);
                                    activity.englishSelectIcon.setVisibility(View.VISIBLE);
                                    content.setUzipStatus(AppContent.UzipStatus.UNZIP_PENDING);
                                    content.setStatus(AppContent.Status.PENDING);
                                    content.setDownloadPercent(0);
                                    activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_name", "English").commit();
                                    activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_path", null).commit();
                                }
                            }
                            // A matching row that is not fully unpacked still ends the search,
                            // leaving the preferences unchanged.
                            break;
                        } else if (index == activity.appContents.size() - 1) {
                            // No entry has the saved language: English is stored.
                            activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_name", "English").commit();
                            activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_path", null).commit();
                        }

                    }

                }

                activity.listView.setAdapter(activity.adapter);
                break;

            case 3:
                activity.progressDialog.dismiss();
                // A failed load resets to English; the dialog's OK then clears the list through
                // ClearListDialogListener.
                activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_name", "English").commit();
                activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("language_path", null).commit();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Language download failed");
                builder.setTitle("Error");
                builder.setPositiveButton("OK", new ClearListDialogListener(this));
                builder.create().show();
                break;
            case 4:
                final String bookId = (String) msg.obj;
                activity.getSharedPreferences("openbible", MODE_PRIVATE).edit().putString("book_id", bookId).commit();
                // Results come back through activity.handler.
                BookRepository.getInstance().loadBook(bookId, activity.handler);
                break;
            case 5:
                activity.progressDialog.dismiss();
                break;
            default:
                break;
        }

        // Runs after every message. A null name leaves the icon as it is; "English" shows the icon
        // and clears any row selection; any other name hides it.
        activity.languageName = activity.getSharedPreferences("openbible", MODE_PRIVATE).getString("language_name", null);
        if (activity.languageName!=null) {
            if (activity.languageName.equals("English")) {
                activity.englishSelectIcon.setVisibility(View.VISIBLE);
                if (activity.adapter!=null) {
                    activity.adapter.setSelectedPosition(-1);
                }
            } else {
                activity.englishSelectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
