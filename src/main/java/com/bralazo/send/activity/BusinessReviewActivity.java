/*
 * Lists the reviews of one shop in a pull-to-refresh list, fetched page by page. The fragment's
 * completion callback sends the first request, and each reply reaches handler, which turns it into
 * review entities through analyJson. The first non-empty page creates the adapter and installs the
 * pull listeners. Later replies replace the list when page is 1 and append to it otherwise. The
 * fields page and isHasNext are shared by the listeners, the parser and the handler, and they
 * decide what the next request asks for.
 */
package com.bralazo.send.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.bralazo.send.R;
import com.bralazo.send.entity.ShopCommentEntity;
import com.bralazo.send.fragment.RefreshListFragment;
import com.bralazo.send.fragment.RefreshListFragment.OnComplateLisenter;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessReviewActivity extends SingleFragmentActivity {
	public static final String EXTRA_ID = "BusinessReviewActivity.id";
	private String id;/* 商家  id */
	private RefreshListFragment fragment;
	private BusinessAdapter adapter;
	/**
	 * One-based page number sent as pageNo; a pull-down resets it to 1, and a pull-up raises it
	 * only while isHasNext is true.
	 */
	private int page =1;
	private int pageSize = 10;
	/**
	 * Overwritten by analyJson from the reply's "hasNext" each time a reply with code "1" is
	 * parsed.
	 */
	private boolean isHasNext = false;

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
	public Fragment getFragment() {
		setTitle("商家评论");
		id = getIntent().getStringExtra(EXTRA_ID);
		fragment = new RefreshListFragment();
		fragment.setOnComplateLisenter(new OnComplateLisenter() {

			@Override
			public void onComplate() {
				fragment.setProgressBarVisible(true);
				// The same menu id "11" goes with every request in this class.
				loadData(id, "11", page, pageSize);
			}
		});
		return fragment;
	}

	/**
	 * Sends the shop id, the menu id and the paging as form fields; for example page 2 with
	 * pageSize 10 posts pageNo "2" and pageNum "10". The reply reaches handler under CODE.
	 */
	public void loadData(String id, String menuId, int pageNo, int pageNum) {
		HttpUtil.doPost(this, "https://203.0.113.10/kls/in/comment!list", CODE, handler,
				"comment.pid", id, "comment.menuId", menuId, "pageNo",
				String.valueOf(pageNo), "pageNum", String.valueOf(pageNum));
	}
	
	private List<ShopCommentEntity>  analyJson(String json){
		// Stays null on an error code, on a JSON error before the first item, or on an empty
		// "lists" array, because it is created only when the first item is read.
		List<ShopCommentEntity> list = null;
		try {
			JSONObject obj = new JSONObject(json);
			String code = obj.getString("code");
			if (StringUtil.isEmpty(code) || !code.equals("1")) {
				ToastUtils.show(BusinessReviewActivity.this, "获取评论列表失败!");
			} else {
				// Read before the items, so a parse failure further on still leaves the new value
				// in isHasNext.
				isHasNext = obj.getBoolean("hasNext");
				JSONArray array = obj.getJSONArray("lists");
				for(int i=0;i<array.length();i++){
					if (list ==null) {
						list = new ArrayList<ShopCommentEntity>();
					}
					JSONObject item = array.getJSONObject(i);
					ShopCommentEntity entity = new ShopCommentEntity();
					entity.setAddTime(item.getString("addTime"));
					entity.setContent(item.getString("content"));
					entity.setId(item.getString("id"));
					entity.setLevel(item.getString("level"));
					entity.setMenuId(item.getString("menuId"));
					entity.setNick(item.getString("nick"));
					entity.setPid(item.getString("pid"));
					entity.setUserId(item.getString("userId"));
					entity.setOrderId(item.getString("orderId"));
					entity.setPhone(item.getString("phone"));
					
					// Each review's "imgs" holds objects whose "url" strings form the image list.
					// A missing key anywhere throws, and parsing then stops and returns only the
					// reviews read before it.
					JSONArray imgArray = item.getJSONArray("imgs");
					List<String> s = new ArrayList<String>();
					for (int j =0;j < imgArray.length();j++) {
						s.add(imgArray.getJSONObject(j).getString("url"));
					}
					entity.setImgs(s);
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	private Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == CODE) {
				// The progress bar and the refresh spinner stop on every reply, whether it
				// succeeds or not.
				fragment.setProgressBarVisible(false);
				fragment.onRefreshComplete();
				String json = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(BusinessReviewActivity.this, "获取商家评论列表失败!");
				} else {
					List<ShopCommentEntity>  list = analyJson(json);
					// A null result from an error reply and an empty page both show the "no
					// reviews" toast.
					if (list == null ||list.size() == 0) {
						ToastUtils.show(BusinessReviewActivity.this, "暂无商家评论");
					} else {
						// The pull listeners are installed together with the first adapter, which
						// needs a non-empty page.
						if (adapter == null) {
							adapter = new BusinessAdapter(BusinessReviewActivity.this, list);
							// The pull mode is changed only when the first page reports that more
							// data exists.
							if (isHasNext)
								fragment.setPullMode(RefreshListFragment.PULL_DOWN_ONLY);
							fragment.setAdapter(adapter);
							fragment.setOnRefreshListener(new OnRefreshListener2<ListView>() {
								@Override
								public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
									refreshView.getLoadingLayoutProxy(true, false).setPullLabel("上拉刷新");
									// Each pull waits one second on this handler before it resets
									// to page 1 and requests again.
									handler.postDelayed(new Runnable() {
										public void run() {
											page = 1;
											loadData(id, "11", page, pageSize);
										}
									}, 1000);
								}
		
								@Override
								public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
									refreshView.getLoadingLayoutProxy(false, true).setPullLabel("下拉查看更多");
									refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
									handler.postDelayed(new Runnable() {
										public void run() {
											// When there are no more pages, no request is sent, so
											// the spinner is stopped here directly.
											if (isHasNext) {
												page++;
												loadData(id, "11", page, pageSize);
											} else {
												Toast.makeText(BusinessReviewActivity.this, "没有更多内容了!", Toast.LENGTH_SHORT).show();
												fragment.onRefreshComplete();
											}
										}
									}, 1000);
								}
							});
						} else {
							// Page 1 replaces the contents after a pull-down, and any higher page
							// appends; for example page 2 adds its items after the first 10.
							if (page == 1) {
								adapter.update(list);
							} else {
								adapter.addAll(list);
							}
						}
					}
				}
			}
			return false;
		}
	});

	/**
	 * Holds the list object from the first parse and changes it in place on later pages.
	 */
	public class BusinessAdapter extends BaseAdapter {

		private List<ShopCommentEntity> list;
		private LayoutInflater inflater;
		private Context context;

		public BusinessAdapter(Context context, List<ShopCommentEntity> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		public void addAll(List<ShopCommentEntity> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * Clears the list and then reuses addAll, so a single notifyDataSetChanged covers both
		 * steps.
		 */
		public void update(List<ShopCommentEntity> list) {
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
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View v, ViewGroup arg2) {
			// Inflates a row only when there is no recycled view to reuse.
			if (v == null)
				v = inflater.inflate(R.layout.adapter_business_item, arg2, false);
			TextView mTvName = (TextView) v.findViewById(R.id.business_name);
			TextView mTvDate = (TextView) v.findViewById(R.id.business_date);
			TextView mTvPhone = (TextView) v.findViewById(R.id.business_phone);
			TextView mTvContent = (TextView) v.findViewById(R.id.business_content);
			RatingBar mRbar = (RatingBar) v.findViewById(R.id.business_rat);
			ImageView mIvOne = (ImageView) v.findViewById(R.id.business_pic_one);
			ImageView mIvTwo = (ImageView) v.findViewById(R.id.business_pic_two);
			ImageView mIvThree = (ImageView) v.findViewById(R.id.business_pic_three);
			ShopCommentEntity entity = list.get(arg0);
			mTvName.setText(entity.getNick());
			// Keeps the text before the first space of addTime; for example "A B" displays "A".
			String time = entity.getAddTime().substring(0, entity.getAddTime().indexOf(" "));
			System.out.println("time:" + time );
			mTvDate.setText(time);
			mTvPhone.setText(entity.getPhone());
			mTvContent.setText(entity.getContent());
			// The level string is parsed as a float for the star rating; for example "4" gives 4.0
			// stars.
			mRbar.setRating(Float.valueOf(entity.getLevel()));
			List<String> imgs = entity.getImgs();
			// One, two or three URLs fill that many image slots in order and hide the remaining
			// slots, and an empty or null list hides all three.
			if (imgs != null && imgs.size() >0){
				if (imgs.size() == 1){
					mIvOne.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgs.get(0), mIvOne);
					mIvTwo.setVisibility(View.GONE);
					mIvThree.setVisibility(View.GONE);
				}else if(imgs.size() == 2){
					mIvOne.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgs.get(0), mIvOne);
					mIvTwo.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgs.get(1), mIvTwo);
					mIvThree.setVisibility(View.GONE);
				}else if(imgs.size() == 3){
					mIvOne.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgs.get(0), mIvOne);
					mIvTwo.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgs.get(1), mIvTwo);
					mIvThree.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgs.get(2), mIvThree);
				}
			}else{
				mIvOne.setVisibility(View.GONE);
				mIvTwo.setVisibility(View.GONE);
				mIvThree.setVisibility(View.GONE);
			}
			return v;
		}
	}
	
}
