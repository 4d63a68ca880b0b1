/*
 * Shows the signed-in user's orders in a pull-to-refresh list, fetched ten at a time from the
 * server in one of three groups (unfinished, finished, cancelled) chosen by a status parameter.
 * Each load method posts through HttpUtil with its own result code and the shared handler. The
 * handler branches on that code, parses the response with the matching analyJson* filter, and then
 * does one of two things. On the first non-empty result it builds MyOrderAdapter and installs the
 * pull listeners; after that it replaces or appends rows depending on the page field, which is the
 * paging cursor every load reads. Rows open order details or the comment screen, or start an
 * Alipay or WeChat payment; an Alipay result comes back to the same handler.
 */
package com.bralazo.send.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bralazo.send.R;
import com.bralazo.send.adapter.TabViewAdapter;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.OrderEntity;
import com.bralazo.send.entity.OrderStatue;
import com.bralazo.send.entity.ShopCarEntity;
import com.bralazo.send.fragment.MyOrderListFragment;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.PayResult;
import com.bralazo.send.util.PayUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.WxPayUtil;
import com.bralazo.send.view.CarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts MyOrderListFragment through SingleFragmentActivity and drives all loading, paging,
 * deleting and paying for it.
 */
public class MyOrderActivity extends SingleFragmentActivity {

	/**
	 * Reports the session to Umeng analytics; the matching onPause call below closes it, so the
	 * two must stay paired.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * One-based page cursor shared by all three load methods and by the handler. When it is 1, the
	 * next result replaces the rows; a higher value appends them. Pull-down sets it back to 1 and
	 * pull-up raises it before loading.
	 */
	private int page = 1;
	/**
	 * Message.what values that tell the handler which order group a response belongs to; each load
	 * method passes its own code to HttpUtil.
	 */
	public static final int CODE_CANCEL = 10001;
	public static final int CODE_UNFINISH = 10002;
	public static final int CODE_FINISH = 10003;

	/**
	 * Message.what for the response to the delete-all request sent by delAll.
	 */
	private static final int DELALL = 1009;

	/**
	 * Created on the first non-empty list response and null until then, which is why the
	 * empty-result paths check it before clearing. SetNull resets it, so the next response builds
	 * a new one.
	 */
	private MyOrderAdapter adapter;

	/**
	 * Sets the title and creates the list fragment. When the fragment reports completion, the
	 * progress bar is shown, the list is hidden and the finished group is loaded for the current
	 * page; the handler later reverses that visibility.
	 */
	@Override
	public Fragment getFragment() {
		setTitle("我的订单");
		fragment = new MyOrderListFragment();
		fragment.setOnComplateListener(new MyOrderListFragment.OnComplateListener() {
			public void onComplate() {
				fragment.setProgressBarVisible(true);
				fragment.setListViewVisible(false);
				loadFinishData();
			}
		});
		return fragment;
	}

	/**
	 * Assigned in getFragment; every handler branch for list codes uses it without a null check,
	 * so responses must not arrive before getFragment has run.
	 */
	private MyOrderListFragment fragment;

	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that creates the
	 * activity, which is the main thread. That lets HTTP responses and the Alipay result, posted
	 * from a worker thread, touch views safely. The what codes do not overlap, so at most one
	 * branch runs per message.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Cancelled-orders response. The spinner is stopped and the refresh is completed
			// before the body is checked, so the UI settles even when the request failed.
			if (CODE_CANCEL == msg.what) {
				fragment.setProgressBarVisible(false);
				fragment.setListViewVisible(true);
				fragment.complateRefresh();
				String json = String.valueOf(msg.obj);
				// Keeps the raw text for getOrderJson before any validation, so it also holds
				// failed or empty responses.
				order_json = json;
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(MyOrderActivity.this, "获取订单列表信息失败！");
					return false;
				}
				List<OrderEntity> list = analyJsonCancel(json);
				// Null and empty both come back when nothing matched. On page 1 the group really
				// is empty, so any old rows are cleared. On a later page it means no more data:
				// for example, if page 3 returns nothing, the toast says loading is finished and
				// the rows from pages 1 and 2 stay.
				if (list == null || list.size() == 0) {
					if (page == 1) {
						if (adapter != null) {
							adapter.clear();
						}
						ToastUtils.show(MyOrderActivity.this, "暂无订单");
					} else {
						ToastUtils.show(MyOrderActivity.this, "订单数据加载完毕");
					}
					return false;
				}
				// Runs once per adapter. The listeners installed here reload the cancelled group,
				// and they stay bound to it for later pulls until SetNull drops the adapter and
				// another group builds a new one.
				if (adapter == null) {
					adapter = new MyOrderAdapter(MyOrderActivity.this, list);
					fragment.setAdapter(adapter);
					fragment.setPullMode(MyOrderListFragment.PULL_BOTH);
					fragment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							refreshView.getLoadingLayoutProxy(true, false)
									.setPullLabel("上拉刷新");
							// Waits 1000 ms on the main handler, then resets to the first page and
							// reloads; the response then replaces all rows.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									page = 1;
									loadCancelData();
								}
							}, 1000);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							refreshView.getLoadingLayoutProxy(false, true)
									.setPullLabel("下拉查看更多");
							refreshView.getLoadingLayoutProxy(false, true)
									.setReleaseLabel("放开以加载");
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// The cursor is raised before the request, so with page 1 on
									// screen a pull-up asks for pageNo 2 and the handler appends
									// that result.
									page++;
									loadCancelData();
									fragment.complateRefresh();
								}
							}, 1000);
						}
					});
				} else {
					// Page 1 means a fresh load, so the rows are replaced; any other page is a
					// continuation and is appended.
					if (page == 1) {
						adapter.clear(list);
					} else {
						adapter.addAll(list);
					}
				}
			}
			// Finished-orders response. It follows the same flow as the cancelled branch, but
			// analyJsonfinish keeps only status 5, 6 and 7, and the pull listeners installed here
			// reload the finished group.
			if (CODE_FINISH == msg.what) {
				fragment.setProgressBarVisible(false);
				fragment.setListViewVisible(true);
				fragment.complateRefresh();
				String json = String.valueOf(msg.obj);
				order_json = json;
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(MyOrderActivity.this, "获取订单列表信息失败！");
					return false;
				}
				List<OrderEntity> list = analyJsonfinish(json);
				if (list == null || list.size() == 0) {
					if (page == 1) {
						if (adapter != null) {
							adapter.clear();
						}
						ToastUtils.show(MyOrderActivity.this, "暂无订单");
					} else {
						ToastUtils.show(MyOrderActivity.this, "订单数据加载完毕");
					}
					return false;
				}
				if (adapter == null) {
					adapter = new MyOrderAdapter(MyOrderActivity.this, list);
					fragment.setAdapter(adapter);
					fragment.setPullMode(MyOrderListFragment.PULL_BOTH);
					fragment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							refreshView.getLoadingLayoutProxy(true, false)
									.setPullLabel("上拉刷新");
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									page = 1;
									loadFinishData();
								}
							}, 1000);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							refreshView.getLoadingLayoutProxy(false, true)
									.setPullLabel("下拉查看更多");
							refreshView.getLoadingLayoutProxy(false, true)
									.setReleaseLabel("放开以加载");
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									page++;
									loadFinishData();
									fragment.complateRefresh();
								}
							}, 1000);
						}
					});
				} else {
					if (page == 1) {
						adapter.clear(list);
					} else {
						adapter.addAll(list);
					}
				}
			}
			// Unfinished-orders response. It follows the same flow again, with analyJsonUnfinish
			// keeping status 1 to 4 and the pull listeners reloading the unfinished group.
			if (CODE_UNFINISH == msg.what) {
				fragment.setProgressBarVisible(false);
				fragment.setListViewVisible(true);
				fragment.complateRefresh();
				String json = String.valueOf(msg.obj);
				order_json = json;
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(MyOrderActivity.this, "获取订单列表信息失败！");
					return false;
				}
				List<OrderEntity> list = analyJsonUnfinish(json);
				if (list == null || list.size() == 0) {
					if (page == 1) {
						if (adapter != null) {
							adapter.clear();
						}
						ToastUtils.show(MyOrderActivity.this, "暂无订单");
					} else {
						ToastUtils.show(MyOrderActivity.this, "订单数据加载完毕");
					}
					return false;
				}
				if (adapter == null) {
					adapter = new MyOrderAdapter(MyOrderActivity.this, list);
					fragment.setAdapter(adapter);
					fragment.setPullMode(MyOrderListFragment.PULL_BOTH);
					fragment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							refreshView.getLoadingLayoutProxy(true, false)
									.setPullLabel("上拉刷新");
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									page = 1;
									loadUnfinishData();
								}
							}, 1000);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							refreshView.getLoadingLayoutProxy(false, true)
									.setPullLabel("下拉查看更多");
							refreshView.getLoadingLayoutProxy(false, true)
									.setReleaseLabel("放开以加载");
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									page++;
									loadUnfinishData();
									fragment.complateRefresh();
								}
							}, 1000);
						}
					});
				} else {
					if (page == 1) {
						adapter.clear(list);
					} else {
						adapter.addAll(list);
					}
				}
			}
			// Delete-all response, read into BaseEntity with Gson; only code 1 counts as success.
			if (DELALL == msg.what) {
				String json = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(MyOrderActivity.this, "清空订单失败！");
					return false;
				}
				Gson gson = new Gson();
				BaseEntity entity = gson.fromJson(json, BaseEntity.class);
				if (entity != null && entity.getCode() == 1) {
					// On success the server's own message is shown, the home button text is
					// blanked and its click does nothing, and the rows are emptied locally without
					// reloading.
					ToastUtils.show(MyOrderActivity.this, entity.getMsg());
					setHome("");
					setOnHomeListener(new View.OnClickListener() {
						public void onClick(View view) {
						}
					});
					adapter.clear();
				} else {
					ToastUtils.show(MyOrderActivity.this, "清空订单失败！");
				}
			}
			//支付宝支付
			if (msg.what == 1) {
			// Wraps the raw string returned by PayTask.pay, which the pay thread sends with what
			// 1.
			PayResult payResult = new PayResult((String) msg.obj);
			String resultInfo = payResult.getResult();
			System.out.println("支付结果:"+resultInfo);
			String resultStatus = payResult.getResultStatus();
			// resultStatus 为“9000”代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(MyOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			// A paid order leaves the unfinished group, so the finished group is reloaded from the
			// first page.
			page = 1;
			loadFinishData();
			} else {
			// “8000”代表支付结果还在等待确认
			if (TextUtils.equals(resultStatus, "8000")) {
			Toast.makeText(MyOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
			// 其他值视为支付失败
			Toast.makeText(MyOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
			}
			}
			return false;
		}

	});

	/**
	 * Asks for confirmation before delAll sends the given orders for deletion; cancelling only
	 * closes the dialog.
	 */
	protected void dialog(final List<OrderEntity> list) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否要清空订单");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				delAll(list);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * All three loads post to the same endpoint with the user id, a status value, pageNo taken
	 * from page and a page size of 10. This one sends status 4, and analyJsonUnfinish then keeps
	 * rows with status 1 to 4 from the response.
	 */
	public void loadUnfinishData() {
		String url = "https://203.0.113.10/kls/in/shop!selOrderList";
		HttpUtil.doPost(this, url, CODE_UNFINISH, handler, "userOrder.userId",
				getUserInfo().getId(), "userOrder.Status", "4",
				"pageNo", String.valueOf(page),
				"pageNum", "10");
	}

	/**
	 * Sends status 7; analyJsonfinish keeps rows with status 5, 6 or 7. It is also the reload used
	 * after payment and after the detail or comment screens return.
	 */
	public void loadFinishData() {
		String url = "https://203.0.113.10/kls/in/shop!selOrderList";
		HttpUtil.doPost(this, url, CODE_FINISH, handler, "userOrder.userId",
				getUserInfo().getId(), "userOrder.Status", "7",
				"pageNo", String.valueOf(page),
				"pageNum", "10");
	}

	/**
	 * Sends status 8; analyJsonCancel keeps only status 8.
	 */
	public void loadCancelData() {
		String url = "https://203.0.113.10/kls/in/shop!selOrderList";
		HttpUtil.doPost(this, url, CODE_CANCEL, handler, "userOrder.userId",
				getUserInfo().getId(), "userOrder.Status", "8",
				"pageNo", String.valueOf(page),
				"pageNum", "10");
	}

	/**
	 * Joins the order ids with commas and strips the last comma: ids 12 and 15 give "12,15," and
	 * then "12,15". The list must not be empty, because with no comma lastIndexOf returns -1 and
	 * substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	private void delAll(List<OrderEntity> list) {
		StringBuffer sb = new StringBuffer();
		for (OrderEntity entity : list) {
			sb.append(entity.getId());
			sb.append(",");
		}
		String temp = sb.toString();
		temp = temp.substring(0, temp.lastIndexOf(","));
		String url = "https://203.0.113.10/kls/in/shop!delOrder";
		HttpUtil.doPost(this, url, DELALL, handler, "userOrder.ids", temp,
				"userOrder.userId", getUserInfo().getId());
	}

	/**
	 * The request code is ignored, so the details screen (198) and the comment screen (123) are
	 * treated alike. Result 200 with data, or 1200 with or without data, reloads the finished
	 * group from the first page. Since the two codes differ, at most one reload happens.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && resultCode == 200) {
			page = 1;
			loadFinishData();
		}
		if (resultCode == 1200) {
			page = 1;
			loadFinishData();
		}
	}

	/**
	 * Row adapter for the order list. It keeps the list object it is given and changes that same
	 * object in clear, addAll and del.
	 */
	public class MyOrderAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<OrderEntity> list;
		private Context context;

		public MyOrderAdapter(Context context, List<OrderEntity> list) {
			this.list = list;
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		/**
		 * Empties the rows and redraws; used when a first page comes back empty and after a
		 * successful delete-all.
		 */
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		/**
		 * Replaces the contents in place: the held list is emptied and the new items copied in,
		 * with one notifyDataSetChanged coming from addAll.
		 */
		public void clear(List<OrderEntity> list) {
			this.list.clear();
			addAll(list);
		}

		public void addAll(List<OrderEntity> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Removes by index; an index outside 0 to size-1 throws IndexOutOfBoundsException.
		 */
		public void del(int position) {
			this.list.remove(position);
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
			// Uses the position as the id, so ids shift whenever rows are removed or replaced.
			return position;
		}

		/**
		 * Inflates a new row on every call and ignores convertView, so no widget state carries
		 * over from another order. Each tap handler captures this row's entity and position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.adapter_myorder_item, parent,
					false);
			final OrderEntity entity = list.get(position);
			ImageView mIvLogo = (ImageView) view
					.findViewById(R.id.view_shop_check);
			TextView mTvName = (TextView) view.findViewById(R.id.myorder_name);
			TextView mTvCount = (TextView) view
					.findViewById(R.id.myorder_count);
			TextView mTvTime = (TextView) view.findViewById(R.id.myorder_time);
			TextView mTvStatue = (TextView) view
					.findViewById(R.id.myorder_statue);
			TextView mTvTotal = (TextView) view
					.findViewById(R.id.myorder_total);
			TextView mTvComment = (TextView) view
					.findViewById(R.id.myorder_item_comment);
			TextView mTvPayType = (TextView) view.findViewById(R.id.myorder_item_paytype);

			// Loads the seller logo when a URL is present; otherwise a built-in drawable is shown
			// as the background.
			if (!StringUtil.isEmpty(entity.getSellerlogo())) {
				ImageLoader.getInstance().displayImage(entity.getSellerlogo(),
						mIvLogo);
			} else {
				mIvLogo.setBackgroundResource(R.drawable.home);
			}
			// Payment code "1" is shown as Alipay, "2" as WeChat Pay and "3" as cash on delivery;
			// any other value keeps the layout's text. getPayment must not be null, because equals
			// is called on it.
			if (entity.getPayment().equals("1")) {
				mTvPayType.setText("支付宝");
			} else if (entity.getPayment().equals("2")) {
				mTvPayType.setText("微信支付");
			} else if (entity.getPayment().equals("3")) {
				mTvPayType.setText("货到付款");
			}
			// The shop name comes from the first item's seller; with a null or empty item list the
			// layout default stays.
			if (entity.getShopList() != null
					&& entity.getShopList().size() != 0) {
				mTvName.setText(entity.getShopList().get(0).getSellername());
			}

			mTvCount.setText("(" + entity.getNum() + ")");
			mTvTime.setText(entity.getAddTime());
			final String orderStatus = entity.getStatus();
			
			// Status labels: 1 awaiting payment, 2 awaiting acceptance, 3 awaiting shipment, 4
			// shipped, 5 awaiting review, 6 reviewed, 7 completed, 8 cancelled. Other values keep
			// the layout text, and the status must not be null.
			if (orderStatus.equals("1")) {
				mTvStatue.setText("待付款");
			}
			if (orderStatus.equals("2")) {
				mTvStatue.setText("待接单");
			}
			if (orderStatus.equals("3")) {
				mTvStatue.setText("待发货");
			}
			if (orderStatus.equals("4")) {
				mTvStatue.setText("已发货");
			}
			if (orderStatus.equals("5")) {
				mTvStatue.setText("待评价");
			}
			if (orderStatus.equals("6")) {
				mTvStatue.setText("已评价");
			}
			if (orderStatus.equals("7")) {
				mTvStatue.setText("已完成");
			}
			if (orderStatus.equals("8")) {
				mTvStatue.setText("订单已取消");
			}
			mTvTotal.setText("金额：" + entity.getPaymentMon() + "元");
			// The comment link is shown only for status 5, the awaiting-review state.
			if (entity.getStatus().equals("5")) {
				mTvComment.setVisibility(View.VISIBLE);
			} else {
				mTvComment.setVisibility(View.GONE);
			}
			// Opens the comment screen with the seller id and order id under request code 123.
			// When it returns, onActivityResult reloads only on result code 200 or 1200.
			mTvComment.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, CommentActivity.class);
					it.putExtra("CommentActivity.id", entity.getSellerId());
					it.putExtra("CommentActivity.orderid", entity.getId());
					startActivityForResult(it, 123);
					
				}
			});
			// The order's items are drawn in a strip by MyOrderCarAdapter.
			CarView car = (CarView) view.findViewById(R.id.adapter_car_content);
			car.setAdapter(new MyOrderCarAdapter(context, entity.getShopList()));
			// Looks up the same view_shop_check view as mIvLogo, so the logo is also a tap target
			// for details.
			ImageView icon = (ImageView) view.findViewById(R.id.view_shop_check);
			
			
			// Opens the order details with the entity and its row index under request code 198.
			// Passing the entity as an extra requires OrderEntity to be Serializable or
			// Parcelable.
			mTvStatue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("OrderDetailActivity.data", entity);
					intent.putExtra("OrderDetailActivity.index", position);
					startActivityForResult(intent, 198);
				}
			});
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("OrderDetailActivity.data", entity);
					intent.putExtra("OrderDetailActivity.index", position);
					startActivityForResult(intent, 198);
				}
			});
			// Tapping the payment type starts payment only for an unpaid order (status 1) with
			// Alipay (1) or WeChat (2); every other combination does nothing.
			mTvPayType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(orderStatus.equals("1") && entity.getPayment().equals("1")){
						String pName = entity.getSellerName();
						// Builds the payment description as a prefix followed by each item as
						// name*count, padded with four spaces on each side. For example, items A
						// with 2 and B with 1 give the prefix plus "    A*2        B*1    ".
						StringBuffer temp = new StringBuffer();
						temp.append("购买了");
						List<ShopCarEntity> mEntities = entity.getShopList();
						for (int i = 0; i < mEntities.size(); i++) {
							ShopCarEntity mEntity =mEntities.get(i);
							temp.append("    ");
							temp.append(mEntity.getName() + "*"
									+ mEntity.getNum());
							temp.append("    ");
						}
						String pIntro = temp.toString();
						// The order info string is built from the seller name, the description,
						// the amount and the order code.
						final String payInfo = PayUtil.pay(pName, pIntro, entity.getPaymentMon(),entity.getCode());
						 // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
						 // thread. Its result is sent to the main handler as what 1, where it is
						 // parsed and shown.
						 Runnable payRunnable = new Runnable() {
				
							 
						 @Override public void run() {
						 // 构造PayTask 对象
						 final PayTask alipay = new PayTask(MyOrderActivity.this);
						 // 调用支付接口
						 final String result = alipay.pay(payInfo);
						 Message msg = new Message();
						 msg.what = 1;
						 msg.obj = result;
						 handler.sendMessage(msg);
						 }
						 };
							 // 在子线程中调用
						 Thread payThread = new Thread(payRunnable);
						 payThread.start();
					}else if(orderStatus.equals("1") && entity.getPayment().equals("2")){
						WxPayUtil wxPayUtil = WxPayUtil.instance(MyOrderActivity.this);
						wxPayUtil.startPay(entity.getId());
						MyOrderActivity.this.finish();
					}
					
				}
			});
			// The total, the row body and the item strip below open the same details screen as the
			// status label and the logo.
			view.findViewById(R.id.myorder_total).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyOrderActivity.this,
									OrderDetailActivity.class);
							intent.putExtra("OrderDetailActivity.data",
									entity);
							intent.putExtra("OrderDetailActivity.index",
									position);
							startActivityForResult(intent, 198);
						}
					});
			view.findViewById(R.id.myorder_item_content).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyOrderActivity.this,
									OrderDetailActivity.class);
							intent.putExtra("OrderDetailActivity.data",
									entity);
							intent.putExtra("OrderDetailActivity.index",
									position);
							startActivityForResult(intent, 198);
						}
					});
			car.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("OrderDetailActivity.data", entity);
					intent.putExtra("OrderDetailActivity.index", position);
					startActivityForResult(intent, 198);
				}
			});
			return view;
		}
	}

	/**
	 * Last raw response from any of the three list loads, set before validation; it is read
	 * through getOrderJson.
	 */
	public String order_json;

	public String getOrderJson() {
		return order_json;
	}

	/**
	 * Drops the adapter so that the next non-empty response builds a new one, sets it on the
	 * fragment and installs pull listeners bound to that response's group.
	 */
	public void SetNull() {
		adapter = null;

	}

	/**
	 * Reads an order-list response into entities without filtering by status. It needs top-level
	 * code "1" and a "lists" array, and reads every field with getString, including the nested
	 * orderstate and shopList arrays. A missing key throws JSONException, which is caught, and the
	 * method returns whatever was built so far: earlier entities or null. It returns null when the
	 * code is not "1" or the array is empty.
	 */
	private List<OrderEntity> analyJson(String json) {
		List<OrderEntity> list = null;
		try {
			JSONObject object = new JSONObject(json);
			String code = object.getString("code");
			if (!StringUtil.isEmpty(code) && code.equals("1")) {
				JSONArray array = object.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject c = array.getJSONObject(i);
					if (list == null) {
						list = new ArrayList<OrderEntity>();
					}
					OrderEntity entity = new OrderEntity();
					entity.setAddress(c.getString("address"));
					entity.setAddressId(c.getString("addressId"));
					entity.setAddressName(c.getString("addressName"));
					entity.setAddTime(c.getString("addTime"));
					entity.setBrief(c.getString("brief"));
					entity.setCode(c.getString("code"));
					entity.setCoupon(c.getString("coupon"));
					entity.setCouponId(c.getString("couponId"));
					entity.setDeliverId(c.getString("deliverId"));
					entity.setExpress(c.getString("express"));
					entity.setId(c.getString("id"));
					entity.setIds(c.getString("ids"));
					entity.setIntegral(c.getString("integral"));
					entity.setIsdel(c.getString("isdel"));
					entity.setIsSettlement(c.getString("isSettlement"));
					entity.setName(c.getString("name"));
					entity.setNum(c.getString("num"));
					JSONArray ca = c.getJSONArray("orderstate");
					List<OrderStatue> cl = new ArrayList<OrderStatue>();
					for (int j = 0; j < ca.length(); j++) {
						OrderStatue os = new OrderStatue();
						JSONObject cc = ca.getJSONObject(j);
						os.setAddTime(cc.getString("addTime"));
						os.setId(cc.getString("id"));
						os.setName(cc.getString("name"));
						os.setNextname(cc.getString("nextname"));
						os.setOrderId(cc.getString("orderId"));
						cl.add(os);
					}
					entity.setOrderstate(cl);
					entity.setPayment(c.getString("payment"));
					entity.setPaymentMon(c.getString("paymentMon"));
					entity.setSchTime(c.getString("schTime"));
					entity.setSellerId(c.getString("sellerId"));
					entity.setSellerName(c.getString("sellerName"));
					entity.setSellerlogo(c.getString("sellerlogo"));
					entity.setSellertel(c.getString("sellertel"));
					JSONArray cca = c.getJSONArray("shopList");
					List<ShopCarEntity> cclist = new ArrayList<ShopCarEntity>();
					for (int j = 0; j < cca.length(); j++) {
						ShopCarEntity s = new ShopCarEntity();
						JSONObject ccc = cca.getJSONObject(j);
						s.setAddTime(ccc.getString("addTime"));
						s.setCommodityId(ccc.getString("commodityId"));
						s.setContent(ccc.getString("content"));
						s.setCurprice(ccc.getString("curprice"));
						s.setCuxiao(ccc.getString("cuxiao"));
						s.setId(ccc.getString("id"));
						s.setIds(ccc.getString("ids"));
						s.setIson(ccc.getString("ison"));
						s.setLogo(ccc.getString("logo"));
						s.setMenuId(ccc.getString("menuId"));
						s.setName(ccc.getString("name"));
						s.setNum(ccc.getString("num"));
						s.setPrice(ccc.getString("price"));
						s.setSellerId(ccc.getString("sellerId"));
						s.setSellername(ccc.getString("sellername"));
						s.setStatus(ccc.getString("status"));
						s.setSumPrice(ccc.getString("sumPrice"));
						s.setUserId(ccc.getString("userId"));
						cclist.add(s);
					}
					entity.setShopList(cclist);
					entity.setShops(c.getString("shops"));
					entity.setStatus(c.getString("status"));
					entity.setTel(c.getString("tel"));
					entity.setTotal(c.getString("total"));
					entity.setUserId(c.getString("userId"));
					entity.setWallet(c.getString("wallet"));
					list.add(entity);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same parsing as analyJson, but keeps only orders with status 8. The list is created on the
	 * first array element even if no order matches, so a page with no matching rows yields an
	 * empty list instead of null; the handler treats both alike.
	 */
	public List<OrderEntity> analyJsonCancel(String json) {
		List<OrderEntity> list = null;
		try {
			JSONObject object = new JSONObject(json);
			String code = object.getString("code");
			if (!StringUtil.isEmpty(code) && code.equals("1")) {
				JSONArray array = object.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject c = array.getJSONObject(i);
					if (list == null) {
						list = new ArrayList<OrderEntity>();
					}
					OrderEntity entity = new OrderEntity();
					entity.setAddress(c.getString("address"));
					entity.setAddressId(c.getString("addressId"));
					entity.setAddressName(c.getString("addressName"));
					entity.setAddTime(c.getString("addTime"));
					entity.setBrief(c.getString("brief"));
					entity.setCode(c.getString("code"));
					entity.setCoupon(c.getString("coupon"));
					entity.setCouponId(c.getString("couponId"));
					entity.setDeliverId(c.getString("deliverId"));
					entity.setExpress(c.getString("express"));
					entity.setId(c.getString("id"));
					entity.setIds(c.getString("ids"));
					entity.setIntegral(c.getString("integral"));
					entity.setIsdel(c.getString("isdel"));
					entity.setIsSettlement(c.getString("isSettlement"));
					entity.setName(c.getString("name"));
					entity.setNum(c.getString("num"));
					JSONArray ca = c.getJSONArray("orderstate");
					List<OrderStatue> cl = new ArrayList<OrderStatue>();
					for (int j = 0; j < ca.length(); j++) {
						OrderStatue os = new OrderStatue();
						JSONObject cc = ca.getJSONObject(j);
						os.setAddTime(cc.getString("addTime"));
						os.setId(cc.getString("id"));
						os.setName(cc.getString("name"));
						os.setNextname(cc.getString("nextname"));
						os.setOrderId(cc.getString("orderId"));
						cl.add(os);
					}
					entity.setOrderstate(cl);
					entity.setPayment(c.getString("payment"));
					entity.setPaymentMon(c.getString("paymentMon"));
					entity.setSchTime(c.getString("schTime"));
					entity.setSellerId(c.getString("sellerId"));
					entity.setSellerName(c.getString("sellerName"));
					entity.setSellerlogo(c.getString("sellerlogo"));
					entity.setSellertel(c.getString("sellertel"));
					JSONArray cca = c.getJSONArray("shopList");
					List<ShopCarEntity> cclist = new ArrayList<ShopCarEntity>();
					for (int j = 0; j < cca.length(); j++) {
						ShopCarEntity s = new ShopCarEntity();
						JSONObject ccc = cca.getJSONObject(j);
						s.setAddTime(ccc.getString("addTime"));
						s.setCommodityId(ccc.getString("commodityId"));
						s.setContent(ccc.getString("content"));
						s.setCurprice(ccc.getString("curprice"));
						s.setCuxiao(ccc.getString("cuxiao"));
						s.setId(ccc.getString("id"));
						s.setIds(ccc.getString("ids"));
						s.setIson(ccc.getString("ison"));
						s.setLogo(ccc.getString("logo"));
						s.setMenuId(ccc.getString("menuId"));
						s.setName(ccc.getString("name"));
						s.setNum(ccc.getString("num"));
						s.setPrice(ccc.getString("price"));
						s.setSellerId(ccc.getString("sellerId"));
						s.setSellername(ccc.getString("sellername"));
						s.setStatus(ccc.getString("status"));
						s.setSumPrice(ccc.getString("sumPrice"));
						s.setUserId(ccc.getString("userId"));
						cclist.add(s);
					}
					entity.setShopList(cclist);
					entity.setShops(c.getString("shops"));
					entity.setStatus(c.getString("status"));
					entity.setTel(c.getString("tel"));
					entity.setTotal(c.getString("total"));
					entity.setUserId(c.getString("userId"));
					entity.setWallet(c.getString("wallet"));
					// Filtering happens after the whole entity is built, so a row with a missing
					// field aborts the parse even when that row would have been dropped.
					if (c.getString("status").equals("8")) {
						list.add(entity);
					}
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same parsing as analyJson, keeping orders whose status is 5, 6 or 7.
	 */
	public List<OrderEntity> analyJsonfinish(String json) {
		List<OrderEntity> list = null;
		try {
			JSONObject object = new JSONObject(json);
			String code = object.getString("code");
			if (!StringUtil.isEmpty(code) && code.equals("1")) {
				JSONArray array = object.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject c = array.getJSONObject(i);
					if (list == null) {
						list = new ArrayList<OrderEntity>();
					}
					OrderEntity entity = new OrderEntity();
					entity.setAddress(c.getString("address"));
					entity.setAddressId(c.getString("addressId"));
					entity.setAddressName(c.getString("addressName"));
					entity.setAddTime(c.getString("addTime"));
					entity.setBrief(c.getString("brief"));
					entity.setCode(c.getString("code"));
					entity.setCoupon(c.getString("coupon"));
					entity.setCouponId(c.getString("couponId"));
					entity.setDeliverId(c.getString("deliverId"));
					entity.setExpress(c.getString("express"));
					entity.setId(c.getString("id"));
					entity.setIds(c.getString("ids"));
					entity.setIntegral(c.getString("integral"));
					entity.setIsdel(c.getString("isdel"));
					entity.setIsSettlement(c.getString("isSettlement"));
					entity.setName(c.getString("name"));
					entity.setNum(c.getString("num"));
					JSONArray ca = c.getJSONArray("orderstate");
					List<OrderStatue> cl = new ArrayList<OrderStatue>();
					for (int j = 0; j < ca.length(); j++) {
						OrderStatue os = new OrderStatue();
						JSONObject cc = ca.getJSONObject(j);
						os.setAddTime(cc.getString("addTime"));
						os.setId(cc.getString("id"));
						os.setName(cc.getString("name"));
						os.setNextname(cc.getString("nextname"));
						os.setOrderId(cc.getString("orderId"));
						cl.add(os);
					}
					entity.setOrderstate(cl);
					entity.setPayment(c.getString("payment"));
					entity.setPaymentMon(c.getString("paymentMon"));
					entity.setSchTime(c.getString("schTime"));
					entity.setSellerId(c.getString("sellerId"));
					entity.setSellerName(c.getString("sellerName"));
					entity.setSellerlogo(c.getString("sellerlogo"));
					entity.setSellertel(c.getString("sellertel"));
					JSONArray cca = c.getJSONArray("shopList");
					List<ShopCarEntity> cclist = new ArrayList<ShopCarEntity>();
					for (int j = 0; j < cca.length(); j++) {
						ShopCarEntity s = new ShopCarEntity();
						JSONObject ccc = cca.getJSONObject(j);
						s.setAddTime(ccc.getString("addTime"));
						s.setCommodityId(ccc.getString("commodityId"));
						s.setContent(ccc.getString("content"));
						s.setCurprice(ccc.getString("curprice"));
						s.setCuxiao(ccc.getString("cuxiao"));
						s.setId(ccc.getString("id"));
						s.setIds(ccc.getString("ids"));
						s.setIson(ccc.getString("ison"));
						s.setLogo(ccc.getString("logo"));
						s.setMenuId(ccc.getString("menuId"));
						s.setName(ccc.getString("name"));
						s.setNum(ccc.getString("num"));
						s.setPrice(ccc.getString("price"));
						s.setSellerId(ccc.getString("sellerId"));
						s.setSellername(ccc.getString("sellername"));
						s.setStatus(ccc.getString("status"));
						s.setSumPrice(ccc.getString("sumPrice"));
						s.setUserId(ccc.getString("userId"));
						cclist.add(s);
					}
					entity.setShopList(cclist);
					entity.setShops(c.getString("shops"));
					entity.setStatus(c.getString("status"));
					entity.setTel(c.getString("tel"));
					entity.setTotal(c.getString("total"));
					entity.setUserId(c.getString("userId"));
					entity.setWallet(c.getString("wallet"));
					if (c.getString("status").equals("5")
							|| c.getString("status").equals("6")
							|| c.getString("status").equals("7")) {
						list.add(entity);
					}
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 未完成订单
	public List<OrderEntity> analyJsonUnfinish(String json) {
		// Same parsing as analyJson, keeping orders whose status is 1, 2, 3 or 4.
		List<OrderEntity> list = null;
		try {
			JSONObject object = new JSONObject(json);
			String code = object.getString("code");
			if (!StringUtil.isEmpty(code) && code.equals("1")) {
				JSONArray array = object.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject c = array.getJSONObject(i);
					if (list == null) {
						list = new ArrayList<OrderEntity>();
					}
					OrderEntity entity = new OrderEntity();
					entity.setAddress(c.getString("address"));
					entity.setAddressId(c.getString("addressId"));
					entity.setAddressName(c.getString("addressName"));
					entity.setAddTime(c.getString("addTime"));
					entity.setBrief(c.getString("brief"));
					entity.setCode(c.getString("code"));
					entity.setCoupon(c.getString("coupon"));
					entity.setCouponId(c.getString("couponId"));
					entity.setDeliverId(c.getString("deliverId"));
					entity.setExpress(c.getString("express"));
					entity.setId(c.getString("id"));
					entity.setIds(c.getString("ids"));
					entity.setIntegral(c.getString("integral"));
					entity.setIsdel(c.getString("isdel"));
					entity.setIsSettlement(c.getString("isSettlement"));
					entity.setName(c.getString("name"));
					entity.setNum(c.getString("num"));
					JSONArray ca = c.getJSONArray("orderstate");
					List<OrderStatue> cl = new ArrayList<OrderStatue>();
					for (int j = 0; j < ca.length(); j++) {
						OrderStatue os = new OrderStatue();
						JSONObject cc = ca.getJSONObject(j);
						os.setAddTime(cc.getString("addTime"));
						os.setId(cc.getString("id"));
						os.setName(cc.getString("name"));
						os.setNextname(cc.getString("nextname"));
						os.setOrderId(cc.getString("orderId"));
						cl.add(os);
					}
					entity.setOrderstate(cl);
					entity.setPayment(c.getString("payment"));
					entity.setPaymentMon(c.getString("paymentMon"));
					entity.setSchTime(c.getString("schTime"));
					entity.setSellerId(c.getString("sellerId"));
					entity.setSellerName(c.getString("sellerName"));
					entity.setSellerlogo(c.getString("sellerlogo"));
					entity.setSellertel(c.getString("sellertel"));
					JSONArray cca = c.getJSONArray("shopList");
					List<ShopCarEntity> cclist = new ArrayList<ShopCarEntity>();
					for (int j = 0; j < cca.length(); j++) {
						ShopCarEntity s = new ShopCarEntity();
						JSONObject ccc = cca.getJSONObject(j);
						s.setAddTime(ccc.getString("addTime"));
						s.setCommodityId(ccc.getString("commodityId"));
						s.setContent(ccc.getString("content"));
						s.setCurprice(ccc.getString("curprice"));
						s.setCuxiao(ccc.getString("cuxiao"));
						s.setId(ccc.getString("id"));
						s.setIds(ccc.getString("ids"));
						s.setIson(ccc.getString("ison"));
						s.setLogo(ccc.getString("logo"));
						s.setMenuId(ccc.getString("menuId"));
						s.setName(ccc.getString("name"));
						s.setNum(ccc.getString("num"));
						s.setPrice(ccc.getString("price"));
						s.setSellerId(ccc.getString("sellerId"));
						s.setSellername(ccc.getString("sellername"));
						s.setStatus(ccc.getString("status"));
						s.setSumPrice(ccc.getString("sumPrice"));
						s.setUserId(ccc.getString("userId"));
						cclist.add(s);
					}
					entity.setShopList(cclist);
					entity.setShops(c.getString("shops"));
					entity.setStatus(c.getString("status"));
					entity.setTel(c.getString("tel"));
					entity.setTotal(c.getString("total"));
					entity.setUserId(c.getString("userId"));
					entity.setWallet(c.getString("wallet"));
					if (c.getString("status").equals("2")
							|| c.getString("status").equals("1")
							|| c.getString("status").equals("3")
							|| c.getString("status").equals("4")) {
						list.add(entity);
					}
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Item adapter for one order's CarView strip. It is built fresh for every order row from that
	 * order's shop list, which must not be null because getCount calls size on it.
	 */
	public class MyOrderCarAdapter extends TabViewAdapter {
		private LayoutInflater inflater;
		private List<ShopCarEntity> list;
		private Context context;

		public MyOrderCarAdapter(Context context, List<ShopCarEntity> list) {
			this.list = list;
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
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
			View view = inflater.inflate(R.layout.adapter_myorder_child_item,
					parent, false);
			ImageView mIvIcon = (ImageView) view
					.findViewById(R.id.view_shop_icon);
			TextView mTvTitle = (TextView) view
					.findViewById(R.id.view_shop_title);
			TextView mTvMoney = (TextView) view
					.findViewById(R.id.view_shop_money);
			TextView mTvOldPrice = (TextView) view
					.findViewById(R.id.view_shop_old_price);
			TextView mTvCount = (TextView) view
					.findViewById(R.id.view_shop_count);
			ShopCarEntity entity = list.get(position);
			// Without a logo URL the icon keeps whatever the layout sets.
			if (!StringUtil.isEmpty(entity.getLogo())) {
				ImageLoader.getInstance().displayImage(entity.getLogo(),
						mIvIcon);
			}
			mTvTitle.setText(entity.getName());
			// The current and original prices are parsed with Double.valueOf, so a null or
			// non-numeric value throws instead of showing; the original price is then drawn struck
			// through.
			mTvMoney.setText("￥"
					+ StringUtil.getFormatDouble1(Double.valueOf(entity
							.getCurprice())));
			mTvOldPrice.setText("￥"
					+ StringUtil.getFormatDouble1(Double.valueOf(entity
							.getPrice())));
			mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间横线
			mTvCount.setText("×" + entity.getNum());
			return view;
		}
	}

}
