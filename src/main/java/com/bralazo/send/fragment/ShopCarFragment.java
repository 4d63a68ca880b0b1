/*
 * Shows the signed-in user's shopping cart, with items grouped by seller, and lets the user
 * select, delete and order them. onResume calls load, which posts a request and hides every view
 * until the reply arrives. The fragment's handler parses the reply with analyJson, builds a
 * ShopCarAdapter, and wires the total label, the order button and the clear-all button to it. The
 * adapter keeps the selection state on the shared entity list and sends delete requests. Its own
 * handler applies each server reply to that same list. The fragment reads that list back in total
 * and orderOpear.
 */
package com.bralazo.send.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bralazo.send.R;
import com.bralazo.send.activity.OrderConfirmActivity;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.CarItemEntity;
import com.bralazo.send.entity.ShopCarEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.view.CarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarFragment extends BaseFragment {

	public static final int RESULT = 10086;
	public static final int MRESULT = 10089;
	private ProgressBar mPbLoadingBar;
	private ListView mLvList;
	private BaseAdapter mAdapter;
	private TextView mTvSum;
	private TextView mTvOrder;
	private TextView mTvNoData;
	private RelativeLayout mRlBottom;
	private double total = 0;
	/**
	 * Called once at the end of initView, so it must be set before onCreateView runs to be
	 * notified.
	 */
	private OnComplateListener onComplateListener;
	private TextView delAll;
	
	public void setOnComplateListener(OnComplateListener onComplateListener) {
		this.onComplateListener = onComplateListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shopcar_list, container, false);
		initView(rootView);
		return rootView;
	}
	
	private void initView(View rootView){
		mPbLoadingBar = (ProgressBar) rootView.findViewById(R.id.fragment_simple_list_pb_loadingbar);
		mLvList = (ListView) rootView.findViewById(R.id.fragment_simple_list_lv);
		mTvSum = (TextView) rootView.findViewById(R.id.shopcar_list_sum);
		mTvOrder = (TextView) rootView.findViewById(R.id.shopcar_list_order);
		mTvNoData = (TextView) rootView.findViewById(R.id.no_data_title);
		mRlBottom = (RelativeLayout)rootView.findViewById(R.id.detail_bottom);
		delAll = (TextView) rootView.findViewById(R.id.navigation_home);
		if(onComplateListener != null){
			onComplateListener.onComplate();
		}
	}
	
	/**
	 * Builds a comma-joined id string from the checked items inside checked seller groups. For
	 * example, checked items 5 and 9 give "5,9," and then "5,9" after the last comma is cut.
	 * sellerId ends up as the seller of the last checked item found. A present comma means at
	 * least one item was picked. The minimum-amount check uses total, which is refreshed by the
	 * adapter's onSum callback.
	 */
	public void orderOpear(List<CarItemEntity> list){
		StringBuffer buffer = new StringBuffer();
		buffer.append("");
		String sellerId  = "";
		for(CarItemEntity carItemEntity : list){
			if(carItemEntity.isCheck()){
				List<ShopCarEntity> shop = carItemEntity.getList();
				for(ShopCarEntity shopCarEntity : shop){
					if (shopCarEntity.isCheck()) {
						sellerId = shopCarEntity.getSellerId();
						buffer.append(shopCarEntity.getId());
						buffer.append(",");
					}
				}
			}
		}
		String ids = buffer.toString();
		if(ids.contains(",")){
			ids = ids.substring(0,ids.lastIndexOf(","));
			if(total < 20){
				ToastUtils.show(getActivity(), "只有满20元才能配送哦");
				return;
			}
			Intent it = new Intent(getActivity(), OrderConfirmActivity.class);
			it.putExtra("OrderConfirmActivity.id", sellerId);
			it.putExtra("OrderConfirmActivity.ids", ids);
			it.putExtra("OrderConfirmActivity.total", total);
			startActivityForResult(it, 0x77);
		}else{
			ToastUtils.show(getActivity(), "没有选中任何商品!");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if((requestCode == 0x77) && (resultCode == 0x98)){
			mTvSum.setText("总金额："+0.00+"元");
		}
	}
	
	/**
	 * Asks for confirmation and then passes the ids to the adapter's del. With isDel false, the
	 * adapter posts under message code 1001, whose reply clears the whole list.
	 */
	protected void dialog(final String ids,final boolean isDel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否要清空购物车");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adapter.del(ids,isDel);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}	
	
	public interface OnSumListener{
		public void onSum(int index);
		
	}
	
	public void setDividerDrawable(Drawable divider) {
		mLvList.setDivider(divider);
	}

	public void setDividerHeight(int height) {
		mLvList.setDividerHeight(height);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
		mLvList.setAdapter(mAdapter);
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mLvList.setOnItemClickListener(listener);
	}

	public void setProgressBarVisible(boolean visible) {
		mPbLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}
	
	/**
	 * The progress bar is the only visible view until the reply arrives. If getUserInfo() is null,
	 * no request is made and the progress bar stays visible.
	 */
	private void load(){
		setProgressBarVisible(true);
		mTvNoData.setVisibility(View.GONE);
		mRlBottom.setVisibility(View.GONE);
		mLvList.setVisibility(View.GONE);
		delAll.setVisibility(View.GONE);
		if(getUserInfo()  != null ){
			HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/shop!selShopList", CODE, handler, "shop.userId",getUserInfo().getId(),"shop.menuId", "22","shop.status","1");
		}					
	}
	
	/**
	 * Handles the reply to load, matched by CODE. An empty body, a parse failure or an empty list
	 * shows the no-data text. Otherwise it installs a fresh adapter and fresh click listeners on
	 * every load. The listeners capture this reply's list, which is the same object the adapter
	 * changes.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == CODE){
				setProgressBarVisible(false);
				String json = String.valueOf(msg.obj);
				if(StringUtil.isEmpty(json)){
					mTvNoData.setVisibility(View.VISIBLE);
				}else{
					final List<CarItemEntity> list = analyJson(json);
					if(list == null || list.size() == 0){
						mTvNoData.setVisibility(View.VISIBLE);
						delAll.setVisibility(View.GONE);
					}else{
						// Skipped when the fragment is detached, because the adapter needs an
						// Activity context.
						if(getActivity() != null){
							adapter = new ShopCarAdapter(getActivity(), list);
							delAll.setVisibility(View.VISIBLE);
							adapter.setOnSumListener(new OnSumListener() {
								@Override
								public void onSum(int index) {
									// Recomputes the total from the whole captured list, so the
									// index passed by getView is not used here.
									total = total(list);
									String str = StringUtil.getFormatDouble(total);
									StringBuffer buffer = new StringBuffer();
									buffer.append("总金额:").append(str).append("元");
									String totalStr = buffer.toString();						
									mTvSum.setText(totalStr);
								}
							});
							setAdapter(adapter);
							mRlBottom.setVisibility(View.VISIBLE);
							mLvList.setVisibility(View.VISIBLE);
							delAll.setVisibility(View.VISIBLE);
							mTvOrder.setOnClickListener(new View.OnClickListener() {						
								@Override
								public void onClick(View v) {
									orderOpear(list);
								}
							});

							delAll.setOnClickListener(new View.OnClickListener() {								
								@Override
								public void onClick(View v) {
									// Takes the ids of every item in every group, checked or not.
									// Three items give "1,2,3," and the trailing comma is cut
									// before the dialog opens.
									StringBuffer buffer = new StringBuffer();									
									for(int i=0;i<list.size();i++){
										CarItemEntity entity = list.get(i);
										for(int j=0;j<entity.getList().size();j++){
											ShopCarEntity shopCarEntity = entity.getList().get(j);
											buffer.append(shopCarEntity.getId());
											buffer.append(",");
										}
									}
									
									String ids = buffer.toString();
									if(ids == null || ids.equals("")){
										return;
									}else{
										ids = ids.substring(0,ids.lastIndexOf(","));
										dialog(ids,false);
									}
								}
							});
						}
					}
					
				}
			}
			return false;
		}
	});
	
	/**
	 * Groups the flat "lists" array by sellerId into one CarItemEntity per seller, each holding
	 * its ShopCarEntity items in their array order. Every item starts unchecked. Group order
	 * follows HashMap key order, not the array order. The method returns null for an empty array
	 * or on any JSONException, including a missing field, because list is only created in the
	 * grouping loop after parsing succeeds.
	 */
	private  List<CarItemEntity> analyJson(String json){
		List<CarItemEntity> list = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray array = jsonObject.getJSONArray("lists");
			Map<String, ShopCarEntity> map = new HashMap<String, ShopCarEntity>();
			List<ShopCarEntity> valueList = new ArrayList<ShopCarEntity>();
			for(int i=0;i<array.length();i++){
				JSONObject c = array.getJSONObject(i);
				ShopCarEntity ccar = new ShopCarEntity();
				String sellId = c.getString("sellerId");
				String name = c.getString("name");
				ccar.setAddTime(c.getString("addTime"));
				ccar.setCheck(false);
				ccar.setCommodityId(c.getString("commodityId"));
				ccar.setContent(c.getString("content"));
				ccar.setCurprice(c.getString("curprice"));
				ccar.setCommoditynum(c.getInt("commoditynum"));
				ccar.setCuxiao(c.getString("cuxiao"));
				ccar.setId(c.getString("id"));
				ccar.setIds(c.getString("ids"));
				ccar.setIson(c.getString("ison"));
				ccar.setLogo(c.getString("logo"));
				ccar.setMenuId(c.getString("menuId"));
				ccar.setName(name);
				ccar.setNum(c.getString("num"));
				ccar.setPrice(c.getString("price"));
				ccar.setSellerId(sellId);
				ccar.setSellername(c.getString("sellername"));
				ccar.setStatus(c.getString("status"));
				ccar.setSumPrice(c.getString("sumPrice"));
				ccar.setUserId(c.getString("userId"));
				valueList.add(ccar);
				// Only the keys of this map are used later, so it stores one value per seller just
				// to collect the distinct seller ids.
				map.put(sellId, ccar);
			}
			List<String> keyList = new ArrayList<String>(map.keySet());
			for(int i=0;i<keyList.size();i++){
				if(list == null){
					list = new ArrayList<CarItemEntity>();
				}
				CarItemEntity entity = new CarItemEntity();
				String key = keyList.get(i);
				entity.setSellerId(key);
				List<ShopCarEntity> s = new ArrayList<ShopCarEntity>();
				for(int j=0;j<valueList.size();j++){
					ShopCarEntity child = valueList.get(j);
					if(key.equals(child.getSellerId())){
						s.add(child);
						// Each matching child overwrites the group name, so the group takes the
						// seller name of its last item.
						entity.setName(child.getSellername());
					}
				}
				entity.setList(s);
				list.add(entity);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 适配器类
	 *
	 */
	public class ShopCarAdapter extends BaseAdapter{
		
		private List<CarItemEntity> list;
		/**
		 * Position of the currently selected seller group, or -1 when none is selected. Selecting
		 * another group clears the previous one.
		 */
		private int index = -1;
		private Context context;
		private LayoutInflater inflater ;
		private OnSumListener onSumListener;
		private CarItemEntity delEntity = null;
		/**
		 * Index of the item inside the group, or -1 when the whole group is being deleted.
		 */
		private int delChildIndxe = -1;
		private int delIndex = -1;
		
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Reply to a single-group or single-item delete. The group is dropped when it is
				// being deleted whole, or when it held only the deleted item. Otherwise only that
				// item is removed. index is shifted to stay on the same group: with index 3 and
				// delIndex 1, it becomes 2. If the selected group itself is removed, index becomes
				// -1.
				if(msg.what == 1000){
					String json = String.valueOf(msg.obj);
					if(StringUtil.isEmpty(json)){
						ToastUtils.show(getActivity(), "删除购物车商品失败！");
						return false;
					}
					BaseEntity entity = null;
					try {
						entity = new Gson().fromJson(json, BaseEntity.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if(entity == null || entity.getCode() != 1){
						ToastUtils.show(getActivity(), "删除购物车商品失败！");
					}else{
						ToastUtils.show(getActivity(), entity.getMsg());
						if(delEntity != null){
							List<ShopCarEntity> childList = list.get(delIndex).getList();
							if(childList.size() == 1 || delChildIndxe == -1){
								list.remove(delEntity);
								index = index == delIndex ? -1 : (index > delIndex ? index - 1 : index);
							}else{
								list.get(delIndex).getList().remove(delChildIndxe);
							}
							
							notifyDataSetChanged();
						}
					}
				}
				// Reply to the clear-all request. On success the whole list is emptied and the
				// bottom bar is hidden, while the list view stays visible.
				if(msg.what == 1001){
					String json = String.valueOf(msg.obj);
					if(StringUtil.isEmpty(json)){
						ToastUtils.show(getActivity(), "删除购物车商品失败！");
					}else{
						BaseEntity entity = null;
						try {
							entity = new Gson().fromJson(json, BaseEntity.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if(entity == null || entity.getCode() != 1){
							ToastUtils.show(getActivity(), "删除购物车商品失败！");
						}else{
							ToastUtils.show(getActivity(), entity.getMsg());
							list.clear();
							notifyDataSetChanged();
							mRlBottom.setVisibility(View.GONE);
						}
						
					}
				}
				return false;
			}
		});
		
		public OnSumListener getOnSumListener() {
			return onSumListener;
		}

		public void setOnSumListener(OnSumListener onSumListener) {
			this.onSumListener = onSumListener;
		}

		public ShopCarAdapter(Context context,List<CarItemEntity> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Deletes a whole seller group. Its item ids are joined with commas and no trailing comma,
		 * for example "4,7". delChildIndxe is set to -1 so the reply removes the group itself.
		 */
		public void del(CarItemEntity entity){
			delEntity = entity;
			delIndex = list.indexOf(entity);
			delChildIndxe = -1;
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<entity.getList().size();i++){
				ShopCarEntity child = entity.getList().get(i);
				buffer.append(child.getId());
				if(i != (entity.getList().size() - 1)){
					buffer.append(",");
				}
			}
			String ids = buffer.toString();
			del(ids,true);
				
		}
		
		/**
		 * isSingle picks the message code, and the handler uses that code to tell a partial delete
		 * from clear-all. getUserInfo() is called without a null check here.
		 */
		public void del(String ids,boolean isSingle){
			int code = 1000;
			if(!isSingle){
				code= 1001;
			}
			HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/shop!delShop", code, handler, 
						"shop.ids",ids,
						"shop.userId",getUserInfo().getId());		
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and does not reuse convertView, so every call
			// rebuilds the listeners with the current position.
			convertView = inflater.inflate(R.layout.adapter_car_item, parent, false);
			final int temp = position;
			TextView name = (TextView) convertView.findViewById(R.id.view_shop_title);
			final TextView mTvTotal = (TextView) convertView.findViewById(R.id.adapter_car_total);
			final CarItemEntity entity = list.get(position);
			name.setText(entity.getName());
			final CheckBox selectAll = (CheckBox) convertView.findViewById(R.id.view_shop_check);
			CarView car = (CarView) convertView.findViewById(R.id.adapter_car_content);
			selectAll.setChecked(entity.isCheck());
			final CarView.CarViewAdapter adapter = new CarView.CarViewAdapter(context, entity.getList());
			car.setAdapter(adapter);
			if(entity.isCheck()){
				// The group amount is shown only for a checked group. It is the sum of the checked
				// items' getCount() values.
				double sum = total(temp);
				String str = "金额：" + StringUtil.getFormatDouble(sum) + "元";
				mTvTotal.setText(str);
			}
			if(onSumListener != null){
				// Runs on every row bind, so the fragment's sum label is refreshed after each
				// notifyDataSetChanged.
				onSumListener.onSum(position);	
			}
			
			adapter.setItemCheckListener(new CarView.onItemCheckListener() {				
				@Override
				public void onTotal(double total) {
				}
				
				@Override
				public void onItemCheck(int position) {
					delEntity = entity;
					delIndex = temp;
					delChildIndxe = position;
					del(entity.getList().get(position).getId(),true);
				}
				
				@Override
				public void onCheck(int position,boolean b) {
					// Checking an item in another group first clears the previous group and its
					// items. This keeps the checked items within one seller.
					if(index != -1 && (index != temp)){
						list.get(index).setCheck(false);
						selectAll(list.get(index).getList(),false);
					}
					list.get(temp).setCheck(true);
					list.get(temp).getList().get(position).setCheck(b);									
					index = temp;
					notifyDataSetChanged();
				}
			});
			convertView.findViewById(R.id.adapter_car_del).setOnClickListener(new View.OnClickListener() {							
				@Override
				public void onClick(View v) {
					del(entity);
				}
			});
			
			convertView.findViewById(R.id.adapter_car_content_line).setOnClickListener(new View.OnClickListener() {									
				@Override
				public void onClick(View v) {
					if(index != -1){
						list.get(index).setCheck(false);
						selectAll(list.get(index).getList(),false);
					}			
					// A click on the row area toggles the group to the opposite of the checkbox's
					// current state, and the group's items follow that state.
					list.get(temp).setCheck(!selectAll.isChecked());
					selectAll(list.get(temp).getList(),!selectAll.isChecked()?true:false);
					notifyDataSetChanged();
					index = temp;
				}
			});
			selectAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already toggled by the time this runs, so isChecked() is
					// the new state to apply to the group and its items.
					if(index != -1){
						list.get(index).setCheck(false);
						selectAll(list.get(index).getList(),false);
					}
					list.get(temp).setCheck(selectAll.isChecked());
					selectAll(list.get(temp).getList(),selectAll.isChecked());
					notifyDataSetChanged();
					index = temp;
				}
			});
			
			return convertView;
		}
		
		/**
		 * Sums getCount() over the checked items of the group at temp, whether or not the group
		 * itself is checked.
		 */
		private double total(int temp){
			double sum = 0;
			List<ShopCarEntity> child = list.get(temp).getList();
			for(ShopCarEntity shopCarEntity : child){
				if (shopCarEntity.isCheck()) {
					sum+=shopCarEntity.getCount();
				}
			}
			return sum;
		}

		public void selectAll(List<ShopCarEntity> list,boolean isCheck){
			for(ShopCarEntity shopCarEntity : list){
				shopCarEntity.setCheck(isCheck);
			}
		}
	}	
	private ShopCarAdapter adapter;
	public interface OnComplateListener{
		public void onComplate();
	}

	/**
	 * Sums getCount() over the checked items inside checked groups. These are the same items
	 * orderOpear sends, so the label and the 20-yuan check match the order.
	 */
	private double total(List<CarItemEntity> list){
		double sum = 0;
		for(CarItemEntity carItemEntity : list){
			if(carItemEntity.isCheck()){
				List<ShopCarEntity> child = carItemEntity.getList();
				for(ShopCarEntity shopCarEntity : child){
					if(shopCarEntity.isCheck()){
						sum += shopCarEntity.getCount();
					}
				}
			}
		}
		return sum;
	}

}
