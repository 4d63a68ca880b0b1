/*
 * Shows a list of regions, each with its shop count, and reports which one is tapped. instance
 * packs level, pid and title into the arguments and onCreate copies them into fields. onCreateView
 * binds the views, starts a location lookup that shows the current address above the list, and
 * then fires onComplate. After that a caller runs load, which hides the list, shows the spinner
 * and posts level and pid to shop.URL_shop; the handler turns the reply into SelectShopEntity
 * objects through analyJson and installs a new AreaShopAdapter. Tapping a row passes its entity to
 * onSelectItem.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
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
import com.bralazo.send.config.Config;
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

public class AreaShopFragment extends BaseFragment {
    private ProgressBar mPbLoadingBar;
    private ListView mLvList;
    private AreaShopAdapter mAdapter;

    private String level,title;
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

    private String pid;
    private TextView mTvaddress;

    public String getTitle() {
        return title;
    }

    public  void setTitle(String title){
        this.title=title;
    }
    /**
     * Returns null, not an empty list, when code is not "1", when lists is empty, or when parsing
     * fails before the first item. Items are added one by one and the catch does not discard them,
     * so if the third of three entries lacks num, getInt throws and the two entries already parsed
     * are returned.
     */
    public List<SelectShopEntity> analyJson(String str){
        JSONObject jsonObject= null;
        List<SelectShopEntity> lists=null;
        try {
            jsonObject = new JSONObject(str);
            String code=jsonObject.getString("code");
            if(!StringUtil.isEmpty(code)&&code.equals("1")){
                JSONArray array=jsonObject.getJSONArray("lists");
                for(int i=0;i<array.length();i++){
                    JSONObject obj=array.getJSONObject(i);
                    SelectShopEntity entity=new SelectShopEntity();
                    entity.setId(obj.getString("id"));
                    entity.setLevel(obj.getString("level"));
                    entity.setMenuId(obj.getString("menuId"));
                    entity.setName(obj.getString("name"));
                    entity.setNum(obj.getInt("num"));
                    entity.setPid(obj.getString("pid"));
                    // The list is created on the first entry only, which is why an empty lists
                    // array gives null.
                    if(lists==null){
                        lists=new ArrayList<SelectShopEntity>();
                    }
                   lists.add(entity);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lists;
    }


    /**
     * Must be set before onCreateView, because onComplate is fired from initView and never again.
     */
    private OnComplateListener onComplateListener;

    public void setOnComplateListener(OnComplateListener onComplateListener) {
        this.onComplateListener = onComplateListener;
    }

    public interface OnComplateListener {
        void onComplate();

        void onSelectItem(SelectShopEntity entity);
    }

    public static final String EXTRA_LEVEL = "AreaShopFragment.level";
    public static final String EXTRA_PID = "AreaShopFragment.pid";
    public static final String EXTRA_TITLE = "AreaShopFragment.title";
    /**
     * Values travel in the arguments Bundle so the framework can restore them when it recreates
     * the fragment; the setters change only the fields, and after recreation onCreate restores the
     * values from the arguments.
     */
    public static AreaShopFragment instance( String level,  String pid, String title){
        AreaShopFragment areaShopFragment=new AreaShopFragment();
        Bundle bundle=new Bundle();
        bundle.putString(EXTRA_LEVEL,level);
        bundle.putString(EXTRA_PID,pid);
        bundle.putString(EXTRA_TITLE,title);
        areaShopFragment.setArguments(bundle);
        return areaShopFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by instance; a fragment built with new and no arguments gets
        // null from getArguments here.
        level=getArguments().getString(EXTRA_LEVEL);
        pid=getArguments().getString(EXTRA_PID);
        title=getArguments().getString(EXTRA_TITLE);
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
        mTvaddress=(TextView) rootView.findViewById(R.id.fragment_address);
        helper=BaiduLocationHelper.getInstance(getActivity());
        helper.setOnLocationListener(new BaiduLocationHelper.OnLocationListener() {
            @Override
            public void onLocation(BDLocation location) {
                // A null location and an empty address are handled alike, by hiding the address
                // line.
                String address=location == null ? null : location.getAddrStr();
                if(!StringUtil.isEmpty(address)){
                    mTvaddress.setText("你当前的位置:"+address);
                }else {
                    // Nothing here makes the view visible again, so a later successful fix does
                    // not bring the line back once it has been hidden.
                    mTvaddress.setVisibility(View.GONE);
                }

            }
        });
        helper.start();
        if (onComplateListener != null) {
            onComplateListener.onComplate();
        }
    }

    /**
     * Uses mLvList and the progress bar, so it must run after onCreateView; each call refetches
     * and, on success, replaces the adapter. The posted pairs are p=a, region.level=level and
     * region.pid=pid.
     */
    public void load() {
        mLvList.setVisibility(View.GONE);
        setProgressBarVisible(true);
        HttpUtil.doPost(getActivity(), Config.serverInterface.shop.URL_shop, CODE, handler, Config.serverInterface.comment.P,"a",Config.serverInterface.shop.level,level, Config.serverInterface.shop.pid,pid);
    }

    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message, before the what check, so the spinner is hidden and the list
            // shown even on failure.
            setProgressBarVisible(false);
            mLvList.setVisibility(View.VISIBLE);
            if(msg.what==CODE){
                String str=String.valueOf(msg.obj);
                if(StringUtil.isEmpty(str)){
                    ToastUtils.show(getActivity(),"加载店铺列表失败！");
                }else {
                  List<SelectShopEntity> list=   analyJson(str);
                    // A null and an empty result get the same toast, and any adapter installed by
                    // an earlier load stays in place.
                    if(list==null||list.size()==0){
                        ToastUtils.show(getActivity(),"加载店铺列表失败！");
                    }else {
                        // A fresh adapter is built on each successful load, so getAdapter always
                        // returns the one for the latest reply.
                        mAdapter=new AreaShopAdapter(getActivity(),list);
                        setAdapter(mAdapter);

                    }
                }
            }
            return false;
        }
    });

    public void setAdapter(BaseAdapter adapter) {
        mLvList.setAdapter(adapter);
    }

    public AreaShopAdapter getAdapter() {
        return mAdapter;
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mLvList.setOnItemClickListener(listener);
    }

    public void setProgressBarVisible(boolean visible) {
        mPbLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    public class AreaShopAdapter extends BaseAdapter{
        private Context context;
        private List<SelectShopEntity> list;
        private LayoutInflater inflater;
        public AreaShopAdapter(Context context, List<SelectShopEntity> list){
            this.list=list;
            this.context=context;
            inflater=LayoutInflater.from(this.context);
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
            // The row position doubles as its id, so ids are not stable when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView supplies one and inflates a new one only
            // otherwise; the child views are looked up again on every bind.
            if(convertView==null){
                convertView =inflater.inflate(R.layout.adapter_cityshop,parent,false);
            }

            TextView mItemtitle=(TextView)convertView.findViewById(R.id.adapter_selectshop_title);
            TextView mItemcount=(TextView)convertView.findViewById(R.id.adapter_selectshop_count);
            final SelectShopEntity select=list.get(position);
            mItemtitle.setText(select.getName());
            // Html.fromHtml removes the font tags, so for a region with num 5 the view shows
            // (5个店铺) followed by two spaces.
            StringBuffer stringBuffer=new StringBuffer();
            stringBuffer.append("(");
            stringBuffer.append("<font color=#ffffff>"+String.valueOf(select.getNum())+"</font>");
            stringBuffer.append("个店铺)");
            mItemcount.setText(Html.fromHtml(stringBuffer.toString())+"  ");
            // The listener is replaced on every bind, so a reused row always reports the entity at
            // its current position, captured in the final select.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onComplateListener != null) {
                        onComplateListener.onSelectItem(select);
                    }
                }
            });
            return convertView;
        }
    }
}
