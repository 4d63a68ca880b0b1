/*
 * Shows one seller's goods as a category list on the left beside a sectioned goods list on the
 * right, and lets the user review and submit a cart. load posts a request whose reply reaches
 * handler, where analyProductJson groups products by their name field into typeData and goodsData,
 * the lists both adapters read. The shop map holds the cart and is shared with GoodsItemAdapter
 * and ShopItemAdapter. globalRefresh reloads it from the cache on create, on resume and on return
 * from screens opened with RESULT_DETAIL_CODE. changeShopItem rebuilds the cart popup from shop,
 * and toShopCar sends the selected product ids and counts in one batch request.
 */
package com.bralazo.send.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralazo.send.R;
import com.bralazo.send.adapter.GoodsItemAdapter;
import com.bralazo.send.adapter.GoodsTypeAdapter;
import com.bralazo.send.adapter.ShopItemAdapter;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.GoodsEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.view.PinnedHeaderListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsTypeActivity extends Activity {

	/**
	 * 传入商家ID所用的键
	 */
	public static final String SELLERID = "SELLERID";

	/**
	 * 打开详情页、购物车页所用的请求CODE
	 */
	public static final int RESULT_DETAIL_CODE = 10000;

	private static final String TAG = GoodsTypeActivity.class.getName();
	private static Gson GSON = new Gson();
	/**
	 * Read from the intent extra, or 0 when the extra is absent; it filters cart entries and is
	 * sent with every request.
	 */
	private Integer sellerId;

	private Activity activity;

	private ListView goodsTypeListView;
	private PinnedHeaderListView goodsItemListView;
	/**
	 * Set to false by a category click, so the onScroll caused by setSelection skips
	 * re-highlighting and only re-arms the flag; after that, the highlight follows the first
	 * visible goods row.
	 */
	private boolean isScroll;
	/**
	 * Index i here matches index i in goodsData; both lists go to the adapters by reference, so
	 * they are filled in place and never replaced.
	 */
	private List<String> typeData = new ArrayList<String>();
	private List<List<GoodsEntity>> goodsData = new ArrayList<List<GoodsEntity>>();

	private GoodsTypeAdapter goodsTypeAdapter;
	private GoodsItemAdapter goodsItemAdapter;

	private TextView tvOrderCount;
	private TextView tvOrderAmount;
	private TextView tvShopCarOrderCount;
	private TextView tvShopCarOrderAmount;
	private List<GoodsEntity> shopData = new ArrayList<GoodsEntity>();
	private PopupWindow popShopCar;
	private ListView shopListView;
	private ShopItemAdapter shopItemAdapter;

	private ProgressBar mProBar;

	/**
	 * CODE and ADDSHOP come back as msg.what, which is how handler tells the product-list reply
	 * from the cart-submit reply.
	 */
	private int CODE = 100;
	private int ADDSHOP = 3245324;
	/**
	 * Cart entries shared with both adapters; entries with a count of 0 or another sellerId stay
	 * in the map but are skipped by changeShopItem and toShopCar.
	 */
	private Map<Integer, GoodsEntity> shop = new HashMap<Integer, GoodsEntity>();
	/**
	 * Formats amounts with two decimals, e.g. 12.5 becomes "12.50" and 0 becomes "0.00".
	 */
	private DecimalFormat df = new DecimalFormat("###0.00");

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads the cart on every resume so counts changed on other screens are shown.
		globalRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_type);
		activity = GoodsTypeActivity.this;
		sellerId = getIntent().getIntExtra(SELLERID, 0);
		// The adapters are built before initViews, which attaches them and hands the bar views to
		// goodsItemAdapter.
		goodsTypeAdapter = new GoodsTypeAdapter(this, typeData);
		goodsItemAdapter = new GoodsItemAdapter(this, typeData, goodsData,
				shop, sellerId);
		initViews();
		// The request is asynchronous, so globalRefresh below applies the cached cart while the
		// product lists may still be empty.
		load();
		globalRefresh();
	}

	private void load() {
		mProBar.setVisibility(View.VISIBLE);
		// Asks for page 1 with pageNum 1000, so the whole menu is expected in one reply; the
		// answer reaches handler with what == CODE.
		HttpUtil.doPost(
				activity,
				"https://203.0.113.10/kls/in/prodList!menuAndProdList",
				CODE,
				handler,
				"prodList.sellerId",
				"" + sellerId,
				"pageNo",
				String.valueOf(1),
                "pageNum",
                String.valueOf(1000)
				);
	}

	// 提交到购物车
	private void toShopCar() {
		// With no cached user, the else branch opens LoginActivity instead of submitting.
		UserInfoEntity userInfo = getUserInfo();
		if (userInfo != null) {
			String cids = "";
			String counts = "";
			// Builds two parallel comma lists in the same iteration order, e.g. product 7 with
			// count 2 and product 9 with count 1 give "7,9," and "2,1," before trimming.
			for (Entry<Integer, GoodsEntity> entry : shop.entrySet()) {
				GoodsEntity ge = entry.getValue();
				if (ge.getCurCount() > 0
						&& sellerId.intValue() == ge.getSellerId()) {
					cids += ge.getProdId() + ",";
					counts += ge.getCurCount() + ",";
				}
			}
			// With no matching entry, only a toast is shown and no request is sent.
			if ("".equals(cids) || "".equals(counts)) {
				ToastUtils.show(activity, "\u8d2d\u7269\u8f66\u91cc\u8fd8\u6ca1\u6709\u9009\u8d2d\u5546\u54c1");
				return;
			}
			// Drops the trailing comma; the strings are non-empty here, so the substring cannot
			// fail.
			cids = cids.substring(0, cids.length() - 1);
			counts = counts.substring(0, counts.length() - 1);
			this.mProBar.setVisibility(View.VISIBLE);
			HttpUtil.doPost(//
					activity,//
					"https://203.0.113.10/kls/in/shop!batchAddShop",//
					ADDSHOP,//
					handler,//
					"shop.userId",//
					getUserInfo().getId() + "",
					"shop.menuId", //
					"22", //
					"shop.cids",//
					cids,//
					"shop.cnum",//
					counts,//
					"shop.sellerId",//
					"" + sellerId);
		} else {
			startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	/**
	 * Rebuilds shopData from shop and totals it, e.g. 2 items at 3.5 and 1 at 4 give count 3 and
	 * amount "11.00"; then refreshes the popup list.
	 */
	private void changeShopItem() {
		shopData.clear();
		int count = 0;
		double amount = 0;
		for (Entry<Integer, GoodsEntity> entry : shop.entrySet()) {
			GoodsEntity ge = entry.getValue();
			if (ge.getCurCount() > 0
					&& sellerId.intValue() == ge.getSellerId()) {
				shopData.add(ge);
				count += ge.getCurCount();
				amount += ge.getCurCount() * ge.getCurPrice();
			}
		}
		tvShopCarOrderCount.setText(String.valueOf(count));
		tvShopCarOrderAmount.setText("\uffe5" + df.format(amount) + "\u5143");
		shopItemAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置窗口背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Dims the window to 0.6 while the cart popup is open, and every close path restores it to
		// 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	private void initViews() {
		goodsTypeListView = (ListView) this.findViewById(R.id.goods_type_lv);
		goodsTypeListView.setAdapter(goodsTypeAdapter);
		goodsTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isScroll = false;
				// 点击了第几组
				for (int i = 0; i < goodsTypeListView.getChildCount(); i++) {
					LinearLayout layout = (LinearLayout) goodsTypeListView.getChildAt(i);
					TextView text = (TextView) layout.getChildAt(0);
					if (goodsTypeListView.getFirstVisiblePosition() + i == position) {
						layout.setBackgroundColor(Color.rgb(255, 255, 255));
						text.setTextColor(Color.rgb(0xff, 0x68, 0x00));
					} else {
						layout.setBackgroundColor(Color.TRANSPARENT);
						text.setTextColor(Color.BLACK);
					}
				}
				// 显示右边第几组
				int rightSection = 0;
				// Each earlier section adds its items plus one header row, e.g. sections of 3 and
				// 2 items put category 2 at row 3+1+2+1 = 7.
				for (int i = 0; i < position; i++) {
					rightSection += goodsItemAdapter.getCountForSection(i) + 1;
				}
				goodsItemListView.setSelection(rightSection);
			}
		});
		goodsItemListView = (PinnedHeaderListView) this.findViewById(R.id.goods_item_lv);
		goodsItemListView.setAdapter(goodsItemAdapter);
		goodsItemListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isScroll) {
					for (int i = 0; i < goodsTypeListView.getChildCount(); i++) {
						LinearLayout layout = (LinearLayout) goodsTypeListView.getChildAt(i);
						TextView text = (TextView) layout.getChildAt(0);
						// getSectionForPosition maps the first visible goods row to its category
						// index, which is compared with each visible category row.
						if (goodsTypeListView.getFirstVisiblePosition() + i == goodsItemAdapter.getSectionForPosition(firstVisibleItem)) {
							layout.setBackgroundColor(Color.rgb(255, 255, 255));
							text.setTextColor(Color.rgb(0xff, 0x68, 0x00));
						} else {
							layout.setBackgroundColor(Color.TRANSPARENT);
							text.setTextColor(Color.BLACK);
						}
					}
				} else {
					isScroll = true;
				}

			}
		});
		goodsItemListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

			}

			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
				// section indexes goodsData, and position is the index within that section's list.
				GoodsEntity ge = goodsData.get(section).get(position);
				toDetail(ge);
			}
		});
		LinearLayout mBack = (LinearLayout) this.findViewById(R.id.navbar_ll_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		mProBar = (ProgressBar) this.findViewById(R.id.goods_loading);
		tvOrderCount = (TextView) activity.findViewById(R.id.order_count);
		tvOrderAmount = (TextView) activity.findViewById(R.id.order_amount);
		// goodsItemAdapter updates these bar views itself as counts change.
		this.goodsItemAdapter.setShopCarView(tvOrderCount, tvOrderAmount);
		// ========================初始化购物车弹出层=================
		View shopCarView = getLayoutInflater().inflate(R.layout.pop_shop_car, null);
		popShopCar = new PopupWindow(shopCarView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popShopCar.setAnimationStyle(R.style.pop_shop_car_style);
		popShopCar.setFocusable(true);
		// Any touch on the popup's root closes it, restores the alpha and refreshes the goods
		// list; returning false lets child views still receive the event.
		shopCarView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popShopCar != null && popShopCar.isShowing()) {
					backgroundAlpha(1f);
					goodsItemAdapter.changeGoodsItem(true);
					popShopCar.dismiss();
				}
				return false;
			}
		});
		shopListView = (ListView) shopCarView.findViewById(R.id.shop_car_lv);
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes shopData as it stood after the last changeShopItem.
				GoodsEntity ge = shopData.get(position);
				toDetail(ge);
				backgroundAlpha(1f);
				goodsItemAdapter.changeGoodsItem(false);
				popShopCar.dismiss();
			}
		});
		shopItemAdapter = new ShopItemAdapter(activity, shopData, shop, sellerId);
		tvShopCarOrderCount = (TextView) shopCarView.findViewById(R.id.order_count);
		tvShopCarOrderAmount = (TextView) shopCarView.findViewById(R.id.order_amount);
		shopItemAdapter.setShopCarView(tvShopCarOrderCount, tvShopCarOrderAmount);
		shopItemAdapter.setOnRemoveListener(new ShopItemAdapter.OnRemoveListener() {
			@Override
			public void remove() {
				// After an item is removed, the popup list and its totals are recomputed.
				changeShopItem();
			}
		});
		shopListView.setAdapter(shopItemAdapter);
		tvOrderCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				// When the count reads "0", the popup is not opened.
				if (textView != null && "0".equals(textView.getText().toString()))
					return;
				changeShopItem();
				backgroundAlpha(0.6f);
				popShopCar.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
		this.findViewById(R.id.order_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toShopCar();
			}
		});
		// The popup's submit button and the bar's submit button both go through toShopCar.
		shopCarView.findViewById(R.id.order_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toShopCar();
			}
		});
		this.findViewById(R.id.navbar_ll_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到搜索
				Intent it = new Intent(activity, SearchProductActivity.class);
				it.putExtra("title", "\u641c\u7d22");
				it.putExtra("SearchProductActivity.id", "" + String.valueOf(sellerId));
				startActivity(it);
			}
		});
	}

	/**
	 * Opened for a result with RESULT_DETAIL_CODE, so returning triggers globalRefresh in
	 * onActivityResult.
	 */
	private void toDetail(GoodsEntity entity) {
		Intent it = new Intent(activity, DetailActivity.class);
		it.putExtra("ShopDetailActivity.data", entity);
		it.putExtra("ShopDetailActivity.id", "" + entity.getCommodityId());
		it.putExtra("ShopDetailActivity.sellerid", sellerId);
		startActivityForResult(it, RESULT_DETAIL_CODE);
	}

	/**
	 * Hides the progress bar for any reply before branching on msg.what.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			mProBar.setVisibility(View.GONE);
			if (msg.what == CODE) {
				String json = (String) msg.obj;
				analyProductJson(json);
				goodsTypeAdapter.notifyDataSetChanged();
				goodsItemAdapter.notifyDataSetChanged();
			}
			if (msg.what == ADDSHOP) {
				String json = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(activity, "\u52a0\u5165\u8d2d\u7269\u8f66\u5931\u8d25\uff01");
				} else {
					BaseEntity entity = GSON.fromJson(json, BaseEntity.class);
					// A code of 0 only shows the server message; any other code opens
					// ShopCarActivity and closes the popup.
					if (entity.getCode() == 0) {
						ToastUtils.show(activity, entity.getMsg());
					} else {
						Intent it = new Intent(activity, ShopCarActivity.class);
						it.putExtra("sellerId", sellerId);
						startActivityForResult(it, RESULT_DETAIL_CODE);
						backgroundAlpha(1f);
						popShopCar.dismiss();
					}
				}
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_DETAIL_CODE == requestCode) {
			globalRefresh();
		}
	}

	/**
	 * shop is cleared first; when the cache has no entry, Gson returns null and the cart stays
	 * empty.
	 */
	private void globalRefresh() {
		String json = CacheUtils.getCacheString("shop", getApplication());
		shop.clear();
		Map<Integer, GoodsEntity> map = GSON.fromJson(json, new TypeToken<HashMap<Integer, GoodsEntity>>() {
		}.getType());
		if (map != null) {
			shop.putAll(map);
		}
		goodsItemAdapter.changeGoodsItem(true);
	}

	/**
	 * The LinkedHashMap keeps categories in first-seen order, e.g. rows named A, B, A give
	 * typeData [A, B] and goodsData [[row1, row3], [row2]]. Results are added to the existing
	 * lists. A code other than "1" leaves them unchanged, and a JSON error shows a toast.
	 */
	private void analyProductJson(String json) {
		Map<String, List<GoodsEntity>> map = new LinkedHashMap<String, List<GoodsEntity>>();
		try {
			JSONObject object = new JSONObject(json);
			String code = object.getString("code");
			if (!StringUtil.isEmpty(code) && code.equals("1")) {
				JSONArray array = object.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					object = array.getJSONObject(i);
					String name = object.getString("name");
					List<GoodsEntity> list = map.get(name);
					if (null == list) {
						list = new ArrayList<GoodsEntity>();
						map.put(name, list);
					}
					// Each array element is converted whole into a GoodsEntity.
					GoodsEntity goods = GSON.fromJson(object.toString(), GoodsEntity.class);
					list.add(goods);
				}
				for (Map.Entry<String, List<GoodsEntity>> m : map.entrySet()) {
					typeData.add(m.getKey());
					goodsData.add(m.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show(activity, "\u8bf7\u6c42\u8d85\u65f6");
		}
	}

	/**
	 * Returns null when no user JSON is cached; toShopCar relies on this to send the user to
	 * login.
	 */
	public UserInfoEntity getUserInfo() {
		String json = CacheUtils.getCacheString("app_userinfo", activity);
		return StringUtil.isEmpty(json) ? null : GSON.fromJson(json, UserInfoEntity.class);
	}

}
