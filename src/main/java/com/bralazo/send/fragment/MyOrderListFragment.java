/*
 * Shows the signed-in user's orders in a pull-to-refresh list split into pending, finished and
 * cancelled tabs, and lets the user choose how to pay an unpaid order. Requests go out through
 * HttpUtil.doPost with a message code, and every reply comes back to the one Handler, which
 * branches on msg.what: CODE for a page of orders, PAY_TYPE for the payment-method switch, DELALL
 * for bulk delete, and 1 for the PayTask result. The fields page, status and order_status hold the
 * current page and tab, and loadData and analyJson read them. The row's pay button sets entity_pay
 * and order_id, and a dialog button then sets payment before paytyte sends them.
 */
package com.bralazo.send.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bralazo.send.R;
import com.bralazo.send.activity.CommentActivity;
import com.bralazo.send.activity.OrderDetailActivity;
import com.bralazo.send.adapter.TabViewAdapter;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.OrderEntity;
import com.bralazo.send.entity.OrderStatue;
import com.bralazo.send.entity.ShopCarEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.PayResult;
import com.bralazo.send.util.PayUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.WxPayUtil;
import com.bralazo.send.view.CarView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListFragment extends CommentFragment {
	
	/**
	 * Message code for the bulk-delete reply sent by delAll.
	 */
	private static final int DELALL = 1009;
	private PullToRefreshListView mLvList;
	private ProgressBar mPbLoadingBar;
	/**
	 * The adapter is built over this exact instance in onCreateView. Later CODE replies reassign
	 * the field to analyJson's result, so new rows reach the adapter only through its clear(list)
	 * and addAll methods.
	 */
	private List<OrderEntity> list = new ArrayList<OrderEntity>();
	/**
	 * One-based page number sent as pageNo. Refresh, tab change and onResume reset it to 1, and
	 * pull-up increments it.
	 */
	private int page = 1;

	public static final int REQ_ORDER = 10086;
	public static final int REQ_RESULT = 10088;

	public static final int CODE_CANCEL = 10001;
	public static final int CODE_UNFINISH = 10002;
	public static final int CODE_FINISH = 10003;
	/**
	 * Message code for the switchPay reply sent by paytyte.
	 */
	public static final int PAY_TYPE = 10099;
	
	
	/**
	 * Client-side filter that analyJson applies to each parsed order: "cancel" keeps status 8,
	 * "finish" keeps 5 to 7, and "unfinish" keeps 1 to 4. Any other value keeps no rows.
	 */
	public String order_status = "unfinish";

	private ImageView iv_order_cancel, iv_order_finish, iv_order_unfinish;
	private LinearLayout ll_order_cancel, ll_order_finish, ll_order_unfinish;

	private Button bt_alipay, bt_wxpay, bt_nopay, cancel;
	private Dialog pictureDialog;
	private View shareView;
	
	private MyOrderAdapter adapter;	
	private OnComplateListener onComplateListener;
	
	/**
	 * Values accepted by setPullMode. Any other value leaves the list's mode unchanged.
	 */
	public static final int PULL_UP_ONLY = 0;
	public static final int PULL_DOWN_ONLY = 1;
	public static final int PULL_BOTH = 2;
	
	/**
	 * Server-side filter sent as userOrder.Status. The tabs set 4, 7 or 8, and the default 4
	 * matches the default order_status "unfinish".
	 */
	private int status = 4;
	/**
	 * Payment choice "1", "2" or "3", set by the dialog buttons in switch_pay and read when the
	 * PAY_TYPE reply arrives.
	 */
	private String payment = "";
	private String order_id = "";
	/**
	 * The order whose pay button was tapped. The Alipay and WxPayUtil steps read its seller,
	 * items, amount, code and id.
	 */
	private OrderEntity entity_pay;

	/**
	 * Bound to the Looper of the thread that creates the fragment. CODE is not declared in this
	 * class and comes from CommentFragment. The if blocks are checked one after another and each
	 * branch returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == CODE) {

				// The bar, the list and the refresh indicator are reset before parsing, so the UI
				// recovers even when the reply is empty or unparseable.
				setProgressBarVisible(false);
				setListViewVisible(true);
				complateRefresh();
				String json = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(getActivity(), "获取订单列表信息失败！");
					return false;
				}
				// analyJson returns null when code is not "1", on a parse error, or when "lists"
				// is empty. If entries exist but the filter drops them all, it returns an empty
				// list instead.
				list = analyJson(json);
				if (list != null && list.size() != 0) {
					// When adapter is null, this branch only installs the pull listeners and
					// pushes no rows. In the else branch the listeners are installed again on
					// every successful page.
					if (adapter == null) {
						setPullMode(PULL_BOTH);
						setOnRefreshListener(new OnRefreshListener2<ListView>() {

							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								refreshView
										.getLoadingLayoutProxy(true, false)
										.setPullLabel("上拉刷新");

								// Waits 1000 ms, then reloads from page 1. The CODE branch then
								// replaces the adapter contents.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										page = 1;
										loadData();
									}
								}, 1000);
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								refreshView
										.getLoadingLayoutProxy(false, true)
										.setPullLabel("下拉查看更多");
								refreshView
										.getLoadingLayoutProxy(false, true)
										.setReleaseLabel("放开以加载");

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
									
										// Asks for the next page. Because page is no longer 1, the
										// reply is appended with addAll.
										page++;
										loadData();
										// Stops the pull-up indicator right after the request is
										// queued. The CODE branch calls it again when the reply
										// arrives.
										complateRefresh();
									}
								}, 1000);
							}
						});
					} else {
						setPullMode(PULL_BOTH);
						setOnRefreshListener(new OnRefreshListener2<ListView>() {

							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								refreshView
										.getLoadingLayoutProxy(true, false)
										.setPullLabel("上拉刷新");

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										page = 1;
										loadData();
									}
								}, 1000);
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								refreshView
										.getLoadingLayoutProxy(false, true)
										.setPullLabel("下拉查看更多");
								refreshView
										.getLoadingLayoutProxy(false, true)
										.setReleaseLabel("放开以加载");

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
									
										page++;
										loadData();
										complateRefresh();
									}
								}, 1000);
							}
						});
						// Page 1 replaces all rows, and later pages append. For example, 10 rows
						// plus a second page of 10 gives 20 rows.
						if (page == 1)
							adapter.clear(list);
						else
							adapter.addAll(list);
					}
				} else if (page == 1) {
					adapter.clear();
				}
			}
			if (msg.what == PAY_TYPE) {
				
				String json = (String) msg.obj;

				try {
					JSONObject ob = new JSONObject(json);
					Log.i("iii", ">>>>>>>" + ob.toString());
					// A code of "1" means the server accepted the payment method in payment for
					// order_id. Other codes do nothing further.
					String code = ob.getString("code");
					if (code.equals("1")) {
						ToastUtils.show(getActivity(), "操作成功");
						// For Alipay, the description lists each item as name*num padded by four
						// spaces on each side. For example, items A×2 and B×1 give "购买了    A*2
						// B*1    ".
						if(payment.equals("1")){
							
							String pName = entity_pay.getSellerName();// 商品名称
							StringBuffer pIntroBuffer = new StringBuffer();
							pIntroBuffer.append("购买了");
							List<ShopCarEntity> shopList = entity_pay.getShopList();
							for (int i = 0; i < shopList.size(); i++) {
								ShopCarEntity shopCarEntity = shopList.get(i);
								pIntroBuffer.append("    ");
								pIntroBuffer.append(shopCarEntity.getName() + "*"
										+ shopCarEntity.getNum());
								pIntroBuffer.append("    ");
							}
							
							
							String pIntro = pIntroBuffer.toString();
							// PayUtil.pay builds the order string from seller name, description,
							// amount and order code.
							final String payInfo = PayUtil.pay(pName,
									pIntro, entity_pay.getPaymentMon(),
									entity_pay.getCode());
							// PayTask.pay runs on a new thread. Its result string is posted back
							// as what 1 and handled in the last branch below.
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									// 构造PayTask 对象
									PayTask alipay = new PayTask(getActivity());
									// 调用支付接口 支付宝
									String result = alipay.pay(payInfo);
									// 传递支付宝返回码
									Message msg = new Message();
									msg.what = 1;
									msg.obj = result;
									handler.sendMessage(msg);
								}
							};
							new Thread(payRunnable).start();
						}
						// The "3" choice (bt_nopay) reloads page 1 so the order's new state shows.
						if(payment.equals("3")){
							page = 1;
							loadData();
							adapter.notifyDataSetChanged();
						}else if(payment.equals("2")){
							
							// Unlike the Alipay path, WxPayUtil is given the order id, not the
							// order code.
							WxPayUtil instance = WxPayUtil.instance(getActivity());
							instance.startPay(entity_pay.getId());
						}
						}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			}
			
			if (msg.what == DELALL) {
				String json = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(getActivity(), "清空订单失败！");
					return false;
				}
				// A success reply is one that Gson maps to a BaseEntity with code 1, and its
				// message is shown as a toast.
				BaseEntity entity = new Gson().fromJson(json, BaseEntity.class);
				if(entity!=null && entity.getCode()==1){
					ToastUtils.show(getActivity(), entity.getMsg());
					// Empties the adapter's list. Nothing is reloaded.
					adapter.clear();
				}else{
					ToastUtils.show(getActivity(), "清空订单失败！");
				}
			}
			if (msg.what == 1) {// 支付宝回调信息
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，
				String resultInfo = payResult.getResult();
				System.out.println("支付结果:" + resultInfo);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT)
							.show();

					// After a confirmed payment, page 1 is reloaded to show the new order status.
					page = 1;
					loadData();
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
			return false;
		}
	});
	

	/**
	 * delAll runs only from the positive button, with the list passed in here. Cancel just closes
	 * the dialog.
	 */
	protected void dialog(final List<OrderEntity> list) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否要清空订单");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delAll(list);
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

	/**
	 * Posts the user id, tab status, page and a fixed page size of 10, and the reply arrives as
	 * CODE. getUserInfo() must be non-null, which onResume checks before calling.
	 */
	public void loadData() {
		String url = "https://203.0.113.10/kls/in/shop!selOrderList";
		HttpUtil.doPost(getActivity(), url, CODE, handler,
				"userOrder.userId", getUserInfo().getId(),
				"userOrder.Status", String.valueOf(status),
				"pageNo", String.valueOf(page), 
				"pageNum", "10");

	}

	/**
	 * 删除订单
	 * @param list 
	 */
	private void delAll(List<OrderEntity> list) {
		// Joins ids with commas and then cuts the trailing one. For example, ids 12 and 15 give
		// "12,15," and then "12,15". An empty list sends no request.
		StringBuffer sb = new StringBuffer();
		for (OrderEntity orderEntity : list) {
			sb.append(orderEntity.getId()).append(",");
		}
		if(sb.length()!=0){
			String ids = sb.toString();
			ids = ids.substring(0, ids.lastIndexOf(","));
			String url = "https://203.0.113.10/kls/in/shop!delOrder";
			HttpUtil.doPost(getActivity(), url, DELALL, handler,
					"userOrder.ids",ids, 
					"userOrder.userId", getUserInfo().getId());
		}
	}

	/**
	 * 解析我的订单json
	 * 
	 * @param json
	 */
	private List<OrderEntity> analyJson(String json) {
		// Stays null until the first array entry is read, so an empty "lists" array returns null
		// rather than an empty list.
		List<OrderEntity> list = null;
		try {

			JSONObject orderJson = new JSONObject(json);
			// If "code" is missing, getString throws. The catch then returns null, because nothing
			// has been added yet.
			String code = orderJson.getString("code");
			if (StringUtil.isEmpty(code) || !code.equals("1")) {
				return list;
			}

			// Every key read below is required. A missing key throws JSONException, and the catch
			// returns the orders already added before the failing entry.
			JSONArray orderListArray = orderJson.getJSONArray("lists");
			for (int i = 0; i < orderListArray.length(); i++) {
				JSONObject entityJson = orderListArray.getJSONObject(i);
				list = list != null ? list : new ArrayList<OrderEntity>();
				OrderEntity entity = new OrderEntity();
				entity.setAddress(entityJson.getString("address"));
				entity.setAddressId(entityJson.getString("addressId"));
				entity.setAddressName(entityJson.getString("addressName"));
				entity.setAddTime(entityJson.getString("addTime"));
				entity.setBrief(entityJson.getString("brief"));
				entity.setCode(entityJson.getString("code"));
				entity.setCoupon(entityJson.getString("coupon"));
				entity.setCouponId(entityJson.getString("couponId"));
				entity.setDeliverId(entityJson.getString("deliverId"));
				entity.setExpress(entityJson.getString("express"));
				entity.setId(entityJson.getString("id"));
				entity.setIds(entityJson.getString("ids"));
				entity.setIntegral(entityJson.getString("integral"));
				entity.setIsdel(entityJson.getString("isdel"));
				entity.setIsSettlement(entityJson.getString("isSettlement"));
				entity.setName(entityJson.getString("name"));
				entity.setNum(entityJson.getString("num"));

				// Each order's "orderstate" and "shopList" arrays are copied into new lists for
				// that order only.
				JSONArray orderstateArray = entityJson.getJSONArray("orderstate");
				List<OrderStatue> orderstate = new ArrayList<OrderStatue>();
				for (int j = 0; j < orderstateArray.length(); j++) {
					OrderStatue orderStatue = new OrderStatue();
					JSONObject orderstateJson = orderstateArray.getJSONObject(j);
					orderStatue.setAddTime(orderstateJson.getString("addTime"));
					orderStatue.setId(orderstateJson.getString("id"));
					orderStatue.setName(orderstateJson.getString("name"));
					orderStatue.setNextname(orderstateJson.getString("nextname"));
					orderStatue.setOrderId(orderstateJson.getString("orderId"));
					orderstate.add(orderStatue);
				}
				entity.setOrderstate(orderstate);
				
				
				entity.setPayment(entityJson.getString("payment"));
				entity.setPaymentMon(entityJson.getString("paymentMon"));
				entity.setSchTime(entityJson.getString("schTime"));
				entity.setSellerId(entityJson.getString("sellerId"));
				entity.setSellerName(entityJson.getString("sellerName"));
				entity.setSellerlogo(entityJson.getString("sellerlogo"));
				entity.setSellertel(entityJson.getString("sellertel"));
				
				
				
				JSONArray shopListArray = entityJson.getJSONArray("shopList");
				List<ShopCarEntity> shopList = new ArrayList<ShopCarEntity>();
				for (int k = 0; k < shopListArray.length(); k++) {
					ShopCarEntity shopEntity = new ShopCarEntity();
					
					JSONObject shopListJson = shopListArray.getJSONObject(k);
					shopEntity.setAddTime(shopListJson.getString("addTime"));
					shopEntity.setCommodityId(shopListJson.getString("commodityId"));
					shopEntity.setContent(shopListJson.getString("content"));
					shopEntity.setCurprice(shopListJson.getString("curprice"));
					shopEntity.setCuxiao(shopListJson.getString("cuxiao"));
					shopEntity.setId(shopListJson.getString("id"));
					shopEntity.setIds(shopListJson.getString("ids"));
					shopEntity.setIson(shopListJson.getString("ison"));
					shopEntity.setLogo(shopListJson.getString("logo"));
					shopEntity.setMenuId(shopListJson.getString("menuId"));
					shopEntity.setName(shopListJson.getString("name"));
					shopEntity.setNum(shopListJson.getString("num"));
					shopEntity.setPrice(shopListJson.getString("price"));
					shopEntity.setSellerId(shopListJson.getString("sellerId"));
					shopEntity.setSellername(shopListJson.getString("sellername"));
					shopEntity.setStatus(shopListJson.getString("status"));
					shopEntity.setSumPrice(shopListJson.getString("sumPrice"));
					shopEntity.setUserId(shopListJson.getString("userId"));
					shopList.add(shopEntity);
				}
				entity.setShopList(shopList);
				
				entity.setShops(entityJson.getString("shops"));
				entity.setStatus(entityJson.getString("status"));
				entity.setTel(entityJson.getString("tel"));
				entity.setTotal(entityJson.getString("total"));
				entity.setUserId(entityJson.getString("userId"));
				entity.setWallet(entityJson.getString("wallet"));

				
				// The order is kept only if its "status" string falls in the set for the current
				// order_status. The entity is fully built either way.
				if (order_status.equals("cancel")) {// 取消订单（状态8）
					if (entityJson.getString("status").equals("8")) {
						list.add(entity);
					}
				} else {
					if (order_status.equals("finish")) {// 已完成
						if (entityJson.getString("status").equals("5")
								|| entityJson.getString("status").equals("6")
								|| entityJson.getString("status").equals("7")) {
							list.add(entity);
						}
					} else {
						if (order_status.equals("unfinish")) {// 待处理
							if (entityJson.getString("status").equals("1")
									|| entityJson.getString("status").equals("2")
									|| entityJson.getString("status").equals("3")
									|| entityJson.getString("status").equals("4")) {
								list.add(entity);
							}
						}
					}
				}

			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Fired once at the end of initView, after the views are found. A listener set after
	 * onCreateView is never called.
	 */
	public interface OnComplateListener {
		public void onComplate();
	}
	
	
	public interface SelectStatusListener {
		public void selectstatus();
	}

	
	
	// 支付方式对话框
	private void switch_pay() {
		// A new view and a new dialog are created on each call. The button listeners refer to the
		// pictureDialog created further down in the same call.
		shareView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pay_type, null);
		// 背景透明度。
		shareView.getBackground().setAlpha(70);

		bt_alipay = (Button) shareView.findViewById(R.id.bt_alipay);
		bt_wxpay = (Button) shareView.findViewById(R.id.bt_wxpay);
		bt_nopay = (Button) shareView.findViewById(R.id.bt_nopay);
		cancel = (Button) shareView.findViewById(R.id.share_cancle);
		
		bt_alipay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each payment button closes the dialog, records its choice in payment, and sends
				// it through paytyte. The result arrives as PAY_TYPE.
				pictureDialog.dismiss();
				
				payment = "1";

				paytyte();

			}

			
		});
		bt_wxpay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureDialog.dismiss();

				payment = "2";

				paytyte();

			}
		});
		bt_nopay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureDialog.dismiss();
				
				payment = "3";

				paytyte();

			}
			
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pictureDialog.dismiss();
			}
		});
		if (shareView != null) {

			pictureDialog = new Dialog(getActivity(), R.style.mydialog);

			pictureDialog.setContentView(shareView);
			// Only the four buttons close the dialog, because back-press cancelling is disabled.
			pictureDialog.setCancelable(false);

			Window window = pictureDialog.getWindow();
			window.setWindowAnimations(R.style.AlterDialogAnima);
			window.setGravity(Gravity.BOTTOM);

		}
		// The full-width, wrap-height size is applied after show() on the dialog's window.
		pictureDialog.show();
		pictureDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

	}
	
	/**
	 * Sends order_id and payment. Both must already be set by the row's pay button and a dialog
	 * button, or stale or empty values are sent.
	 */
	public void paytyte() {
		String url = "https://203.0.113.10/kls/in/shop!switchPay";
		HttpUtil.doPost(getActivity(), url, PAY_TYPE, handler,
				"userOrder.id", order_id, "userOrder.payment", payment);

	}
	


	
	public void setOnComplateListener(
			OnComplateListener onComplateListener) {
		this.onComplateListener = onComplateListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myorder_list, container, false);

		// initView must run before initListener and the adapter setup, because both use the views
		// it finds.
		initView(view);
		initListener();
		adapter = new MyOrderAdapter(getActivity(),list);
		mLvList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 of the current tab on every resume, but only when a user with an id is
		// present.
		if (getUserInfo() != null&&getUserInfo().getId()!=null) {
			page = 1;
			loadData();
		}
	}

	private void initListener() {
		ll_order_cancel.setOnClickListener(new MyOnclick());
		ll_order_finish.setOnClickListener(new MyOnclick());
		ll_order_unfinish.setOnClickListener(new MyOnclick());
		
	}

	private void initView(View view) {
		mPbLoadingBar = (ProgressBar) view
				.findViewById(R.id.myorder_simple_list_pb_loadingbar);
		mLvList = (PullToRefreshListView) view
				.findViewById(R.id.myorder_refresh_list_plv);
		ll_order_cancel = (LinearLayout) view
				.findViewById(R.id.ll_order_cancel);
		ll_order_finish = (LinearLayout) view
				.findViewById(R.id.ll_order_finish);
		ll_order_unfinish = (LinearLayout) view
				.findViewById(R.id.ll_order_unfinish);

		iv_order_cancel = (ImageView) view
				.findViewById(R.id.iv_order_cancel);
		iv_order_finish = (ImageView) view
				.findViewById(R.id.iv_order_finish);
		iv_order_unfinish = (ImageView) view
				.findViewById(R.id.iv_order_unfinish);
		
		
		// Runs inside onCreateView, so the listener can already use mLvList through setPullMode or
		// setOnRefreshListener.
		if (onComplateListener != null) {
			onComplateListener.onComplate();
		}
	}
	
	public void setAdapter(BaseAdapter adapter) {
		mLvList.setAdapter(adapter);
	}
	
	public void setProgressBarVisible(boolean isVisible) {
		mPbLoadingBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setListViewVisible(boolean isVisible) {
		mLvList.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void complateRefresh() {
		mLvList.onRefreshComplete();
	}

	public void setOnRefreshListener(
			OnRefreshListener2<ListView> onRefreshListener) {
		mLvList.setOnRefreshListener(onRefreshListener);
	}

	/**
	 * PULL_UP_ONLY maps to PULL_FROM_START and PULL_DOWN_ONLY maps to PULL_FROM_END, exactly as
	 * written.
	 */
	public void setPullMode(int pullMode) {
		switch (pullMode) {
		case PULL_UP_ONLY:
			mLvList.setMode(Mode.PULL_FROM_START);
			break;
		case PULL_DOWN_ONLY:
			mLvList.setMode(Mode.PULL_FROM_END);
			break;
		case PULL_BOTH:
			mLvList.setMode(Mode.BOTH);
			break;
		}
	}
	/**
	 * Each tab sets the server status, shows the bar, reloads page 1, sets the matching
	 * order_status filter, and marks its own icon as selected. order_status is assigned right
	 * after loadData, and analyJson reads it when the reply is handled.
	 */
	private class MyOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_order_unfinish:// 点击待处理订单时会加载数据

				status = 4;
				setProgressBarVisible(true);
				page = 1;
				loadData();

				order_status = "unfinish";
				iv_order_cancel.setImageResource(R.drawable.my_order_cancel);
				iv_order_finish.setImageResource(R.drawable.order_finish);
				iv_order_unfinish
						.setImageResource(R.drawable.order_dealing_s);

				break;

			case R.id.ll_order_finish:// 点击已完成订单时会加载数据

				status = 7;
				setProgressBarVisible(true);
				page = 1;
				loadData();

				order_status = "finish";
				iv_order_cancel.setImageResource(R.drawable.my_order_cancel);
				iv_order_finish.setImageResource(R.drawable.order_finish_s);
				iv_order_unfinish.setImageResource(R.drawable.order_dealing);

				break;

			case R.id.ll_order_cancel:// 点击已取消订单时会加载数据

				status = 8;
				setProgressBarVisible(true);
				page = 1;
				loadData();

				order_status = "cancel";
				iv_order_cancel.setImageResource(R.drawable.my_order_cancel_s);
				iv_order_finish.setImageResource(R.drawable.order_finish);
				iv_order_unfinish.setImageResource(R.drawable.order_dealing);

				break;

			default:
				break;
			}

		}

	}
	
	
	
	
	/**
	 * Holds the list it is given, not a copy, so clear and addAll change that list and then
	 * refresh the rows.
	 */
	public class MyOrderAdapter extends BaseAdapter {
		private List<OrderEntity> list;
		private Context context;
		private LayoutInflater inflater;

		public MyOrderAdapter(Context context, List<OrderEntity> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		/**
		 * Replaces the contents: the adapter's list is emptied, then filled from the given list.
		 */
		public void clear(List<OrderEntity> list) {
			this.list.clear();
			addAll(list);
		}

		public void addAll(List<OrderEntity> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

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
			// The row position doubles as the item id.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. Because of that,
			// views left unset below keep their layout defaults.
			View view = inflater.inflate(R.layout.adapter_myorder_item, parent, false);
			final OrderEntity entity = list.get(position);
			ImageView mIvLogo = (ImageView) view.findViewById(R.id.view_shop_check);
			TextView mTvName = (TextView) view.findViewById(R.id.myorder_name);
			TextView mTvCount = (TextView) view.findViewById(R.id.myorder_count);
			TextView mTvTime = (TextView) view.findViewById(R.id.myorder_time);
			TextView mTvStatue = (TextView) view.findViewById(R.id.myorder_statue);
			TextView mTvTotal = (TextView) view.findViewById(R.id.myorder_total);
			TextView mTvComment = (TextView) view.findViewById(R.id.myorder_item_comment);
			TextView mTvPayType = (TextView) view.findViewById(R.id.myorder_item_paytype);
			
			if (!StringUtil.isEmpty(entity.getSellerlogo())) {
				ImageLoader.getInstance()
						.displayImage(entity.getSellerlogo(), mIvLogo);
			} else {
				mIvLogo.setBackgroundResource(R.drawable.home);
			}
			// The shop name comes from the first item's sellername. An order with no items keeps
			// the layout's default text.
			if (entity.getShopList() != null && entity.getShopList().size() != 0)
				mTvName.setText(entity.getShopList().get(0).getSellername());
			mTvCount.setText("(" + entity.getNum() + ")");
			mTvTime.setText(entity.getAddTime());
			
			
			
			// Only status "1" shows the pay link. An unknown status leaves mTvStatue at its layout
			// text.
			String status = entity.getStatus();
			if(status.equals("1")){// 待付款，立即支付
				mTvStatue.setText("待付款");
				mTvPayType.setText("立即支付");
				mTvPayType.setVisibility(View.VISIBLE);
			}
			if(status.equals("2")){// 待接单
				mTvStatue.setText("待接单");
			}
			if(status.equals("3")){// 待发货
				mTvStatue.setText("待发货");
			}
			if(status.equals("4")){// 已发货，待收货
				mTvStatue.setText("已发货");
			}
			if(status.equals("5")){// 待评价，收货
				mTvStatue.setText("待评价");
			}
			if(status.equals("6")){// 已评价
				mTvStatue.setText("已评价");
			}
			if(status.equals("7")){// 已完成
				mTvStatue.setText("已完成");
			}
			if(status.equals("8")){// 订单已取消
				mTvStatue.setText("订单已取消");
			}
			
			
			mTvTotal.setText("金额：" + entity.getPaymentMon() + "元");
			
			
			// The comment link appears only for status 5.
			if(entity.getStatus().equals("5")){
				mTvComment.setVisibility(View.VISIBLE);
			}else{
				mTvComment.setVisibility(View.GONE);
			}
			
			
			
			// Each clickable view carries the order as its tag, so its click listener reads the
			// order from the tag.
			mTvComment.setTag(entity);
			
			mTvComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderEntity entity = (OrderEntity) v.getTag();
					Intent intent = new Intent(context, CommentActivity.class);
					intent.putExtra("CommentActivity.id", entity.getSellerId());
					intent.putExtra("CommentActivity.orderid", entity.getId());
					// Opens CommentActivity for this seller and order id with request code 123.
					startActivityForResult(intent, 123);
				}
			});
			
			
			CarView car = (CarView) view.findViewById(R.id.adapter_car_content);
			// The order's items are drawn by a MyOrderCarAdapter inside the row's CarView.
			car.setAdapter(new MyOrderCarAdapter(context, entity.getShopList()));
			
			ImageView icon = (ImageView) view.findViewById(R.id.view_shop_check);
			mTvStatue.setTag(entity);
			mTvStatue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderEntity entity = (OrderEntity) v.getTag();
					
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("OrderDetailActivity.data", entity);
					intent.putExtra("OrderDetailActivity.index", position);
					// The logo, status, total, content and item views all open OrderDetailActivity
					// with the order, its row index and request code 198.
					startActivityForResult(intent, 198);
				}
			});
			icon.setTag(entity);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderEntity entity = (OrderEntity) v.getTag();
					
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("OrderDetailActivity.data", entity);
					intent.putExtra("OrderDetailActivity.index", position);
					startActivityForResult(intent, 198);
				}
			});
			mTvPayType.setTag(entity);
			mTvPayType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the tapped order before the dialog opens, because paytyte and the
					// PAY_TYPE branch read entity_pay and order_id later.
					entity_pay = (OrderEntity) v.getTag();
					  order_id = entity_pay.getId();
					  
					switch_pay();
				}
			});
			
			 
			mTvTotal.setTag(entity);
			mTvTotal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderEntity entity = (OrderEntity) v.getTag();
					
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("OrderDetailActivity.data", entity);
					intent.putExtra("OrderDetailActivity.index", position);
					startActivityForResult(intent, 198);
				}
			});
			view.findViewById(R.id.myorder_item_content).setTag(entity);
			view.findViewById(R.id.myorder_item_content).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderEntity entity = (OrderEntity) v.getTag();
					
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("OrderDetailActivity.data", entity);
					intent.putExtra("OrderDetailActivity.index", position);
					startActivityForResult(intent, 198);
				}
			});
			car.setTag(entity);
			car.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderEntity entity = (OrderEntity) v.getTag();
					
					Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
					intent.putExtra("OrderDetailActivity.data", entity);
					intent.putExtra("OrderDetailActivity.index", position);
					startActivityForResult(intent, 198);
				}
			});
			return view;
		}

	}

	/**
	 * Renders one view per ShopCarEntity of an order for CarView, through TabViewAdapter's
	 * getView(parent, position).
	 */
	public class MyOrderCarAdapter extends TabViewAdapter {

		private List<ShopCarEntity> list;
		private Context context;
		private LayoutInflater inflater;

		public MyOrderCarAdapter(Context context, List<ShopCarEntity> list) {
			this.list = list;
			this.context = context;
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
		public View getView(ViewGroup parent, final int position) {
			View view = inflater.inflate(R.layout.adapter_myorder_child_item, parent, false);
			ImageView mIvIcon = (ImageView) view.findViewById(R.id.view_shop_icon);
			TextView mTvTitle = (TextView) view.findViewById(R.id.view_shop_title);
			TextView mTvMoney = (TextView) view.findViewById(R.id.view_shop_money);
			TextView mTvOldPrice = (TextView) view.findViewById(R.id.view_shop_old_price);
			TextView mTvCount = (TextView) view.findViewById(R.id.view_shop_count);

			final ShopCarEntity entity = list.get(position);
			if (!StringUtil.isEmpty(entity.getLogo())) {
				ImageLoader.getInstance()
						.displayImage(entity.getLogo(), mIvIcon);
			}
			
			mTvTitle.setText(entity.getName());
			// curprice and price must parse as doubles, or Double.valueOf throws
			// NumberFormatException while the row is being drawn.
			mTvMoney.setText("￥" + StringUtil.getFormatDouble1(Double.valueOf(entity.getCurprice())));
			mTvOldPrice.setText("￥" + StringUtil.getFormatDouble1(Double.valueOf(entity.getPrice())));
			// Sets STRIKE_THRU_TEXT_FLAG as the paint's flags, so the original price is drawn
			// struck through.
			mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mTvCount.setText("×"+entity.getNum());
			return view;
		}

		
	}
	
}
