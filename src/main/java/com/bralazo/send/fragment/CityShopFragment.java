/*
 * Lists the regions under one parent region, each with its shop count, and reports a tapped region
 * to a listener. instance() packs level, pid and title into arguments, which onCreate copies into
 * fields. onCreateView binds the views, starts location updates and then calls onComplate; that
 * call is the host's cue that load() and the view setters may be used. load() posts the region
 * query, and handler turns the reply into a CityShopAdapter. The location helper also runs with
 * onStart/onStop and shows the current address above the list.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bralazo.send.R;
import com.bralazo.send.entity.SelectShopEntity;
import com.bralazo.send.util.BaiduLocationHelper;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**按地区选择店铺的列表界面
 */
public class CityShopFragment extends BaseFragment {

    /**
     * Argument keys written by instance() and read back in onCreate.
     */
    public static final String EXTRA_LEVEL = "CityShopFragment.level";
    public static final String EXTRA_PID = "CityShopFragment.pid";
    public static final String EXTRA_TITLE = "CityShopFragment.title";

    private ProgressBar mPbLoadingBar;
    private ListView mLvList;
    private TextView mTvaddress;

    /**
     * Sent to the server as region.level and region.pid. The setters change them for the next
     * load(), but onCreate overwrites them from the arguments.
     */
    private String level;
    private String pid;
    private String title;

    private CityShopAdapter mAdapter;

    private OnComplateListener onComplateListener;
    private BaiduLocationHelper helper;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnComplateListener(OnComplateListener onComplateListener) {
        this.onComplateListener = onComplateListener;
    }

    public static CityShopFragment instance(String level, String pid, String title) {
        CityShopFragment fragment = new CityShopFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_LEVEL, level);
        bundle.putString(EXTRA_PID, pid);
        bundle.putString(EXTRA_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be present: a fragment made with the plain constructor instead of
        // instance() throws NullPointerException here.
        level = getArguments().getString(EXTRA_LEVEL);
        pid = getArguments().getString(EXTRA_PID);
        title = getArguments().getString(EXTRA_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cityshop, container, false);
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        mPbLoadingBar = (ProgressBar) rootView.findViewById(R.id.fragment_simple_list_pb_loadingbar);
        mLvList = (ListView) rootView.findViewById(R.id.fragment_simple_list_lv);
        mTvaddress = (TextView) rootView.findViewById(R.id.fragment_address);
        helper = BaiduLocationHelper.getInstance(getActivity());
        helper.setOnLocationListener(new BaiduLocationHelper.OnLocationListener() {
            @Override
            public void onLocation(BDLocation location) {
                // The address line is hidden when there is no location or the location has no
                // address text.
                String adds = location == null ? null : location.getAddrStr();
                if (!StringUtil.isEmpty(adds)) {
                    mTvaddress.setText("你当前的位置:" + adds);
                    mTvaddress.setVisibility(View.VISIBLE);
                } else
                    mTvaddress.setVisibility(View.GONE);
            }
        });
        // start() runs here and again in onStart, which follows onCreateView the first time the
        // fragment is shown.
        helper.start();
        // Fired only after every view is bound, so the listener can safely call load() or the
        // setters. The listener must be set before onCreateView runs, or this cue is missed.
        if (onComplateListener != null) onComplateListener.onComplate();
    }

    @Override
    public void onStart() {
        super.onStart();
        helper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        helper.stop();
    }

    /**
     * Hides the list and shows the bar until the reply arrives. The request carries "p"="a"
     * together with the current level and pid.
     */
    public void load() {
        mLvList.setVisibility(View.GONE);
        setProgressBarVisible(true);
        HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/general!region", CODE
                , handler, "p", "a", "region.level", level, "region.pid", pid);
    }

    /**
     * The handler also installs adapters through this method, so an adapter set by the host is
     * replaced by the next successful load.
     */
    public void setAdapter(BaseAdapter adapter) {
        mLvList.setAdapter(adapter);
    }

    public CityShopAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mLvList.setOnItemClickListener(listener);
    }

    public void setProgressBarVisible(boolean isShow) {
        mPbLoadingBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The list is shown again even when loading fails; in that case the previous adapter,
            // if any, stays in place.
            setProgressBarVisible(false);
            mLvList.setVisibility(View.VISIBLE);
            if (msg.what == CODE) {
                String json = String.valueOf(msg.obj);
                if (StringUtil.isEmpty(json)) {
                    ToastUtils.show(getActivity(), "加载店铺列表失败！");
                } else {
                    List<SelectShopEntity> list = analyJson(json);
                    if (list == null || list.size() == 0) {
                        ToastUtils.show(getActivity(), "加载店铺列表失败！");
                    } else {
                        mAdapter = new CityShopAdapter(getActivity(), list);
                        setAdapter(mAdapter);
                    }
                }
            }
            return false;
        }
    });

    /**
     * Returns null unless "code" is "1" and "lists" has at least one entry. On a JSONException the
     * entries parsed so far are returned. Unlike the cash coupon parser, it does not touch any
     * views.
     */
    public List<SelectShopEntity> analyJson(String json) {
        List<SelectShopEntity> list = null;
        try {
            JSONObject jobj = new JSONObject(json);
            String code = jobj.getString("code");
            if (StringUtil.isEmpty(code)) return list;
            if (code.equals("1")) {
                JSONArray jarray = jobj.getJSONArray("lists");
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject temp = jarray.getJSONObject(i);
                    SelectShopEntity entity = new SelectShopEntity();
                    entity.setId(temp.getString("id"));
                    entity.setLevel(temp.getString("level"));
                    entity.setMenuId(temp.getString("menuId"));
                    entity.setName(temp.getString("name"));
                    entity.setNum(temp.getInt("num"));
                    entity.setPid(temp.getString("pid"));
                    if (list == null) list = new ArrayList<>();
                    list.add(entity);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * One row per region, showing its name and shop count; the tap handling is on each row view
     * rather than the ListView.
     */
    public class CityShopAdapter extends BaseAdapter {

        private List<SelectShopEntity> list;
        private Context context;
        private LayoutInflater inflater;

        public CityShopAdapter(Context context, List<SelectShopEntity> list) {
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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_cityshop, parent, false);
            }
            TextView mTvTitle = (TextView) convertView.findViewById(R.id.adapter_selectshop_title);
            TextView mTvCount = (TextView) convertView.findViewById(R.id.adapter_selectshop_count);

            final SelectShopEntity select = list.get(position);
            mTvTitle.setText(select.getName());
            StringBuffer buffer = new StringBuffer();
            buffer.append("(");
            // Html.fromHtml renders the count in white. For num 3 the row reads "(3个店铺)" with only
            // the 3 coloured, then TextUtils.concat appends three spaces and keeps the span.
            buffer.append("<font color=#ffffff>" + String.valueOf(select.getNum()) + "</font>");
            buffer.append("个店铺)");
            mTvCount.setText(TextUtils.concat(Html.fromHtml(buffer.toString()), "   "));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped region is only passed to the listener; this fragment does not
                    // load the next level itself.
                    if (onComplateListener != null)
                        onComplateListener.onSelectItem(select);
                }
            });
            return convertView;
        }
    }

    /**
     * onComplate marks that the views are ready; onSelectItem receives the tapped region.
     */
    public interface OnComplateListener {
        void onComplate();

        void onSelectItem(SelectShopEntity select);
    }
}
