/*
 * Shows one product, loads its images and adds the chosen quantities to the cart in one batch.
 * getFragment reads the product, id and seller id from the intent and starts a detail request. On
 * the fragment's ready callback it restores the cart map from the "shop" cache and hands it to the
 * fragment. Every server reply arrives on handler, keyed by request code: DETAIL replaces the
 * product and requests its images, IMGS passes the parsed image list to the fragment, and ADDSHOP
 * opens the cart screen on success. addShopCar turns the per-product counts in the shop map into
 * comma-separated id and count lists.
 */
package com.bralazo.send.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.GoodsEntity;
import com.bralazo.send.entity.ShopImageEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.fragment.DetailFragment;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends SingleFragmentActivity {

	public static final String	EXTRA_DATA			=
												"ShopDetailActivity.data";

	public static final String	EXTRA_ID			=
												"ShopDetailActivity.id";
	public static final String	EXTRA_TITLE			=
												"ShopDetailActivity.title";
	public static final String	EXTRA_SELLERID		=
												"ShopDetailActivity.sellerid";
	public static final String	EXTRA_FLAGE			=
												"ShopDetailActivity.flag";

	/**
	 * Request codes used as Message.what for HttpUtil replies, so handleMessage can tell the
	 * requests apart.
	 */
	private static final int	ADDSHOP				=
												98342;
	private static final int	DETAIL				=
												123213;
	private static final int	SHOPINCAR			=
												10086;
	public static final int		IMGS				=
												1001;

	private DetailFragment		f;
	/**
	 * Passed to the fragment as its list flag; getFragment resets it to false.
	 */
	private boolean				isList				=
															false;
	private GoodsEntity			entity;
	private String				id;
	private Integer				sellerId;
	private Activity			activity;
	/**
	 * Cart entries keyed by product id, restored from the cache in onComplate; addShopCar reads
	 * the selected counts from it.
	 */
	private Map<Integer, GoodsEntity>	shop;
	private Gson				GSON				=
																new Gson();
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(DetailActivity.this);
	}
	@Override
	public Fragment getFragment() {
		
		f = new DetailFragment();
		Intent intent = getIntent();
		id = intent.getStringExtra(EXTRA_ID);
		isList = false;
		entity =
				(GoodsEntity) intent
						.getSerializableExtra(EXTRA_DATA);
			// A product passed in the intent lets its images load before the detail reply arrives.
			if (entity!=null) {
				sendImageData(entity.getCommodityId()+"");
			}
		// The seller id may arrive as an int extra or a string extra. A result of 0 means the int
		// was absent, and then a string such as "42" is parsed. If neither extra is present,
		// sellerId stays 0.
		sellerId = intent.getIntExtra(EXTRA_SELLERID, 0);
		if (sellerId == 0) {
			String s =
					intent.getStringExtra(EXTRA_SELLERID);
			if (s != null) {
				sellerId = Integer.parseInt(s);
			}
		}
		
		setTitle("商品详情");
		
		f.setOnComplateListener(new DetailFragment.OnComplateListener() {

			@Override
			public void onComplate() {
				f.setSellerId(sellerId);
				
				Log.i("1231", "11111");
				// The cached JSON decodes to a HashMap<Integer, GoodsEntity>. A missing cache or a
				// null decode result falls back to an empty map, so the lookups below never run on
				// null.
				String json = CacheUtils.getCacheString("shop", getApplication());
				if (json!=null) {
					shop = GSON.fromJson(json, new TypeToken<HashMap<Integer,GoodsEntity>>() {}.getType());
				}
				if (shop == null) {
					shop = new HashMap<Integer, GoodsEntity>();
				}
				f.setShop(shop);
				f.setList(isList);
				if (entity != null) {
					// The count already in the cart for this product carries over to the displayed
					// entity; a product not in the cart starts at 0.
					Integer curCount=shop.get(entity.getProdId())==null?0:shop.get(entity.getProdId()).getCurCount();
					entity.setCurCount(curCount);
					f.loadData(entity);
				}
			}

			@Override
			public void toShopCar() {
				addShopCar();
			}
		});
		
		//根据id查询商品详情
		goodsDetail(id, sellerId + "");
	
		return f;
	}

	/**
	 * Builds comma-separated product ids and counts from cart entries with a positive count that
	 * belong to this seller. Both strings grow in the same loop, so their positions line up:
	 * products 7 (x2) and 9 (x1) give cids "7,9" and counts "2,1". Without a logged-in user it
	 * opens the login screen.
	 */
	private void addShopCar() {
		UserInfoEntity user =
				getUserInfo();
		if (user != null) {
			String cids = "";
			String counts = "";
			for (Map.Entry<Integer, GoodsEntity> entity : shop
					.entrySet()) {
				GoodsEntity ge = entity.getValue();
				if (ge.getCurCount() > 0
						&& sellerId.intValue() == ge
								.getSellerId()
								.intValue()) {
					cids += ge.getProdId() + ",";
					counts += ge.getCurCount() + ",";
				}
			}
			// The trailing comma is removed only when at least one entry matched; with none
			// matched, a toast is shown and nothing is posted.
			if (!"".equals(cids) && !"".equals(counts)) {
				cids = cids.substring(
						0, cids.length() - 1);
				counts = counts.substring(
						0, counts.length() - 1);

				HttpUtil.doPost(
						this,
						"https://203.0.113.10/kls/in/shop!batchAddShop",
						ADDSHOP,
						handler,
						"shop.userId",
						user.getId(),
						"shop.menuId",
						"22",
						"shop.cids",
						cids,
						"shop.cnum",
						counts,
						"shop.sellerId",
						sellerId + "");
			} else {
				ToastUtils.show(
						DetailActivity.this,
						"购物车里还没有选购商品");
			}
		} else {
			startActivity(new Intent(DetailActivity.this, LoginActivity.class));
		}
	}

	/**
	 * Posts a favourite for the product and user; the reply comes back under CODE.
	 */
	private void addCollect(String commdityid, String userid) {
		HttpUtil.doPost(
				this,
				"https://203.0.113.10/kls/in/general!addcollect",
				CODE,
				handler,
				"collect.commdityId",
				commdityid,
				"collect.userId",
				userid);
	}
	/**
	 * Requests the image list for a commodity id; the reply arrives as IMGS.
	 */
	private void sendImageData(String id) {
		HttpUtil.doPost(this,
				"https://203.0.113.10/kls/in/img!list",
				IMGS,
				handler,
				"img.menuId",
				"12",
				"img.pid",
				id);
	}
	/**
	 * Requests full product details by id and seller; the reply arrives as DETAIL.
	 */
	private void goodsDetail(
			String id, String sellerId) {
		HttpUtil.doPost(
				this,
				"https://203.0.113.10/kls/in/list!commodityDetail",
				DETAIL,
				handler,
				"commodity.id",
				id,
				"commodity.sellerId",
				sellerId);
	}

	private Handler	handler	=
											new Handler(
													new Handler.Callback() {

														@Override
														public boolean handleMessage(
																Message msg) {
															// The CODE branch reports the favourite request. It
															// shows the server message when the reply parses and
															// a failure toast otherwise.
															if (msg.what == CODE) {
																String json =
																		String.valueOf(msg.obj);
																if (StringUtil.isEmpty(json)) {
																	ToastUtils.show(
																			DetailActivity.this,
																			"添加收藏失败！");
																	return false;
																}
																BaseEntity entity =
																		GSON.fromJson(
																				json,
																				BaseEntity.class);
																if (entity != null) {
																	ToastUtils.show(
																			DetailActivity.this,
																			entity.getMsg());
																} else {
																	ToastUtils.show(
																			DetailActivity.this,
																			"添加收藏失败！");
																}
															}
															// An empty reply or an empty or unparsable image
															// list is ignored without a toast; otherwise the
															// fragment shows the images.
															if (msg.what == IMGS) {
																String	json = String.valueOf(msg.obj);
																if (StringUtil.isEmpty(json)) {
																	return false;
																}
																List<ShopImageEntity> list=analyJson(json);
																if (list==null||list.size()==0) {
																	return false;
																}
																f.displayImgs(list,getSupportFragmentManager());
															}
															// A SHOPINCAR reply shows a failure toast when empty
															// and the server message otherwise.
															if (msg.what == SHOPINCAR) {
																String json =
																		String.valueOf(msg.obj);
																if (StringUtil.isEmpty(json)) {
																	ToastUtils.show(
																			DetailActivity.this,
																			"加入购物车失败！");
																	   return false;
																}else{
																BaseEntity entity=GSON.fromJson(json, BaseEntity.class);
																ToastUtils.show(DetailActivity.this, entity.getMsg());
																}
															}
															if (msg.what == DETAIL) {
																String json =
																		String.valueOf(msg.obj);
																if (StringUtil.isEmpty(json)) {
																	ToastUtils.show(
																			DetailActivity.this,
																			"获取详情失败！");
																	return false;
																}

																// The reply must have code "1" and a commodityDetail
																// that is neither empty nor the text "null".
																// Anything else, including a missing key, shows a
																// failure toast.
																try {
																	JSONObject obj =
																			new JSONObject(
																					json);
																	String code =
																			obj.getString("code");
																	String goodsJson =
																			obj.getString("commodityDetail");
																	if (StringUtil.isEmpty(code)
																			|| !code.equals("1")
																			|| StringUtil.isEmpty(goodsJson)
																			|| "null".equals(goodsJson)) {
																		ToastUtils.show(
																				DetailActivity.this,
																				"获取详情失败！");
																		return false;
																	}
																	// The count on the previous entity, which onComplate
																	// copied from the cart, is kept across the swap to
																	// the freshly parsed product.
																	int count = entity == null ? 0
																			: entity.getCurCount();
																	entity =
																			GSON.fromJson(
																					goodsJson,
																					GoodsEntity.class);
																	entity.setCurCount(count);
																	f.loadData(entity);
																	// Images are requested again using the commodity id
																	// from the detail reply.
																	sendImageData(entity
																			.getCommodityId()
																			+ "");
																	Log.i("1231", "22222");
																} catch (JSONException e) {
																	e.printStackTrace();
																	ToastUtils.show(
																			DetailActivity.this,
																			"获取详情失败！");
																}
															}

															// A server code of 0 means failure and shows the
															// server message. Any other code opens the cart
															// screen for this seller and closes this one.
															if (msg.what == ADDSHOP) {
																String json =
																		String.valueOf(msg.obj);
																
																if (StringUtil.isEmpty(json)) {
																	ToastUtils.show(
																			DetailActivity.this,
																			"加入购物车失败！");
																} else {
																	BaseEntity entity =
																			GSON.fromJson(
																					json,
																					BaseEntity.class);
																	if (entity.getCode() == 0) {
																		ToastUtils.show(
																				DetailActivity.this,
																				entity.getMsg());
																	} else {
																		Intent it =
																				new Intent(
																						DetailActivity.this,
																						ShopCarActivity.class);
																		it.putExtra(
																				"sellerId",
																				sellerId);
																		startActivityForResult(
																				it,
																				10000);
																		finish();
																	}
																}
															}
															return false;
														}
													});
	
	/**
	 * Returns null unless code is "1". Otherwise it builds one ShopImageEntity per element of
	 * lists, copying six string fields. The list is created on the first element, so an empty
	 * lists array also gives null. A JSON error returns whatever was parsed before it.
	 */
	private List<ShopImageEntity> analyJson(String json){
		List<ShopImageEntity>imgs=null;
		try {
			JSONObject obj=new JSONObject(json);
			String code=obj.getString("code");
			if (StringUtil.isEmpty(code)||!code.equals("1")) {
				return imgs;
			}
			JSONArray array=obj.getJSONArray("lists");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object=array.getJSONObject(i);
				if (imgs==null) {
					imgs=new ArrayList<ShopImageEntity>();
				}
				ShopImageEntity image=new ShopImageEntity();
				image.setAddTime(object.getString("addTime"));
				image.setBrief(object.getString("brief"));
				image.setId(object.getString("id"));
				image.setMenuId(object.getString("menuId"));
				image.setPid(object.getString("pid"));
				image.setUrl(object.getString("url"));
				imgs.add(image);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgs;
		
	}

}
