/*
 * Shows a list of shops fetched by a POST request, plus the user's current address from the Baidu
 * location helper. onCreateView binds the views, installs the location callback and starts
 * location, then fires onComplate so the host can call loadData or setProgressBarVisible once the
 * views exist. loadData posts the request, and the response comes back as a Message to the
 * handler. The handler hides the progress bar, parses the JSON with analyJson and installs a fresh
 * SelectShopAdapter. Tapping a row reports its entity through the same listener's onSelectItem,
 * and location updates follow onStart and onStop.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bralazo.send.R;
import com.bralazo.send.entity.SelectShopEntity;
import com.bralazo.send.util.BaiduLocationHelper;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectShopFragment extends BaseFragment {

	private ListView mLvList;
	private ProgressBar mPbLoadingBar;
	private SelectShopAdapter mAdapter;
	/**
	 * Shared by the fragment and its adapter: onComplate fires from onCreateView and onSelectItem
	 * from row taps. It may be null, and then both calls are skipped.
	 */
	private OnComplateListener onComplateListener;
	private TextView mTvAddress;
	/**
	 * Holds the last address text from the location callback; it is null or empty when the fix has
	 * none.
	 */
	private String address;
	private BaiduLocationHelper helper;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setOnComplateListener(OnComplateListener onComplateListener) {
		this.onComplateListener = onComplateListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_selectshop, container, false);
		initView(view);
		helper = BaiduLocationHelper.getInstance(getActivity());
		// Installed before start() so that the first location fix is not missed; the callback
		// hides the address line when the fix carries no address text and shows it again when
		// one does.
		helper.setOnLocationListener(new BaiduLocationHelper.OnLocationListener() {
			
			@Override
			public void onLocation(BDLocation location) {
				String address = location == null ? null : location.getAddrStr();
				setAddress(address);
				if(!StringUtil.isEmpty(getAddress())){
					mTvAddress.setText("你当前的位置:"+getAddress());
					mTvAddress.setVisibility(View.VISIBLE);
				} else {
					mTvAddress.setVisibility(View.GONE);
				}
			}
		});
		helper.start();
		// Fired last, after the views are bound, so the listener may call setAdapter,
		// setProgressBarVisible or loadData, all of which touch view fields that are null before
		// this point.
		if(onComplateListener!=null){
			onComplateListener.onComplate();
		}
		return view;
	}

	private void initView(View rootView) {
		mPbLoadingBar = (ProgressBar) rootView.findViewById(R.id.fragment_simple_list_pb_loadingbar);
		mLvList = (ListView) rootView.findViewById(R.id.fragment_simple_list_lv);
		mTvAddress = (TextView) rootView.findViewById(R.id.fragment_address);
	}

	@Override
	public void onStart() {
		super.onStart();
		helper.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops location updates whenever the fragment leaves the screen; onStart starts them
		// again.
		helper.stop();
	}

	/**
	 * Views are bound only in onCreateView, so a call made earlier dereferences a null list view.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mLvList.setAdapter(adapter);
	}

	/**
	 * Stays null until the first successful response with what CODE has been handled.
	 */
	public SelectShopAdapter getAdapter() {
		return mAdapter;
	}

	public void setProgressBarVisible(boolean visible) {
		mPbLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public interface OnComplateListener {
		public void onComplate();
		
		public void onSelectItem(SelectShopEntity entity);
	}

	/**
	 * Built at field initialisation, so it is bound to the looper of the thread that constructs
	 * the fragment, normally the main thread, and view updates in handleMessage run there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Hidden for every message, whatever its code, before the switch.
			setProgressBarVisible(false);
			switch (msg.what) {
			case CODE:
				String json = String.valueOf(msg.obj);
				// Only an empty response text shows the failure toast. Any other text goes to
				// analyJson, and a null list from it still produces an adapter that shows zero
				// rows.
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(getActivity(), "加载店铺列表失败！");
				} else {
					List<SelectShopEntity> list = analyJson(json);
					mAdapter = new SelectShopAdapter(getActivity(), list);
					setAdapter(mAdapter);
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}

	});
	
	public void loadData(){
		// Request code CODE is what handleMessage switches on; the remaining arguments follow as
		// key and value pairs.
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/general!region", CODE, handler, "p", "a", "region.level", "1");
	}

	/**
	 * Returns null, not an empty list, when code is not "1", when lists is empty or when parsing
	 * fails before the first row. A JSONException inside the loop ends it early and keeps the rows
	 * already added: with three entries where the second lacks "num", the result holds only the
	 * first.
	 */
	public List<SelectShopEntity> analyJson(String json) {
		List<SelectShopEntity> list = null;
		try {
			JSONObject jobject = new JSONObject(json);
			String code = jobject.getString("code");
			if(!StringUtil.isEmpty(code)&&code.equals("1")){
				JSONArray array = jobject.getJSONArray("lists");
				for(int i=0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					SelectShopEntity entity = new SelectShopEntity();
					entity.setId(object.getString("id"));
					entity.setLevel(object.getString("level"));
					entity.setMenuId(object.getString("menuId"));
					entity.setName(object.getString("name"));
					entity.setNum(object.getInt("num"));
					entity.setPid(object.getString("pid"));
					if(list==null){
						list = new ArrayList<SelectShopEntity>();
					}
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	public class SelectShopAdapter extends BaseAdapter {

		private List<SelectShopEntity> list;
		private Context context;
		private LayoutInflater inflater;

		public SelectShopAdapter(Context context, List<SelectShopEntity> list) {
			this.list = list;
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// A null list from analyJson counts as zero rows, so getItem and getView are not asked
			// for any position.
			return list == null ? 0 : list.size();
		}

		@Override
		public SelectShopEntity getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids follow list order and change when a new
			// adapter is installed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_selectshop, parent, false);
			}
			TextView title = (TextView) convertView.findViewById(R.id.adapter_selectshop_title);
			final SelectShopEntity select = list.get(position);
			title.setText(select.getName());
			// Set on every bind, not only on inflation, because a recycled row view still holds
			// the listener for the entity it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onComplateListener!=null){
						onComplateListener.onSelectItem(select);
					}
				}
			});
			return convertView;
		}

	}

}
