/*
 * Shows a paged, pull-to-refresh list of one seller's products filtered by type and subtype, and
 * lets a logged-in user add a chosen quantity of a product to the cart, with a small falling-icon
 * animation. load() posts the current page number and page size. The fragment's handler parses the
 * reply, creates or fills the adapter, enables pulling at both ends and installs a refresh
 * listener that resets or advances the page and calls load() again. The inner adapter binds each
 * row and sends cart additions through its own handler, which reports the total price and quantity
 * from its sum and count fields to the OnCountListener on success. The first load() call comes
 * from outside this class, and the view must exist by the time a reply arrives.
 */
package com.bralazo.send.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bralazo.send.R;
import com.bralazo.send.activity.DetailActivity;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.ShopProductEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;
import com.bralazo.send.view.CountView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopChildListFragment extends BaseFragment{

	/**
	 * Pull mode codes for setPullMode; each maps to a library Mode as the switch there shows.
	 */
	public static final int PULL_UP_ONLY = 0;

	public static final int PULL_DOWN_ONLY = 1;

	public static final int PULL_BOTH = 2;
	
	/**
	 * Argument keys that instance() writes and onCreate reads back.
	 */
	public static final String EXTRA_TYPEID = "ShopChildListFragment.typeid";

	public static final String EXTRA_SUBTYPEID = "ShopChildListFragment.subtypeid";
	
	public static final String EXTRA_SELLID = "ShopChildListFragment.sellid";

	private ProgressBar mPbLoadingBar;

	private PullToRefreshListView mPlvList;
	
	private String typeId;
	
	private String subTypeId;
	
	private String sellerId;

	/**
	 * One-based page number sent as pageNo; a pull-down resets it to 1 and a pull-up adds one
	 * before the next load().
	 */
	private int page = 1;
	
	/**
	 * Items asked for per page, sent as pageNum.
	 */
	private int pageSize = 30;
	
	/**
	 * Told the price total and quantity after the server accepts a cart addition; when null,
	 * nothing is reported.
	 */
	private OnCountListener onCountListener;
	
	private boolean isLoad;
	
	public OnCountListener getOnCountListener() {
		return onCountListener;
	}

	public void setOnCountListener(OnCountListener onCountListener) {
		this.onCountListener = onCountListener;
	}
	
	public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	/**
	 * Receives sum as unit price times the chosen quantity, and count as that quantity, from the
	 * cart-add reply handler.
	 */
	public interface OnCountListener{
		
		/**
		 * 统计
		 */
		public void onCount(double sum,int count);
	}

	/**
	 * Returns null when code is not "1", when lists is empty, or when the text fails to parse.
	 * Every field is read with getString, so each must be present. The list grows item by item and
	 * JSONException is caught only once, so a missing field in the third item returns just the
	 * first two items. The entity's marketnum comes from the ordernum key.
	 */
	private List<ShopProductEntity> analyProductJson(String json) {
		List<ShopProductEntity> list = null;

		try {
			JSONObject object = new JSONObject(json);

			String code = object.getString("code");

			if (!StringUtil.isEmpty(code) && code.equals("1")) {
				JSONArray array = object.getJSONArray("lists");

				for (int i = 0; i < array.length(); i++) {
					JSONObject child = array.getJSONObject(i);

					if (list == null) {
						list = new ArrayList<ShopProductEntity>();
					}

					ShopProductEntity entity = new ShopProductEntity();
					
					entity.setAddTime(child.getString("addTime"));
					entity.setCommodityId(child.getString("commodityId"));
					entity.setContent(child.getString("content"));
					entity.setCurPrice(child.getString("curPrice"));
					entity.setId(child.getString("id"));
					entity.setIsad(child.getString("isad"));
					entity.setIscuxiao(child.getString("iscuxiao"));
					entity.setIsrexiao(child.getString("isrexiao"));
					entity.setLogo(child.getString("logo"));
					entity.setNum(child.getString("num"));
					entity.setOriPrice(child.getString("oriPrice"));
					entity.setPrice(child.getString("price"));
					entity.setSellerId(child.getString("sellerId"));
					entity.setSubTypeId(child.getString("subTypeId"));
					entity.setTitle(child.getString("title"));
					entity.setMarketnum(child.getString("ordernum"));
					entity.setTypeId(child.getString("typeId"));
					entity.setUnit(child.getString("unit"));
					
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Packs the three ids into the argument bundle; onCreate reads them from there, so the
	 * fragment is meant to be built this way.
	 */
	public static ShopChildListFragment instance(String typeId,String subTypeId,String sellerId) {
		ShopChildListFragment f = new ShopChildListFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_TYPEID, typeId);
		args.putString(EXTRA_SUBTYPEID, subTypeId);
		args.putString(EXTRA_SELLID, sellerId);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() must be non-null here, which instance() ensures.
		typeId = getArguments().getString(EXTRA_TYPEID);
		subTypeId = getArguments().getString(EXTRA_SUBTYPEID);
		sellerId = getArguments().getString(EXTRA_SELLID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_refresh_list,
				container, false);

		initView(rootView);
		
		return rootView;
	}
	
	private void initView(View rootView) {
		mPbLoadingBar = (ProgressBar) rootView
				.findViewById(R.id.fragment_refresh_list_pb_loadingbar);

		mPlvList = (PullToRefreshListView) rootView
				.findViewById(R.id.fragment_refresh_list_plv);
		// Pulling stays off until the handler receives a non-empty page and switches to both ends.
		mPlvList.setMode(Mode.DISABLED);
	}
	
	/**
	 * 下拉上拉分页控制
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		// Runs for every message and hides the progress bar first, then acts only when what equals
		// CODE. A non-empty page turns on pulling at both ends. The first page ever received
		// builds the adapter, later page-1 results replace its rows, and other pages are appended.
		// An empty or unparsable result leaves the list untouched and shows the no-more-content
		// toast only when page is not 1. Returns false.
		@Override
		public boolean handleMessage(Message msg) {
			ShopChildListFragment.this.setProgressBarVisible(false);
			//刷新完成
			if (msg.what == CODE) {
				onRefreshComplete();
				
				String json = String.valueOf(msg.obj);

				if (!StringUtil.isEmpty(json)) {
					List<ShopProductEntity> list = analyProductJson(json);

					if (list != null && list.size() != 0) {
						ShopChildListFragment.this.setPullMode(PULL_BOTH);

						if (adapter == null) {
							// The reply can arrive after the fragment has left its activity; then
							// no adapter is made and the next non-empty reply tries again.
							if (getActivity() != null) {
								adapter = new ShopChildListAdapter(getActivity(), list);
								setAdapter(adapter);
							}
						} else {
							if (page == 1) {
								adapter.update(list);
							} else {
								adapter.addAll(list);
							}
						}

						// A new listener replaces the previous one after each non-empty page; both
						// pulls wait one second on this handler before loading.
						setOnRefreshListener(new OnRefreshListener2<ListView>() {
							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// 下拉刷新
								String label = "上拉刷新";
								refreshView.getLoadingLayoutProxy(true, false)
										.setPullLabel(label);

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Resetting to 1 makes the handler replace the rows rather
										// than append to them.
										page = 1;
										//重新加载数据
										load();
									}
								}, 1 * 1000);
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// 上拉到底部加载
								String label = "下拉查看更多";
								refreshView.getLoadingLayoutProxy(false, true)
										.setPullLabel(label);
								refreshView.getLoadingLayoutProxy(false, true)
										.setReleaseLabel("放开以加载");

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// The page advances before the request, so the reply is
										// appended to the existing rows.
										page++;
										//重新加载数据
										load();
										// Ends the pull indicator at once, without waiting for the
										// reply; the handler calls onRefreshComplete again when
										// the reply arrives.
										mPlvList.onRefreshComplete();
									}
								}, 1 * 1000);
							}
						});

					} else {
						if (page != 1) {
							ToastUtils.show(ShopChildListFragment.this.getActivity(), "没有更多的内容可以加载了！");
						}
					}
				}
			}
			return false;
		}
	});
	
	/**
	 * 加载当前页数据
	 */
	public void load() {
		// Sends the seller, type and subtype ids with the page number and size. CODE is passed
		// along with the handler, which acts only on messages whose what equals CODE.
		HttpUtil.doPost(
				getActivity(),
				"https://203.0.113.10/kls/in/list!sellerCommodity",
				CODE,
				handler,
				"newcommodity.sellerId",
				sellerId,
				"newcommodity.typeId",
				typeId,
				"newcommodity.subTypeId",
				subTypeId,
				"pageNo",
				String.valueOf(page),
				"pageNum",
				String.valueOf(pageSize));
	}
	
	/**
	 * 加载完毕
	 */
	public void onRefreshComplete() {
		mPlvList.onRefreshComplete();
	}

	/**
	 * 设置进度条显示状态
	 * 
	 * @param visible
	 *            即进度条显示或隐藏
	 */
	public void setProgressBarVisible(boolean visible) {
		// Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
		mPbLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	/**
	 * 设置PullToRefreshListView的适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		mPlvList.setAdapter(adapter);
	}

	/**
	 * 设置PullToRefreshListView的刷新监听事件
	 * 
	 * @param listener
	 */
	public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
		mPlvList.setOnRefreshListener(listener);
	}

	/**
	 * 设置PullToRefreshListView的刷新监听事件
	 * 
	 * @param listener
	 */
	public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
		mPlvList.setOnRefreshListener(listener);
	}

	/**
	 * 设置PullToRefreshListView的刷新模式
	 * 
	 * @param mode
	 *            PullToRefreshListView刷新的模式
	 */
	public void setPullMode(int mode) {
		// Example: PULL_BOTH (2) gives Mode.BOTH; any value other than 0, 1 or 2 leaves the
		// current mode unchanged.
		switch (mode) {
		case PULL_UP_ONLY:
			mPlvList.setMode(Mode.PULL_FROM_START);
			break;
		case PULL_DOWN_ONLY:
			mPlvList.setMode(Mode.PULL_FROM_END);
			break;
		case PULL_BOTH:
			mPlvList.setMode(Mode.BOTH);
			break;
		default:
			break;
		}
	}
	
/**
 * Null until the first non-empty page arrives; after that it is reused for every later page.
 */
private ShopChildListAdapter adapter;
	
	/**
	 * Binds product rows and owns the list it was built with; addAll and update change that same
	 * list in place and then refresh the view.
	 */
	public class ShopChildListAdapter extends BaseAdapter{
		
		private List<ShopProductEntity> list;
		
		private Context context;
		
		private LayoutInflater inflater;
		
		public ShopChildListAdapter(Context context,List<ShopProductEntity> list) {
			this.list  = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}
		
		public void addAll(List<ShopProductEntity> list) {
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
		
		/**
		 * Clears before appending, so a page-1 reload replaces the rows instead of adding to them.
		 */
		public void update(List<ShopProductEntity> list) {
			this.list.clear();
			addAll(list);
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
		public long getItemId(int position) {
			// The row position doubles as the id, so ids do not stay fixed across update().
			return position;
		}

		@Override
		public View getView(final int position, View v, final ViewGroup parent) {
			// Reuses a recycled row when one is given, so every field below must be set again for
			// the new product.
			if (v == null) {
				v = inflater.inflate(R.layout.adapter_shopchildlist, parent, false);
			}
			
			ImageView mIvIcon = (ImageView) v.findViewById(R.id.adpater_main_ad_icon);
			TextView mTvCar = (TextView) v.findViewById(R.id.shopdetail_car);
			CountView mCvCount = (CountView) v.findViewById(R.id.shoplist_count);
			TextView mTvName = (TextView) v.findViewById(R.id.shoplist_name);
			TextView mTvSell = (TextView) v.findViewById(R.id.shoplist_sell);
			TextView mTvUnSell = (TextView) v.findViewById(R.id.shoplist_unsell);
			TextView mTvPrice = (TextView) v.findViewById(R.id.shoplist_price);
			TextView mTvOldPrice = (TextView) v.findViewById(R.id.shoplist_old_price);
			
			final ShopProductEntity entity = list.get(position);
			
			// Removes the previous product's picture from a recycled row before the new one loads.
			mIvIcon.setImageBitmap(null);
			
			if (!StringUtil.isEmpty(entity.getLogo())) {
				ImageLoader.getInstance().displayImage(entity.getLogo(), mIvIcon);
			}else {
				// Cancels any load still pending for this reused ImageView, so an earlier
				// product's image cannot land on a row that has no logo.
				ImageLoader.getInstance().cancelDisplayTask(mIvIcon);
				mIvIcon.setBackgroundResource(R.drawable.main_ad_img);
			}
			
			UiUtil.setTitleCx(context, entity.getTitle(), entity.getIscuxiao(), mTvName);
			
			// num must be an integer string, or Integer.valueOf throws NumberFormatException. It
			// feeds both the stock text and the counter setup below.
			int num = Integer.valueOf(entity.getNum());
			
			mTvSell.setText("已售" + entity.getMarketnum() + "份");
			mTvUnSell.setText("库存" + String.valueOf(num) + "份");
			mTvPrice.setText("￥：" + entity.getCurPrice());
			mTvOldPrice.setText("￥：" + entity.getPrice());
			mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			mCvCount.clear();
			mCvCount.initData(1, num);
			
			mTvCar.setBackgroundResource(R.drawable.main_ad_shape_half_bg);
			
			// curPrice must parse as a number; it is read once here and captured by the cart click
			// listener.
			final Double price = Double.valueOf(entity.getCurPrice());
			
			mTvCar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Needs a logged-in user; otherwise it opens the login screen and nothing is
					// added.
					if (getUserInfo() != null) {
						int[] start_location =new int[2];
						view.getLocationInWindow(start_location); //获取点击位置
						buyImg= new ImageView(getActivity());//buyImg是动画的图片（R.drawable.sign）
						buyImg.setImageResource(R.drawable.sign);
						startAnim(buyImg,start_location);//开始执行动画
						// The total and quantity are stored on the adapter before the request so
						// the reply handler can report them. For example, a price of 12.5 with a
						// count of 3 stores sum 37.5 and count 3. A second tap before the first
						// reply overwrites both values.
						sum = price * mCvCount.getCount();
						count = mCvCount.getCount();
						entity.setCurrCount(mCvCount.getCount());
						addInCar(String.valueOf(mCvCount.getCount()), sellerId, getUserInfo().getId(), entity.getId());
					}else {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				}
			});
			
			v.findViewById(R.id.shopdetail_center).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startDetail(entity);
				}
			});
			
			mIvIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startDetail(entity);
				}
			});
			return v;
		}
		
		//开始详情页面
		private void startDetail(ShopProductEntity entity) {
			// context is cast to Activity to start for a result, so the adapter must be built with
			// an Activity context, as the fragment's handler does with getActivity().
			Intent it = new Intent(context, DetailActivity.class);
			// 详情页按商品id和商家id查询商品；它只读GoodsEntity作为data，所以不传ShopProductEntity
			it.putExtra("ShopDetailActivity.id", entity.getCommodityId());
			it.putExtra("ShopDetailActivity.sellerid", sellerId);
			it.putExtra("ShopDetailActivity.flag", true);
			((Activity) context).startActivityForResult(it, 12345);
		}
		
		private Handler handler = new Handler(new Handler.Callback() {
			
			// An empty body shows a failure toast. Otherwise the reply is read as a BaseEntity,
			// the listener gets sum and count only when code is 1, and the server's msg is shown
			// either way.
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == CODE) {
					String json = String.valueOf(msg.obj);
					
					if (StringUtil.isEmpty(json)) {
						ToastUtils.show(ShopChildListFragment.this.getActivity(), "加入购物车失败！");
					}else {
						BaseEntity baseEntity = new Gson().fromJson(json, BaseEntity.class);
						if ((baseEntity != null) && baseEntity.getCode() == 1) {
							if (onCountListener != null) {
								onCountListener.onCount(sum,count);
							}
						}
						ToastUtils.show(ShopChildListFragment.this.getActivity(), baseEntity != null ? baseEntity.getMsg() : "加入购物车失败！");
					}
				}
				return false;
			}
		});
		
		/**
		 * 加入购物车
		 * @param count
		 * @param sellerId
		 * @param userId
		 * @param shopId
		 */
		private void addInCar(String count,String sellerId,String userId,String shopId) {
			// Posts the quantity with the seller, user and product ids and a fixed menu id; the
			// reply goes to the adapter's handler, not the fragment's.
			HttpUtil.doPost(
					ShopChildListFragment.this.getActivity(), 
					"https://203.0.113.10/kls/in/shop!addShop",
					CODE,
					handler,
					"shop.userId",
					userId,
					"shop.menuId",
					"22",
					"shop.commodityId",
					shopId,
					"shop.num",
					count,
					"shop.sellerId",
					sellerId);
		}
		
		/**
		 * Set by the cart click just before the request and read when its reply arrives.
		 */
		private int count; 
		
		private double sum;
	}

	/**
	 * Holds the ball view made for the most recent cart tap.
	 */
	private ImageView buyImg;
	
	private ViewGroup anim_mask_layout;//动画层

	/**
	 * Each call builds a new full-window overlay, places the ball at the tapped point and drops it
	 * over 800 ms to x = 40, y = 1000. Example: a tap at (600, 400) gives endX = 40 - 600 = -560
	 * and endY = 1000 - 400 = 600.
	 */
	private void startAnim(View v, int[] start_location) {
		
		anim_mask_layout = null;
		
		anim_mask_layout = createAnimLayout();

		anim_mask_layout.addView(v);//把动画小球添加到动画层
		
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		
		int[] end_location = new int[2];//这是用来存储动画结束位置的X、Y坐标
		end_location[1] = 1000;
		
		int endX = 0- start_location[0] + 40;//动画位移的X坐标
		int endY = end_location[1]- start_location[1];//动画位移的y坐标

		TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		
		TranslateAnimation translateAnimationY = new TranslateAnimation(0,0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);//动画重复执行的次数
		translateAnimationY.setFillAfter(true);
		
		// With false, each child keeps its own interpolator, so the linear sideways motion
		// combined with the accelerating fall traces a curve; setDuration on the set gives both
		// children 800 ms.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);//动画的执行时间
		view.startAnimation(set);
		//动画监听事件
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden first so the ball is not drawn again while its layer waits to be removed.
				v.setVisibility(View.GONE);
				// 动画结束后（这次绘制之后）移除动画层，免得每次加入购物车都在窗口上多留一层
				final ViewGroup layer = (ViewGroup) v.getParent();
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) layer.getParent()).removeView(layer);
					}
				});
			}
		});
		
	}

	/**
	 * 创建动画层
	 * 
	 * @return
	 */
	private ViewGroup createAnimLayout() {
		// The overlay is added directly to the window's decor view at full size, so it covers the
		// whole window; it is transparent, so only the ball shows.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将小球添加到动画层
	 * @param vg
	 * @param view
	 * @param location
	 * @return
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,int[] location) {
		// The tapped point in window coordinates becomes the ball's left and top margins, which
		// places it there inside the overlay.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		
		// Returns the same view it was given, now with the new layout params.
		return view;
	}

}
