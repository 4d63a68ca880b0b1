/*
 * Shows the signed-in user's saved products in a list and lets the user remove one by swiping its
 * row. The user id is posted to the server when the view is built, and the fragment's handler
 * receives the reply on the main thread. The reply is parsed into ShopProductEntity objects and
 * wrapped in MyCollectAdapter. Each row's delete listener records its position and posts a removal
 * request, and the adapter's own handler drops that row once the server answers with code 1.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.activity.DetailActivity;
import com.bralazo.send.entity.BaseEntity;
import com.bralazo.send.entity.ShopProductEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.view.LeftSwipCollectHorizonView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我的收藏
 */
public class MyCollectFragment extends BaseFragment {
    /**
     * Both views are assigned in initView, so the public setters below work only after
     * onCreateView has run.
     */
    private ListView mLvList;
    private ProgressBar mPbLoadingBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        // initView starts the network request, so the list fills in later when the reply message
        // arrives.
        initView(view);
        return view;
    }

    /**************************** 初始化 ***********************************/
    private void initView(View view) {
		/* 获取资源 */
        mPbLoadingBar = (ProgressBar) view.findViewById(R.id.fragment_simple_list_pb_loadingbar);
        mLvList = (ListView) view.findViewById(R.id.fragment_simple_list_lv);
		/* 设置数据   */
        loadData();
    }

    /**************************** 设置数据 ***********************************/
    private void loadData() {

        // The reply comes back to handler as a Message whose what is CODE and whose obj holds the
        // JSON text.
        HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/list!collectCommodity", CODE, handler,
                "collect.userId", getUserInfo().getId());
    }
    /**************************** 设置收藏列表 ***********************************/
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages with any other what are ignored; returning false lets the Handler's own
            // handleMessage run as well.
            switch (msg.what) {
                case CODE :
                    // The progress bar is hidden before parsing, so it goes away even when the
                    // reply is unusable.
                    setProgressBarVisible(false);
                    String json = String.valueOf(msg.obj);
                    // An empty reply hides the progress bar but shows no toast and leaves the list
                    // as it was.
                    if (!StringUtil.isEmpty(json)) {
                        List<ShopProductEntity> list = analyProductJson(json);
                        // A null list means the code was not "1" or the JSON was malformed; an
                        // empty list means "lists" held no items. Both show the same failure
                        // toast.
                        if (list == null || list.size() == 0) {
                            ToastUtils.show(getActivity(), "获取收藏列表失败!");
                        } else {
                            setAdapter(new MyCollectAdapter(getActivity(), list));
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**************************** 解析json数据 ***********************************/
    private List<ShopProductEntity> analyProductJson(String json){
        // The list is created lazily inside the loop, so a code of "1" with an empty "lists" array
        // still returns null.
        List<ShopProductEntity> list = null;
        try {
            JSONObject object = new JSONObject(json);
            // getString throws JSONException if "code" is absent, which ends in the catch block
            // with a null result.
            String code = object.getString("code");

            if (!StringUtil.isEmpty(code) && code.equals("1")) {
                JSONArray array = object.getJSONArray("lists");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject child = array.getJSONObject(i);
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    ShopProductEntity entity = new ShopProductEntity();

                    // Each field uses getString, so a missing key aborts the loop at that item.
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
                    entity.setTypeId(child.getString("typeId"));
                    entity.setUnit(child.getString("unit"));

                    list.add(entity);
                }

            }
        } catch (JSONException e) {
            // Items added before the failing one are kept, so a partly parsed list can be
            // returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 设置ListView 分割线
     * @param divider
     */
    public void setDividerDrawable(Drawable divider) {
        mLvList.setDivider(divider);
    }

    /**
     * 设置ListView 分割线高度
     * @param height
     */
    public void setDividerHeight(int height) {
        mLvList.setDividerHeight(height);
    }

    /**
     * 设置 ListView 适配器
     * @param adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        mLvList.setAdapter(adapter);
    }

    /**
     * 设置 ListView 点击监听
     * @param mItemClickListener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
        mLvList.setOnItemClickListener(mItemClickListener);
    }

    /**
     * 设置进度条可见属性
     * @param visible
     */
    public void setProgressBarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the bar stops taking layout space.
        mPbLoadingBar.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    /**
     * 描述：自定义适配器
     */
    public class MyCollectAdapter extends BaseAdapter {

        /**
         * The adapter keeps the caller's list object and does not copy it, so del changes that
         * list directly.
         */
        private List<ShopProductEntity> list;
        private LayoutInflater inflater;
        private Context context;
        public MyCollectAdapter(Context context, List<ShopProductEntity> liss) {
            this.list = liss;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }
        /**
         * 删除某一项
         * @param position
         *          > 要删除的条目索引
         */
        public void del(int position) {
            // The item is removed before notifyDataSetChanged so the ListView redraws with the new
            // count.
            list.remove(position);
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
            // The id is the position, so ids move when a row above is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            {
                // Recycled rows are reused as they are, so every field below is set again on each
                // call.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.adapter_collect_swipte_item, parent,false);
                }

                final LeftSwipCollectHorizonView mLscHView = (LeftSwipCollectHorizonView) convertView.findViewById(R.id.collect_leftswip);
		   final ImageView icon = (ImageView) mLscHView.findViewById(R.id.adapter_main_ad_icon);
                final TextView mTvTitle = (TextView) mLscHView.findViewById(R.id.adapter_main_title);
                final TextView mTvCount = (TextView) mLscHView.findViewById(R.id.adapter_main_count);
                final TextView mTvPrice = (TextView) mLscHView.findViewById(R.id.adapter_main_price);
                final TextView mTvOldPrice =(TextView)mLscHView.findViewById(R.id.view_shop_old_price);



                final ShopProductEntity entity = list.get(position);
                if (!StringUtil.isEmpty(entity.getLogo())) {
                    ImageLoader.getInstance().displayImage(entity.getLogo(), icon);
                }
                mTvTitle.setText(entity.getTitle());
                mTvCount.setText("已售" + entity.getNum() + "份");
                mTvPrice.setText("￥：" + entity.getCurPrice());
                mTvOldPrice.setText("￥" + entity.getPrice());
                // Draws the original price struck through next to the current price.
                mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                // Resets any swipe left open on a recycled row, so the delete button of another
                // item does not show.
                mLscHView.scrollTo(0, 0);
                // Captures the position in a final local so the anonymous listener can use it
                // after getView returns.
                final int temp =position;  // 定义临时变量记录 position ,为了删除当前条目
                mLscHView.setOnDelListener(new LeftSwipCollectHorizonView.OnDelListener() {
                    @Override
                    public void onDel() {
                        // The position is saved before the request because the reply handler has
                        // only the JSON and needs it to know which row to drop.
                        delPosition = temp;
                        // 滚动回原位
                        mLscHView.scrollTo(0, 0);

                        // Sends the entity's id as the product id, together with the user's id.
                        delData(entity.getId(), getUserInfo().getId());
                    }
                });
                // A click on the content area, not the swipe container, opens the detail screen
                // with the whole entity and its seller id.
                convertView.findViewById(R.id.adapter_main_content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(getActivity(), DetailActivity.class);
                        it.putExtra("ShopDetailActivity.data", entity);
                        it.putExtra("ShopDetailActivity.id", entity.getSellerId());
                        getActivity().startActivity(it);
                    }
                });
                return  convertView;
            }
        }
        /**
         * Holds only one pending position, the one set by the latest onDel.
         */
        private int delPosition;
        /****************************** 删除数据 ******************************/
        private void delData(String id, String userid) {
            // The reply goes to the adapter's handler, not the fragment's, because the adapter's
            // CODE shadows the outer one.
            HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/general!delcollect", CODE, handler,
                    "collect.userId", userid,
                    "collect.commdityId", id);
        }
        /**
         * Inside the adapter, CODE resolves to this constant, so delete replies are tagged 2000.
         */
        public static final int CODE = 2000;
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case CODE :
                        setProgressBarVisible(false);
                        String json = String.valueOf(msg.obj);
                        if (StringUtil.isEmpty(json)) {
                            ToastUtils.show(getActivity(), "删除收藏失败!");
                        } else {
                            BaseEntity baseEntity = new Gson().fromJson(json, BaseEntity.class);
                            // Only a code of 1 removes the row; any other code, or a null parse,
                            // leaves the list as it is and shows the failure toast.
                            if (baseEntity != null && baseEntity.getCode() == 1) {
                                ToastUtils.show(getActivity(), baseEntity.getMsg());
                                // Removes the row at the position recorded in onDel and shows the
                                // server's own message first.
                                del(delPosition);
                            } else {
                                ToastUtils.show(getActivity(), "删除收藏失败!");
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }
}
