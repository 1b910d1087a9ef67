/*
 * Adapter that turns the AppContent list into download rows. getView inflates a row once and
 * caches its views in a ViewHolder tag. bindView fills the row from the item's status and from the
 * "unzip_status" plus position key in the "openbible" preferences, the same key DownActivity
 * writes. bindHolder lets DownActivity rebind a single visible row without a full refresh.
 * selectedPosition starts at -1, so no row is marked until setSelectedPosition is called.
 */
package com.ixlelio.openbible.theword2.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.openbible.theword2.R;
import com.ixlelio.openbible.theword2.bean.AppContent;
import com.ixlelio.openbible.theword2.view.DownloadPercentView;

import java.util.List;

public  class DownloadListAdapter extends BaseAdapter {
	private List<AppContent> items = null;
	private int selectedPosition = -1;
	private Context context;

	public DownloadListAdapter(Context context, List<AppContent> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * The check image shows only on the selected row, and only when its download is FINISHED and
	 * its unzip state is "UNZIP_FINISHED". Every other case hides it.
	 */
	private void bindView(ViewHolder holder, int position) {
		SharedPreferences prefs = context.getSharedPreferences("openbible", Context.MODE_PRIVATE);
		String unzipState = prefs.getString("unzip_status" + position, null);
		AppContent item = items.get(position);		
		holder.name.setText(item.getName());
		updateStatusIcon(holder.statusIcon, item.getStatus());
		if(unzipState != null){
			if(selectedPosition == position && item.getStatus() == AppContent.Status.FINISHED && unzipState.equals("UNZIP_FINISHED"))
				holder.image.setVisibility(View.VISIBLE);
			else
				holder.image.setVisibility(View.INVISIBLE);
		}else{
			holder.image.setVisibility(View.INVISIBLE);
		}
		// TextViews to display the status text
		if(item.getStatus() == AppContent.Status.PENDING){
			holder.downloadPercentText.setVisibility(View.GONE);
		}else{
			if(item.getStatus() == AppContent.Status.FINISHED){
				holder.downloadPercentText.setVisibility(View.GONE);
			}else{
				holder.statusIcon.setVisibility(View.VISIBLE);
				holder.statusIcon.setProgress(item.getDownloadPercent());
			}
			
		}
		// A finished unzip hides the status icon, overriding the VISIBLE set by updateStatusIcon.
		if (unzipState != null && unzipState.equals("UNZIP_FINISHED")) {
			holder.statusIcon.setVisibility(View.GONE);
		}

	}
	/**
	 * Always makes the icon visible, then maps each of the five listed statuses to a code from 1
	 * to 5. Any other status keeps the code the recycled view already had.
	 */
	private void updateStatusIcon(DownloadPercentView view, AppContent.Status status) {
		view.setVisibility(View.VISIBLE);

		if (status == AppContent.Status.PENDING) {			
			view.setStatus(1);			
		}
		if (status == AppContent.Status.DOWNLOADING) {
			view.setStatus(3);
		}
		if (status == AppContent.Status.WAITING) {
			view.setStatus(2);
		}
		if (status == AppContent.Status.PAUSED) {
			view.setStatus(4);
		}
		if (status == AppContent.Status.FINISHED) {
			view.setStatus(5);
		}
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	
	/**
	 * The view must carry the ViewHolder tag set by getView. Only the icon and name are looked up
	 * again, so the image and percent text come from the cached tag.
	 */
	public void bindHolder(View view, int position) {
		if (view == null)
			return;
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.statusIcon = (DownloadPercentView) view.findViewById(R.id.status_icon);
		viewHolder.name = (TextView) view.findViewById(R.id.name);
		bindView(viewHolder, position);
	}		

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder(this);
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.listitem_download, null);
			holder.statusIcon = (DownloadPercentView) view.findViewById(R.id.status_icon);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.downloadPercentText = (TextView) view.findViewById(R.id.download_percent1);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		bindView(holder, position);
		return view;
	}
}
