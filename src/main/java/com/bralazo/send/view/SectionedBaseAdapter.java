/*
 * Flattens sections into one list in which each section takes one header row followed by its item
 * rows. Every flat-position method walks the sections from the start, so each lookup takes time in
 * proportion to the number of sections.
 */
package com.bralazo.send.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：每组一行组头，接着该组的各行。
 * 组头和条目是两种视图类型，回收的视图不会混用。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			// The +1 is the header row; sections of 2 and 3 items give 3 + 4 = 7 rows.
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public final Object getItem(int position) {
		int index = getPositionInSectionForPosition(position);
		// A header row has no item, so it returns null here and -1 as its id.
		return index < 0 ? null : getItem(getSectionForPosition(position), index);
	}

	@Override
	public final long getItemId(int position) {
		int index = getPositionInSectionForPosition(position);
		return index < 0 ? -1 : getItemId(getSectionForPosition(position), index);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int index = getPositionInSectionForPosition(position);
		if (index < 0) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, index, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	/**
	 * 列表第 position 行所在的组
	 */
	@Override
	public int getSectionForPosition(int position) {
		// With sections of 2 and 3 items, rows 0–2 belong to section 0 and rows 3–6 to section 1;
		// position 4 returns 1.
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int next = start + getCountForSection(i) + 1;
			if (position < next) {
				return i;
			}
			start = next;
		}
		// Positions past the end map to the last section, or to 0 when there are no sections.
		return Math.max(0, getSectionCount() - 1);
	}

	/**
	 * 第 position 行在其组内的位置；组头为 -1
	 */
	@Override
	public int getPositionInSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			int next = start + getCountForSection(i) + 1;
			if (position < next) {
				// The -1 skips the header row: position 4 gives 4 - 3 - 1 = 0, the first item of
				// section 1, and position 3 gives -1.
				return position - start - 1;
			}
			start = next;
		}
		// A position past the end counts as a header.
		return -1;
	}

	@Override
	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) < 0;
	}
}
