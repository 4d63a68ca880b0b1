/*
 * Shows the user's cash coupons and hands the chosen one back to the hosting activity.
 * onCreateView binds the views and calls load(), which posts the user id. The reply arrives in
 * handler, which hides the progress bar, parses it with analyJson and fills the list with a
 * CashAdapter. analyJson also writes the savings figure into the header, so it must run on the
 * handler's thread after the views are bound. Tapping a non-expired coupon, or the "no use" row,
 * sets result code 189 with an extra and finishes the activity.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralazo.send.R;
import com.bralazo.send.entity.CashEntity;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**现金卷列表
 */
public class CashCouponFragment extends BaseFragment {

    private ListView mLvList;
    private ProgressBar mPbar;
    private TextView mTvTotal;
    private TextView mTvTotalStr;
    /**
     * Row that lets the user decline every coupon; its click returns the "no_cash" extra instead
     * of a coupon.
     */
    private LinearLayout ll_no_use;
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashcoupon_v2, container, false);
        ll_no_use = (LinearLayout) view.findViewById(R.id.no_use_card);
        mTvTotal = (TextView) view.findViewById(R.id.cashcoupon_total);
        mTvTotalStr = (TextView) view.findViewById(R.id.cashcoupon_total_title);
        mLvList = (ListView) view.findViewById(R.id.fragment_simple_list_lv);
        mPbar = (ProgressBar) view.findViewById(R.id.fragment_simple_list_pb_loadingbar);
        // The reply is delivered through handler's looper, so it is handled only after
        // onCreateView has returned and all views above are bound.
        load();
        ll_no_use.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent();
				// The caller tells this choice apart from a coupon pick by the extra's key, since
				// both use result code 189.
				it.putExtra("no_cash", "no_cash");
				getActivity().setResult(189,it);
				getActivity().finish();
			}
		});
        return view;
    }

    private void load() {
        // Sends the current user's id under key "id"; the reply comes back to handler with
        // msg.what equal to CODE.
        HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/general!selcoupon", CODE, handler, "id", getUserInfo().getId());
    }

    /**
     * Built without an explicit Looper, so it uses the looper of the thread that constructs the
     * fragment, and handleMessage runs on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The bar is hidden for every message, including ones whose what is not CODE.
            mPbar.setVisibility(View.GONE);
            if (msg.what == CODE) {
                // A null obj becomes the text "null"; if that passes the emptiness check, the
                // JSONObject constructor rejects it, analyJson returns null, and the same toast
                // follows.
                String json = String.valueOf(msg.obj);
                if (StringUtil.isEmpty(json)) {
                    ToastUtils.show(getActivity(), "没有现金券！");
                } else {
                    List<CashEntity> list = analyJson(json);
                    // Both a failed parse and an empty "list" array end here, because the
                    // ArrayList is only created inside the loop.
                    if(list==null||list.size()==0) {
                        ToastUtils.show(getActivity(), "没有现金券！");
                    }else {
                        CashAdapter adapter = new CashAdapter(getActivity(), list);
                        mLvList.setAdapter(adapter);
                    }
                }
            }

            return false;
        }
    });

    /**
     * Returns null unless "code" is "1" and "list" has at least one entry. On a JSONException the
     * entries added so far are returned and the header is left unchanged, since the header text is
     * only set after the loop.
     */
    private List<CashEntity> analyJson(String json) {
        List<CashEntity> list = null;
        try {
            JSONObject jobj = new JSONObject(json);
            String code = jobj.getString("code");
            if (StringUtil.isEmpty(code)) return list;
            if (code.equals("1")) {
                // A positive server "total" is shown as the amount already saved; otherwise the
                // header shows a sum computed from the coupons.
                double total = jobj.getDouble("total");
                JSONArray jarray = jobj.getJSONArray("list");
                double tot = 0.0;
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject temp = jarray.getJSONObject(i);
                    if(list==null) list = new ArrayList<>();
                    CashEntity entity = new CashEntity();
                    entity.setAddTime(temp.getString("addTime"));
                    entity.setCode(temp.getString("code"));
                    entity.setEndTime(temp.getString("endTime"));
                    // facevalue is read as text and parsed; Double.valueOf throws
                    // NumberFormatException for non-numeric text, which the JSONException catch
                    // does not handle.
                    entity.setFacevalue(Double.valueOf(temp.getString("facevalue")));
                    entity.setId(temp.getString("id"));
                    entity.setState(temp.getInt("state"));
                    entity.setUserId(temp.getString("userId"));
                    list.add(entity);
                    //总额，可使用
                    if(total<=0) {
                        if(entity.getState()==1)
                            tot+=entity.getFacevalue();
                    }
                }
                // Selects both the figure and its label: the server total with the "saved" label,
                // or the local sum with the "can save" label.
                if(total>0) {
                    mTvTotal.setText(StringUtil.getFormatDouble1(total));
                    mTvTotalStr.setText("已节省");
                }
                else {
                    mTvTotal.setText(StringUtil.getFormatDouble1(tot));
                    mTvTotalStr.setText("可节省");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Renders one row per coupon and owns the tap that returns it; it keeps the list reference it
     * is given and reads it on every call.
     */
    public class CashAdapter extends BaseAdapter {
        private List<CashEntity> list;
        private LayoutInflater inflater;
        private Context context;

        public CashAdapter(Context context, List<CashEntity> list) {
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
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Only states 1, 2 and 3 set the text, icon and colours, so a row
            // with any other state keeps whatever its recycled view last showed.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_cash_item, parent, false);
            }
            TextView mTvCount = (TextView) convertView.findViewById(R.id.cash_item_count);
            ImageView mIvIcon = (ImageView) convertView.findViewById(R.id.cashcoupon_icon);
            TextView mTvIntro = (TextView) convertView.findViewById(R.id.cash_item_intro);
            TextView mTvNum = (TextView) convertView.findViewById(R.id.cash_item_num);
            TextView mTvEnable = (TextView) convertView.findViewById(R.id.cash_item_enable);
            LinearLayout mLlContent = (LinearLayout) convertView.findViewById(R.id.cashcoupon_news_left);

            final CashEntity entity = list.get(position);
            mTvCount.setText(String.valueOf(entity.getFacevalue()));
            // The minimum-spend amount is fixed in this text and is not read from the entity.
            mTvIntro.setText("满20.00元可用     有效期至" + entity.getEndTime());
            mTvNum.setText(entity.getCode());
            if (entity.getState() == 1){
                mTvEnable.setText("可使用");
                mIvIcon.setBackgroundResource(R.drawable.yellow_chi);
                mTvEnable.setTextColor(Color.parseColor("#FF7E1F"));
                mLlContent.setBackgroundColor(Color.parseColor("#FF7E1F"));
            }
            else if(entity.getState() == 2){
                mTvEnable.setText("已使用");
                mIvIcon.setBackgroundResource(R.drawable.u_juchi);
                mTvEnable.setTextColor(Color.parseColor("#999999"));
                mLlContent.setBackgroundColor(Color.parseColor("#D5D5D5"));
            }
            else if(entity.getState() == 3){  //已过期
                mIvIcon.setBackgroundResource(R.drawable.u_juchi);
                mTvEnable.setText("已过期");
                mTvEnable.setTextColor(Color.parseColor("#999999"));
                mLlContent.setBackgroundColor(Color.parseColor("#D5D5D5"));
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Expired coupons (state 3) only show a toast. States 1 and 2 both return the
                	// coupon under "cash" with result 189, which compiles only because CashEntity
                	// is Serializable or Parcelable.
                	if (entity.getState() == 3) {
                		Toast.makeText(context, "优惠券已过期", Toast.LENGTH_SHORT).show();
                	} else {
                		Intent it = new Intent();
                        it.putExtra("cash",entity);
                        getActivity().setResult(189,it);
                        getActivity().finish();
					}
                }
            });
            return convertView;
        }

    }
}
