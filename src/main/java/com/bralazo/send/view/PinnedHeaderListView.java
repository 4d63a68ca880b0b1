/*
 * ListView that draws the header of the top visible row's section over its top edge. The list is
 * its own scroll listener. On each scroll it finds the section and fetches and measures a header
 * view when the section changes. It pushes that header up when the next section header reaches it,
 * and dispatchDraw then paints it over the rows. Outside scroll listeners are forwarded, and item
 * clicks use the same adapter position mapping.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 组头固定在顶部的分组列表：滚动时当前组的组头停在列表顶部，下一组的组头到来时把它推上去。
 * 适配器要实现 PinnedSectionedHeaderAdapter(如 SectionedBaseAdapter)。
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 分组列表适配器要提供的
	 */
	public interface PinnedSectionedHeaderAdapter {
		boolean isSectionHeader(int position);

		int getSectionForPosition(int position);

		int getPositionInSectionForPosition(int position);

		View getSectionHeaderView(int section, View convertView, ViewGroup parent);

		int getCount();
	}

	private PinnedSectionedHeaderAdapter adapter;
	private OnScrollListener onScrollListener;
	private View header;
	/**
	 * -1 means no section is pinned yet, which forces a new header view on the next scroll.
	 */
	private int headerSection = -1;
	/**
	 * Zero or negative: how many pixels the pinned header is pushed up.
	 */
	private float headerOffset;

	public PinnedHeaderListView(Context context) {
		super(context);
		// Registers through super, because this class overrides setOnScrollListener to keep
		// outside listeners for forwarding.
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The adapter must implement PinnedSectionedHeaderAdapter, otherwise this cast throws
		// ClassCastException.
		this.adapter = (PinnedSectionedHeaderAdapter) adapter;
		// The old header came from the previous adapter, so it is dropped and rebuilt on the next
		// scroll.
		header = null;
		headerSection = -1;
		super.setAdapter(adapter);
	}

	/**
	 * 列表自己监听滚动，外部的监听在这里转交
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Positions given to the adapter exclude the list's own header views; while one of those
		// is at the top, first is negative and nothing is pinned.
		int first = firstVisibleItem - getHeaderViewsCount();
		if (adapter == null || adapter.getCount() == 0 || first < 0 || getChildCount() == 0) {
			header = null;
			return;
		}
		int section = adapter.getSectionForPosition(first);
		if (header == null || section != headerSection) {
			// The current header is passed back as convertView, so the adapter may reuse it for
			// the new section.
			header = adapter.getSectionHeaderView(section, header, this);
			headerSection = section;
			measureHeader();
		}
		headerOffset = 0;
		// 下一组的组头碰到固定的组头时把它往上推
		for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
			if (adapter.isSectionHeader(first + i)) {
				float top = getChildAt(i).getTop();
				// With a 40 px pinned header and the next section's header row at top 25, the
				// offset is -15, so the pinned header is drawn 15 px higher; only the first header
				// below it is checked.
				if (top < header.getMeasuredHeight()) {
					headerOffset = top - header.getMeasuredHeight();
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void measureHeader() {
		// Width is the list width minus horizontal padding and height is unconstrained, so the
		// header takes its natural height.
		int width = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(width, height);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so it covers the first row, shifted right by the left padding and
		// up by headerOffset.
		if (header != null) {
			int save = canvas.save();
			canvas.translate(getPaddingLeft(), headerOffset);
			header.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	public void setOnItemClickListener(PinnedHeaderListView.OnItemClickListener listener) {
		super.setOnItemClickListener(listener);
	}

	/**
	 * 点击：组头报 onSectionClick，条目报 onItemClick(组, 组内位置)
	 */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
			// List header views are subtracted and out-of-range positions are ignored; the adapter
			// then splits the position into a section and a position within that section.
			int position = rawPosition - ((ListView) parent).getHeaderViewsCount();
			PinnedSectionedHeaderAdapter adapter = ((PinnedHeaderListView) parent).adapter;
			if (position < 0 || position >= adapter.getCount()) {
				return;
			}
			int section = adapter.getSectionForPosition(position);
			if (adapter.isSectionHeader(position)) {
				onSectionClick(parent, view, section, id);
			} else {
				onItemClick(parent, view, section, adapter.getPositionInSectionForPosition(position), id);
			}
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}
}
