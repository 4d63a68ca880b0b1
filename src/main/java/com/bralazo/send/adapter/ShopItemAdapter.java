/*
 * Lists goods already chosen, from shopData, using the same goods row and count view as the goods
 * list. A count change updates the shared shop map keyed by product id and calls the remove
 * listener when the count falls below one. It then recomputes the count and amount for this seller
 * into the views given by setShopCarView and writes the whole map as JSON to the "shop" cache.
 * This adapter never changes shopData, so taking a row out is left to the remove listener.
 */
package com.bralazo.send.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.entity.GoodsEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.view.GoodsCountView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

//购物车中的所有数据
public class ShopItemAdapter extends BaseAdapter {
	
	private Activity activity;
	private DecimalFormat df = new DecimalFormat("###0.00");
	//订单中的商品
	private Map<Integer, GoodsEntity> shop;
	private Gson GSON = new Gson();
	
	private List<GoodsEntity> shopData;
	
	private TextView tvOrderCount, tvOrderAmount;
	/**
	 * Only goods with this seller id count toward the totals.
	 */
	private Integer sellerId;
	
	private OnRemoveListener onRemoveListener;
	
	public ShopItemAdapter(Activity activity, List<GoodsEntity> shopData, 
			Map<Integer, GoodsEntity> shop, Integer sellerId) {
		super();
		this.activity = activity;
		this.shop = shop;
		this.shopData = shopData;
		this.sellerId = sellerId;
	}
	
	public void setShopCarView(TextView tvOrderCount, TextView tvOrderAmount) {
		this.tvOrderCount = tvOrderCount;
		this.tvOrderAmount = tvOrderAmount;
	}
	
	@Override
    public int getCount() {
        // shopData must not be null.
        return shopData.size();
    }

    @Override
    public Object getItem(int position) {
        return shopData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GoodsEntity entity = shopData.get(position);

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
            
            viewHolder.goodsCount.setCountListener(new GoodsCountView.OnCountListener() {
				
				@Override
				public void onCount(GoodsEntity g, boolean isPlus, View view) {
					// Acts on the goods object the count view passes in, not on the position this
					// row was first built for.
					Integer key = g.getProdId();
					//把选择的商品保存到map中
					if(g.getCurCount() > 0) {
						shop.put(key, g);
					} else {
						shop.remove(key);
					}
					
					//删除当前显示条目
					if(1 > g.getCurCount()) {
						// Runs after the map update, so the receiver already sees the product
						// gone. remove() carries no item or position.
						if(onRemoveListener != null) {
							onRemoveListener.remove();
						}
					}
					
					// For example, counts 2 and 1 at prices 3.5 and 10 give count 3 and amount
					// 17.0.
					int count = 0;
					double amount = 0;
					for (Map.Entry<Integer, GoodsEntity> entry : shop.entrySet()) {
						GoodsEntity ge = entry.getValue();
						if(ge.getCurCount() > 0 && sellerId.intValue() == ge.getSellerId().intValue()) {
							count += ge.getCurCount();
							amount += ge.getCurCount() * ge.getCurPrice();
						}
					}
					// Ends in "￥17.00元" for that example, because df always prints two decimals.
					tvOrderCount.setText(String.valueOf(count));
					tvOrderAmount.setText("￥" + df.format(amount) + "元");
					//把选择的商品保存到缓存中
					CacheUtils.saveCacheString("shop", GSON.toJson(shop), activity);
				}
			});
            
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (ViewHolder) convertView.getTag();  
        }  
        
        viewHolder.goodsIcon.setImageBitmap(null);
        if (!StringUtil.isEmpty(entity.getLogoAddress())) {
            ImageLoader.getInstance().displayImage(entity.getLogoAddress(), viewHolder.goodsIcon);
        } else {
            // Stops a pending load for this reused view before the fallback background is set.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.goodsIcon);
            viewHolder.goodsIcon.setBackgroundResource(R.drawable.main_ad_img);
        }
        String title = entity.getTitle();
		int titleLength = title.length();
		// Titles longer than 14 characters are cut to 14 characters plus "..".
		if(14 < titleLength) {
			title = title.substring(0, 14) + "..";
		}
        viewHolder.goodsName.setText(title);
        viewHolder.goodsQuantity.setText(entity.getUnit());
        viewHolder.goodsCurPrice.setText("￥:" + entity.getCurPrice());
        viewHolder.goodsOriPrice.setText("￥:" + entity.getOriPrice());
        viewHolder.goodsOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.goodsMarketNum.setText("已售" + entity.getMarketnum() + "份");
        
        //如果存在该商品，那么就获取出来显示
        Integer id = entity.getProdId();
        // A map entry, when present, supplies the chosen count in place of the list entity.
        GoodsEntity goods = shop.get(id);
        if(goods != null) {
        	viewHolder.goodsCount.initData(goods);
        } else {
        	viewHolder.goodsCount.initData(entity);
        }
        return convertView;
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

	public OnRemoveListener getOnRemoveListener() {
		return onRemoveListener;
	}

	public void setOnRemoveListener(OnRemoveListener onRemoveListener) {
		this.onRemoveListener = onRemoveListener;
	}
	
	/**
	 * Called with no arguments whenever a row's count drops below one.
	 */
	public interface OnRemoveListener {
		public void remove();
	}
}
