/*
 * Lists cart entries from a ShopCarEntity list, one row per entry, showing icon, shortened name,
 * unit, current and struck-through original price, sales count and a count view. The adapter
 * changes no data itself; each count change is forwarded unchanged to the listener set with
 * setOnShopCarCountChangeListener. That listener must be set before any count can change, because
 * it is called without a null check.
 */
package com.bralazo.send.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.entity.ShopCarEntity;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.view.ShopCarCountView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopCarAdapter extends BaseAdapter {

	private Context context;
	private List<ShopCarEntity> list;
	
	private OnShopCarCountChangeListener onShopCarCountChangeListener;
	
	public ShopCarAdapter(Context context, List<ShopCarEntity> list) {
		super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShopCarEntity entity = list.get(position);

        ViewHolder viewHolder;  
        if (convertView == null) {  
        	LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            convertView = inflater.inflate(R.layout.adapter_shopcar_item, null);  
            viewHolder = new ViewHolder();  
            viewHolder.shopCarIcon = (ImageView) convertView.findViewById(R.id.shop_car_icon);
            viewHolder.shopCarName = (TextView) convertView.findViewById(R.id.shop_car_name);
            viewHolder.shopCarQuantity = (TextView) convertView.findViewById(R.id.shop_car_quantity);
            viewHolder.shopCarCurPrice = (TextView) convertView.findViewById(R.id.shop_car_cur_price);
            viewHolder.shopCarCount = (ShopCarCountView) convertView.findViewById(R.id.shop_car_count_view);
            viewHolder.shopCarOriPrice = (TextView) convertView.findViewById(R.id.shop_car_ori_price);
            viewHolder.shopCarMarketNum = (TextView) convertView.findViewById(R.id.shop_car_market_num);
            // Applied once per inflated row. It ORs strike-through into the existing flags, so the
            // row keeps that style when reused.
            viewHolder.shopCarOriPrice.getPaint().setFlags(viewHolder.shopCarOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The adapter's listener field is read at callback time, so setting a new listener
            // also covers rows that already exist.
            viewHolder.shopCarCount.setOnShopCarCountListener(new ShopCarCountView.OnShopCarCountListener() {

				@Override
				public void onCount(ShopCarEntity shopCar, boolean isPlus, View view) {
					
					onShopCarCountChangeListener.onCount(shopCar, isPlus, view);
				}
			});
            
            convertView.setTag(viewHolder);  
        } else {  
            viewHolder = (ViewHolder) convertView.getTag();  
        }  
        
        viewHolder.shopCarIcon.setImageBitmap(null);
        if (!StringUtil.isEmpty(entity.getLogo())) {
            ImageLoader.getInstance().displayImage(entity.getLogo(), viewHolder.shopCarIcon);
        } else {
            // Cancels any pending load for this reused view, so an earlier entry's image cannot
            // arrive after the fallback is set.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.shopCarIcon);
            viewHolder.shopCarIcon.setBackgroundResource(R.drawable.main_ad_img);
        }
        String title = entity.getName();
		int titleLength = title.length();
		// Names longer than 14 characters become 14 characters plus "..".
		if(14 < titleLength) {
			title = title.substring(0, 14) + "..";
		}
		viewHolder.shopCarName.setText(title);
		viewHolder.shopCarQuantity.setText(entity.getUnit());
		viewHolder.shopCarCurPrice.setText("￥:" + entity.getCurprice());
		viewHolder.shopCarOriPrice.setText("￥:" + entity.getPrice());
		viewHolder.shopCarMarketNum.setText("已售" + entity.getMarketnum() + "份");
		// Binds the count view to this entry, which is the object it later reports to onCount.
		viewHolder.shopCarCount.initData(entity);
        return convertView;
    }
	
	static class ViewHolder {
		ImageView shopCarIcon;
		TextView shopCarName;
		TextView shopCarQuantity;
		TextView shopCarCurPrice;
		ShopCarCountView shopCarCount;
		TextView shopCarOriPrice;
		TextView shopCarMarketNum;
	}
	
	public interface OnShopCarCountChangeListener {
		void onCount(ShopCarEntity shopCar, boolean isPlus, View view);
	} 
	
	public OnShopCarCountChangeListener getOnShopCarCountChangeListener() {
		return onShopCarCountChangeListener;
	}

	public void setOnShopCarCountChangeListener(
			OnShopCarCountChangeListener onShopCarCountChangeListener) {
		this.onShopCarCountChangeListener = onShopCarCountChangeListener;
	}
}
