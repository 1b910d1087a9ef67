/*
 * Receives download broadcasts whose "book2-bundle" extra carries an AppContent. It copies that
 * content's download percent and status onto the entry in the activity's appContents with the same
 * URL, then redraws that row. A missing bundle, missing content or unloaded list ends the call
 * with no change.
 */
package com.ixlelio.openbible.theword2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlelio.openbible.theword2.bean.AppContent;

class DownBookReceiver extends BroadcastReceiver {
	final DownActivity activity;
	
    DownBookReceiver(DownActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("book2-bundle");
        if( bundle == null ) return ;
        // The bundle needs the app's class loader before getParcelable can rebuild an AppContent
        // from it.
        bundle.setClassLoader( AppContent.class.getClassLoader() );
        AppContent appContent = (AppContent) bundle
                .getParcelable( "book2-appContent" );

        if( appContent == null || activity.appContents == null ) return ;

        // Stays 0 when no URL matches, so row 0 is redrawn in that case.
        int index = 0 ;
        
        for (AppContent content : activity.appContents) {
			if (appContent.getUrl().equals(content.getUrl())) {
				 index = activity.appContents.indexOf(content);
				 content.setDownloadPercent(appContent.getDownloadPercent());
				 content.setStatus(appContent.getStatus());
				 break ;
			}
		}
        activity.refreshItemView(index);
    }

}
