/*
 * Shows the shopping cart for a single seller, whose id arrives in the intent. It keeps the cart
 * total, the id string sent to order confirmation and the cached goods counts in step with the
 * server. onCreate loads the default delivery address and the cart lines. All server replies come
 * back to one Handler, which tells them apart by message code. Each plus or minus press sends a
 * request and records the old count first, so resetAmount can either apply the server's line or
 * roll the count back. The order button opens the confirmation screen only when the total is at
 * least 30 and an address is set.
 */
package com.bralazo.send.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralazo.send.R;
import com.bralazo.send.adapter.ShopCarAdapter;
import com.bralazo.send.entity.GoodsAddressEntity;
import com.bralazo.send.entity.GoodsEntity;
import com.bralazo.send.entity.ShopCarEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.DateTimePickDialogUtil;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarActivity extends Activity
{
    
    /**
     * Intent extra key for the seller whose lines are shown; a missing extra gives seller id 0.
     */
    public static final String SELLERID = "sellerId";
    
    /**
     * Message codes that the one handler uses to tell replies apart: cart list load, address load,
     * plus, delete and minus.
     */
    private static final int CODE = 10000;
    
    private static final int ADDSHOP = 23234;
    
    private static final int DELSHOP = 34254;
    
    private static final int SUBSHOP = 10230;
    
    private static final int ADDRESS = 10001;
    
    public static final int RESULT = 10086;
    
    public static final int MRESULT = 10089;
    
    /**
     * Request code for the address screen; any return with this code reloads the default address,
     * whatever the result code.
     */
    public static final int RESULT_ADDRESS = 93242;
    
    // 默认收货地址id
    private String address_id = "";
    
    // 配送单收货信息
    /**
     * 接受者
     */
    private TextView sign_address;
    
    /**
     * 收货地址
     */
    private TextView sign_name;
    
    /**
     * 手机号
     */
    private TextView sign_phone;
    
    // 备注
    private TextView tv_order_remark;
    
    // 收货地址框
    private LinearLayout ll_order_address;
    
    // 配送时间
    private TextView tvTimeStart;
    
    /**
     * Date and time picker behind the delivery time row; its listener is set again on every click.
     */
    private DateTimePickDialogUtil util;
    
    // 返回按钮
    private TextView ll_shop_car_title_back;
    
    /**
     * Only server rows whose sellerId equals this value are kept in the cart list.
     */
    private int sellerId;
    
    /**
     * Paging values sent only with the address request.
     */
    private int page = 1;
    
    private int pageSize = 1000;
    
    /**
     * Shared with the adapter, so any change here must be followed by notifyDataSetChanged to
     * reach the ListView.
     */
    private List<ShopCarEntity> list = new ArrayList<ShopCarEntity>();
    
    private Gson GSON = new Gson();
    
    private ShopCarAdapter adapter;
    
    private ProgressBar mPbLoadingBar;
    
    private ListView mLvList;
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shopcar_list);
        context = this;
        // Must be read before load, because json2ShopList filters rows against it.
        sellerId = getIntent().getIntExtra(SELLERID, 0);
        // Built before initView, which registers the count listener on it and binds it to the
        // ListView.
        adapter = new ShopCarAdapter(this, list);
        initView();
        // Both requests are asynchronous, so address and cart replies can reach the handler in
        // either order.
        loadaddress();
        load();
    }
    
    /**
     * Rebuilds the total and the id string from list, and syncs each line's count into the cached
     * goods map. With isChange set it first applies the server's line (car), then, on failure,
     * restores counts saved in oldNum. When isDel is also set, the line matching delId is removed
     * on success and reset to 1 on failure.
     */
    private void resetAmount(ShopCarEntity car, boolean isChange,
            boolean isDel, boolean isSuccess)
    {
        // Both values are rebuilt from scratch on every call, so an earlier total never carries
        // over.
        amount = 0;
        ids = "";
        // The "shop" cache holds goods keyed by integer commodity id; counts changed here are
        // written back at the end.
        String json = CacheUtils.getCacheString("shop",
                getApplication());
        Map<Integer, GoodsEntity> map = GSON.fromJson(json,
                new TypeToken<HashMap<Integer, GoodsEntity>>()
                {
                }.getType());
        for (int i = 0; i < list.size(); i++)
        {
            ShopCarEntity shopCar = list.get(i);
            // A cart line may have no matching cached goods, so goods can be null; every use below
            // checks for that.
            GoodsEntity goods = map.get(Integer
                    .parseInt(shopCar.getCommodityId()));
            if (isChange)
            {
                if (car != null
                        && shopCar.getCommodityId().equals(car.getCommodityId()))
                {
                    // The server's line replaces the local count and the num string, so the two
                    // fields agree.
                    shopCar.setCurCount(Integer.parseInt(car.getNum()));
                    shopCar.setNum(car.getNum());
                }
                // On failure, the count saved before the request is put back, e.g. plus on a line
                // at 3 saved 2, so a rejected request shows 2 again.
                if (isChange && !isSuccess)
                {
                    Integer curCount = oldNum.get(shopCar.getCommodityId());
                    if (curCount != null)
                    {
                        shopCar.setCurCount(curCount);
                        shopCar.setNum("" + curCount);
                    }
                }
                // Runs after the rollback, so a failed delete ends with the line at 1, not at the
                // rolled-back count.
                if (isDel && delId.equals(shopCar.getCommodityId()))
                {
                    if (isSuccess)
                    {
                        list.remove(i);
                        // Stepping back keeps the element that shifted into slot i from being
                        // skipped by the loop.
                        i--;
                        if (goods != null)
                        {
                            goods.setCurCount(0);
                        }
                        // A removed line adds nothing to the total or to ids.
                        continue;
                    }
                    else
                    {
                        shopCar.setCurCount(1);
                        shopCar.setNum("1");
                    }
                }
            }
            if (goods != null)
            {
                goods.setCurCount(shopCar.getCurCount());
            }
            // Total is count times unit price for each line, e.g. 2 × 12.50 + 1 × 6.00 = 31.00.
            amount = amount + shopCar.getCurCount()
                    * Double.parseDouble(shopCar.getCurprice());
            // Cart row ids are joined with commas, e.g. "5,8," before the trailing comma is cut
            // below.
            ids = ids + shopCar.getId() + ",";
        }
        // Pending delete and saved counts belong to a single request, so they are cleared after
        // every rebuild.
        delId = "";
        oldNum.clear();
        // Skipped on an empty cart, where substring would fail on an empty string.
        if (!"".equals(ids))
        {
            ids = ids.substring(0, ids.length() - 1);
        }
        // df gives two decimals, so 31.0 shows as 31.00.
        shopcarAmount.setText("合计:" + df.format(amount) + "元");
        adapter.notifyDataSetChanged();
        // Persists the synced counts so other screens reading the "shop" cache see the same
        // numbers.
        CacheUtils.saveCacheString("shop", GSON.toJson(map),
                context);
    }
    
    public void setProgressBarVisible(boolean visible)
    {
        mPbLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_ADDRESS == requestCode)
        {
            loadaddress();
        }
    }
    
    private void load()
    {
        // The bar is hidden again in the handler's CODE branch.
        setProgressBarVisible(true);
        UserInfoEntity user = getUserInfo();
        // Without cached user info no request is sent.
        if (user != null)
        {
            // Asks for the user's active cart rows under menu 22, up to 1000 at once; rows of
            // other sellers are filtered out afterwards.
            HttpUtil.doPost(context, "https://203.0.113.10/kls/in/shop!selShopList", CODE, handler,
                    "shop.userId", user.getId(), "shop.menuId", "22",
                    "shop.status", "1", "pageNum", "1000", "pageNo", "0");
        }
    }
    
    private TextView shopcarAmount;
    
    /**
     * Kept by resetAmount and read by the order button for the 30 minimum.
     */
    private double amount = 0;
    
    private DecimalFormat df = new DecimalFormat("###0.00");
    
    private void initView()
    {
        this.findViewById(R.id.shopcar_list_order).setOnClickListener(
                new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        
                        // The minimum is checked before the address, e.g. 29.99 is refused even
                        // with an address set.
                        if (amount < 30)
                        {
                            ToastUtils.show(context, "只有满30元才能配送哦");
                        }
                        else if (address_id.equals(""))
                        {
                            ToastUtils.show(context, "请输入你的收货信息");
                        }
                        else
                        {
                            // Passes the seller, the cart row ids, the total, the address id and
                            // the chosen time and remark to the confirmation screen.
                            Intent it = new Intent(context,
                                    OrderConfirmActivity.class);
                            it.putExtra("OrderConfirmActivity.id", sellerId
                                    + "");
                            it.putExtra("OrderConfirmActivity.ids", ids);
                            it.putExtra("OrderConfirmActivity.total", amount);
                            it.putExtra("OrderConfirmActivity.address",
                                    address_id);
                            it.putExtra("OrderConfirmActivity.time",
                                    tvTimeStart.getText().toString());
                            it.putExtra("OrderConfirmActivity.remark",
                                    tv_order_remark.getText().toString());
                            // No branch in onActivityResult handles request code 119.
                            startActivityForResult(it, 119);
                        }
                    }
                });
        tvTimeStart = (TextView)findViewById(R.id.tv_time_start);
        util = new DateTimePickDialogUtil(this);
        findViewById(R.id.select_time).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                util.setOnSelectTimeListener(new DateTimePickDialogUtil.onSelectTimeListener()
                {
                    
                    @Override
                    public void onSelectTime(String time)
                    {
                        // Turns the picker's text into month-day hours:minutes for display; if
                        // parsing fails the old text stays.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy年MM月dd日 HH:mm");
                        try
                        {
                            Date date = sdf.parse(time);
                            SimpleDateFormat sdf1 = new SimpleDateFormat(
                                    "MM-dd HH:mm");
                            String s = sdf1.format(date);
                            tvTimeStart.setText(s);
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        
                    }
                });
                util.dateTimePicKDialog();
            }
        });
        
        shopcarAmount = (TextView)findViewById(R.id.shopcar_list_sum);
        // The adapter reports each plus or minus press; the view is updated only when the reply
        // reaches resetAmount.
        adapter.setOnShopCarCountChangeListener(new ShopCarAdapter.OnShopCarCountChangeListener()
        {
            
            @Override
            public void onCount(ShopCarEntity shopCar, boolean isPlus, View view)
            {
                if (isPlus)
                {
                    // Saves the count minus one so a failed add can restore it.
                    oldNum.put(shopCar.getCommodityId(),
                            shopCar.getCurCount() - 1);
                    HttpUtil.doPost(context, "https://203.0.113.10/kls/in/shop!addShop", ADDSHOP,
                            handler, "shop.menuId", "22", "shop.num", "1",
                            "shop.sellerId", sellerId + "", "shop.userId",
                            getUserInfo().getId(), "shop.commodityId",
                            shopCar.getCommodityId());
                }
                else
                {
                    // Saves the count plus one so a failed minus or delete can restore it.
                    oldNum.put(shopCar.getCommodityId(),
                            shopCar.getCurCount() + 1);
                    // A count below 1 deletes the cart row by its id instead of decrementing it;
                    // delId marks which line resetAmount removes.
                    if (1 > shopCar.getCurCount())
                    {
                        delId = shopCar.getCommodityId();
                        HttpUtil.doPost(context, "https://203.0.113.10/kls/in/shop!delShop", DELSHOP,
                                handler, "shop.ids", shopCar.getId(),
                                "shop.userId", getUserInfo().getId());
                    }
                    else
                    {
                        // Decrements by one on the server, sending the same fields as the add
                        // request.
                        HttpUtil.doPost(context, "https://203.0.113.10/kls/in/shop!lessenShop",
                                SUBSHOP, handler, "shop.menuId", "22",
                                "shop.num", "1", "shop.sellerId", sellerId + "",
                                "shop.userId", getUserInfo().getId(),
                                "shop.commodityId", shopCar.getCommodityId());
                    }
                }
                
            }
        });
        
        ll_shop_car_title_back = (TextView)findViewById(R.id.ll_shop_car_title_back);
        ll_shop_car_title_back.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                ShopCarActivity.this.finish();
            }
        });
        
        // 配送固定信息
        tv_order_remark = (TextView)findViewById(R.id.tv_order_remark);
        sign_address = (TextView)findViewById(R.id.sign_address);
        sign_name = (TextView)findViewById(R.id.sign_name);
        sign_phone = (TextView)findViewById(R.id.sign_phone);
        ll_order_address = (LinearLayout)findViewById(R.id.ll_order_address);
        
        mPbLoadingBar = (ProgressBar)this
                .findViewById(R.id.fragment_simple_list_pb_loadingbar);
        mLvList = (ListView)this.findViewById(R.id.fragment_simple_list_lv);
        mLvList.setAdapter(adapter);
        
        ll_order_address.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Opens the address list with isSelect false; on return, onActivityResult reloads
                // the default address.
                Intent it = new Intent(context, GoodsAddressActivity.class);
                it.putExtra("isSelect", false);
                startActivityForResult(it, RESULT_ADDRESS);
            }
        });
    }
    
    private void loadaddress()
    {
        // Requests the user's addresses using the page and pageSize fields, 1 and 1000.
        HttpUtil.doPost(this, "https://203.0.113.10/kls/in/shop!selAddrList", ADDRESS, handler,
                "address.userId", getUserInfo().getId(), "pageNo",
                String.valueOf(page), "pageNum", String.valueOf(pageSize));
    }
    
    /**
     * Comma-joined cart row ids from the last resetAmount, passed to order confirmation.
     */
    private String ids = "";
    
    /**
     * Counts keyed by commodity id, saved before each change request and cleared after every
     * resetAmount.
     */
    private Map<String, Integer> oldNum = new HashMap<String, Integer>();
    
    /**
     * Runs each server reply on the activity's thread and always returns false.
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == CODE)
            {
                // Hidden before any check, so an empty reply still stops the loading bar.
                setProgressBarVisible(false);
                String json = String.valueOf(msg.obj);
                if (StringUtil.isEmpty(json))
                {
                    return false;
                }
                
                // Appends to list without clearing; load is called only from onCreate, so the list
                // is filled once.
                json2ShopList(json);
                
                // An empty cart leaves the total label untouched.
                if (list == null || list.size() == 0)
                {
                    return false;
                }
                resetAmount(null, false, false, false);
            }
            if (msg.what == ADDRESS)
            {
                String json = String.valueOf(msg.obj);
                if (StringUtil.isEmpty(json))
                {
                    return false;
                }
                
                // This local list shadows the cart list field and holds addresses.
                List<GoodsAddressEntity> list = anlayJson(json);
                if (list != null && list.size() > 0)
                {
                    for (int i = 0; i < list.size(); i++)
                    {
                        // Each default entry overwrites the fields, so the last default in the
                        // array wins; with none, address_id stays empty and ordering is blocked.
                        if (list.get(i).isDefault())
                        {
                            sign_address.setText("收货人：" + list.get(i).getUserName());
                            sign_name.setText("收货地址：" + list.get(i).getUserAddress());
                            sign_phone.setText("手机：" + list.get(i).getUserPhone());
                            address_id = list.get(i).getId();
                        }
                        
                    }
                }
            }
            
            if (msg.what == ADDSHOP || msg.what == DELSHOP
                    || msg.what == SUBSHOP)
            {
                String json = String.valueOf(msg.obj);
                if (!StringUtil.isEmpty(json))
                {
                    JSONObject object;
                    try
                    {
                        object = new JSONObject(json);
                        String code = object.getString("code");
                        String msgStr = object.getString("msg");
                        // Any code other than "1" rolls the change back; for a delete the line is
                        // set to 1.
                        if (!"1".equals(code))
                        {
                            resetAmount(null, true, msg.what == DELSHOP, false);
                        }
                        else
                        {
                            // A successful delete removes the line; plus and minus replies carry
                            // the updated line under "Shop", which resetAmount applies.
                            if (msg.what == DELSHOP)
                            {
                                resetAmount(null, true, msg.what == DELSHOP,
                                        true);
                            }
                            else
                            {
                                ShopCarEntity shop = obj2Shop(object
                                        .getJSONObject("Shop"));
                                resetAmount(shop, true, msg.what == DELSHOP,
                                        true);
                            }
                        }
                        // The server's message is shown whether the call succeeded or not.
                        ToastUtils.show(context, msgStr);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // Malformed JSON or a missing key reaches here, after which counts are
                        // left as the adapter set them.
                        ToastUtils.show(context, "操作异常");
                    }
                }
            }
            
            return false;
        }
    });
    private Context context;
    
    /**
     * Commodity id of the line with a delete in flight; empty when none.
     */
    private String delId = "";
    
    /**
     * Turns the address reply into entities; returns null when code is empty, when "lists" is
     * empty, or when the first entry fails to parse.
     */
    private List<GoodsAddressEntity> anlayJson(String json)
    {
        List<GoodsAddressEntity> list = null;
        try
        {
            JSONObject object = new JSONObject(json);
            String code = object.getString("code");
            if (StringUtil.isEmpty(code) || code.equals(""))
            {
                return null;
            }
            JSONArray array = object.getJSONArray("lists");
            if (array == null || array.length() == 0)
            {
                return null;
            }
            for (int i = 0; i < array.length(); i++)
            {
                // Created lazily, so an error on the first entry still returns null.
                if (list == null)
                {
                    list = new ArrayList<GoodsAddressEntity>();
                }
                JSONObject child = array.getJSONObject(i);
                GoodsAddressEntity entity = new GoodsAddressEntity();
                entity.setUserId(child.getString("userId"));
                // The server flags the default address with 1 under "isDefualt"; any other number
                // is not default.
                entity.setDefault(child.getInt("isDefualt") == 1);
                entity.setUserAddress(child.getString("address"));
                entity.setUserName(child.getString("name"));
                entity.setUserPhone(child.getString("tel"));
                entity.setId(child.getString("id"));
                list.add(entity);
            }
        }
        catch (JSONException e)
        {
            // Entries parsed before an error are still returned.
            e.printStackTrace();
        }
        
        return list;
    }
    
    /**
     * Adds to list each row of "lists" that belongs to this seller; a JSON error stops the loop
     * and keeps rows already added.
     */
    private void json2ShopList(String json)
    {
        try
        {
            JSONObject object = new JSONObject(json);
            JSONArray array = object.getJSONArray("lists");
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject c = array.getJSONObject(i);
                String sellId = c.getString("sellerId");
                if (sellId != null && sellerId == Integer.parseInt(sellId))
                {
                    list.add(obj2Shop(c));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Maps one cart row to an entity; any missing key throws JSONException to the caller.
     */
    private ShopCarEntity obj2Shop(JSONObject c) throws JSONException
    {
        ShopCarEntity ccar = new ShopCarEntity();
        String name = c.getString("name");
        ccar.setAddTime(c.getString("addTime"));
        ccar.setCheck(false);
        ccar.setCommodityId(c.getString("commodityId"));
        ccar.setContent(c.getString("content"));
        ccar.setCurprice(c.getString("curprice"));
        ccar.setCommoditynum(c.getInt("commoditynum"));
        ccar.setCuxiao(c.getString("cuxiao"));
        ccar.setId(c.getString("id"));
        ccar.setIds(c.getString("ids"));
        ccar.setIson(c.getString("ison"));
        ccar.setLogo(c.getString("logo"));
        ccar.setMenuId(c.getString("menuId"));
        ccar.setName(name);
        String num = c.getString("num");
        ccar.setNum(num);
        // The server's num gives both the text count and the int count the total is built from.
        ccar.setCurCount(num == null ? 0 : Integer.parseInt(num));
        ccar.setPrice(c.getString("price"));
        // Seller id is taken from the activity, not from the row.
        ccar.setSellerId(sellerId + "");
        ccar.setSellername(c.getString("sellername"));
        ccar.setStatus(c.getString("status"));
        ccar.setSumPrice(c.getString("sumPrice"));
        ccar.setUserId(c.getString("userId"));
        ccar.setUnit(c.getString("unit"));
        ccar.setMarketnum(c.getString("marketnum"));
        String isLimit = c.getString("isLimit");
        // The text "null" or a null value counts as 0; otherwise the text must be an integer.
        ccar.setIsLimit((isLimit == null || "null".equals(isLimit)) ? 0
                : Integer.parseInt(isLimit));
        String limitType = c.getString("limitType");
        ccar.setLimitType((limitType == null || "null".equals(limitType)) ? 0
                : Integer.parseInt(limitType));
        return ccar;
    }
    
    /**
     * Reads the logged-in user from the "app_userinfo" cache; returns null when nothing is stored.
     */
    public UserInfoEntity getUserInfo()
    {
        String json = CacheUtils.getCacheString("app_userinfo",
                context);
        return StringUtil.isEmpty(json) ? null : new Gson().fromJson(json,
                UserInfoEntity.class);
    }
}
