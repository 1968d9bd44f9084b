/*
 * Lists profile rows for reading, one row per title with the value at the same index beside it. It
 * reuses the edit row layout and hides the parts that only make sense when editing. Each tap is
 * passed to the optional ItemOnClick with the row's position, so the screen decides what a tap
 * means.
 */
package com.qualaria.uban.ui.circle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaria.uban.R;

/**
 * Read-only title and value rows of a profile. The values array is kept, not copied: the screen
 * fills it in place and then calls notifyDataSetChanged.
 */
public class BasicInfoAdapter extends BaseAdapter {

	private final String[] titles;
	private final String[] values;
	private final LayoutInflater inflater;
	private final ItemOnClick itemOnClick;

	public interface ItemOnClick {
		void itemClick(int position);
	}

	public BasicInfoAdapter(Context context, String[] titles, String[] values, ItemOnClick itemOnClick) {
		this.titles = titles;
		this.values = values;
		this.itemOnClick = itemOnClick;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count follows titles alone, so values must be at least as long as titles or
		// getView fails on the missing index; a null titles array gives an empty list.
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Recycled rows keep their hidden views, so the hiding only needs to happen when a row
			// is first inflated.
			convertView = inflater.inflate(R.layout.item_basic_info_edit, parent, false);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			// The edit row's required marker, arrow and section title have no use here.
			convertView.findViewById(R.id.ic_necessary).setVisibility(View.GONE);
			convertView.findViewById(R.id.arrow_img).setVisibility(View.GONE);
			convertView.findViewById(R.id.txt_title).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_name.setText(titles[position]);
		holder.txt_content.setText(values[position]);
		// A new listener is set on every bind because recycled rows come back at other positions;
		// a null itemOnClick makes taps do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemOnClick != null) {
					itemOnClick.itemClick(position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView txt_name;
		TextView txt_content;
	}
}
