/*
 * Adapts a list of category names to list rows, one row for each string, and reuses recycled rows
 * instead of inflating new ones.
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
 * 商品分类列表：每行是一个 LinearLayout，第一个子视图是分类名的 TextView。
 * 选中行的颜色由页面设置。
 */
public class GoodsTypeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is held by reference, not copied, so changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	private List<String> typeData;

	public GoodsTypeAdapter(Context context, List<String> typeData) {
		this.context = context;
		this.typeData = typeData;
	}

	@Override
	public int getCount() {
		return typeData.size();
	}

	@Override
	public Object getItem(int position) {
		return typeData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing false for attach lets the list view add the row itself, while the parent
			// still supplies the layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_type_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.goods_type_name);
		name.setText(typeData.get(position));
		return convertView;
	}
}
