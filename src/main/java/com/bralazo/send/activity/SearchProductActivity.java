/*
 * Searches one seller's products by keyword and lists them, letting the user open a product's
 * detail screen or add it to the cart. A keyword from the launching intent or from the search
 * button goes to searchData, which posts the query. The reply comes back to handler tagged CODE,
 * is parsed by analyProductJson, and replaces both the list field and the adapter together.
 * Because the list field and the adapter share one list object, a tapped row indexes the same data
 * it shows. Cart taps post through the same handler tagged ADDSHOP, and the cached user info
 * decides whether to post or to open the login screen.
 */
package com.bralazo.send.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.ShopProductEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.view.CountView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductActivity extends Activity {

	/**
	 * Key of the intent extra holding the seller id that every search is limited to.
	 */
	public static final String EXTRA_ID = "SearchProductActivity.id";
	public static final String EXTRA_TITLE = "SearchProductActivity.title";
	/**
	 * The what values tell handleMessage which request a reply belongs to: CODE for a search,
	 * ADDSHOP for an add-to-cart post.
	 */
	public static final int CODE=1000;
	private static final int ADDSHOP=1001;
	private TextView title_back,tv_search;
	private EditText et_Input;
	private String search_str,main_str;
	private ListView mLvList;
	private Context context;
    /**
     * Sent with each search as pageNo and pageNum; page is also read in handleMessage to pick
     * which empty-result toast is shown.
     */
    private int page=1,pageSize=1000;
	/**
	 * Holds the rows on screen. Each search reply replaces it rather than changing it in place,
	 * and always builds a new adapter over the new list at the same time.
	 */
	private List<ShopProductEntity> list=new ArrayList<ShopProductEntity>();
	private  ShopChildListAdapter adapter;
	private ProgressBar mPbar;
	private String searchId;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_searchproduct);
		this.context=this;
		// initview has to run first because initlistener uses the views it looks up.
		initview();
		initlistener();
	}

	private void initlistener() {
		// A keyword passed by the caller under input_search is put in the field and searched at
		// once. The list is hidden and the spinner shown until handleMessage brings a reply.
		this.main_str=getIntent().getStringExtra("input_search");
	    this.searchId=getIntent().getStringExtra(EXTRA_ID);
		this.et_Input.setText(this.main_str);
		if(this.main_str != null&&!this.main_str.equals("")){
			searchData(this.main_str);
			this.mLvList.setVisibility(View.GONE);
			this.mPbar.setVisibility(View.VISIBLE);
		}
		title_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty input only shows a toast and sends no request.
				search_str=et_Input.getText().toString();
				if (search_str !=null && !"".equals(search_str)) {
					searchData(search_str);
					mLvList.setVisibility(View.GONE);
					mPbar.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(context, "请输入商品内容", Toast.LENGTH_SHORT).show();
					}
				}
			});
		 this.mLvList.setOnItemClickListener(new OnItemClickListener() {
			 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// index points into the list field, which is the same object the current adapter
				// draws, so the row tapped and the product opened match.
				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("ShopDetailActivity.id",list.get(index).getCommodityId());
				intent.putExtra("ShopDetailActivity.sellerid",list.get(index).getSellerId());
				startActivity(intent);
			}
		});
	}

	private void initview() {
		title_back=(TextView)findViewById(R.id.main_title_back);
		tv_search=(TextView)findViewById(R.id.search_btn);
		et_Input=(EditText)findViewById(R.id.search_input);
		mLvList=(ListView) findViewById(R.id.area_list_content);
		mPbar=(ProgressBar) findViewById(R.id.search_loadingbar);
		search_str=et_Input.getText().toString();
		// The spinner stays hidden until a search starts.
		mPbar.setVisibility(View.GONE);
	}

	
	/**
	 * Posts the keyword with the seller id taken from the intent and the paging values; passing
	 * CODE and handler routes the reply to the search branch of handleMessage.
	 */
	private void searchData(String seek) {
		HttpUtil.doPost(this, "https://203.0.113.10/kls/in/list!sellerCommodity", CODE, handler, 
				"newcommodity.sellerId",searchId,
				"seek",seek,
				"pageNo",String.valueOf(this.page),
				"pageNum",String.valueOf(this.pageSize)
				);
		
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper and its callback may touch views.
	 */
	private Handler handler=new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Any reply, search or cart, hides the spinner first.
			mPbar.setVisibility(View.GONE);
			if(msg.what==CODE){
				mLvList.setVisibility(View.VISIBLE);
				// The list is made visible before parsing, so a failed search does not leave the
				// screen blank.
				String json=String.valueOf(msg.obj);
				if(StringUtil.isEmpty(json)){
					ToastUtils.show(context, "获取商铺列表失败!");
				}else{
					// analyProductJson returns null when code is not 1, when lists is empty, or
					// when parsing fails before the first item is added, so the check below covers
					// all of these.
					list=analyProductJson(json);
					// An empty or unparsable reply empties the list on screen too, so no old
					// result is left to look like a match or to be tapped, and says so.
					if(list==null||list.size()==0){
						list=new ArrayList<ShopProductEntity>();
						adapter=new ShopChildListAdapter(context,list);
						mLvList.setAdapter(adapter);
						if(page!=1){
							ToastUtils.show(context, "没有更多的内容可以加载了！");	
						}else{
							ToastUtils.show(context, "没有找到相关商品！");
						}
					}else{
						// A non-empty result also gets a fresh adapter rather than update(), so
						// the adapter matches the list field just replaced.
						adapter=new ShopChildListAdapter(context,list);
						mLvList.setAdapter(adapter);
					}
				}
			}
			if(msg.what==ADDSHOP){
				String json=String.valueOf(msg.obj);
				if(StringUtil.isEmpty(json)){
					ToastUtils.show(context, "加入购物车失败！");
				}else{
					// The server's message from the cart reply is shown as is, whether it reports
					// success or failure.
					ToastUtils.show(context, new Gson().fromJson(json, BaseEntity.class).getMsg());
				}
			}
			// Returning false lets Handler also run its own handleMessage, which this Handler does
			// not override.
			return false;
		}
		
	});
	
	/**
	 * Maps the lists array of a reply whose code is the string 1 into entities, one per element in
	 * order, with every field copied as a string. The result list is only created when the first
	 * element is read, so code 1 with an empty array yields null, not an empty list. Example:
	 * three elements give a list of three; if the second lacks one of the keys, getString throws,
	 * the exception is caught, and a list holding only the first entity is returned.
	 */
	private List<ShopProductEntity> analyProductJson(String json){
		List<ShopProductEntity> list=null;
		try {
			JSONObject objectAll = new JSONObject(json);
			// getString throws if code is missing, so such a reply ends in the catch and returns
			// null.
			String code = objectAll.getString("code");
			if(!StringUtil.isEmpty(code)){
				if(code.equals("1")){
					JSONArray array=objectAll.getJSONArray("lists");
					final String ID = "id";
					final String COMMODITYID = "commodityId";
					final String TITLE ="title";
					final String CONTENT = "content";
					final String TYPEID = "typeId";
					final String SUBTYPEID = "subTypeId";
					final String PRICE = "price";
					final String CURPRICE = "curPrice";
					final String ORIPRICE = "oriPrice";
					final String UNIT = "unit";
					final String NUM = "num";
					final String ISCUXIAO = "iscuxiao";
					final String ISREXIAO = "isrexiao";
					final String ISAD = "isad";
					final String SELLERID = "sellerId";
					final String ADDTIME = "addTime";
					final String LOGO = "logo";
					
					for(int i=0;i<array.length();i++){
						JSONObject itemjo = array.getJSONObject(i);
						if(list==null){
							list=new ArrayList<ShopProductEntity>();
						}
							ShopProductEntity entity=new ShopProductEntity();
							entity.setAddTime(itemjo.getString(ADDTIME));
							entity.setCommodityId(itemjo.getString(COMMODITYID));
							entity.setContent(itemjo.getString(CONTENT));
							entity.setCurPrice(itemjo.getString(CURPRICE));
							entity.setId(itemjo.getString(ID));
							entity.setIsad(itemjo.getString(ISAD));
							entity.setIscuxiao(itemjo.getString(ISCUXIAO));
							entity.setIsrexiao(itemjo.getString(ISREXIAO));
							entity.setLogo(itemjo.getString(LOGO));
							entity.setNum(itemjo.getString(NUM));
							entity.setOriPrice(itemjo.getString(ORIPRICE));
							entity.setPrice(itemjo.getString(PRICE));
							entity.setSellerId(itemjo.getString(SELLERID));
							entity.setSubTypeId(itemjo.getString(SUBTYPEID));
							entity.setTitle(itemjo.getString(TITLE));
							entity.setTypeId(itemjo.getString(TYPEID));
							entity.setUnit(itemjo.getString(UNIT));
							list.add(entity);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	/**
	 * Draws one row per product with image, name, prices, sold count, a quantity control and an
	 * add-to-cart button. It keeps the list it was given, not a copy, so addAll and update change
	 * the activity's list field as well.
	 */
	public class ShopChildListAdapter extends BaseAdapter{
		private List<ShopProductEntity> list;
		private LayoutInflater inflater;
	    private Context context;
		public ShopChildListAdapter(Context context,List<ShopProductEntity> list){
			this.list=list;
			this.context=context;
			this.inflater=LayoutInflater.from(this.context);
		}
		
		public void addAll(List<ShopProductEntity> list){
			this.list.addAll(list);
			notifyDataSetChanged();
		}
		
		/**
		 * Empties the shared list, then refills it and notifies through addAll.
		 */
		public void update(List<ShopProductEntity> list){
			this.list.clear();
			addAll(list);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled and a new view is inflated only when none is offered, so every
			// field below is set again for each position.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.adapter_shopchildlist, parent,false);
			}
			ImageView mIvIcon=(ImageView) convertView.findViewById(R.id.adpater_main_ad_icon);
			TextView mTvCar=(TextView) convertView.findViewById(R.id.shopdetail_car);
			CountView mCvCount=(CountView) convertView.findViewById(R.id.shoplist_count);
			TextView mTvName=(TextView) convertView.findViewById(R.id.shoplist_name);
			TextView mTvSell=(TextView) convertView.findViewById(R.id.shoplist_sell);
			TextView mTvPrice=(TextView) convertView.findViewById(R.id.shoplist_price);
			TextView shoplist_old_price=(TextView) convertView.findViewById(R.id.shoplist_old_price);
			ShopProductEntity entity=list.get(position);
			// Clears the image left by a recycled row before the new one loads.
			mIvIcon.setImageBitmap(null);
			if(!StringUtil.isEmpty(entity.getLogo())){
				ImageLoader.getInstance().displayImage(entity.getLogo(), mIvIcon);
			}else{
				// Cancelling any load still pending for this reused ImageView keeps an earlier
				// row's image from arriving after the placeholder is set.
				ImageLoader.getInstance().cancelDisplayTask(mIvIcon);
				mIvIcon.setBackgroundResource(R.drawable.main_ad_img);
			}
		
			mTvName.setText(entity.getTitle());
			shoplist_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			shoplist_old_price.setText(entity.getOriPrice());
			mTvSell.setText("已售"+entity.getNum()+"份");
			mTvPrice.setText("￥:"+entity.getCurPrice());
			// num must be an integer string here; otherwise Integer.valueOf throws
			// NumberFormatException.
			mCvCount.initData(1, Integer.valueOf(entity.getNum()));
			mTvCar.setBackgroundResource(R.drawable.main_ad_shape_half_bg);
			// A new listener is set on each bind, so a tap uses this row's entity and the quantity
			// read from its CountView at tap time.
			mTvCar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UserInfoEntity user=getUserInfo();
					// not logged in yet: open the login screen
					if(user==null){
						Intent intent=new Intent(context,LoginActivity.class);
						startActivity(intent);
					}else{
						// The reply comes back to the activity's handler tagged ADDSHOP, which
						// toasts the server's message.
						HttpUtil.doPost(context, "https://203.0.113.10/kls/in/shop!addShop", ADDSHOP, handler,
								"shop.userId", user.getId(), "shop.menuId", "22",
								"shop.commodityId", entity.getCommodityId(), "shop.num", String.valueOf(mCvCount.getCount()),
								"shop.sellerId", entity.getSellerId());
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Reads the user JSON cached under app_userinfo and parses it. With no cached value it
		 * returns null, which the cart button treats as not logged in.
		 */
		public UserInfoEntity getUserInfo() {
			UserInfoEntity ent = null;
			String string = CacheUtils.getCacheString("app_userinfo", this.context);
			if (!StringUtil.isEmpty(string)) {
				Gson gson = new Gson();
				ent = gson.fromJson(string, UserInfoEntity.class);
			}
			return ent;
		}
		
		/**
		 * Serializes the user and stores it under the same key getUserInfo reads, skipping the
		 * write when Gson yields an empty string.
		 */
		public void saveUserInfo(UserInfoEntity ent) {
			Gson gson = new Gson();
			String string = gson.toJson(ent);
			if (!StringUtil.isEmpty(string)) {
				saveUserInfo(string);
			}
		}

		public void saveUserInfo(String string) {
			CacheUtils.saveCacheString("app_userinfo", string, this.context);
		}
	}
}
