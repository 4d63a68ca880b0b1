/*
 * Shows the shops for one menu, sort order and area as a list, with each shop's distance from the
 * device. The three filters are stored in the creation arguments. onCreate reads them back and
 * starts location updates that keep replacing point. Once onCreateView has bound the list and
 * progress bar, it calls the listener's onComplate. loadData then posts the filtered query, and
 * its reply arrives on handler. The handler parses the JSON through getData and gives the entities
 * to the inner adapter, which draws each row, measures distance against point and reports a tapped
 * shop through onSelectItem.
 */
package com.bralazo.send.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bralazo.send.R;
import com.bralazo.send.entity.AreaShopListEntity;
import com.bralazo.send.util.BaiduLocationHelper;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域和分类下面的商户列表
 */
public class AreaShopListFragment extends BaseFragment{

    /**
     * Bundle keys under which instance stores the three filters and onCreate reads them back.
     */
    public final static String EXTRA_MENUID = "AreaShopListFragment.menuid";
    public final static String EXTRA_SORT = "AreaShopListFragment.sort";
    public final static String EXTRA_AREAID ="AreaShopListFragment.areaid";

    /**
     * Filter values sent with the list query in loadData; each is null if the matching argument
     * was absent from the bundle.
     */
    private String menuId,sort,areaId;

    /**
     * Latest device location from the location listener; it stays null until a fix arrives, and
     * while it is null rows show no distance.
     */
    private LatLng point;

    private ListView mElvList;

    /**
     * Hidden by the handler on every reply, whether the list loaded or not.
     */
    private ProgressBar mPbar;


    public ProgressBar getmPbar() {
        return mPbar;
    }

    public void setmPbar(ProgressBar mPbar) {
        this.mPbar = mPbar;
    }

    public String getMenuId() {
        return menuId;
    }

    /**
     * onCreate overwrites menuId, sort and areaId from the arguments, so a value set here before
     * onCreate is lost; a value set after it is sent by the next loadData.
     */
    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public LatLng getPoint() {
        return point;
    }

    public void setPoint(LatLng point) {
        this.point = point;
    }


    /**
     * The filters go into the arguments bundle rather than straight into fields, so they are
     * restored when the system recreates the fragment.
     */
    public static AreaShopListFragment instance(String menudid,String sort,String areaId){
        AreaShopListFragment f = new AreaShopListFragment();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MENUID, menudid);
        bundle.putString(EXTRA_SORT, sort);
        bundle.putString(EXTRA_AREAID, areaId);

        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // getArguments is expected to be non-null here, which holds for fragments built through
        // instance.
        menuId = getArguments().getString(EXTRA_MENUID);
        sort = getArguments().getString(EXTRA_SORT);
        areaId = getArguments().getString(EXTRA_AREAID);


        // Each callback with a non-null location replaces point, so rows drawn later use the
        // newest fix; a null location keeps the previous one.
        BaiduLocationHelper baiduHelp = BaiduLocationHelper.getInstance(getActivity());
        baiduHelp.setOnLocationListener(new BaiduLocationHelper.OnLocationListener() {
            @Override
            public void onLocation(BDLocation location) {
                if(location != null){
                    point = new LatLng(location.getLatitude(),location.getLongitude());
                }
                if(point != null)
                    System.out.println("lng:"+point.longitude+"lat:"+point.latitude);
            }
        });
        baiduHelp.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_area_list, container, false);
        mElvList = (ListView) view.findViewById(R.id.area_list_content);
        mPbar = (ProgressBar)view.findViewById(R.id.area_list_bar);
        // onComplate fires only after mElvList and mPbar are bound, so a listener may call
        // loadData from it and the handler will find both views set. The listener must be set
        // before the view is created to receive this call.
        if(onComplateListener != null)
            onComplateListener.onComplate();

        return view;
    }


    public OnComplateListener getOnComplateListener() {
        return onComplateListener;
    }

    public void setOnComplateListener(OnComplateListener onComplateListener) {
        this.onComplateListener = onComplateListener;
    }

    private OnComplateListener onComplateListener;

    /**
     * Returns null when code is not "1", when lists is empty, or when parsing fails before the
     * first entry is added, because the list is only created for the first element. If a
     * JSONException hits a later entry, the entries already added are returned.
     */
    public List<AreaShopListEntity> getData(String json){

        List<AreaShopListEntity> list = null;

        try{
            JSONObject jsObj = new JSONObject(json);

            String code = jsObj.getString("code");

            if(!StringUtil.isEmpty(code) && code.equals("1")){
             JSONArray array = jsObj.getJSONArray("lists");
            for(int i = 0;i<array.length();i++){
                JSONObject result = array.getJSONObject(i);
             if(list == null)
                 list = new ArrayList<AreaShopListEntity>();
             AreaShopListEntity areaShopListEntity = new AreaShopListEntity();
             areaShopListEntity.setAddress(result.getString("address"));
             areaShopListEntity.setId(result.getString("id"));
             areaShopListEntity.setAreaId(result.getString("areaId"));
             areaShopListEntity.setAreaName(result.getString("areaName"));
             areaShopListEntity.setCityId(result.getString("cityId"));
             areaShopListEntity.setCityName(result.getString("cityName"));
             // lat and lng use optString, so a missing field becomes an empty string instead of an
             // exception, and getView then leaves the distance blank.
             areaShopListEntity.setLat(result.optString("lat"));
             areaShopListEntity.setLng(result.optString("lng"));
             areaShopListEntity.setLogo(result.getString("logo"));
             areaShopListEntity.setTel(result.getString("tel"));
             areaShopListEntity.setName(result.getString("name"));
             // commentnum is read as an int; a non-numeric value throws and ends parsing.
             areaShopListEntity.setCommentnum(result.getInt("commentnum"));
             areaShopListEntity.setPreference(result.getString("preference"));
             areaShopListEntity.setProductBrief(result.getString("productBrief"));
             areaShopListEntity.setBeginTime(result.getString("beginTime"));
             areaShopListEntity.setEndTime(result.getString("endTime"));
             areaShopListEntity.setSellerBrief(result.getString("sellerBrief"));
             areaShopListEntity.setLevelAvg(result.getString("levelAvg"));
                // img is first read as text. Only when that text is neither empty nor the literal
                // "null" is it read as an object holding url. Otherwise the entity keeps no image
                // and the row shows the placeholder.
                String img = result.getString("img");
                 if(!StringUtil.isEmpty(img) && !img.equals("null")){
                     areaShopListEntity.setImg(result.getJSONObject("img").getString("url"));
                 }
             list.add(areaShopListEntity);
            }
            return list;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return list;
    }

    public void loadData(){

        // Requests page 1 with up to 1000 entries, so the whole list comes in one reply. CODE and
        // handler are passed so handleMessage can match the reply by msg.what.
        HttpUtil.doPost(getActivity(),"https://203.0.113.10/kls/in/list!seller",
                CODE,handler,
                "seller.menuId", menuId,
                "sort", sort,
                "seller.areaId",areaId,
                "pageNo","1",
                "pageNum","1000");
    }

    /**
     * Handles the reply to loadData. The bar is hidden for every message. For CODE, an empty reply
     * or a null or empty parsed list shows the same failure toast. A non-empty list replaces the
     * adapter, so each reload rebuilds every row.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            mPbar.setVisibility(View.GONE);

            if(msg.what == CODE){
                String value = String.valueOf(msg.obj);
                if(StringUtil.isEmpty(value)){
                    ToastUtils.show(getActivity(),"获取商铺列表失败!");
                    return false;
                }
                List<AreaShopListEntity> list = getData(value);
                if(list != null && list.size()!=0){
                    mElvList.setAdapter(new AreadShopListV2Adapter(getActivity(),list));
                }else{
                    ToastUtils.show(getActivity(),"获取商铺列表失败!");
                }
            }
            return false;
        }
    });

    /**
     * Adapter over the parsed list from one reply; it reads point and onComplateListener from the
     * enclosing fragment each time a row is bound.
     */
    public class AreadShopListV2Adapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;
        private List<AreaShopListEntity> list;

        public AreadShopListV2Adapter(Context context,List<AreaShopListEntity> list) {
            this.list = list;
            this.context = context;
            mInflater = LayoutInflater.from(this.context);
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
            // Position doubles as the id, since the entity's own id is a string.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as it is, so every view below is reset on each bind rather
            // than only when the row is inflated.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.adapter_arealist_group_item, parent, false);
            }

            TextView name = (TextView) convertView.findViewById(R.id.arealist_group_name);
            final TextView img = (TextView) convertView.findViewById(R.id.arealist_group_img);
            TextView address= (TextView) convertView.findViewById(R.id.arealist_group_address);
            TextView distance = (TextView)convertView.findViewById(R.id.arealist_group_distance);
            final ImageView mIvImg = (ImageView) convertView.findViewById(R.id.child_map_img);
            LinearLayout content = (LinearLayout) convertView.findViewById(R.id.arealist_content);
            LinearLayout statue  = (LinearLayout) convertView.findViewById(R.id.arealist_statue);


            final AreaShopListEntity entity = list.get(position);

            name.setText(entity.getName());
            address.setText(entity.getAddress());

            if(point != null && !StringUtil.isEmpty(entity.getLat()) && !StringUtil.isEmpty(entity.getLng())){
                // Lat and lng arrive as strings; a shop without them shows no distance. The
                // distance is only shown once a location fix has set point. Rows drawn before the
                // fix stay blank until the list is rebuilt.
                int dis = distance(Double.valueOf(entity.getLat()),Double.valueOf(entity.getLng()));
                distance.setText(dis+"km");
            }else{
                distance.setText("");
            }

            String imgUrl = list.get(position).getImg();
            // Clearing the bitmap first keeps a recycled row from showing the previous shop's
            // picture while the new one loads.
            mIvImg.setImageBitmap(null);
            if(!StringUtil.isEmpty(imgUrl))
                ImageLoader.getInstance().displayImage(imgUrl,mIvImg);
            else
                mIvImg.setBackgroundResource(R.drawable.map_item);

            // Every bound row is reset to the top icon with its image hidden, so a recycled row
            // starts collapsed.
            Drawable drawable= getResources().getDrawable(R.drawable.group_item_top);
            // setCompoundDrawables draws using the drawable's own bounds, so they must be set
            // first or the icon has zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            img.setCompoundDrawables(null, null, drawable, null);
            mIvImg.setVisibility(View.GONE);

            // Toggles this row's image: a hidden image is shown with the bottom icon, and a shown
            // one is hidden again with the top icon.
            statue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mIvImg.getVisibility() == View.GONE){
                        Drawable drawable= getResources().getDrawable(R.drawable.group_item_bottom);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        img.setCompoundDrawables(null, null, drawable, null);
                        mIvImg.setVisibility(View.VISIBLE);
                    }else{
                        Drawable drawable= getResources().getDrawable(R.drawable.group_item_top);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        img.setCompoundDrawables(null, null, drawable, null);
                        mIvImg.setVisibility(View.GONE);
                    }
                }
            });

            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the shop at this row's bound position; with no listener set the tap
                    // does nothing.
                    if(onComplateListener != null)
                        onComplateListener.onSelectItem(list.get(position));
                }
            });

            return convertView;
        }
    }
    /**
     * 计算距离
     */
    private int distance(double latitude,double longititude){

        LatLng latLng = new LatLng(latitude,longititude);
        return (int)(DistanceUtil.getDistance(point, latLng) / 1000);
    }

    /**
     * Callbacks from the fragment: onComplate once its views exist, onSelectItem when a row's
     * content area is tapped.
     */
    public interface OnComplateListener{

        public void onComplate();

        public void onSelectItem(AreaShopListEntity entity);
    }
}
