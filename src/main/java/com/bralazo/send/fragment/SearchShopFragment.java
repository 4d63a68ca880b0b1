/*
 * Searches shops by keyword, shows the matches in an expandable list and returns the chosen shop
 * to the calling activity. A click on the search icon posts the keyword with fixed filters through
 * HttpUtil, hides the list and shows the progress bar. The handler then hides the bar, parses the
 * JSON reply with getData and installs an AreaShopListAdapter. Each shop is one group with a
 * single image child. Tapping the shop name, its address or the child row puts the
 * AreaShopListEntity in an Intent extra named shopid, sets MainFragment.RESULT and finishes the
 * activity.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.entity.AreaShopListEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopFragment extends BaseFragment {

	private EditText mEtInput;
	private ImageView mIvSeach;
	private ProgressBar mPbar;
	private ExpandableListView mLvList;
	private TextView mTvAddress;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_searchshop, container,false);
		mIvSeach = (ImageView) view.findViewById(R.id.search_btn);
		mEtInput = (EditText) view.findViewById(R.id.search_input);
		mPbar = (ProgressBar) view.findViewById(R.id.search_loadingbar);
		mLvList = (ExpandableListView) view.findViewById(R.id.area_list_content);
		mTvAddress = (TextView) view.findViewById(R.id.search_address);
		mPbar.setVisibility(View.GONE);
		mIvSeach.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty input only shows a toast; no request is sent and the list stays as it
				// was.
				if (UiUtil.isEmpty(mEtInput)) {
					ToastUtils.show(getActivity(), "请输入搜素关键词");
				} else {
					searchData(UiUtil.getEditTextContent(mEtInput));
					mLvList.setVisibility(View.GONE);
					mPbar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		return view;
	}
	
	/**
	 * page and pageSize are never changed, so every search asks for page 1 with at most 1000
	 * entries.
	 */
	private int page = 1;
	private int pageSize = 1000;
	
	private void searchData(String seek){
		
		// menuId and sort are fixed values; only seek varies between requests.
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/list!seller", CODE, handler, 
				"seller.menuId","11",
				"sort","1",
				"seek",seek,
				"pageNo",String.valueOf(page),
				"pageNum",String.valueOf(pageSize));
		
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The bar is hidden for any message, but the list is made visible again only when what
			// equals CODE.
			mPbar.setVisibility(View.GONE);
			if (msg.what == CODE) {
				mLvList.setVisibility(View.VISIBLE);
				String str = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(str)) {
					ToastUtils.show(getActivity(), "获取商铺列表失败!");
				}else {
					List<AreaShopListEntity> list = getData(str);
					// A null list (no entries, or a parse failure before the first entry) and an
					// empty one are both reported as a failure, leaving any previous adapter in
					// place.
					if (list != null && list.size() != 0) {
						mLvList.setAdapter(new AreaShopListAdapter(getActivity(), list));
					}else {
						ToastUtils.show(getActivity(), "获取商铺列表失败!");
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * Reads the lists array from the reply into entities. The list is created on the first
	 * element, so an empty array gives null rather than an empty list. Every key is read with
	 * getString or getInt, which throw on a missing key; the catch then returns the entities
	 * parsed so far, or null if the first one failed.
	 */
	public List<AreaShopListEntity> getData(String str){
		JSONArray arr;
		List<AreaShopListEntity> list = null;
		try {
			arr = new JSONObject(str).getJSONArray("lists");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				if (list == null) {
					list = new ArrayList<AreaShopListEntity>();
				}
				AreaShopListEntity entity = new AreaShopListEntity();
				entity.setAddress(obj.getString("address"));
				entity.setId(obj.getString("id"));
				entity.setAreaId(obj.getString("areaId"));
				entity.setAreaName(obj.getString("areaName"));
				entity.setCityId(obj.getString("cityId"));
				entity.setCityName(obj.getString("cityName"));
				entity.setLat(obj.getString("lat"));
				entity.setLng(obj.getString("lng"));
				entity.setLogo(obj.getString("logo"));
				entity.setTel(obj.getString("tel"));
				entity.setName(obj.getString("name"));
				entity.setCommentnum(obj.getInt("commentnum"));
				entity.setPreference(obj.getString("preference"));
				entity.setProductBrief(obj.getString("productBrief"));
				entity.setBeginTime(obj.getString("beginTime"));
				entity.setEndTime(obj.getString("endTime"));
				entity.setSellerBrief(obj.getString("sellerBrief"));
				entity.setLevelAvg(obj.getString("levelAvg"));
				// org.json's getString turns a JSON null into the text null, so this check makes
				// sure img holds a value before it is read as an object for its url; a value that
				// is not an object would throw and end parsing.
				String img = obj.getString("img");
				if (!StringUtil.isEmpty(img) && !img.equals("null")) {
					JSONObject imgObj = obj.getJSONObject("img");
					entity.setImg(imgObj.getString("url"));
				}
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Groups are the shops in list order; each group has exactly one child, which shows the shop
	 * image.
	 */
	public class AreaShopListAdapter extends BaseExpandableListAdapter {

		private List<AreaShopListEntity> list;
		private LayoutInflater mInflater;
		private Context context;

		public AreaShopListAdapter(Context context, List<AreaShopListEntity> list) {
			this.list = list;
			this.context = context;
			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).getImgUrl();
		}
		

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_arealist_child, parent, false);
			}
			ImageView mIvImg = (ImageView) convertView.findViewById(R.id.child_map_img);
			String url = list.get(groupPosition).getLogo();
			// Clearing the bitmap first keeps a recycled row from showing the previous shop's
			// image while the new one loads, or when there is none.
			mIvImg.setImageBitmap(null);
			if (!StringUtil.isEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, mIvImg);
			}else {
				mIvImg.setBackgroundResource(R.drawable.map_item);
			}
			// The listener is set on every bind, and groupPosition is final, so a recycled view
			// always returns the entity of the group it was last bound to.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("shopid", list.get(groupPosition));
					getActivity().setResult(MainFragment.RESULT, intent);
					getActivity().finish();
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_arealist_group_item, parent, false);
			}
			final AreaShopListEntity entity = list.get(groupPosition);
			TextView name = (TextView) convertView.findViewById(R.id.arealist_group_name);
			TextView img = (TextView) convertView.findViewById(R.id.arealist_group_img);
			TextView address = (TextView) convertView.findViewById(R.id.arealist_group_address);
			TextView distance = (TextView) convertView.findViewById(R.id.arealist_group_distance);
			name.setText(entity.getName());
			address.setText(entity.getAddress());
			distance.setText(entity.getDistance());
			// The arrow drawable reflects the expanded or collapsed state. setBounds is needed
			// because setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws with the
			// bounds as given.
			if (isExpanded) {
				Drawable drawableRight = getResources().getDrawable(R.drawable.group_item_bottom);
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
						drawableRight.getMinimumHeight());
				img.setCompoundDrawables(null, null, drawableRight, null);
			} else {
				Drawable drawableRight = getResources().getDrawable(R.drawable.group_item_top);
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
						drawableRight.getMinimumHeight());
				img.setCompoundDrawables(null, null, drawableRight, null);
			}
			// Only the name and address return the shop; taps elsewhere on the group row reach the
			// list, which expands or collapses the group.
			name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("shopid", entity);
					getActivity().setResult(MainFragment.RESULT, intent);
					getActivity().finish();
				}
			});
			
			address.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("shopid", entity);
					getActivity().setResult(MainFragment.RESULT, intent);
					getActivity().finish();
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are reported as not selectable, so child taps are handled only by the
			// listener set on the child view in getChildView.
			return false;
		}

	}
	

}
