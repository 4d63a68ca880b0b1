/*
 * Loads the current user's invited friends from the server and lists each one's phone and
 * nickname. onCreateView binds the views and calls loadData, which posts the user id through
 * HttpUtil with the CODE request code and this fragment's handler. The handler hides the progress
 * bar and passes the reply text to anlayJson. It then either installs an InviteAdapter on the
 * CarView and reveals the bottom text, or shows a toast. anlayJson returns null when parsing fails
 * and an empty list when the server's list is empty, and the handler uses that difference to pick
 * between two toast messages.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.adapter.TabViewAdapter;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.view.CarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendsFragment extends BaseFragment {
	private CarView mCvList;
	private ProgressBar mPbar;
	private TextView mTvBottom;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invitefriends, container,false);
		mCvList = (CarView) view.findViewById(R.id.invitefriends_list);
		mPbar = (ProgressBar) view.findViewById(R.id.invitefriends_bar);
		mTvBottom = (TextView) view.findViewById(R.id.invitefriends_bottom);
		loadData();
		return view;
	}
	private void loadData() {
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/general!seluser", CODE, handler, "id",getUserInfo().getId());
	}
	/**
	 * Created without an explicit Looper, so it delivers on the thread that built the fragment;
	 * the views are therefore updated directly. The progress bar is hidden for every message,
	 * before the request code is even checked.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mPbar.setVisibility(View.GONE);
			if(msg.what == CODE){
				String string = String.valueOf(msg.obj);
				if(StringUtil.isEmpty(string)){
					ToastUtils.show(getActivity(), "获取好友列表失败!");
				}else{
					List<UserInfoEntity> list = anlayJson(string);
					// Only a non-empty list gets an adapter; both null and empty fall through to a
					// toast and leave the CarView without an adapter.
					if(list!=null&&list.size()!=0){
						InviteAdapter inviteAdapter = new InviteAdapter(getActivity(), list);
						mCvList.setAdapter(inviteAdapter);
						mTvBottom.setVisibility(View.VISIBLE);
					}else{
						// A null list reuses the message shown for an empty reply, while an empty
						// list gets the second message.
						ToastUtils.show(getActivity(), list == null ? "获取好友列表失败!" : "还没有邀请好友!");
					}
				}
			}
			return false;
		}
	});



	/**
	 * Reads "code", then the "list" array, copying each item's "phone" and "nick" into a new
	 * UserInfoEntity. A missing key or a wrong type makes org.json throw JSONException, which is
	 * caught and turns the result into null. For example, a body whose list is [] yields an empty
	 * list, while a body with no list key yields null.
	 */
	private List<UserInfoEntity> anlayJson(String json) {
		List<UserInfoEntity> list = null;
		try {
			JSONObject object = new JSONObject(json);
			String code = object.getString("code");
			if(StringUtil.isEmpty(code))return list;
			if(code.equals(""))return list;
			JSONArray array = object.getJSONArray("list");
			if(array==null)return list;
			// Returning an empty list here, not null, is what lets the handler choose its second
			// toast instead of the failure one.
			if(array.length()==0)return new ArrayList<UserInfoEntity>();
			for (int i = 0; i < array.length(); i++) {
				// The list is created on the first item; since an empty array already returned
				// above, any array that reaches the loop produces a non-null list.
				if(list==null){
					list=new ArrayList<UserInfoEntity>();
				}
				JSONObject child = array.getJSONObject(i);
				UserInfoEntity entity = new UserInfoEntity();
				entity.setPhone(child.getString("phone"));
				entity.setName(child.getString("nick"));
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}



	/**
	 * Serves the parsed entities to the CarView through TabViewAdapter, keeping the list reference
	 * it was given. getView inflates a fresh row on every call and fills it from the entity at
	 * that position.
	 */
	public class InviteAdapter extends TabViewAdapter{
		private Context context;
		private List<UserInfoEntity> list;
		private LayoutInflater inflater;
		public InviteAdapter(Context context,List<UserInfoEntity> list){
			this.list=list;
			this.context=context;
			inflater = LayoutInflater.from(this.context);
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
		public View getView(ViewGroup parent, int position) {
			View view = inflater.inflate(R.layout.invitefriends_item, parent, false);
			TextView mTvPhone = (TextView) view.findViewById(R.id.invitefriends_phone);
			TextView mTvName = (TextView) view.findViewById(R.id.invitefriends_name);
			UserInfoEntity entity = list.get(position);
			mTvPhone.setText(entity.getPhone());
			mTvName.setText(entity.getName());
			return view;
		}
	}

}
