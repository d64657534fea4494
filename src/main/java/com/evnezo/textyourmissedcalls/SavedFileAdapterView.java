package com.evnezo.textyourmissedcalls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter behind every list screen. Each row is inflated once from the given layout; the
 * subclass builds a holder for it in createHolder and fills it in bindHolder, with holder.data set
 * to that row's item.
 */
public abstract class SavedFileAdapterView extends BaseAdapter {
	private final LayoutInflater mInflater;
	private final int mViewId;
	private final List<?> mObjects;

	public SavedFileAdapterView(Context context, int viewid, List<?> objects) {
		mInflater = LayoutInflater.from(context);
		mViewId = viewid;
		mObjects = objects;
	}

	public int getCount() {
		return mObjects.size();
	}

	public Object getItem(int position) {
		return mObjects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mViewId, parent, false);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.data = getItem(position);
		bindHolder(holder);
		return convertView;
	}

	protected abstract ViewHolder createHolder(View v);

	protected abstract void bindHolder(ViewHolder h);

	/** The views of one row, and the item currently bound to it. */
	public static class ViewHolder {
		public Object data;
	}

	/** A click listener that hands on the holder of the row it was built for. */
	public static abstract class OnClickListener implements View.OnClickListener {
		private final ViewHolder mViewHolder;

		public OnClickListener(ViewHolder holder) {
			mViewHolder = holder;
		}

		public void onClick(View v) {
			onClick(v, mViewHolder);
		}

		public abstract void onClick(View v, ViewHolder viewHolder);
	}
}
