/*
 * Backs a sectioned goods list in which section i is titled typeData.get(i) and holds the goods in
 * goodsData.get(i), so both lists must match in length and order. Each row has a count view, and a
 * change to it updates the shared shop map keyed by product id. changeGoodsItem then recomputes
 * the count and amount text views and writes the whole map as JSON to the "shop" cache. Raising a
 * count also flies a small image from the tapped button toward the order count view, on a layer
 * added to the window's decor view. setShopCarView must be called before any count can change,
 * because the totals are written straight into those views.
 */
package com.bralazo.send.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.entity.GoodsEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.view.GoodsCountView;
import com.bralazo.send.view.SectionedBaseAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsItemAdapter extends SectionedBaseAdapter {
	
	private Activity activity;
	/**
	 * Always gives two decimal places, so 17 formats as "17.00" and 3.456 as "3.46".
	 */
	private DecimalFormat df = new DecimalFormat("###0.00");
	//订单中的商品
	private Map<Integer, GoodsEntity> shop;
	private Gson GSON = new Gson();
	//商品其他信息
	private List<String> typeData;
	//商品
	private List<List<GoodsEntity>> goodsData;
	
	private TextView tvOrderCount, tvOrderAmount;
	/**
	 * Only goods whose seller id equals this value count toward the totals, although the shop map
	 * may also hold goods of other sellers.
	 */
	private Integer sellerId;
	
	public GoodsItemAdapter(Activity activity, List<String> typeData, List<List<GoodsEntity>> goodsData, 
			Map<Integer, GoodsEntity> shop, Integer sellerId) {
		super();
		this.activity = activity;
		this.typeData = typeData;
		this.goodsData = goodsData;
		this.shop = shop;
		this.sellerId = sellerId;
	}
	
	public void setShopCarView(TextView tvOrderCount, TextView tvOrderAmount) {
		this.tvOrderCount = tvOrderCount;
		this.tvOrderAmount = tvOrderAmount;
	}
	
	@Override
	public Object getItem(int section, int position) {
		// Returns null only when goodsData is null; an index out of range throws instead.
		return goodsData == null ? null : goodsData.get(section).get(position);
	}

	@Override
	public long getItemId(int section, int position) {
		// Uses the position within the section, so ids repeat across sections.
		return position;
	}

	@Override
	public int getSectionCount() {
		return typeData.size();
	}

	@Override
	public int getCountForSection(int section) {
		return goodsData.get(section).size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {

		// The list entity for this slot; the row may instead show the shop map's copy further
		// down.
		GoodsEntity entity = goodsData.get(section).get(position);
		
		ViewHolder viewHolder;  
        if (convertView == null) {  
        	LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            convertView = inflater.inflate(R.layout.goods_item, null);  
            viewHolder = new ViewHolder();  
            viewHolder.goodsIcon = (ImageView) convertView.findViewById(R.id.goods_icon);
            viewHolder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
            viewHolder.goodsQuantity = (TextView) convertView.findViewById(R.id.goods_quantity);
            viewHolder.goodsCurPrice = (TextView) convertView.findViewById(R.id.goods_cur_price);
            viewHolder.goodsCount = (GoodsCountView) convertView.findViewById(R.id.goods_count_view);
            viewHolder.goodsOriPrice = (TextView) convertView.findViewById(R.id.goods_ori_price);
            viewHolder.goodsMarketNum = (TextView) convertView.findViewById(R.id.goods_market_num);
            
            // Attached once per inflated row. It acts only on the goods object the count view
            // passes in and never on this call's entity, because the row may later be reused for
            // other goods.
            viewHolder.goodsCount.setCountListener(new GoodsCountView.OnCountListener() {
				
				@Override
				public void onCount(GoodsEntity g, boolean isPlus, View view) {
					//如果是增加
					if(isPlus) {
						int[] start_location = new int[2];//一个整型数组，用来存储按钮的在屏幕的X、Y坐标
						view.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（幕左上角的坐标为（0,0））
						buyImg = new ImageView(activity);//buyImg是动画的图片，我的是一个小球（R.drawable.sign）
						buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片
						startAnim(buyImg,start_location);
					}
					//把选择的商品保存到缓存中
					Integer key = g.getProdId();
					// A count of zero or less takes the product out of the map.
					// changeGoodsItem(false) below then refreshes the totals and the cache but
					// skips resetting every list entity and rebuilding the list.
					if(g.getCurCount() > 0) {
						shop.put(key, g);
					} else {
						shop.remove(key);
					}
					//更改商品列表视图以及商品信息视图
					changeGoodsItem(false);
				}
			});
            
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (ViewHolder) convertView.getTag();  
        }  
		// Clears the image of a recycled row before the new one is loaded or the fallback is set.
		viewHolder.goodsIcon.setImageBitmap(null);
        if (!StringUtil.isEmpty(entity.getLogoAddress())) {
            ImageLoader.getInstance().displayImage(entity.getLogoAddress(), viewHolder.goodsIcon);
        } else {
            viewHolder.goodsIcon.setBackgroundResource(R.drawable.main_ad_img);
        }
        String title = entity.getTitle();
		int titleLength = title.length();
		// Titles longer than 14 characters are cut to 14 characters plus "..", so a 20-character
		// title shows as 16 characters.
		if(14 < titleLength) {
			title = title.substring(0, 14) + "..";
		}
        viewHolder.goodsName.setText(title);
        viewHolder.goodsQuantity.setText(entity.getUnit());
        viewHolder.goodsCurPrice.setText("￥" + entity.getCurPrice());
        viewHolder.goodsOriPrice.setText("￥" + entity.getOriPrice());
        // setFlags replaces all paint flags with strike-through alone.
        viewHolder.goodsOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.goodsMarketNum.setText("已售" + entity.getMarketnum() + "份");
        
        //如果存在该商品，那么就获取出来显示
        Integer id = entity.getProdId();
        // A product already in the shop map is shown through that map entry, which carries the
        // chosen count, instead of the list entity.
        GoodsEntity goods = shop.get(id);
        if(goods != null) {
        	viewHolder.goodsCount.initData(goods);
        } else {
        	viewHolder.goodsCount.initData(entity);
        }
        
		return convertView;
	}

	//商品列表添加/删除数据
	public void changeGoodsItem(boolean isNotify) {
		
		// Collects product id to count for the goods that enter the totals; it is used only when
		// isNotify is true.
		Map<Integer, Integer> temp = new HashMap<Integer, Integer>();
		int count = 0;
		double amount = 0;
		for (Map.Entry<Integer, GoodsEntity> entry : shop.entrySet()) {
			
			GoodsEntity ge = entry.getValue();

			// Skips entries with no positive count and entries from other sellers.
			if(ge.getCurCount() > 0 && sellerId.intValue() == ge.getSellerId().intValue()) {
				count += ge.getCurCount();
				// For example, counts 2 and 1 at prices 3.5 and 10 give count 3 and amount 17.0,
				// shown as "￥17.00元".
				amount += ge.getCurCount() * ge.getCurPrice();
				temp.put(ge.getProdId(), ge.getCurCount());
			}
		}
		tvOrderCount.setText(String.valueOf(count));
		tvOrderAmount.setText("￥" + df.format(amount) + "元");
		// Saves the whole map, including other sellers' goods, whether or not isNotify is set.
		CacheUtils.saveCacheString("shop", GSON.toJson(shop), activity);
		// When true, it rewrites every list entity's count from temp and then redraws the list.
		if(isNotify) {
			for (int i = 0; i < goodsData.size(); i++) {
				
				List<GoodsEntity> list = goodsData.get(i);
				for (int j = 0; j < list.size(); j++) {
					
					GoodsEntity ge = list.get(j);
					if(temp.isEmpty()) {
						ge.setCurCount(0);
					} else {
						Integer curCount = temp.get(ge.getProdId());
						if(curCount != null) {
							ge.setCurCount(curCount);
						} else {
							// Goods left out of the totals, including those of other sellers, are
							// reset to zero.
							ge.setCurCount(0);
						}
					}
				}
			}
			// Rebinding picks up both the reset counts and the shop map entries.
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (LinearLayout) inflator.inflate(
					R.layout.goods_item_header_item, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		// Keeps header rows from reacting to taps.
		layout.setClickable(false);

		((TextView) layout.findViewById(R.id.textItem)).setText(typeData
				.get(section));

		return layout;
	}

	static class ViewHolder {
		ImageView goodsIcon;
		TextView goodsName;
		TextView goodsQuantity;
		TextView goodsCurPrice;
		GoodsCountView goodsCount;
		TextView goodsOriPrice;
		TextView goodsMarketNum;
	}

	/**
	 * Replaced on each startAnim call; each layer is a new view on the decor view.
	 */
	private ViewGroup anim_mask_layout;//动画层
	private ImageView buyImg;//内部动画有个图层，buyImg是运动的对象

	/**
	 * @Description: 开始动画
	 */
	private void startAnim(View v,int[] start_location){

		// Each call adds a fresh transparent layer that covers the whole window and puts the ball
		// inside it.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);//把动画小球添加到动画层
		// Returns the same view, now placed at the start coordinates.
		View view = addViewToAnimLayout(anim_mask_layout,v,start_location);
		int[] end_location = new int[2];// 这是用来存储控件的X、Y坐标
		// 这是父窗体用来显示购买商品数的控件  
		TextView orderCount = (TextView) activity.findViewById(R.id.order_count);
		// The host activity's layout must contain R.id.order_count. Only its vertical position is
		// used below.
		orderCount.getLocationInWindow(end_location);// 获取商品数控件的X、Y坐标
		
		//计算位移
		int endX = 0- start_location[0] + 80 ;// 动画位移的X坐标
		int endY = end_location[1]- start_location[1];// 动画位移的y坐标
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		// false lets each child keep its own interpolator, so linear horizontal motion combined
		// with accelerating vertical motion traces a falling curve. The 300 ms duration below
		// applies to both children.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(300);// 动画的执行时间
		// The listener set below is attached before any frame is drawn, so it still receives the
		// start and end events.
		view.startAnimation(set);
		//动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the ball once it lands, because the set does not hold its final position.
				v.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * @Description: 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// The layer fills the decor view, so margins inside it match window coordinates.
		ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Every layer gets this same id.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * @Description: 将View添加到动画层
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,int[] location) {
		// Uses the window x and y as left and top margins, so the view starts over the tapped
		// button.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
}
