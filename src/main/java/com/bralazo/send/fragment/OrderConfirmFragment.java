/*
 * Checkout screen for one seller's cart: it receives the seller id, shop ids, order total, remark,
 * delivery time and address id as arguments, lets the user choose a payment method, one cash
 * coupon or a capped wallet deduction, and posts the order to the server. Every server reply and
 * the Alipay result arrive on the single handler and are dispatched by their what code. Wallet
 * input, coupon choice and the wallet switch all report through totalListener, which rewrites
 * mTvPayTotal. opear later sends that label's text as the amount to pay. isCommit blocks a second
 * submission until a reply or payment step clears it.
 */
package com.bralazo.send.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bralazo.send.R;
import com.bralazo.send.activity.CashCouponActivity;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.activity.MainActivity;
import com.bralazo.send.entity.CashEntity;
import com.bralazo.send.entity.GoodsAddressEntity;
import com.bralazo.send.entity.OrderEntity;
import com.bralazo.send.entity.ShopCarEntity;
import com.bralazo.send.entity.UserDirEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.DateTimePickDialogUtil;
import com.bralazo.send.util.HttpUtil;
import com.bralazo.send.util.PayResult;
import com.bralazo.send.util.PayUtil;
import com.bralazo.send.util.StringUtil;
import com.bralazo.send.util.ToastUtils;
import com.bralazo.send.util.UiUtil;
import com.bralazo.send.util.WxPayUtil;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmFragment extends BaseFragment {

    /**
     * What code of the address-save reply requested by load.
     */
    private static final int CHANGE = 1222;
    /**
     * Bundle keys; instance writes the id, ids, total, remark, time and address keys and onCreate
     * reads the same keys back.
     */
    public static final String EXTRA_ADDRESS = "OrderConfirmActivity.address";
    public static final String EXTRA_ID = "OrderConfirmFragment.id";
    public static final String EXTRA_IDS = "OrderConfirmFragment.ids";
    public static final String EXTRA_NAEM = "OrderConfirmActivity.name";
    public static final String EXTRA_PHONE = "OrderConfirmActivity.phone";
    public static final String EXTRA_REMARK = "OrderConfirmActivity.remark";
    public static final String EXTRA_TIME = "OrderConfirmActivity.time";
    public static final String EXTRA_TOTAL = "OrderConfirmFragment.total";
    /**
     * What code of the addOrder reply posted by opear.
     */
    public static final int ORDERCONFIRM = 10001;
    /**
     * What code of the coupon-eligibility reply requested by loadUser.
     */
    private static final int isCash = 10011;

    private TextView mTvTotal;
    private TextView mTvPayTotal;
    private TextView mTvPayType;
    private TextView mTvCash;
    private TextView mTvMoney;
    private TextView mTvDate;
    private ImageView mIvCash;
    private ImageView mIvJf;
    private ImageView mIvMoney;
    private EditText mEtJf;
    private EditText mEtMoney;
    private EditText mEtBrief;
    private TextView mTvCashBtn;
    private TextView mTvPayBtn;
    private TextView mTvJf;
    
    
    LinearLayout mRlCash;
    private ImageView iv_switch;
    private ImageView iv_alipay_rad;
    private ImageView iv_wxpay_rad;
    private ImageView iv_nopay_rad;
    private TextView tv_send_time;
    private LinearLayout ll_alipay;
    private LinearLayout ll_nopay;
    private LinearLayout ll_wxpay;
    private DateTimePickDialogUtil util;
    
    /**
     * Coupon returned by CashCouponActivity; its id goes out as couponId only while the coupon
     * button shows the selected-coupon label.
     */
    private CashEntity select;
    /**
     * Seller id, sent as userOrder.sellerId; ids below goes out as userOrder.shops and address as
     * userOrder.addressId.
     */
    private String id="";
    private String ids="";
    private String address="";
    /**
     * Delivery time sent as schTime; the time picker overwrites it in "MM-dd HH:mm" form.
     */
    private String start_time="";
    private String remark="";
    /**
     * Wallet balance taken from the cached user in loadUser; while it is 0 the wallet switch
     * refuses to turn on.
     */
    private int wallet;
    private int statue=0;
    
    /**
     * Order total from the arguments; it is not changed here, and every deduction is computed
     * fresh from it, so a new deduction replaces the last one instead of adding to it.
     */
    private double total;
    
    private OnTotalListener totalListener;

    public OnTotalListener getTotalListener() {
        return totalListener;
    }

    public void setTotalListener(OnTotalListener totalListener) {
        this.totalListener = totalListener;
    }

    /**
     * Factory that packs the order data into arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static OrderConfirmFragment instance(String id,String ids,double total,String remark,String start_time,String address) {
        OrderConfirmFragment f = new OrderConfirmFragment();

        final Bundle args = new Bundle();
        
        args.putString(EXTRA_ID, id);
        args.putString(EXTRA_IDS, ids);
        args.putDouble(EXTRA_TOTAL, total);
        args.putString(EXTRA_REMARK, remark);
        args.putString(EXTRA_TIME, start_time);
        args.putString(EXTRA_ADDRESS, address);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
           // getArguments must be non-null here, so the fragment has to be built through instance.
           id=getArguments().getString(EXTRA_ID);
           ids=getArguments().getString(EXTRA_IDS);
           total=getArguments().getDouble(EXTRA_TOTAL);
           remark=getArguments().getString(EXTRA_REMARK);
           start_time=getArguments().getString(EXTRA_TIME);
           address=getArguments().getString(EXTRA_ADDRESS);
           if (id==null||ids==null||0>=total) {
            return;
        }
    }
    /**
     * Set by opear before posting and cleared on each failure branch and when a payment step
     * starts or ends; while true the pay button does nothing.
     */
    private boolean isCommit=false;
    
    
    /**
     * True while the wallet deduction is on; only then is mEtMoney visible and its text sent as
     * the wallet amount.
     */
    private boolean switch_on=false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        util=new DateTimePickDialogUtil(getActivity());
        View view = inflater.inflate(R.layout.fragment_orderconfirm, container, false);
           //钱包抵扣开关
        iv_switch = (ImageView) view.findViewById(R.id.iv_switch);
        // One MyOclick class handles the switch and the three payment rows, choosing by view id.
        iv_switch.setOnClickListener(new MyOclick());
        
        tv_send_time = (TextView) view.findViewById(R.id.tv_send_time);
        // Alias of tv_send_time, so the picker writes into the same label initData fills.
        mTvDate = tv_send_time;
        iv_alipay_rad = (ImageView) view.findViewById(R.id.iv_alipay_rad);
        iv_wxpay_rad = (ImageView) view.findViewById(R.id.iv_wxpay_rad);
        iv_nopay_rad = (ImageView) view.findViewById(R.id.iv_nopay_rad);
        ll_alipay = (LinearLayout) view.findViewById(R.id.ll_alipay);
        ll_nopay = (LinearLayout) view.findViewById(R.id.ll_nopay);
        ll_wxpay = (LinearLayout) view.findViewById(R.id.ll_wxpay);
        ll_alipay.setOnClickListener(new MyOclick());
        ll_nopay.setOnClickListener(new MyOclick());
        ll_wxpay.setOnClickListener(new MyOclick());
        
        
        //下方按钮
        mTvTotal = (TextView) view.findViewById(R.id.order_user_paytotal);
        mTvMoney = (TextView) view.findViewById(R.id.orderconfirm_order_money_title);
        mTvCash = (TextView) view.findViewById(R.id.order_user_cash);
        mTvPayTotal = (TextView) view.findViewById(R.id.order_user_total);
        mTvPayType = (TextView) view.findViewById(R.id.orderconfirm_payment);
        mTvCashBtn = (TextView) view.findViewById(R.id.orderconfirm_order_quan_text);
        mEtMoney = (EditText) view.findViewById(R.id.orderconfirm_order_money_input);
        mTvPayBtn = (TextView) view.findViewById(R.id.order_user_paybtn);
        mRlCash=(LinearLayout) view.findViewById(R.id.orderconfirm_cashcoupon);

        // Caps the wallet deduction at 10; the listener's "10.00" reset and toast match this cap.
        transactionMoneyInput(10.00, mEtMoney);
        mRlCash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                      
            }
        });
        
        mTvCashBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Picking a coupon first turns the wallet off; clearing mEtMoney fires its watcher
                // with empty text, which puts the payable amount back to the full total.
                if (switch_on) {
                    mEtMoney.setText("");
                    mEtMoney.setVisibility(View.GONE);
                    iv_switch.setImageResource(R.drawable.icon_pay_off);
                    switch_on=false;
                }
                // iscoupon starts at 1, so the picker opens only after the eligibility reply sets
                // it to 0; otherwise the server message in couponStr is shown.
                if (getUserInfo()!=null) {
                    if (iscoupon==0) {
                        startActivityForResult(new Intent(getActivity(),CashCouponActivity.class), 120);
                    }else {
                        ToastUtils.show(getActivity(), couponStr);
                    }
                }else {
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }
            }
        });
        view.findViewById(R.id.orderconfirm_date_content).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				util.setOnSelectTimeListener(new DateTimePickDialogUtil.onSelectTimeListener() {

					@Override
					public void onSelectTime(String time) {
						 // The picker reports "yyyy年MM月dd日 HH:mm"; it is shortened to "MM-dd
						 // HH:mm". If parsing fails, the label and start_time keep their old
						 // values.
						 SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
						try {
							Date date = sdf.parse(time);
							 SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm");
							 String s = sdf1.format(date);
							mTvDate.setText(s);
							start_time = s;
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
				});
				util.dateTimePicKDialog();				
			}
		});
        // Shows the new payable amount, or "0" when it is not positive. When a watcher passes its
        // field and isMax, the field is reset to the cap. Example: total 25 and 12 typed gives
        // onTotal(15, true, field), so the label shows 15 and the field becomes 10.00.
        setTotalListener(new OnTotalListener() {
    		
    		@Override
    		public void onTotal(double total,boolean isMax,EditText input) {
    			String totalStr = StringUtil.getFormatDouble1(total);
    			if (total>0) {
    				mTvPayTotal.setText(totalStr);
				}else {
					mTvPayTotal.setText("0");
				}
    			
    			if (input!=null) {
    				if (isMax) {
    					ToastUtils.show(getActivity(), "一次最多只能使用10元钱包");
    					input.setText("10.00");
    				}
    			}
    			
    		}
    	});
        mTvPayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    // Ignores taps while an order is in flight.
			    if (!isCommit) {
			        opear();
                }
			}
		});
        initData();
        return view;
    }
    /**
     * Rebuilds the "order" object of the addOrder reply, with its shopList items, into an
     * OrderEntity. org.json getString throws when a key is missing, so any absent field returns
     * null, and the reply handler treats null as a failed order.
     */
    private OrderEntity anlayJson(String json) {
    	try {
			JSONObject obj=new JSONObject(json);
			JSONObject c=obj.getJSONObject("order");
			OrderEntity entity=new OrderEntity();
	    	entity.setAddress(c.getString("address"));
	    	entity.setAddressId(c.getString("addressId"));
	    	entity.setAddressName(c.getString("addressName"));
	    	entity.setAddTime(c.getString("addTime"));//addTime
	    	entity.setBrief(c.getString("brief"));//brief
	    	entity.setCode(c.getString("code"));//code
	    	entity.setCoupon(c.getString("coupon"));//coupon
	    	entity.setCouponId(c.getString("couponId"));//couponId
	    	entity.setDeliverId(c.getString("deliverId"));//deliverId
	    	entity.setExpress(c.getString("express"));//express
	    	entity.setId(c.getString("id"));//id
	    	entity.setIds(c.getString("ids"));//ids
	    	entity.setIntegral(c.getString("integral"));//integral
	    	entity.setIsdel(c.getString("isdel"));//isdel
	    	entity.setIsSettlement(c.getString("isSettlement"));//isSettlement
	    	entity.setName(c.getString("name"));//name
	    	entity.setNum(c.getString("num"));//num
	    	entity.setPayment(c.getString("payment"));//payment
	    	entity.setPaymentMon(c.getString("paymentMon"));//paymentMon
	    	entity.setSchTime(c.getString("schTime"));//schTime
	    	entity.setSellerId(c.getString("sellerId"));//sellerId
	    	entity.setSellerName(c.getString("sellerName"));//sellerName
	    	entity.setSellertel(c.getString("sellertel"));//sellertel
	    	JSONArray cca=c.getJSONArray("shopList");
	    	ShopCarEntity s;
	    	List<ShopCarEntity> cclist= new ArrayList<ShopCarEntity>();
	    	for (int j = 0; j <cca.length() ; j++) {
	    		s=new ShopCarEntity();
	    		JSONObject ccc=cca.getJSONObject(j);
	    		s.setAddTime(ccc.getString("addTime"));//addTime
	    		s.setCommodityId(ccc.getString("commodityId"));//commodityId
	    		s.setContent(ccc.getString("content"));//content
	    		s.setCurprice(ccc.getString("curprice"));//curprice
	    		s.setCuxiao(ccc.getString("cuxiao"));//cuxiao
	    		s.setId(ccc.getString("id"));//id
	    		s.setIds(ccc.getString("ids"));//ids
	    		s.setIson(ccc.getString("ison"));//ison
	    		s.setLogo(ccc.getString("logo"));//logo
	    		s.setMenuId(ccc.getString("menuId"));//menuId
	    		s.setName(ccc.getString("name"));//name
	    		s.setNum(ccc.getString("num"));//num
	    		s.setPrice(ccc.getString("price"));//price
	    		s.setSellerId(ccc.getString("sellerId"));//sellerId
	    		s.setSellername(ccc.getString("sellername"));//sellername
	    		s.setStatus(ccc.getString("status"));//status
	    		s.setSumPrice(ccc.getString("sumPrice"));//sumPrice
	    		s.setUserId(ccc.getString("userId"));//userId
	    		cclist.add(s);
			}
	    	entity.setShopList(cclist);
	    	entity.setShops(c.getString("shops"));//shops
	    	entity.setStatus(c.getString("status"));//status
	    	entity.setTel(c.getString("tel"));//tel
	    	entity.setTotal(c.getString("total"));//total
	    	entity.setUserId(c.getString("userId"));//userId
	    	entity.setWallet(c.getString("wallet"));//wallet
	    	return entity;
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
		return null;
	}
	/**
	 * Payment method code: "1" Alipay (the default), "2" WxPayUtil, "3" no online payment. The
	 * radio rows set it, and opear forces "3" when nothing is left to pay.
	 */
	private String payment="1";
    /**提交订单*/
    private void opear() {
    	// Strings because every form value is posted as text; integral is sent as "0" from here.
    	String userMoney = "0";
    	String userJf = "0";
    	String cash = "0";
    	if (switch_on) {
    		// Wallet amount is sent exactly as typed, and only when the switch is on and the field
    		// is not empty.
    		if (!UiUtil.isEmpty(mEtMoney)) {
    			userMoney = mEtMoney.getText().toString();
			}
		}
    	// The default label "选择优惠卷" has no dot, so a dot means the selected-coupon label set in
    	// onActivityResult is showing.
    	if (mTvCashBtn.getText().toString().contains(".")) {
			if (select!=null) {
				cash = select.getId();
			}
		}
    	// Set before the request so a quick second tap cannot post a duplicate order.
    	isCommit = true;
    	// The payable amount comes from the displayed label, so it carries the listener's
    	// formatting. A zero label switches the order to payment "3" before posting.
    	String payMoney = mTvPayTotal.getText().toString();
    	if (payMoney.equals("0")||payMoney.equals("0.0")||payMoney.equals("0.0")) {
    	    //不需要再付款了
    	    payment="3";
        }
	// The reply comes back to handler as ORDERCONFIRM; total is formatted the same way as the
	// labels, and express is fixed at "0.0".
	HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/shop!addOrder", ORDERCONFIRM, handler,
			"userOrder.userId",getUserInfo().getId(),
			"userId",getUserInfo().getId(),
			"userOrder.addressId",address,
			"userOrder.total",StringUtil.getFormatDouble1(total),
			"userOrder.schTime",start_time,
			"userOrder.express","0.0",
			"userOrder.sellerId",id,
			"userOrder.payment",payment,
			"userOrder.paymentMon",payMoney,
			"userOrder.integral",userJf,
			"userOrder.couponId",cash,
			"userOrder.wallet",userMoney,
			"userOrder.shops",ids,
			"userOrder.brief",remark
	);
}
	/**
	 * Attaches a watcher that turns the typed amount into a deduction from total, capped at max,
	 * and reports it through totalListener.
	 */
	public void transactionMoneyInput(final double max, final EditText input) {



		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}


			// Re-entry guard: setText inside this watcher, or inside the listener it calls, fires
			// afterTextChanged again. The nested call sees isChanged true and does nothing.
			private boolean isChanged = false;
			private String str;

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text means no deduction, so the full total is reported.
				if (s.toString().equals("")) {
					totalListener.onTotal(total - 0,false,input);
				} else {
					if (!isChanged) {
						isChanged = true;
						str = s.toString();
						
						// keep at most two decimal places
						boolean tag = false;
						int index = str.length() - 1;
						while (index >= 0) {
							char character = str.charAt(index);
							if ('.' == character && index == str.length() - 3) {
								tag = true;
								str = str.substring(0, index + 3);
								if (str.endsWith(".")) {
									str = str.substring(0, index + 1);
								}
								break;
							}
							index--;
						}

						if (tag) {
							input.setText(str);
						}
						try {
							// Text that is not a number, such as a lone ".", throws and is caught.
							// The payable label then keeps its last value, and isChanged is still
							// reset below.
							double curr = Double.valueOf(input.getText()
									.toString());
							// Above the cap the deduction is max, and isMax asks the listener to
							// clamp the field.
							if (max < curr) {
								if (totalListener != null) {
									totalListener.onTotal(total - max,true,input);
								}
							} else {
								if (totalListener != null) {
									// Within the cap, isMax is true only when the amount exceeds
									// total. Example: total 8 and 9 typed reports −1, which the
									// label shows as "0".
									totalListener.onTotal(total - curr,total < curr,input);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						isChanged = false;
					}
				}

			}
		});
	}
	/**
	 * Like transactionMoneyInput but for whole numbers divided by 100. Example: 350 typed deducts
	 * 3.5. Above max, the deduction is max / 100 in int arithmetic, and it passes no field, so
	 * nothing is clamped. Empty text is skipped and leaves the last amount shown.
	 */
	public void transactionIntegerInput(final int max, final EditText input) {
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!UiUtil.isEmpty(input)) {
					double curr = Double.valueOf(input.getText().toString());
					if (max < curr) {
						if (totalListener != null) {
							totalListener.onTotal(total - max / 100,total < curr/100,null);
						}
					} else {
						if (totalListener != null) {
							totalListener.onTotal(total - curr / 100,total < curr/100,null);
						}
					}

				}
			}
		});
	}
    private void initData() {
        tv_send_time.setText(start_time);
        loadUser();

    }
    /**
     * Shows the undiscounted total in both labels, then reads wallet and coupon count from the
     * cached user, so a logged-in user is required. It also starts the user refresh and
     * coupon-eligibility requests.
     */
    private void loadUser() {
    	mTvTotal.setText(StringUtil.getFormatDouble1(total));
		mTvPayTotal.setText(StringUtil.getFormatDouble1(total));
    	UserInfoEntity info = getUserInfo();
    	wallet = info.getWallet();
    	String intgeral = info.getIntegral();
    	int couponnum=info.getCouponnum();
    	mTvMoney.setText(String.valueOf(info.getWallet()) + "元");
    	if (!StringUtils.isEmpty(intgeral)) {
    		if (!intgeral.equals("0")&&!intgeral.equals("0.0")&&!intgeral.equals("0.00")) {
    				if (intgeral.contains(".")) {
    					intgeral = intgeral.substring(0, intgeral.indexOf("."));
    				}
    			Integer.valueOf(intgeral);
			}
		}
    	
    	// With no coupons the coupon button is disabled, so the picker cannot be opened.
    	if (couponnum==0) {
    		mTvCashBtn.setEnabled(false);
		}
    	else {
    		mTvCash.setText(String.valueOf(info.getCouponnum()) + "张");
    	}
    	// Refreshes the user; the CODE reply rewrites the wallet label and the saved user info.
    	HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/login!seluser", CODE, handler, "user.id",getUserInfo().getId());
    	/**判断现金券*/
    	HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/shop!iscoupon", isCash, handler, "id",getUserInfo().getId());
    }
    private String couponStr = "";
    /**
     * 1 until the server answers; only 0 lets the coupon picker open.
     */
    private int iscoupon = 1;
    /**
     * total is the new payable amount, isMax asks the listener to clamp the field, and input is
     * that field or null when no field is involved.
     */
    public interface OnTotalListener{
    	 void onTotal(double total,boolean isMax,EditText input);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Result 12345 carries a display label for the payment type.
    	if (resultCode==12345&&data!=null) {
			String pay = data.getStringExtra("paytype");
			if (!StringUtil.isEmpty(pay)) {
				mTvPayType.setText(pay);
			}
		}
    	// Result 189 comes from the coupon picker: "no_cash" removes the coupon and restores the
    	// full total. Otherwise the returned coupon is applied.
    	if (resultCode==189) {
    		String cash_str = data.getStringExtra("no_cash");
    		if (cash_str!=null&&cash_str.equals("no_cash")) {
    			mTvCashBtn.setText("选择优惠卷");
    			if (select!=null) {
    				if (totalListener!=null) {
    					totalListener.onTotal(total,total>select.getFacevalue(),null);
					}
				}
    			return;
			}else {
				if (data!=null) {
					// Applies the coupon's face value to total. Example: total 30 with a 5 coupon
					// reports 25.
					select = (CashEntity) data.getSerializableExtra("cash");
					if (select!=null) {
	        			mTvCashBtn.setText("已选择了一张 "+select.getFacevalue()+"元的现金券");
	        			if (totalListener!=null) {
	        				totalListener.onTotal(total - select.getFacevalue(),total > select.getFacevalue(),null);
						}
	        		}
				}
			}
		}
    	
    	// Result 190 carries an address, which load saves on the server as the default.
    	if (resultCode == 190&&data!=null) {
    		GoodsAddressEntity entity = (GoodsAddressEntity) data.getSerializableExtra("address");
    		
    		load(entity);
		}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Built without a Looper, so it runs on the thread that created the fragment, which is where
     * views may be touched. The Alipay worker posts its result here for that reason. The what
     * branches are separate ifs, and every path returns false.
     */
    private Handler handler = new Handler(new Handler.Callback() {


		
        @Override
        public boolean handleMessage(Message msg) {
        	// Address-save reply: the returned address is turned into Gson JSON and cached under
        	// "order_address" only when it differs from the cached copy.
        	if (msg.what==CHANGE) {
        		String json = String.valueOf(msg.obj);
        		if (StringUtil.isEmpty(json)) {
					ToastUtils.show(getActivity(), "设置默认地址失败！");
					return false;
				}
        		try {
					JSONObject jsonObject = new JSONObject(json);
					String code = jsonObject.getString("code");
					if (StringUtil.isEmpty(code)||!code.equals("1")) {
						ToastUtils.show(getActivity(), "设置默认失败！");
						return false;
					}
					GoodsAddressEntity add = new GoodsAddressEntity();
					JSONObject c = jsonObject.getJSONObject("userAddr");
					add.setUserId(c.getString("userId"));//userId
					// The server sends isDefualt as an int; 1 means default.
					add.setDefault(c.getInt("isDefualt") == 1?true:false);//isDefualt
					add.setUserAddress(c.getString("address"));				
					add.setUserName(c.getString("name"));
					add.setUserPhone(c.getString("tel"));
					add.setId(c.getString("id"));//id
					String cache = CacheUtils.getCacheString("order_address", getActivity());
					String json2 = new Gson().toJson(add);
					if (!json2.equals(cache)) {
						System.out.println("缓存地址与当前默认地址不同，进行保存操作.....");
						CacheUtils.saveCacheString("order_address", json2, getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        	// Order reply: each failure branch shows the server msg or a generic toast and clears
        	// isCommit. On success the cart cache is emptied and the flow branches on payment.
        	if (msg.what == ORDERCONFIRM) {
				
				String json = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(json)) {
					ToastUtils.show(getActivity(), "提交订单失败！");
					isCommit=false;
					return false;
				}
				try {
					JSONObject jsonObject = new JSONObject(json);
					String code = jsonObject.getString("code");
					// A reply without "msg" throws here and lands in the catch, which clears
					// isCommit without a toast.
					String mssg = jsonObject.getString("msg");
					if (StringUtil.isEmpty(code)||!code.equals("1")) {
						if (!StringUtil.isEmpty(mssg)) {
							ToastUtils.show(getActivity(), mssg);
						}else {
							ToastUtils.show(getActivity(), "提交订单失败！");
						}						
						isCommit=false;
						return false;
					}
					// The whole reply is parsed a second time into an OrderEntity for the payment
					// step.
					OrderEntity order = anlayJson(json);
					if (order==null) {
						ToastUtils.show(getActivity(), "提交订单失败！");
						isCommit=false;
						return false;
					}
					//提交订单后，把购物车清空
					CacheUtils.saveCacheString("shop", "", getActivity().getApplication());
					
					// No online payment: go straight to MainActivity with the order_confirm marker
					// and close this screen.
					if (payment.equals("3")) {
					    System.out.println("货到付款不需走支付环节....");
					    isCommit=false;
					    Intent intent=new Intent(getActivity(),MainActivity.class);
					    intent.putExtra("order_confirm", "order_confirm");
                        startActivity(intent);
					    getActivity().finish();
                        return false;
                    }
					// WxPayUtil gets the new order id; this screen stays open, and isCommit is
					// cleared right away.
					if (payment.equals("2")) {
					    System.out.println("微信支付环节....");
					    isCommit=false;
					    WxPayUtil util = WxPayUtil.instance(getActivity().getApplicationContext());
					    util.startPay(order.getId());
					}
					//1=支付宝,2=微信
					if (payment.equals("1")) {
						// Alipay subject is the seller name. The body is "购买了" followed by each
						// item as "name*num" padded with four spaces. PayUtil.pay builds the order
						// string from paymentMon and the order code.
						String pName = order.getSellerName();
						StringBuffer b = new StringBuffer();
						b.append("购买了");
						List<ShopCarEntity> shopList = order.getShopList();
						for (int i = 0; i < shopList.size(); i++) {
							ShopCarEntity shopCarEntity = shopList.get(i);
							b.append("    ");
							b.append(shopCarEntity.getName()+"*"+shopCarEntity.getNum());
							b.append("    ");
						}
						String pIntro = b.toString();
						final String payInfo = PayUtil.pay(pName, pIntro, order.getPaymentMon(), order.getCode());
						// PayTask.pay blocks until the user finishes, so it runs on a new thread
						// and hands the result back through handler.
						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(getActivity());
								// 调用支付接口，获取支付结果
								String result = alipay.pay(payInfo);

								Message msg = new Message();
								// what 1 routes the raw result string to the Alipay result branch
								// below.
								msg.what = 1;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						};

						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();						
					}					
				} catch (JSONException e) {
					isCommit=false;
					e.printStackTrace();
				}
				
			}
        	// Alipay result: isCommit is cleared and a toast shows by status. The app then returns
        	// to MainActivity and closes this screen whatever the status.
        	if (msg.what == 1) {
        		isCommit=false;
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				System.out.println("支付结果:"+resultInfo);

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) { 
					Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				Intent intent=new Intent(getActivity(),MainActivity.class);
				intent.putExtra("order_confirm", "order_confirm");
                startActivity(intent);
				getActivity().finish();
			}
        	// User refresh reply: a malformed body is ignored, and only code 1 updates the wallet
        	// label and the saved user info.
        	if (msg.what == CODE) {
				String json = String.valueOf(msg.obj);
				if (StringUtil.isEmpty(json)) {
					return false;
				}
				UserDirEntity userDir = null;
				try {
					userDir = new Gson().fromJson(json, UserDirEntity.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if ((userDir!=null)&&(userDir.getCode()==1)) {
					mTvMoney.setText(String.valueOf(userDir.getUserInfo().getWallet())+"元");
					saveUserInfo(userDir.getUserInfo());
				}
			}
        	
        	// Eligibility reply: fields are read in order, so a reply with msg but no iscoupon
        	// updates couponStr and leaves iscoupon as it was.
        	if (msg.what == isCash) {
        		String json = String.valueOf(msg.obj);
        		if (!StringUtil.isEmpty(json)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						couponStr = jsonObject.getString("msg");
						iscoupon = jsonObject.getInt("iscoupon");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
    
            return false;
        }
    });

    /**
     * Posts the chosen address with isDefualt "1", so it becomes the default; the reply comes back
     * as CHANGE.
     */
    private void load(GoodsAddressEntity entity) {
		HttpUtil.doPost(getActivity(), "https://203.0.113.10/kls/in/shop!addOrUpdateAddr", CHANGE, handler, 
				"address.userId",entity.getUserId(),
				"address.address",entity.getUserAddress(),
				"address.name",entity.getUserName(),
				"address.tel",entity.getUserPhone(),
				"address.id",entity.getId(),
				"address.isDefualt","1");	
	}
	/**
	 * Shared click handler. Turning the wallet on drops any coupon, and each payment row sets
	 * payment and checks only its own radio image.
	 */
	private class MyOclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
            case R.id.iv_switch:
            	// A dotted label exists only after select has been set, so select is non-null
            	// here. The coupon is dropped and the full total is restored.
            	if (mTvCashBtn.getText().toString().contains(".")) {
                	mTvCashBtn.setText("选择优惠卷");
                	totalListener.onTotal(total - 0,total > select.getFacevalue(),null);
                }
                // Turning off clears mEtMoney, whose watcher restores the full total; turning on
                // only shows the field.
                if (wallet!=0) {
                	  if (switch_on) {
                      	mEtMoney.setText("");
                      	mEtMoney.setVisibility(View.GONE);
                      	iv_switch.setImageResource(R.drawable.icon_pay_off);
                      	switch_on=false;
  					}else {
  						mEtMoney.setVisibility(View.VISIBLE);
                    	iv_switch.setImageResource(R.drawable.icon_pay_on);
                    	switch_on=true;
  					}
  				}else {
  					Toast.makeText(getActivity(), "你钱包没有可用金额", Toast.LENGTH_SHORT).show();
  				}
                  
                break;
            case R.id.ll_alipay:
                // Alipay row: payment "1".
                payment = "1";
                iv_alipay_rad.setImageResource(R.drawable.icon_check_pay);
                iv_nopay_rad.setImageResource(R.drawable.icon_un_check_pay);
                iv_wxpay_rad.setImageResource(R.drawable.icon_un_check_pay);
                break;
            case R.id.ll_wxpay:
            	// WxPayUtil row: payment "2".
            	payment = "2";
                iv_alipay_rad.setImageResource(R.drawable.icon_un_check_pay);
                iv_nopay_rad.setImageResource(R.drawable.icon_un_check_pay);
                iv_wxpay_rad.setImageResource(R.drawable.icon_check_pay);
                break;
            case R.id.ll_nopay:
            	// No-payment row: payment "3".
            	payment = "3";
                iv_alipay_rad.setImageResource(R.drawable.icon_un_check_pay);
                iv_nopay_rad.setImageResource(R.drawable.icon_check_pay);
                iv_wxpay_rad.setImageResource(R.drawable.icon_un_check_pay);
                break;
            }           

        }
    }


}
