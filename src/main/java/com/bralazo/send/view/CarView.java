/*
 * Non-scrolling shopping-cart list. CarView fills an inner vertical LinearLayout with one row per
 * item from a TabViewAdapter, building every row at once. CarViewAdapter makes each row a
 * LeftSwipHorizonView whose ShopView shows name, image, discount, prices and quantity. It writes
 * check state and totals back into its ShopCarEntity list. A swipe-delete reaches the outer
 * listener through onItemCheck, and a tick change through onCheck. setAdapter must run before the
 * select-all methods, which read rows from the container.
 */
package com.bralazo.send.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bralazo.send.adapter.TabViewAdapter;
import com.bralazo.send.entity.ShopCarEntity;

import java.text.DecimalFormat;
import java.util.List;

public class CarView extends LinearLayout {

	private LinearLayout mLlContainer;
	/**
	 * Null until setAdapter. getItem and getView check for that, but the select loops do not.
	 */
	private TabViewAdapter adapter;

	public CarView(Context context) {
		super(context);
		initViews(context);
	}

	public CarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		mLlContainer = new LinearLayout(context);
		mLlContainer.setOrientation(LinearLayout.VERTICAL);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		mLlContainer.setLayoutParams(params);
		addView(mLlContainer);
	}

	public void setAdapter(TabViewAdapter adapter) {
		this.adapter = adapter;
		// Old rows are removed first, so each call is a full rebuild from current entity data;
		// notification relies on this.
		mLlContainer.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View container = adapter.getView(mLlContainer, i);
			mLlContainer.addView(container);
		}
	}

	public void notification(TabViewAdapter adapter) {
		setAdapter(adapter);
	}

	public ShopCarEntity getItem(int position) {
		if (adapter != null) {
			return (ShopCarEntity) adapter.getItem(position);
		}
		return null;
	}

	public void setSelelctAll(boolean flag) {
		// The loop runs to the adapter's count but reads container children. The child count must
		// still match the count from the last rebuild. Each child is cast to LeftSwipHorizonView,
		// which CarViewAdapter rows are.
		for (int i = 0; i < adapter.getCount(); i++) {
			// The rows shown are the ones in the container; getView would build new ones.
			LeftSwipHorizonView view = (LeftSwipHorizonView) mLlContainer.getChildAt(i);
			ShopView v = view.getMainView();
			v.setSelect(flag);
		}
	}

	/**
	 * 全部非选择
	 */
	public void setUnSelelctAll() {
		for (int i = 0; i < adapter.getCount(); i++) {
			LeftSwipHorizonView view = (LeftSwipHorizonView) mLlContainer.getChildAt(i);
			ShopView v = view.getMainView();
			v.setSelect(false);
		}
	}

	public View getView(int position) {
		if (adapter != null) {
			// This builds a fresh row and does not return the one on screen.
			return adapter.getView(this, position);
		}
		return null;
	}

	/* 适配器 */
	public static class CarViewAdapter extends TabViewAdapter {

		private Context context;
		private List<ShopCarEntity> list;
		/**
		 * One decimal place: a discount of 7.5 is shown as "7.5" and 8.0 as "8.0".
		 */
		private DecimalFormat df = new DecimalFormat("#0.0");
		onItemCheckListener itemCheckListener;

		public CarViewAdapter(Context context,
				List<ShopCarEntity> list) {
			this.context = context;
			this.list = list;
		}

		public onItemCheckListener getItemCheckListener() {
			return itemCheckListener;
		}

		public void setItemCheckListener(
				onItemCheckListener itemCheckListener) {
			this.itemCheckListener = itemCheckListener;
		}

		/**
		 * Only the entity flags change; rows show it after the next setAdapter rebuild.
		 */
		public void select(boolean flag) {
			for (int i = 0; i < list.size(); i++) {
				ShopCarEntity myShopCarEntity = list.get(i);
				myShopCarEntity.setCheck(flag);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ShopCarEntity getItem(int position) {
			return list.get(position);
		}

		@Override
		public View getView(ViewGroup parent, final int position) {
			LeftSwipHorizonView view = new LeftSwipHorizonView(
					context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			final ShopCarEntity entity = list.get(position);
			final ShopView shop = view.getMainView();
			shop.setTitle(entity.getName()); //商品名称
			shop.setImageUrl(entity.getLogo());
			// Both prices arrive as strings and are parsed here. Text that is not a number throws
			// NumberFormatException.
			double crprice =Double.valueOf(entity.getCurprice());
			double price = Double.valueOf(entity.getPrice());

			// Discount on a ten scale: current 75 over original 100 gives 7.5. An original price
			// of 0 makes this Infinity.
			double discount = crprice/price *10;
			String zhekou =df.format(discount);
		    shop.setDiscount(zhekou);//折扣
		    shop.setOldPrice(price);
			// 给显示的金钱赋值
			shop.setMoney(Double.valueOf(entity.getCurprice()));
			// 设置默认值
			shop.setInitData(Integer.valueOf(entity.getNum()), entity.getCommoditynum());
			
			// 设置是否默认选择
			shop.setSelect(entity.isCheck());
			// A checked row's total is quantity times unit price, for example 3 × 12.5 = 37.5. An
			// unchecked row stores 0.
			if (entity.isCheck()) {
				entity.setCount(shop.getCount() * shop.getMoney());
			} else {
				entity.setCount(0);
			}
			// position is the index captured when this row was built.
			view.setOnDelListener(new LeftSwipHorizonView.OnDelListener() {
				@Override
				public void onDel() {
					if(itemCheckListener!=null){
						itemCheckListener.onItemCheck(position);
					}

				}
			});

			/* 数量监听 */
			shop.setCountListener(entity.getId());
			// 选择事件
			shop.setCheckListener(new ShopView.OnItemCheckListener() {
				@Override
				public void onItemCheck(boolean isCheck) {
					// On a tick change, count takes the plain quantity and num takes the same
					// quantity as a string.
					entity.setCount(shop.getCount());
					entity.setNum(Integer.toString(shop.getCount()));
					if (itemCheckListener != null) {
						itemCheckListener.onCheck(position, isCheck);
					}
				}
			});
			return view;
		}
	}

	/**
	 * Row callbacks: onCheck for tick changes and onItemCheck for swipe deletes.
	 */
	public interface onItemCheckListener {
		public void onTotal(double d);

		public void onCheck(int position, boolean isCheck);
		public void onItemCheck(int position);
	}
}
