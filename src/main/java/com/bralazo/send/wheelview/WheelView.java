/*
 * Vertical picker wheel drawn by hand. scrollingOffset holds the pixel distance of the selected
 * item from the center row, and doScroll turns each whole item height of it into a change of
 * currentItem, which reaches the changing listeners through setCurrentItem. Drags feed doScroll
 * from the gesture detector, and flings feed it frame by frame from a Scroller. finishScrolling
 * snaps to the nearest item and tells the scrolling listeners the scroll has ended.
 */
package com.bralazo.send.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖直滑动选择一项，选中项在中间两条线之间
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private int textSize;
	/** 当前项偏离中间的像素 */
	private int scrollingOffset;
	private boolean scrolling;
	private int lastScrollY;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default size is 18 sp converted to pixels; each row is twice the text size.
		textSize = (int) (18 * context.getResources().getDisplayMetrics().scaledDensity);
		linePaint.setColor(Color.rgb(255, 104, 0));
		linePaint.setStrokeWidth(2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling, whose next flingStep then sees the scroller
				// finished and snaps.
				scroller.forceFinished(true);
				startScrolling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts from y = 0, so lastScrollY is reset to turn each scroller
				// position into a delta.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				post(flingStep);
				return true;
			}
		});
	}

	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				post(this);
			} else {
				finishScrolling();
			}
		}
	};

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Wraps for cyclic wheels, so -1 with 12 items becomes 11; otherwise the index is
			// clamped to 0 to count-1.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners fire only when the index actually changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(textSize);
		int length = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		// Width is counted in digit widths: the longest item (at least two), plus two per label
		// character, plus two spare. Four digits and a one-character label give 8.
		int width = (int) itemPaint.measureText("0") * (length + (label == null ? 0 : label.length() * 2) + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int h = itemHeight();
		int center = getHeight() / 2;
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		int count = adapter.getItemsCount();
		// With 5 visible rows this draws offsets -3 to 3, one extra row on each side, so partly
		// scrolled rows at the edges are filled.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = center + i * h + scrollingOffset;
			boolean selected = i == 0;
			itemPaint.setColor(selected ? Color.BLACK : Color.GRAY);
			// The label is appended only to the selected row.
			String text = adapter.getItem(index) + (selected && label != null ? label : "");
			// drawText takes the baseline, so adding a third of the text size to y puts the text
			// roughly centered on its row.
			canvas.drawText(text, getWidth() / 2f, y + textSize / 3f, itemPaint);
		}
		canvas.drawLine(0, center - h / 2f, getWidth(), center - h / 2f, linePaint);
		canvas.drawLine(0, center + h / 2f, getWidth(), center + h / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// A release with no fling running snaps at once; when a fling has started, flingStep snaps
		// after it ends.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			finishScrolling();
		}
		return handled || super.onTouchEvent(event);
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** 手指上移(delta 为负)选中后面的项 */
	private void doScroll(int delta) {
		int h = itemHeight();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so with 36 px rows an offset of 80 selects the
		// item two earlier and leaves 8, and -80 selects the item two later.
		int steps = scrollingOffset / h;
		int count = adapter.getItemsCount();
		int pos = currentItem - steps;
		if (!cyclic) {
			pos = Math.max(0, Math.min(count - 1, pos));
			steps = currentItem - pos;
		}
		scrollingOffset -= steps * h;
		// A non-cyclic wheel at its first or last item cannot drift past the end.
		if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		setCurrentItem(pos);
		invalidate();
	}

	/** 停在最近的一项上 */
	private void finishScrolling() {
		// Past half a row the scroll completes to the next item: an offset of 20 with 36 px rows
		// gets 16 more and selects the item one earlier. Within half a row it springs back to 0.
		if (Math.abs(scrollingOffset) > itemHeight() / 2) {
			doScroll(scrollingOffset > 0 ? itemHeight() - scrollingOffset : -itemHeight() - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
