/*
 * Adapts a list of strings to text rows, one row for each entry, and reuses recycled rows.
 */
package com.bralazo.send.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralazo.send.R;

import java.util.List;

/**
 * 弹出列表的文字项；每行是一个 LinearLayout，第一个子视图是文字
 */
public class GroupAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<String> list;

	public GroupAdapter(Context context, List<String> list) {
		// The inflater is created once from the context and reused for every new row.
		this.inflater = LayoutInflater.from(context);
		// The list is held by reference, so it is the caller's list that the adapter counts and
		// reads.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_item_view, parent, false);
		}
		((TextView) convertView.findViewById(R.id.groupItem)).setText(list.get(position));
		return convertView;
	}
}
