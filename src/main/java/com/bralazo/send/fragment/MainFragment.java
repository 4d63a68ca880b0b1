/*
 * Drives the app's home screen: it gets a location fix, asks the server for nearby shops, shows
 * the first shop returned and then loads that shop's hot-sale goods, while loading the activity
 * banner on its own. Every HTTP result arrives through the one handler keyed by msg.what, so all
 * screen updates after a request happen inside handleMessage. A background rotation thread
 * advances the banner; it shares the page counter what and the isContinue flag with the pager's
 * listeners and posts page indices to viewHandler. Choosing a shop in SelectShopActivity returns
 * through onActivityResult, which shows that shop and reloads the banner and goods. Several click
 * handlers depend on the shop field and return quietly while it is null or has no id.
 */
package com.bralazo.send.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.activity.ActivityDetailActivity;
import com.bralazo.send.activity.BribeActivity;
import com.bralazo.send.activity.BusinessReviewActivity;
import com.bralazo.send.activity.DetailActivity;
import com.bralazo.send.activity.FinefoodActivity;
import com.bralazo.send.activity.GoodsTypeActivity;
import com.bralazo.send.activity.GroupBuyActivity;
import com.bralazo.send.activity.LocalProductActivity;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.activity.NutritionActivity;
import com.bralazo.send.activity.SearchProductActivity;
import com.bralazo.send.activity.SecSkillActivity;
import com.bralazo.send.activity.SelectShopActivity;
import com.bralazo.send.entity.AdEntity;
import com.bralazo.send.entity.AreaShopListEntity;
import com.bralazo.send.entity.GoodsEntity;
import com.bralazo.send.entity.MyActivity;
import com.bralazo.send.entity.SelectShopEntity;
import com.bralazo.send.entity.ShopProductEntity;
import com.bralazo.send.util.BaiduLocationHelper;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.PhoneUtils;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UMShareUtils;
import com.bralazo.send.view.XCRoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {
	private View view;
	/**
	 * Shared by all instances of the fragment; analyProductJson uses it to map each goods entry
	 * onto GoodsEntity.
	 */
	private static Gson GSON = new Gson();
	private TextView tv_main_search;//搜索框
	private ImageView main_search;//搜索图标
	private TextView myTextView;
	private ImageView main_iv_food;//精品菜肴
	private ImageView main_iv_local;
	private ImageView main_iv_groupbuy;
	private ImageView main_iv_nutrition;//营养滋补
	private ImageView iv_seckill;//秒杀
	private ListView main_lv_product;//热销商品
	private ImageView mIvShopIcon;
	private TextView mIvShopPhone;
	private RatingBar mRbar;
	private TextView mTvShopName;
	private TextView tv_business_status;//营业状态
	private TextView mTvShopCount;
	private RelativeLayout mMainShopIntro;
	private TextView mTvTellPhone;//电话服务热线
	private TextView tv_share_brige;
	private TextView main_shop_query;
	/**
	 * Static, so it is shared across instances of the fragment; InitView reassigns it on each
	 * onCreateView, and the handler, dialog and display write the shop name or a status text into
	 * it.
	 */
	private static TextView mTvSelectShop;
	private ProgressBar mPbar;
	private LinearLayout mTvNoData;
	private TextView mTvNoDataOne;
	private TextView mTvNoDataTwo;
	private LinearLayout mMainContent;
	//适配者
	private GoodsAdapter goodsAdapter;
	// 数据源
	private List<AdEntity> dataList;
	//热销商品
	private List<GoodsEntity> goods_data=new ArrayList<GoodsEntity>();
	//banner view group
	private ViewGroup group;
	//banner 指示点
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private ViewPager advPager = null;
	/**
	 * Index of the banner page to show next. onPageSelected writes it on the main thread and
	 * whatOption advances it on the rotation thread, so an AtomicInteger keeps the two threads'
	 * updates consistent.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	//banner 轮播线程
	private Thread rotation;
	
	/**
	 * Cleared by touch-down or move on the pager and set again on touch-up, which pauses
	 * auto-advance while the user swipes. It is volatile so the rotation thread sees writes made
	 * on the UI thread.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Makes the first location callback from onCreateView start loadShopDetail only once, even if
	 * the helper reports further fixes.
	 */
	private boolean isLoad = false;
	/**
	 * Same single-load guard for the relocate dialog. The shop-list branch of the handler resets
	 * it to false, so each later confirmation can trigger one new load.
	 */
	private boolean isLocation = false;
	/**
	 * Set by display from the shown shop and passed to BusinessReviewActivity; it stays null until
	 * a shop has been displayed.
	 */
	private String id;
	private String title;
	/**
	 * The shop currently on screen, taken from the first entry of the nearby list or from the
	 * SelectShopActivity result.
	 */
	private AreaShopListEntity shop;
	/**
	 * Last location fix; distance measures from this point, so a fix must have arrived before
	 * distance is called.
	 */
	private LatLng point;
	/**
	 * analyMyActivityJson appends parsed entries to this list and returns it. onActivityResult
	 * clears it before reloading, so the new shop's activities start from an empty list.
	 */
	private List<MyActivity> activities=new ArrayList<MyActivity>();
	private static final int RCODE = 1001;
	private static final int CCODE = 1002;
	private static final int ACODE = 1003;//热销商品查询
	private static final int ACTCODE = 1004;//活动查询
	public static final int RESULT_DETAIL_CODE=1005;//产品详情返回码
	/**
	 * Written only in onActivityResult, from the shop returned by SelectShopActivity.
	 */
	private String sellerId;//店铺ID
	/**
	 *  选择店铺resultcode
	 */
	public static final int RESULT=1212;
	//当前广告页
	private int pager_select;

	/**
	 * Assigned in onCreateView; onStop calls stop on it.
	 */
	private BaiduLocationHelper helper;

	/**
	 * Receives HTTP results by request code: CODE is the nearby shop list, ACTCODE the
	 * activity banner and ACODE the hot-sale goods. The codes are checked one after another
	 * with separate ifs, so a message only ever matches one branch.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			//店铺列表
			if(msg.what == CODE) {
				// Clearing the flag here re-arms the dialog path, so the next confirmation in
				// dialog() can request shops again.
				isLocation = false;
				mPbar.setVisibility(View.GONE);
				// String.valueOf turns a null obj into the text "null". That text passes the empty
				// check but fails parsing in getData, which then returns null, so the case still
				// ends in the no-shop branch below.
				String json = String.valueOf(msg.obj);
				if(StringUtil.isEmpty(json)) {
					mTvSelectShop.setText("请选择店铺");
					mTvNoData.setVisibility(View.VISIBLE);
					mMainContent.setVisibility(View.GONE);
					displayNoData();
					return false;
				}
				List<AreaShopListEntity> list = getData(json);
				if(list == null || list.size() == 0) {
					mTvSelectShop.setText("请选择店铺");
					mTvNoData.setVisibility(View.VISIBLE);
					mMainContent.setVisibility(View.GONE);
					displayNoData();
					return false;
				}
				// Only the first shop is used, so the order the server returns decides which shop
				// the screen shows.
				shop = list.get(0);//店铺信息
				display(shop);
				if(shop!=null){
					loadActProduct(shop.getId());//加载产品
				}
			}

			//活动广告
			if(msg.what == ACTCODE) {
				String json = String.valueOf(msg.obj);
				if(StringUtil.isEmpty(json)) {
					// Only dataList changes in this branch. advPager keeps whatever adapter it
					// had, and no rotation thread is started.
					dataList=new ArrayList<AdEntity>();
					dataList.add(new AdEntity("drawable://" + R.drawable.banner_share, "分享得红包"));
				}else{
					// analyMyActivityJson returns the activities field itself, so this assignment
					// keeps the same list it appended to.
					activities=analyMyActivityJson(json);
					if(activities == null || activities.size() == 0) {
						dataList=new ArrayList<AdEntity>();
						dataList.add(new AdEntity("drawable://" + R.drawable.banner_share, ""));
						return false;
					}else{
					dataList=new ArrayList<AdEntity>();
					final List<View> advPics = new ArrayList<View>();
					// Only activities with a non-empty logo become pages, so the page count can be
					// smaller than activities.size().
					for(int i=0;i<activities.size();i++){//获取活动名称及图片
						MyActivity act=activities.get(i);
						if(!StringUtil.isEmpty(act.getLogo())){
							dataList.add(new AdEntity(act.getLogo(), act.getTitle()));
							ImageView img=new ImageView(getActivity());
							ImageLoader.getInstance().displayImage(act.getLogo(), img);
							advPics.add(img);
						}
					}
					//清空旧的指示点后重新添加
					group.removeAllViews();
					//创建 banner 指示点
					imageViews = new ImageView[advPics.size()];
					for (int i = 0; i < advPics.size(); i++) {
						imageView = new ImageView(getActivity());
						// Each dot is 20 by 20 pixels with 5 pixels of padding on every side.
						imageView.setLayoutParams(new RelativeLayout.LayoutParams(20, 20));
						imageView.setPadding(5, 5, 5, 5);
						imageViews[i] = imageView;
						if (i == 0) {
							imageViews[i].setBackgroundResource(R.drawable.rating_bar_selected);
						} else {
							imageViews[i].setBackgroundResource(R.drawable.rating_bar_unselected);
						}
						group.addView(imageViews[i]);
					}
					AdvAdapter advAdapter=new AdvAdapter(advPics);
					advPager.setAdapter(advAdapter);
					advAdapter.notifyDataSetChanged();
					// Resets the pager to the first page after the adapter is replaced.
					advPager.setCurrentItem(0);
					advPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int arg0) {
							// Keeping what in step means auto-rotation continues from the page the
							// user swiped to, instead of jumping back to its own count.
							pager_select=arg0;
							what.getAndSet(arg0);
							// Gives the selected drawable to the dot at arg0 and the unselected
							// one to every other dot.
							for (int i = 0; i < imageViews.length; i++) {
								imageViews[arg0].setBackgroundResource(R.drawable.rating_bar_selected);
								if (arg0 != i) {
									imageViews[i].setBackgroundResource(R.drawable.rating_bar_unselected);
								}
							}
						}
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {}
						@Override
						public void onPageScrollStateChanged(int arg0) {}
					});
					advPager.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_MOVE:
								isContinue = false;
								break;
							case MotionEvent.ACTION_UP:
								isContinue = true;
								break;
							default:
								isContinue = true;
								break;
							}
							// Returning false leaves the event to the ViewPager, so swiping still
							// works while this listener only toggles the rotation flag.
							return false;
						}
					});
					// The rotation thread loops until it is interrupted; while isContinue is
					// true it posts the current page index to viewHandler and then sleeps four
					// seconds in whatOption. A new thread starts every time a non-empty activity
					// list arrives and replaces the one before, which is interrupted.
					if (rotation != null) {
						rotation.interrupt();
					}
					rotation = new Thread(new Runnable() {
						@Override
						public void run() {
							while (!Thread.currentThread().isInterrupted()) {
								if (isContinue) {
									// viewHandler carries the page change over to the thread that
									// created it, so the pager is not changed from this background
									// thread.
									viewHandler.sendEmptyMessage(what.get());
									whatOption();
								}
							}
						}
					});
					rotation.start();
					}	
				}
			}
			//热销商品
			if(msg.what == ACODE) {
				String json = String.valueOf(msg.obj);
				if(StringUtil.isEmpty(json)) {
					return false;
				}
				// analyProductJson returns null when code is not "1" and an empty list when
				// "lists" is empty; both cases hide the list below.
				goods_data=analyProductJson(json);
				if(goods_data == null||goods_data.isEmpty() || goods_data.size() == 0) {
					main_lv_product.setVisibility(View.GONE);
					return false;
				}else{
					Log.i("iii","热销商品》》》》》》》》》》》》》》》》》》》"+goods_data.size());
				main_lv_product.setVisibility(View.VISIBLE);
				// A new adapter is built on each result. It shares goods_data with the item click
				// listener, which looks entries up by row position.
				goodsAdapter=new GoodsAdapter(getActivity(), goods_data);
				main_lv_product.setAdapter(goodsAdapter);
				// Sets the list's height to the total of all its rows, so every row is laid out at
				// once.
				setListViewHeightBasedOnChildren(main_lv_product);
				goodsAdapter.notifyDataSetChanged();
				}
			}
			return false;
		}
	});
	
	/**
	 * msg.what carries the page index posted by the rotation thread.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 适配器
	 */
	private class AdvAdapter extends PagerAdapter {
		/**
		 * Pages are kept in this list so instantiateItem can add the same view again after
		 * destroyItem removes it.
		 */
		private List<View> views = null;

		public AdvAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1), 0);
			// The target is chosen from pager_select, the last selected page, not from arg1. Page
			// 0 opens BribeActivity, pages 1 and 2 open ActivityDetailActivity with that
			// activity's content as "url", and later pages do nothing.
			views.get(arg1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				Intent it=new Intent(getActivity(),ActivityDetailActivity.class);
					switch (pager_select) {
					case 0:
						Intent intent = new Intent(getActivity(),BribeActivity.class);
						startActivity(intent);
						break;
					case 1:
						it.putExtra("url", activities.get(pager_select).getContent());
						startActivity(it);
						break;
					case 2:
						it.putExtra("url", activities.get(pager_select).getContent());
						startActivity(it);
						break;

					default:
						break;
					}
				}
			});
			// The page view itself is the key object, which isViewFromObject matches by identity.
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager has no adapter state to restore.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	
	/**
	 * Advances the shared page counter and wraps it to zero past the last indicator dot; with
	 * three dots the sequence is 0, 1, 2, 0. It then blocks the calling thread for four seconds,
	 * which sets the banner interval; an interrupt ends the sleep and stays set for the loop.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}
		try {
			Thread.sleep(4000);//间隔四秒轮播
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * InitView must run before InitListener, because the listeners attach to fields that InitView
	 * fills. The location listener is set before helper.start, so the first fix is not missed.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main, container,false);
		InitView();
		InitListener();
		helper = BaiduLocationHelper.getInstance(getActivity());
		helper.setOnLocationListener(new BaiduLocationHelper.OnLocationListener() {

			@Override
			public void onLocation(BDLocation location) {
				if(location == null) {
					ToastUtils.show(getActivity(), "无法获取地里位置,请查看网络和GPS是否打开!");
					mPbar.setVisibility(View.GONE);
				} else {
					point = new LatLng(location.getLatitude(), location.getLongitude());
					// With a fix, the shop request goes out once; point is still refreshed on
					// every later fix.
					if(!isLoad) {
						loadShopDetail("0", String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
					}
					isLoad = true;
				}
				
			}
		});
		// Without a network the helper is never started, so no shop request is made from here and
		// the no-data text stays visible.
		if(HttpUtil.isNetworkConnected(getActivity())) {
		helper.start();
		} else {
			mTvNoData.setVisibility(View.VISIBLE);
			mTvNoDataOne.setText("请检查网络是否连接正常!");
			mTvNoDataTwo.setVisibility(View.GONE);
			mTvTellPhone.setVisibility(View.GONE);
			mTvSelectShop.setText("定位失败");
			ToastUtils.show(getActivity(), "请检查网络是否连接正常!");
		}
		// The banner request is sent whether or not a network was detected above.
		loadActList();
		return view;
	}

	private void InitListener() {
		tv_main_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Search needs a shop id, so taps are ignored until a shop has been shown.
				if(shop == null || shop.getId() == null) {
					return ;
				}
				Intent intent=new Intent(getActivity(), SearchProductActivity.class);
				intent.putExtra("SearchProductActivity.id",shop.getId());
				startActivity(intent);
			}
		});
		main_lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Rows come from the same goods_data list given to GoodsAdapter, so the position
				// indexes it directly.
				GoodsEntity goodsEntity = goods_data.get(position);
				if(goodsEntity == null) {
					ToastUtils.show(getActivity(), "抱歉！这个商店暂时未上架此商品");
				} else {
				toDetail(goodsEntity);
				}
			}
		});
		
		mTvTellPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dials a fixed hotline; ACTION_CALL needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000123456"));
				startActivity(intent);
			}
		});
		tv_share_brige.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A signed-in user shares a link carrying their user id; otherwise the login
				// screen opens.
				if(getUserInfo()!=null){
					String url="https://203.0.113.10/kls/general!info?export=3&id=" + getUserInfo().getId();
					UMShareUtils shareUtils=new UMShareUtils(getActivity(),"快乐送，送快乐！",url, "水果蔬菜最佳选择！");
					shareUtils.shareOper();
				}else{
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});
		//营业查询
		main_shop_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getActivity(),BusinessReviewActivity.class);
				// id comes from display and is null if no shop has been shown yet.
				it.putExtra("BusinessReviewActivity.id", id);
				startActivity(it);
			}
		});
		
		//选择店铺
		mTvSelectShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The result is matched in onActivityResult by resultCode RESULT, not by this
				// request code.
				startActivityForResult(new Intent(getActivity(),SelectShopActivity.class),RESULT);
				
			}
		});
		// The search icon opens the dialog that offers to locate the nearest shop again.
		view.findViewById(R.id.main_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
		
	}

	/**
	 * 初始化页面控件
	 */
	private void InitView() {
		advPager = (ViewPager)view.findViewById(R.id.adv_pager);
		group = (ViewGroup)view.findViewById(R.id.viewGroup);
		//按屏幕宽度的一半计算 banner 高度
		int h=(int) (1.0f*PhoneUtils.getInstance(getActivity()).getPhoneWidth()/2);
		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		iv_seckill=(ImageView) view.findViewById(R.id.iv_seckill);
		myTextView=(TextView) view.findViewById(R.id.myTextView);
		main_iv_food=(ImageView) view.findViewById(R.id.main_iv_food);
		main_iv_groupbuy=(ImageView) view.findViewById(R.id.main_iv_groupbuy);
		main_iv_local=(ImageView) view.findViewById(R.id.main_iv_local);
		main_iv_nutrition=(ImageView) view.findViewById(R.id.main_iv_nutrition);
		// MyOnclick dispatches on the view id, so one listener class serves all five tiles.
		main_iv_food.setOnClickListener(new MyOnclick());
		main_iv_groupbuy.setOnClickListener(new MyOnclick());
		main_iv_local.setOnClickListener(new MyOnclick());
		main_iv_nutrition.setOnClickListener(new MyOnclick());
		main_lv_product=(ListView) view.findViewById(R.id.main_lv_product);
		
		iv_seckill.setOnClickListener(new MyOnclick());
		mPbar = (ProgressBar)view.findViewById(R.id.main_bar);
		tv_main_search=(TextView) view.findViewById(R.id.tv_main_search);
		main_search=(ImageView) view.findViewById(R.id.main_search);
		mIvShopIcon = (ImageView)view.findViewById(R.id.main_shop_icon);
		mIvShopPhone = (TextView)view.findViewById(R.id.main_shop_phone);
		mRbar = (RatingBar)view.findViewById(R.id.main_shop_bar);
		mTvShopName = (TextView)view.findViewById(R.id.main_shop_name);
		tv_business_status =(TextView)view.findViewById(R.id.tv_business_status);
		mTvShopCount = (TextView)view.findViewById(R.id.main_shop_count);
		mTvTellPhone = (TextView)view.findViewById(R.id.mtv_tellphone);
		mMainShopIntro = (RelativeLayout)view.findViewById(R.id.main_shopintro);
		tv_share_brige=(TextView) view.findViewById(R.id.tv_share_brige);
		main_shop_query=(TextView) view.findViewById(R.id.main_shop_query);
		mTvSelectShop  = (TextView)view.findViewById(R.id.main_select_shop);
		mTvNoData = (LinearLayout)view.findViewById(R.id.main_no_data);
		mTvNoDataOne = (TextView)view.findViewById(R.id.main_no_data_one);
		mTvNoDataTwo = (TextView)view.findViewById(R.id.main_no_data_two);
		mMainContent = (LinearLayout)view.findViewById(R.id.main_content_bg);
		myTextView.requestFocus();
	}
	
	/**
	 * Needs shop to be set; list rows only exist after a shop's goods have loaded, and shop is
	 * assigned before that request.
	 */
	private void toDetail(GoodsEntity entity) {
		Intent it = new Intent(getActivity(),DetailActivity.class);
		it.putExtra("ShopDetailActivity.data", entity);
		// Concatenating with the empty string turns the commodity id into text for the extra.
		it.putExtra("ShopDetailActivity.id",entity.getCommodityId()+"");
		it.putExtra("ShopDetailActivity.sellerid",shop.getId());
		// onActivityResult acts only on resultCode RESULT, so a result from the detail screen is
		// ignored there.
		startActivityForResult(it, RESULT_DETAIL_CODE);
	}
	
	/**
	 * The shop id must be a decimal integer, because Integer.parseInt throws NumberFormatException
	 * on anything else.
	 */
	public void start_shop() {
		if(shop == null || shop.getId() == null) {
			return ;
		}
		Intent intent = new Intent(getActivity(), GoodsTypeActivity.class);
		intent.putExtra("SELLERID",Integer.parseInt(shop.getId()));
		startActivity(intent);
	}
	
	/**
	 * 加载附近店铺
	 */
	private void loadShopDetail(String sort,String lat,String lng) {
		
		// Request code CODE sends the result to the shop-list branch of handler; sort "0" is used
		// for every location-based load.
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/list!seller", CODE,handler, "p","a","seller.menuId","11","sort",sort,"seller.lat",lat,"seller.lng",lng);
	}
	
	/**
	 * 加载热销
	 */
	private void loadActProduct(String id) {
		// Asks for page 1 with pageNum 1000, filtered by commodityType; the result reaches the
		// ACODE branch of handler.
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/prodList!menuAndProdList", ACODE, handler, "prodList.sellerId",id,"pageNo",String.valueOf(1),"pageNum",
				String.valueOf(1000),"prodList.commodityType","热销");
	}
	
	/**
	 * 活动广告
	 */
	private void loadActList() {
		// The result reaches the ACTCODE branch of handler, which builds the banner.
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/activity!getActivityList", ACTCODE, handler,"p","a");
	}
	
	/**
	 * 计算距离
	 * @param lat
	 * @param lng
	 * @return
	 */
	private int distance(double lat,double lng) {
		LatLng i = new LatLng(lat, lng);
		// DistanceUtil.getDistance returns meters; dividing by 1000 and casting truncates to whole
		// kilometers, so 2,750 m becomes 2.
		return (int)(DistanceUtil.getDistance(point , i)/1000);
	}
	
	/**
	 * 显示无店铺页面
	 */
	public void displayNoData() {
		// Hides the banner and fills the three no-shop messages. Callers make mTvNoData visible
		// and hide the main content themselves.
		advPager.setVisibility(View.GONE);
		mTvNoDataOne.setVisibility(View.VISIBLE);
		mTvNoDataTwo.setVisibility(View.VISIBLE);
		mTvTellPhone.setVisibility(View.VISIBLE);
		mTvNoDataOne.setText("附近3公里内还没有店铺或店铺休息中，");
		mTvNoDataTwo.setText("期待您来做店主哦！，");
		mTvTellPhone.setText("加盟、服务热线：4000123456");
	}
	
	/**
	 * 解析json
	 * @param json
	 * @return
	 */
	public List<AreaShopListEntity> getData(String json) {
		// Returns null, not an empty list, when code is not "1", when "lists" is empty or when the
		// first entry fails to parse. If a later entry lacks a field, the JSONException ends the
		// loop and the entries parsed before it are returned.
		List<AreaShopListEntity> list = null;
		AreaShopListEntity entity = null;
		try {
			JSONObject object = new JSONObject(json);
			String code = object.getString("code");
			if(!StringUtil.isEmpty(code) && code.equals("1")) {
				JSONArray array = object.getJSONArray("lists");
				for(int i = 0; i<array.length();i++) {
					JSONObject child = array.getJSONObject(i);
					if(list == null) {
						list = new ArrayList<AreaShopListEntity>();
					}
					entity = new AreaShopListEntity();
					entity.setAddress(child.getString("address"));
					entity.setId(child.getString("id"));
					entity.setAreaId(child.getString("areaId"));
					entity.setAreaName(child.getString("areaName"));
					entity.setCityId(child.getString("cityId"));
					entity.setCityName(child.getString("cityName"));
					entity.setLat(child.getString("lat"));
					entity.setLng(child.getString("lng"));
					entity.setLogo(child.getString("logo"));
					entity.setTel(child.getString("tel"));
					entity.setName(child.getString("name"));
					entity.setCommentnum(child.getInt("commentnum"));
					entity.setPreference(child.getString("preference"));
					entity.setProductBrief(child.getString("productBrief"));
					entity.setBeginTime(child.getString("beginTime"));
					entity.setEndTime(child.getString("endTime"));
					entity.setSellerBrief(child.getString("sellerBrief"));
					entity.setLevelAvg(child.getString("levelAvg"));
					// org.json's getString turns a JSON null into the text "null", so this check
					// skips shops whose img is null before calling getJSONObject.
					String imgStr = child.getString("img");
					if(!StringUtil.isEmpty(imgStr) && !imgStr.equals("null")) {
						JSONObject img = child.getJSONObject("img");
						entity.setImg(img.getString("url"));
					}
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析产品json
	 * @param json
	 * @return
	 */
	private List<GoodsEntity> analyProductJson(String json) {
		// Unlike getData, this list is created up front, so an empty "lists" array gives an empty
		// list; code other than "1" gives null.
		List<GoodsEntity> list= new ArrayList<GoodsEntity>();
		GoodsEntity goods=null;
		try {
			JSONObject object=new JSONObject(json);
			String code=object.getString("code");
			if(!StringUtil.isEmpty(code) && code.equals("1")){
				JSONArray array=object.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject child=array.getJSONObject(i);
					// Each entry is written back to text and mapped by Gson, so GoodsEntity fields
					// must match the JSON keys.
					goods= GSON.fromJson(child.toString(), GoodsEntity.class);
					list.add(goods);
				}
			}else{
				list=null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show(getActivity(), "请求超时");
		}
		return list;
	}
	/**
	 * 解析店铺类型json
	 * @param json
	 * @return
	 */
	private List<SelectShopEntity> analyShopTypeJson(String json) {
		// Same lazy shape as getData: null unless code is "1" and at least one entry parses.
		List<SelectShopEntity> list=null;
		SelectShopEntity entity=null;
		try {
			JSONObject object=new JSONObject(json);
			String code=object.getString("code");
			if(!StringUtil.isEmpty(code) && code.equals("1")){
				JSONArray array=object.getJSONArray("lists");
				for(int i=0;i<array.length();i++){
					JSONObject child=array.getJSONObject(i);
					if(list==null){
						list=new ArrayList<SelectShopEntity>();
					}
					entity= new SelectShopEntity();
					entity.setId(child.getString("id"));
					entity.setLevel(child.getString("level"));
					entity.setMenuId(child.getString("menuId"));
					entity.setName(child.getString("name"));
					entity.setPid(child.getString("pid"));
					entity.setLogo(child.getString("logo"));
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 解析活动json
	 * @param json
	 * @return
	 */
	private List<MyActivity> analyMyActivityJson(String json){
		// Entries are added to the activities field, not a new list, so results from repeated
		// calls pile up unless the field is cleared first. A code other than "1" returns the field
		// unchanged.
		try {
			JSONObject object=new JSONObject(json);
			String code=object.getString("code");
			if(!StringUtil.isEmpty(code) && code.equals("1")){
				JSONArray array=object.getJSONArray("activityMents");
				for(int i=0;i<array.length();i++){
					JSONObject child=array.getJSONObject(i);
					MyActivity entity=new MyActivity();
					entity.setActivityId(child.getString("activityId"));
					entity.setAddTime(child.getString("addTime"));
					entity.setContent(child.getString("content"));
					entity.setEndTime(child.getString("endTime"));
					entity.setBeginTime(child.getString("beginTime"));
					entity.setTitle(child.getString("title"));
					entity.setSellerId(child.getString("sellerId"));
					entity.setType(child.getString("type"));
					entity.setIsTop(child.getString("isTop"));
					entity.setLogo(child.getString("logo"));
					activities.add(entity);
				}
			} else {
				return activities;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show(getActivity(), "请求超时");
		}
		return activities;
	}
	
	
	/*
	 * 判断是否提示用户去定位
	 * 
	 */
	protected void dialog() {
		// Confirming registers a new location listener and starts the helper. The isLocation guard
		// allows one shop request per confirmation, since the shop-list branch resets it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否定位到最近的门店");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//加载当前位置
				final BaiduLocationHelper helper = BaiduLocationHelper.getInstance(getActivity());
				helper.setOnLocationListener(new BaiduLocationHelper.OnLocationListener() {
					@Override
					public void onLocation(BDLocation location) {
						if(location == null) {
							ToastUtils.show(getActivity(), "无法获取地里位置,请查看网络和GPS是否打开!");
							mPbar.setVisibility(View.GONE);
						} else {
							point = new LatLng(location.getLatitude(), location.getLongitude());
							if(!isLocation) {
								loadShopDetail("0", String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
							}
							isLocation = true;
						}
					}
				});
				// Without a network the helper is not started, and the status texts show the
				// failure instead.
				if(HttpUtil.isNetworkConnected(getActivity())) {
				helper.start();
				} else {
					mTvSelectShop.setText("定位失败");
					mTvNoDataOne.setText("请检查网络是否连接正常!");
					mTvNoDataTwo.setVisibility(View.GONE);
					mTvTellPhone.setVisibility(View.GONE);
				}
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
	 * 显示数据
	 * 
	 * @param entity
	 */
	private void display(final AreaShopListEntity entity) {
		// Switches the screen from the no-data state to the shop content.
		advPager.setVisibility(View.VISIBLE);
		mTvNoData.setVisibility(View.GONE);
		mMainContent.setVisibility(View.VISIBLE);
		mMainShopIntro.setVisibility(View.VISIBLE);
		myTextView.setText(entity.getSellerBrief()+"起送价：" + entity.getPreference()+"                        ");
		mTvShopCount.setText("(已销售" + entity.getCommentnum() + "单)");// 商店销售额
		//动态设置营业状态
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss",Locale.CHINA);
		Date start_time;
		try {
			start_time = sdf.parse("9:00:00");
			Date end_time=sdf.parse("18:00:00");
			// Both bounds and the current time are parsed with the same pattern, so all three fall
			// on the same day and only the time of day is compared. The comparisons are strict, so
			// exactly 09:00:00 shows as closed. A parse failure leaves the label unchanged.
			Date nowdate=sdf.parse(sdf.format(new Date()));
			if(nowdate.after(start_time) && nowdate.before(end_time)){//判断是否在9点~18点之间
				tv_business_status.setText("(营业中)");
			}else{
				tv_business_status.setText("(已打烊)");
			}
		} catch (Exception e) {
		}
		if(entity.getName().replaceAll(" ", "").length() == 0) {
			mTvShopName.setText(entity.getName());
		} else {
			if(entity.getName().replaceAll(" ", "").length() != 0) {
				mTvShopName.setText(entity.getName());
			}
		}
		title = entity.getName();
		id = entity.getId();
		mTvSelectShop.setText(entity.getName());
		
		// A rating of "0" or empty leaves the bar as it was; any other text must parse as a float.
		if(!StringUtil.isEmpty(entity.getLevelAvg()) && !entity.getLevelAvg().equals("0")){
			mRbar.setRating(Float.valueOf(entity.getLevelAvg()));
		}
		if(!StringUtil.isEmpty(entity.getLogo())){
			ImageLoader.getInstance().displayImage(entity.getLogo(), mIvShopIcon);
		}
		
		if(!StringUtil.isEmpty(entity.getTel())) {
			mIvShopPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+entity.getTel()));

					startActivity(intent);
				}
			});
		} else {
			mIvShopPhone.setVisibility(View.GONE);
		}
		// Tapping the shop block opens its goods-type screen through start_shop.
		mMainShopIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_shop();
			}
		});
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops location updates when the fragment is no longer visible.
		helper.stop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Interrupting ends the rotation loop, which checks the interrupt flag on each pass;
		// whatOption keeps the flag set if it was sleeping.
		if (rotation != null) {
			rotation.interrupt();
		}
	}
	
	
		@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode RESULT with data is handled; the request code is not checked. dataList
		// must already hold a list from an ACTCODE result before clear is called.
		if(resultCode == RESULT && data!=null){
			Log.i("iii", "onActivityResult>>>>>>>>>>>>>>>");
			dataList.clear();
			// Emptying activities before loadActList means the new response is appended to an
			// empty list rather than to the old shop's entries.
			activities.clear();
			// SelectShopActivity returns the whole shop as a Serializable under "shopid".
			AreaShopListEntity entity=(AreaShopListEntity) (data.getSerializableExtra("shopid"));
			shop=entity;
			sellerId=entity.getId();
			display(entity);
			loadActList();
			//加载热销
			loadActProduct(sellerId);
		}
		
		
		}
	
	/*
     *获取listview高度，计算高度 
     */
   
    public   void setListViewHeightBasedOnChildren(ListView listView) {  
            // 获取listview的adapter  
            ListAdapter listAdapter = listView.getAdapter();
            // Without an adapter there is nothing to measure and the height is left unchanged.
            if (listAdapter == null) {  
                return;  
            }
            int totalHeight = 0;  
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  // listAdapter.getCount()返回数据项的数目  
                View listItem = listAdapter.getView(i, null, listView);  
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
                listItem.measure(0, 0);    // 计算子项View 的宽高  
                // 统计所有子项的总高度  
                totalHeight += listItem.getMeasuredHeight();  
            }  
            Log.i("iii", ">>>>>>>>>>>>>>>>>>>height"+totalHeight);
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度  
            params.height = totalHeight +(70)+ (listView.getDividerHeight() * (listAdapter.getCount() -1));  
            // Height is rows plus 70 plus the dividers between rows; three 100-pixel rows with
            // 2-pixel dividers give 300 + 70 + 2 × 2 = 374.
            listView.setLayoutParams(params);  
      
    }
    @Override
    public void onResume() {
    	super.onResume();
    	// Guards against onResume running before the views exist.
    	if(myTextView != null) {
			myTextView.requestFocus();
		}
    }
	
    /**
     * Seckill and nutrition open without a shop. Food, local and group-buy need a shop id and do
     * nothing until one is set.
     */
    private class MyOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_seckill:
				Intent intent0=new Intent(getActivity(), SecSkillActivity.class);
				startActivity(intent0);
				break;
			case R.id.main_iv_food:
				if(shop == null || shop.getId() == null) {
					break;
				}
				Intent intent1=new Intent(getActivity(), FinefoodActivity.class);
				intent1.putExtra("seller.id",shop.getId() );
				startActivity(intent1);
				break;
			case R.id.main_iv_local:
				if(shop == null || shop.getId() == null) {
					break;
				}
				Intent intent2=new Intent(getActivity(), LocalProductActivity.class);
				intent2.putExtra("seller.id",shop.getId() );
				startActivity(intent2);
				break;
			case R.id.main_iv_nutrition:
				Intent intent3=new Intent(getActivity(), NutritionActivity.class);
				startActivity(intent3);
				break;
			case R.id.main_iv_groupbuy:
				if(shop == null || shop.getId() == null) {
					break;
				}
				Intent intent4=new Intent(getActivity(), GroupBuyActivity.class);
				intent4.putExtra("seller.id",shop.getId() );
				startActivity(intent4);
				break;
			default:
				break;
			}
		}
	}
	
    /**
     * Each row shows the current price, the original price struck through and a discount label
     * that appears only when the two prices differ. A click starts DetailActivity for result with
     * code 1000 through the context cast to Activity, so the context must be an Activity; it
     * passes the fragment's current id and title.
     */
    public class MainAdAdapter extends BaseAdapter {
		
		private List<ShopProductEntity> list;
		private Context context;
		private LayoutInflater inflater;
		
		public MainAdAdapter(Context context,List<ShopProductEntity> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			
			if(arg1 == null) {
				arg1 = inflater.inflate(R.layout.adapter_main_ad, arg2,false);
			}
			TextView mTvPrice = (TextView)arg1.findViewById(R.id.adapter_main_ad_price);//价格
			TextView mTvOldPrice = (TextView)arg1.findViewById(R.id.adapter_main_old_price);//原价
			TextView mTvPer = (TextView)arg1.findViewById(R.id.adapter_main_per);//折扣
			ImageView mIvImg = (ImageView)arg1.findViewById(R.id.adapter_main_ad_icon);//图片
			
			final ShopProductEntity entity = list.get(arg0);
			
			mTvPrice.setText("￥" + entity.getCurPrice());
			mTvOldPrice.setText("￥" + entity.getPrice());
			mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			if(entity.getCurPrice() == entity.getPrice()) {
				mTvPer.setVisibility(View.GONE);
			} else {
				mTvPer.setVisibility(View.VISIBLE);
				mTvPer.setText(StringUtil.getZk(entity.getCurPrice(), entity.getPrice()));
			}

			// Clearing the image first stops a recycled row from showing the previous item's
			// picture while the new one loads.
			mIvImg.setImageBitmap(null);
			if(!StringUtil.isEmpty(entity.getLogo())){
				ImageLoader.getInstance().displayImage(entity.getLogo(), mIvImg);
			}
			
			arg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, DetailActivity.class);
					it.putExtra("ShopDetailActivity.data", entity);
					it.putExtra("ShopDetailActivity.id",id);
					it.putExtra("ShopDetailActivity.title",title);
					((Activity)context).startActivityForResult(it, 1000);
				}
			});
			return arg1;
		}
		
	}
    
    /**
     * Rows show only the goods image. getItem returns null, so the fragment's item listener reads
     * goods_data directly.
     */
    public class GoodsAdapter extends BaseAdapter{
    	private Context context;
		private LayoutInflater inflater;
		private List<GoodsEntity> list=new ArrayList<GoodsEntity>();
		public GoodsAdapter(Context context,List<GoodsEntity> list_goods) {
			this.context=context;
			inflater= LayoutInflater.from(this.context);
			list=list_goods;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Log.i("iii", "getView>>>>"+position);
			// New rows cache their image view in a ViewHolder tag; recycled rows read it back
			// instead of calling findViewById again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.food_items, parent,false);
				viewHolder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_food_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Assumes getAdvLogo is never null; an empty logo leaves the row without an image.
			viewHolder.iv_logo.setImageBitmap(null);
			if (!list.get(position).getAdvLogo().isEmpty()) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(list.get(position).getAdvLogo(), viewHolder.iv_logo);
			}

			return convertView;
		}
    }
	
	/**
	 * Rows show a shop type's name and logo, but a click ignores the row's entry and opens the
	 * current shop's goods types, as start_shop does.
	 */
	public class MainTuiAdapter extends BaseAdapter {
		
		private List<SelectShopEntity> list;
		private Context context;
		private LayoutInflater inflater;
		
		public MainTuiAdapter(Context context,List<SelectShopEntity> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			
			if(arg1 == null) {
				arg1 = inflater.inflate(R.layout.adapter_main_tui, arg2,false);
			}
			TextView text = (TextView)arg1.findViewById(R.id.adapter_main_tui_title);
			XCRoundImageView icon = (XCRoundImageView)arg1.findViewById(R.id.adpater_main_tui_icon);
			
			SelectShopEntity entity = list.get(arg0);
			
			text.setText(entity.getName());
			icon.setImageBitmap(null);
			if(!StringUtil.isEmpty(entity.getLogo())){
				ImageLoader.getInstance().displayImage(entity.getLogo(), icon);
			}
			
			arg1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(shop == null || shop.getId() == null) {
						return ;
					}
					Intent intent = new Intent(getActivity(), GoodsTypeActivity.class);
					intent.putExtra("SELLERID",Integer.parseInt(shop.getId()));
					startActivity(intent);
				}
			});
			return arg1;
		}
		
	}
	/**
	 * Holds the row's image view so GoodsAdapter can reuse it through the view tag.
	 */
	static class ViewHolder {
		ImageView iv_logo;
	}

}
