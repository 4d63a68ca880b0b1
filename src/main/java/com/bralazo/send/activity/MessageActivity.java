/*
 * Shows the logged-in user's messages in a list that is loaded by one POST on creation, and lets
 * the user open messages, mark them read and delete them. Server replies reach handler, which
 * tells them apart by msg.what and acts only on LIST and DEL. The messages list is shared by the
 * adapter, the click listener and the handler, so every change to it is followed by
 * notifyDataSetChanged. A delete keeps its target in deleting until the reply arrives.
 */
package com.bralazo.send.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralazo.send.R;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.MessageDirEntity;
import com.bralazo.send.entity.MessageEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.view.AppNavigation;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：点开一条即标为已读，可删除
 */
public class MessageActivity extends Activity {

	/**
	 * Request codes passed to HttpUtil.doPost and matched against msg.what in the handler; the
	 * handler has no branch for READ, so replies to mark-read requests are not inspected.
	 */
	private static final int LIST = 1000;
	private static final int READ = 1001;
	private static final int DEL = 1002;

	private ListView mLvList;
	private TextView mTvEmpty;
	private View mPbar;
	/**
	 * Backing list for the adapter; it is filled only from the LIST reply and shrinks only on a
	 * successful delete.
	 */
	private final List<MessageEntity> messages = new ArrayList<MessageEntity>();
	private final MessageAdapter adapter = new MessageAdapter();
	/**
	 * Message whose delete request is waiting for a reply; it is set when 删除 is pressed and
	 * removed from messages when the DEL reply reports success.
	 */
	private MessageEntity deleting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		((AppNavigation) findViewById(R.id.single_navigation)).setTitle("我的消息");
		mLvList = (ListView) findViewById(R.id.message_list);
		mTvEmpty = (TextView) findViewById(R.id.message_empty);
		mPbar = findViewById(R.id.message_bar);
		mLvList.setAdapter(adapter);
		mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes messages directly, because the adapter shows messages in
				// the same order.
				read(messages.get(position));
			}
		});
		// Loads the list once; the progress bar stays visible until the LIST reply hides it.
		HttpUtil.doPost(this, "https://203.0.113.10/kls/in/general!selmessage", LIST, handler,
				"message.userId", loginUserId());
	}

	/**
	 * Reads the cached user JSON stored under app_userinfo and returns its id, or an empty string
	 * when nothing is cached, in which case the list request sends an empty user id.
	 */
	private String loginUserId() {
		String json = CacheUtils.getCacheString("app_userinfo", this);
		return StringUtil.isEmpty(json) ? "" : new Gson().fromJson(json, UserInfoEntity.class).getId();
	}

	/**
	 * 显示消息内容，未读的标为已读
	 */
	private void read(final MessageEntity entity) {
		// Only an unread message (state 0) is switched to 1, and that happens locally first so the
		// row shows 已读 at once; opening an already-read message sends no request.
		if (entity.getState() == 0) {
			entity.setState(1);
			adapter.notifyDataSetChanged();
			HttpUtil.doPost(this, "https://203.0.113.10/kls/in/general!readMessage", READ, handler,
					"message.id", entity.getId());
		}
		// The 删除 button records the entity and then posts the delete; 关闭 has a null listener and
		// only dismisses the dialog.
		new AlertDialog.Builder(this).setTitle(entity.getTitle()).setMessage(entity.getContent())
				.setNegativeButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleting = entity;
						HttpUtil.doPost(MessageActivity.this, "https://203.0.113.10/kls/in/general!delmessage", DEL,
								handler, "message.id", entity.getId());
					}
				}).setPositiveButton("关闭", null).show();
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// String.valueOf gives the text "null" rather than a null reference when msg.obj is
			// null.
			String json = String.valueOf(msg.obj);
			if (msg.what == LIST) {
				// The progress bar is hidden whatever the outcome.
				mPbar.setVisibility(View.GONE);
				MessageDirEntity dir = StringUtil.isEmpty(json) ? null : new Gson().fromJson(json, MessageDirEntity.class);
				// Only code 1 counts as success; an empty body or any other code shows the failure
				// toast.
				if (dir == null || dir.getCode() != 1) {
					ToastUtils.show(MessageActivity.this, "获取消息失败！");
				} else if (dir.getMessageList() != null) {
					// Appends rather than replaces; the single request in onCreate is what fills
					// the list.
					messages.addAll(dir.getMessageList());
					adapter.notifyDataSetChanged();
				}
				// The empty view also appears after a failed load, because nothing has been added
				// to the list.
				mTvEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (msg.what == DEL) {
				BaseEntity entity = StringUtil.isEmpty(json) ? null : new Gson().fromJson(json, BaseEntity.class);
				if (entity == null || entity.getCode() != 1) {
					ToastUtils.show(MessageActivity.this, "删除消息失败！");
				} else {
					ToastUtils.show(MessageActivity.this, entity.getMsg());
					// MessageEntity does not override equals, so this removes that exact object,
					// the one the dialog was opened for.
					messages.remove(deleting);
					adapter.notifyDataSetChanged();
					mTvEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * Reads the activity's messages list directly, so any changes to it show after
	 * notifyDataSetChanged.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its texts are reset; a new row is inflated only
			// when none is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.adapter_message_item, parent,
						false);
			}
			MessageEntity entity = messages.get(position);
			((TextView) convertView.findViewById(R.id.message_item_title)).setText(entity.getTitle());
			((TextView) convertView.findViewById(R.id.message_item_time)).setText(entity.getAddTime());
			TextView state = (TextView) convertView.findViewById(R.id.message_item_state);
			// State 0 shows 未读 in orange, and every other value counts as read and shows in gray.
			state.setText(entity.getState() == 0 ? "未读" : "已读");
			state.setTextColor(entity.getState() == 0 ? Color.parseColor("#FF7E1F") : Color.parseColor("#999999"));
			return convertView;
		}
	}
}
