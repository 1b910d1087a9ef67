/*
 * Holds the views of one download row so the adapter can rebind a recycled row without looking
 * them up again; it also keeps the adapter that created it.
 */
package com.ixlelio.openbible.theword2.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.openbible.theword2.view.DownloadPercentView;

class ViewHolder {
			DownloadPercentView statusIcon;
			TextView name;
			ImageView image;
			TextView downloadPercentText;
			final DownloadListAdapter adapter;
			ViewHolder(DownloadListAdapter adapter) {
				this.adapter = adapter;
			}
		}
