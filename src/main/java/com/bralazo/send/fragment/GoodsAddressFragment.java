/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list and lets the user edit,
 * add, pick or mark one as default. Each server call goes through HttpUtil.doPost with a request
 * code, and the one handler dispatches each reply by that code. List replies are parsed by
 * anlayJson and pushed into GoodsAdapter, while default-change replies update the cached order
 * address and the activity result. After construction, add, addAll and update, the adapter keeps
 * one "add" placeholder row at the end of its list. isSelect decides whether tapping a row opens
 * the editor or returns that address to the calling activity.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bralazo.send.R;
import com.bralazo.send.activity.AddAddressActivity;
import com.bralazo.send.entity.GoodsAddressEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsAddressFragment extends BaseFragment {
	private ProgressBar mPbLoadingBar;
	private PullToRefreshListView mLvList;

	private boolean isSelect;// false:表示编辑地址，true:表示选址
	
	
	public boolean isNo() {
		return isNo;
	}

	public void setNo(boolean isNo) {
		this.isNo = isNo;
	}

	private boolean isNo;
	
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * Sets isSelect before the fragment is attached; the flag is held in a plain field rather than
	 * the arguments Bundle, so it exists only on this instance.
	 */
	public static GoodsAddressFragment instance(boolean isSelect) {
		GoodsAddressFragment mFragment = new GoodsAddressFragment();
		mFragment.setSelect(isSelect);

		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater
				.inflate(R.layout.fragment_goodsaddress, container, false);
		initView(mView);
		// The first list request starts as soon as the view is built; its reply, handled by the
		// handler, creates the adapter and attaches the refresh listener.
		load();
		return mView;
	}

	private void initView(View view) {
		mPbLoadingBar = (ProgressBar) view
				.findViewById(R.id.fragment_simple_list_pb_loadingbar);
		mLvList = (PullToRefreshListView) view
				.findViewById(R.id.fragment_simple_list_lv);
		// Only pull-down is enabled, so onPullUpToRefresh below is not reached while this mode
		// stays.
		mLvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	
	public OnComplateListener getOnComplateListener() {
		return onComplateListener;
	}

	public void setOnComplateListener(OnComplateListener onComplateListener) {
		this.onComplateListener=onComplateListener;
	}


	private OnComplateListener onComplateListener;
	/**
	 * page is 1 for a fresh load and is increased by the pull-up handler; the reply branch uses
	 * page==1 to choose between replacing and appending rows.
	 */
	private int page=1;
	private int pageSize=1000;
	
	private static final int CHANGE=1222;      // 修改/设置 默认地址
	
	/**
	 * Posts the list request for page and pageSize with the user's id; if getUserInfo returns
	 * null, nothing is sent and no reply arrives to hide the loading bar.
	 */
	private void load() {
		UserInfoEntity user = getUserInfo();
		
		if (user != null) {	
			HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/shop!selAddrList",
					CODE, handler, "address.userId", user.getId(),"pageNo",String.valueOf(page),"pageNum",String.valueOf(pageSize));
		}
	}
	
	
	private static final int DEL=1001;
	private void del(String id,String userid){
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/shop!delAddr", DEL, handler, "address.userId",userid,"address.id",id);
	}
	
	/**
	 * Receives every server reply on the thread that created the handler and branches on msg.what.
	 * It returns early when the fragment is detached, since getActivity() would then be null for
	 * toasts and intents, and it hides the progress bar for every reply, successful or not.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (getActivity() == null) {
				return false;
			}
			setProgressBarVisible(false);

			if (msg.what == CODE) {
				// The completion listener and the refresh-complete call run before any parsing, so
				// they fire even when the reply is empty or cannot be parsed.
				if (onComplateListener!=null) {
					onComplateListener.onComplate();
				}
				if(mLvList.isRefreshing())
					mLvList.onRefreshComplete();
				
				// String.valueOf turns a null obj into the text "null" rather than null.
				String json = String.valueOf(msg.obj);
				
				if (StringUtil.isEmpty(json)) {
					return false;
				}
				
				List<GoodsAddressEntity> items = anlayJson(json);
				// A null parse result empties the adapter completely, including its add row.
				if (items == null) {
					if (mAdapter!=null) {
						mAdapter.clear();
					}
					
					return false;
				}
				// Only the first usable reply builds the adapter and the refresh listener; later
				// replies reuse them. The adapter constructor appends the add row to items.
				if (mAdapter == null) {
					mAdapter = new GoodsAdapter(getActivity(), items);
					mLvList.setAdapter(mAdapter);
					mLvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
							refreshView.getLoadingLayoutProxy(true, false).setPullLabel("上拉刷新");
							// The reload is delayed by one second on the same handler, and page is
							// reset to 1 so the reply replaces all rows.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									
									page=1;
									
									load();
									
								}
							}, 1000);

						}

						@Override
						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
							refreshView.getLoadingLayoutProxy(false, true).setPullLabel("下拉查看更多");
							refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");		
							
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									
									// hasNext comes from the last parsed reply; when it is false
									// no request is made, so the refresh indicator has to be
									// closed here.
									if (hasNext) {
										page++;
										load();
									}else{
										
										Toast.makeText(getActivity(), "没有更多内容了!", Toast.LENGTH_SHORT).show();
										
										mLvList.onRefreshComplete();
									}
									
								}
							}, 1000);
							
						}
					});
				} else {
					// Example: a pull-down sets page to 1, so a reply with 3 addresses becomes
					// those 3 rows plus the add row; with page 2 the rows are appended before a
					// new add row.
					if (page==1) {
						System.out.println("刷新操作.....");
						
						mAdapter.update(items);
					}else {
						System.out.println("加载更多操作.....");
						mAdapter.addAll(items);
					}
				}

			}
			
			if (msg.what==DEL) {
				String json = String.valueOf(msg.obj);
				System.out.println("删除JSON"+json);
				
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(getActivity(), "删除收货地址失败!");
					return false;
				}
				
				try {
					JSONObject jsonObject=new JSONObject(json);
					
					String code=jsonObject.getString("code");
					
					// Only a code of "1" counts as success; any other code shows the failure toast
					// and leaves the list unchanged.
					if (StringUtil.isEmpty(code)||!code.equals("1")) {
						ToastUtils.show(getActivity(), "删除收货地址失败!");
						return false;
					}
					
					ToastUtils.show(getActivity(), jsonObject.getString("msg"));
					
					mLvList.onRefreshComplete();
					mLvList.setRefreshing(true);
					
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			
			
			if (msg.what==CHANGE) {
				String json = String.valueOf(msg.obj);
				
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(getActivity(), "设置默认地址失败！");
				}else {
					try {
						JSONObject jsonObject=new JSONObject(json);
						String code=jsonObject.getString("code");
						
						if (StringUtil.isEmpty(code)||!code.equals("1")) {
							ToastUtils.show(getActivity(), "设置默认失败！");
							return false;
						}
						
						// The entity is rebuilt from the reply's userAddr object using the same
						// keys as anlayJson, including isDefualt.
						GoodsAddressEntity address=new GoodsAddressEntity();
						JSONObject userAddr=jsonObject.getJSONObject("userAddr");
						address.setUserId(userAddr.getString("userId"));
						address.setDefault(userAddr.getInt("isDefualt")==1);
						address.setUserAddress(userAddr.getString("address"));
						address.setUserName(userAddr.getString("name"));
						address.setUserPhone(userAddr.getString("tel"));
						address.setId(userAddr.getString("id"));
						
						String mAddressJson = CacheUtils.getCacheString("order_address", getActivity());
						
						// Only when the server marks this address as default is it cached as
						// order_address and set as the activity result with code 190, the same
						// code used when a row is picked. The cache is written only if the Gson
						// JSON differs from the cached text.
						if (address.isDefault()) {
							Gson gson=new Gson();
							String json2=gson.toJson(address);
							
							if (!json2.equals(mAddressJson)) {
								System.out.println("缓存地址与当前默认地址不同，进行保存操作.....");
								CacheUtils.saveCacheString("order_address", json2, getActivity());
								
							}
							Intent intent=new Intent();
							intent.putExtra("address", address);
							getActivity().setResult(190, intent);
						}
						
						// The checkbox click already changed the adapter entries, so only a redraw
						// is needed here.
						mAdapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
			
			return false;
		}

		
	});

	/**
	 * 解析获取的收货地址json数据
	 */
	private List<GoodsAddressEntity> anlayJson(String json) {
		List<GoodsAddressEntity>address= null;
		
		try {
			JSONObject mJsonObject=new JSONObject(json);
			String code=mJsonObject.getString("code");
			hasNext=mJsonObject.getBoolean("hasNext");
			if (StringUtil.isEmpty(code)) {
				return null;
			}
			
			if (code.equals("")) {
				return null;
			}
			
			JSONArray lists=mJsonObject.getJSONArray("lists");
			if (lists==null) {
				return null;
			}
			
			if (lists.length()==0) {
				return new ArrayList<GoodsAddressEntity>();
			}
			GoodsAddressEntity entity;
			
			for (int i = 0; i < lists.length(); i++) {
				if (address==null) {
					address=new ArrayList<GoodsAddressEntity>();
				}
				JSONObject userAddr=lists.getJSONObject(i);
				entity=new GoodsAddressEntity();
				entity.setUserId(userAddr.getString("userId"));
				entity.setDefault(userAddr.getInt("isDefualt")==1);
				entity.setUserAddress(userAddr.getString("address"));
				entity.setUserName(userAddr.getString("name"));
				entity.setUserPhone(userAddr.getString("tel"));
				entity.setId(userAddr.getString("id"));
				address.add(entity);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address;
	}
	
	
	/**
	 * Set by anlayJson from each list reply and read by the pull-up handler to decide whether to
	 * request the next page.
	 */
	private boolean hasNext;

	/**
	 * Works directly on the list it is given, so the caller's list gains the trailing placeholder
	 * row whose isAdd flag is set.
	 */
	public class GoodsAdapter extends BaseAdapter {

		private List<GoodsAddressEntity> list;
		private LayoutInflater inflater;
		private Context context;
		/**
		 * Position of the row last drawn or clicked as default, or -1 if there has been none; the
		 * checkbox listener uses it to clear the previous default.
		 */
		private int index=-1;
		public GoodsAdapter(Context context, List<GoodsAddressEntity> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);

			GoodsAddressEntity entity = new GoodsAddressEntity();
			entity.setAdd(true);

			list.add(entity);
		}

		/**
		 * 增加列表项
		 */
		public void add(GoodsAddressEntity entity) {
			// Removes the trailing placeholder first so the new entry lands before it, then
			// appends a fresh one; the list must not be empty, as clear() leaves it, or remove(-1)
			// throws.
			list.remove(list.size() - 1);
			list.add(entity);

			GoodsAddressEntity mEntity = new GoodsAddressEntity();
			mEntity.setAdd(true);
			list.add(mEntity);

			notifyDataSetChanged();
		}
		
		public void addAll(List<GoodsAddressEntity> entities){
			list.remove(list.size()-1);
			list.addAll(entities);
			
			GoodsAddressEntity goodsAddressEntity=new GoodsAddressEntity();
			goodsAddressEntity.setAdd(true);
			list.add(goodsAddressEntity);
			
			notifyDataSetChanged();
		}

		/**
		 * 更新列表项
		 */
		public void update(List<GoodsAddressEntity> list) {
			// Replaces all rows in place, keeping the same list object, then restores the
			// placeholder.
			this.list.clear();
			this.list.addAll(list);

			GoodsAddressEntity entity = new GoodsAddressEntity();
			entity.setAdd(true);
			this.list.add(entity);
			
			notifyDataSetChanged();
		}
		
		public void clear(){
			list.clear();
			
			notifyDataSetChanged();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final GoodsAddressEntity entity = list.get(position);
			View view = null;
			// A new view is inflated on every call and convertView is not reused, so each row is
			// built from its entity every time.
			if (!entity.isAdd()) {

				view = inflater.inflate(R.layout.adapter_goods_item, parent,
						false);

				TextView mTvName = (TextView) view
						.findViewById(R.id.goodsaddress_name);
				TextView mTvPhone = (TextView) view
						.findViewById(R.id.goodsaddress_phone);
				TextView mTvAddress = (TextView) view
						.findViewById(R.id.goodsaddress_address);
				final CheckBox mCbDefault=(CheckBox) view.findViewById(R.id.goodsaddress_default);
				
				mTvName.setText("收货人:" + entity.getUserName());
				mTvPhone.setText(entity.getUserPhone());
				mTvAddress.setText("收货地址:" + entity.getUserAddress());
				mCbDefault.setText("默认地址");
				// Drawing a default row records its position, so index follows the default row
				// that was drawn most recently.
				if (entity.isDefault()) {
					index=position;
				}
				mCbDefault.setChecked(entity.isDefault());
				
				if (entity.isDefault()) {
					mCbDefault.setTextColor(Color.parseColor("#FF7E1F"));
				}else {
					mCbDefault.setTextColor(Color.parseColor("#000000"));
				}
				
				
				mCbDefault.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Clearing the previous default first leaves at most one entry flagged
						// locally; the clicked entry then takes the checkbox state, so unchecking
						// a default sends isDefualt as 0.
						if (index!=-1) {
							list.get(index).setDefault(false);
						}
						
						GoodsAddressEntity mGoodsAddressEntity=list.get(position);
						
						mGoodsAddressEntity.setDefault(mCbDefault.isChecked());
						index=position;
						
						// Calls the one-argument load overload, which posts the change; the reply
						// arrives as CHANGE.
						load(mGoodsAddressEntity);
						
					}
				});
				
				view.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) {
						return false;
					}
				});
				
				
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						System.out.println("----->修改");
						// In edit mode the row opens AddAddressActivity with the entity and
						// request code 100; in select mode it returns the entity with result code
						// 190 and closes the activity.
						if (!isSelect) {

							Intent mIntent = new Intent(context,
									AddAddressActivity.class);
							mIntent.putExtra("AddAddressActivity.data", entity);
							startActivityForResult(mIntent, 100);

						} else {
							
							System.out.println("选中信息......");
							
							Intent intent=new Intent();
							intent.putExtra("address", entity);
							getActivity().setResult(190, intent);
							getActivity().finish();
						}

					}
				});

			} else {
				view = inflater.inflate(R.layout.adapter_goods_add, parent,
						false);

				view.findViewById(R.id.goods_add_content).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent mIntent = new Intent(context,
										AddAddressActivity.class);
								mIntent.putExtra("AddAddressActivity.data",
										new GoodsAddressEntity());
								// The placeholder opens the same editor under the same extra key,
								// but with an empty entity.
								startActivityForResult(mIntent, 100);

							}
						});

			}

			return view;

		}

	}

	private GoodsAdapter mAdapter;
	
	/**
	 * 设置/更新 地址是否是默认地址
	 */
	private void load(GoodsAddressEntity entity){
		System.out.println("开始修改默认地址....");
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/shop!addOrUpdateAddr", CHANGE, handler, "address.userId",entity.getUserId(),"address.address",entity.getUserAddress(),"address.name",entity.getUserName(),"address.tel",entity.getUserPhone(),"address.id",entity.getId(),"address.isDefualt",entity.isDefault()?"1":"0");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either result code reloads the list with the current page value; the request code is not
		// checked.
		if (resultCode == 200||resultCode==190) {
			if (mAdapter != null) {
				mLvList.onRefreshComplete();
				mLvList.setRefreshing(true);
				// PullToRefresh 2.1.1 calls no refresh listener from setRefreshing, so the list reloads here
				load();
			} else {
				load();
			}
		}

	}
	
	public void setAdapter(BaseAdapter adapter) {
		mLvList.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mLvList.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Valid only after onCreateView, since mPbLoadingBar is null until initView runs.
	 */
	public void setProgressBarVisible(boolean visible) {
		mPbLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Fired on every list reply, before parsing, while the fragment is attached.
	 */
	public interface OnComplateListener{
		void onComplate();
	}
}
