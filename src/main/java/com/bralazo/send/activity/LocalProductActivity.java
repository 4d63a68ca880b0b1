package com.bralazo.send.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.entity.GoodsEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地特产：本店这一类商品的图片列表（与精选美食同样的页面），点击进入商品详情
 */
public class LocalProductActivity extends Activity {

	public static final String EXTRA_SELLERID = "seller.id";
	private static final int CODE = 1000;
	private final List<GoodsEntity> goods = new ArrayList<GoodsEntity>();
	private String sellerId;
	private BaseAdapter adapter;

	/**
	 * 本页商品的类型
	 */
	protected String getCommodityType() {
		return "本地特产";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_finefood);
		((TextView) findViewById(R.id.finefood_title)).setText(getCommodityType());
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.lv_food);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return goods.size();
			}

			@Override
			public Object getItem(int position) {
				return goods.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.food_items, parent, false);
				}
				ImageView logo = (ImageView) convertView.findViewById(R.id.iv_food_img);
				logo.setImageBitmap(null);
				if (!StringUtil.isEmpty(goods.get(position).getAdvLogo())) {
					ImageLoader.getInstance().displayImage(goods.get(position).getAdvLogo(), logo);
				}
				return convertView;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsEntity entity = goods.get(position);
				Intent it = new Intent(LocalProductActivity.this, DetailActivity.class);
				it.putExtra("ShopDetailActivity.data", entity);
				it.putExtra("ShopDetailActivity.id", entity.getCommodityId() + "");
				it.putExtra("ShopDetailActivity.sellerid", sellerId);
				startActivityForResult(it, FinefoodActivity.RESULT_DETAIL_CODE);
			}
		});
		sellerId = getIntent().getStringExtra(EXTRA_SELLERID);
		if (!StringUtil.isEmpty(sellerId)) {
			HttpUtil.doPost(this, "http://203.0.113.10/kls/in/prodList!menuAndProdList", CODE, handler,
					"prodList.sellerId", sellerId, "pageNo", "1", "pageNum", "1000",
					"prodList.commodityType", getCommodityType());
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String json = String.valueOf(msg.obj);
			if (msg.what != CODE || StringUtil.isEmpty(json)) {
				return false;
			}
			try {
				JSONObject obj = new JSONObject(json);
				if ("1".equals(obj.getString("code"))) {
					JSONArray lists = obj.getJSONArray("lists");
					Gson gson = new Gson();
					for (int i = 0; i < lists.length(); i++) {
						goods.add(gson.fromJson(lists.getJSONObject(i).toString(), GoodsEntity.class));
					}
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
	});
}
