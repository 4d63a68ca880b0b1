/*
 * Shows one product's price, title, unit, image carousel and HTML description, together with a
 * cart bar and a popup cart list for the current seller. The cart is a map keyed by product id
 * that the caller supplies through setShop. The caller must also set the listener and the seller
 * id before the view is created, then call loadData once the views exist. Each count change from
 * GoodsCountView updates the map, recomputes the bar totals and saves the whole map as JSON
 * through CacheUtils. Pressing plus also flies a small image across a temporary layer on the
 * window.
 */
package com.bralazo.send.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bralazo.send.R;
import com.bralazo.send.activity.DetailActivity;
import com.bralazo.send.adapter.ShopItemAdapter;
import com.bralazo.send.entity.AdEntity;
import com.bralazo.send.entity.GoodsEntity;
import com.bralazo.send.entity.ShopImageEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.PhoneUtils;
import com.bralazo.send.view.AdvertisementView;
import com.bralazo.send.view.GoodsCountView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailFragment extends BaseFragment{

    /**
     * Appended to the app's private files directory to give one folder for both the WebView
     * database and its app cache.
     */
    private final static String APP_CACAHE_DIRNAME = "/webcache";

    private AdvertisementView mAdvContent;
    private TextView mTvCurPrice,mTvOriPrice,goodsTitle, goodsUnit;
    private WebView webView;

    private PopupWindow popShopCar;
    private TextView tvOrderCount,tvOrderAmount;
    private TextView tvShopCarOrderCount,tvShopCarOrderAmount;

    private ListView shopListView;
    private GoodsCountView goodsCountView;

    private ImageView buyImg;//商品图
    //动画
    private ViewGroup anim_mask_layout;//动画层
    private ShopItemAdapter shopItemAdapter;
    /**
     * Holds the caller's map itself, not a copy, so puts and removes made here are visible to
     * whoever passed it in. It may hold goods from other sellers, which the totals filter out.
     */
    private Map<Integer,GoodsEntity> shop;//购物车
    private GoodsEntity goods;
    private Integer sellerId;

    /**
     * Read and written only through its accessors here.
     */
    private boolean isList;//购物车列表页面是否重新加载

    private OnComplateListener onComplateListener;

    private ProgressBar url_bar;

    /**
     * Formats totals to two decimals: 17 gives "17.00" and 0 gives "0.00".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    /** 商品ID **/
    private Integer prodId;
    /** google gson **/
    private Gson GSON = new Gson();

    /**
     * The listener must be set beforehand, because onComplate is called before the cart popup and
     * its adapter are created. The seller id must also be set first, because the adapter receives
     * it here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);

        mAdvContent = (AdvertisementView)view.findViewById(R.id.main_ad_list);
        webView = (WebView) view.findViewById(R.id.wb_pro_detail);
        url_bar = (ProgressBar) view.findViewById(R.id.goods_loading);
        // The carousel height is 9/16 of the screen width, using integer division first: for a
        // width of 1080, 1080/16 is 67, so the height is 603.
        int h = PhoneUtils.getInstance(getActivity()).getPhoneWidth() / 16 * 9;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        mAdvContent.setLayoutParams(lp);

        mTvCurPrice = (TextView) view.findViewById(R.id.goods_cur_price);
        mTvOriPrice = (TextView) view.findViewById(R.id.goods_ori_price);
        goodsCountView = (GoodsCountView)view.findViewById(R.id.goods_count);
        url_bar.setVisibility(View.VISIBLE);
        tvOrderCount = (TextView) view.findViewById(R.id.order_count);
        tvOrderAmount = (TextView) view.findViewById(R.id.order_amount);
        goodsTitle = (TextView) view.findViewById(R.id.goods_title);
        goodsUnit = (TextView) view.findViewById(R.id.goods_unit);
        //初始化页面完成后，回调
        this.onComplateListener.onComplate();
        //购物车窗口
        View shopCarView = getActivity().getLayoutInflater().inflate(R.layout.pop_shop_car, null);
        popShopCar = new PopupWindow(shopCarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popShopCar.setAnimationStyle(R.style.pop_shop_car_style);
        popShopCar.setFocusable(true);
        // Any touch on the popup content closes it, restores full window opacity and resyncs the
        // count widget with the map. If the product is still in the cart, its entry is shown;
        // otherwise the current goods is reset to zero. Returning false lets the touch continue to
        // the list rows.
        shopCarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popShopCar && popShopCar.isShowing()) {
                    backgroundAlpha(1f);
                    popShopCar.dismiss();
                    //从购物车中获取商品信息，填充商品数量显示
                    GoodsEntity g = shop.get(prodId);
                    if(null != g){
                        goodsCountView.initData(g);
                    }else{
                        goods.setCurCount(0);
                        goodsCountView.setCurrText(0);
                    }
                    changeShop();
                }
                return false;
            }
        });
        shopListView = (ListView) shopCarView.findViewById(R.id.shop_car_lv);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // shopData is the filtered list rebuilt by changeShopItem, so the position matches
                // the adapter row.
                GoodsEntity entity = shopData.get(position);
                // Opens a new detail screen for the tapped item, passing its id as a string and
                // the seller id, then closes the popup and finishes this activity.
                Intent it = new Intent(getActivity(), DetailActivity.class);
                it.putExtra("ShopDetailActivity.data", entity);
                it.putExtra("ShopDetailActivity.id", "" + entity.getCommodityId());
                it.putExtra("ShopDetailActivity.sellerid", sellerId);
                startActivityForResult(it, 10000);
                backgroundAlpha(1f);
                popShopCar.dismiss();
                getActivity().finish();
            }
        });
        // The adapter shares the same list and map objects, so refilling shopData in place and
        // calling notifyDataSetChanged is enough to refresh it.
        shopItemAdapter = new ShopItemAdapter(getActivity(), shopData, shop, sellerId);
        tvShopCarOrderCount = (TextView) shopCarView.findViewById(R.id.order_count);
        tvShopCarOrderAmount = (TextView) shopCarView.findViewById(R.id.order_amount);
        shopItemAdapter.setShopCarView(tvShopCarOrderCount, tvShopCarOrderAmount);
        // After a row is removed in the popup, the list and the popup totals are rebuilt from the
        // map.
        shopItemAdapter.setOnRemoveListener(new ShopItemAdapter.OnRemoveListener() {
            @Override
            public void remove() {
                changeShopItem();
            }
        });
        shopListView.setAdapter(shopItemAdapter);

        tvOrderCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                // The popup opens only when the cart count shown is not "0". The list is rebuilt
                // first, so it reflects the map at that moment.
                if (null == textView || !"0".equals(textView.getText().toString())) {
                    changeShopItem();
                    // Dims the window to 60% while the popup is open; the dismiss paths reset it
                    // to 1.
                    backgroundAlpha(0.6f);
                    popShopCar.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
            }
        });
        // The bar's submit button and the popup's submit button both hand off to the listener's
        // toShopCar.
        view.findViewById(R.id.order_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onComplateListener.toShopCar();
            }
        });
        shopCarView.findViewById(R.id.order_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onComplateListener.toShopCar();
            }
        });
        return view;
    }
    /**
     * Kept as one list object that is cleared and refilled, because the adapter holds this
     * reference.
     */
    private List<GoodsEntity> shopData = new ArrayList<GoodsEntity>();
    /**
     * Keeps map entries with a positive count from this seller and sums them into the popup
     * labels. For example, 2 items at 3.5 plus 1 item at 10 gives a count of 3 and an amount of
     * 17.0, shown as ￥17.00元.
     */
    private void changeShopItem(){
        shopData.clear();
        int count = 0;
        double amount = 0;
        for (Map.Entry<Integer, GoodsEntity> entry : shop.entrySet()) {
            GoodsEntity ge = entry.getValue();
            // Both sellerId and each entry's seller id are unboxed here, so neither may be null.
            if (ge.getCurCount() > 0 && sellerId.intValue() == ge.getSellerId().intValue()) {
                shopData.add(ge);
                count = count+ge.getCurCount();
                amount = amount+ge.getCurCount() * ge.getCurPrice();
            }
        }
        tvShopCarOrderCount.setText(String.valueOf(count));
        tvShopCarOrderAmount.setText("￥" + df.format(amount) + "元");
        shopItemAdapter.notifyDataSetChanged();
    }

	/**
	 * Must run after onCreateView, since it writes to the views found there. It stores the goods
	 * and its id, which the popup dismiss path uses to look the product up in the map.
	 */
	public void loadData(final GoodsEntity goods){
		this.goods = goods;
        prodId = goods.getProdId();
		mTvCurPrice.setText(""+goods.getCurPrice());
		mTvOriPrice.setText("￥" + goods.getOriPrice());
		mTvOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        goodsTitle.setText(goods.getTitle());
        goodsUnit.setText(goods.getUnit());

        goodsCountView.initData(goods);

        changeShop();
        // The goods passed to the callback supplies the map key. A positive count puts it in the
        // cart, and zero or less removes it. After either change, the totals are recomputed and
        // the cart is saved.
        goodsCountView.setCountListener(new GoodsCountView.OnCountListener() {

            @Override
            public void onCount(GoodsEntity goods, boolean isPlus,View view) {
                if(isPlus){
                    // The window position of the pressed plus button becomes the start point of
                    // the fly-to-cart animation.
                    int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
                    view.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
                    buyImg = new ImageView(getActivity());// buyImg是动画的图片，我的是一个小球（R.drawable.sign）
                    buyImg.setImageResource(R.drawable.sign);// 设置buyImg的图片
                    startAnim(buyImg, start_location);// 开始执行动画
                }
                Integer key = goods.getProdId();
                if (goods.getCurCount() > 0) {
                    shop.put(key, goods);
                }else{
                    shop.remove(key);
                }
               changeShop();
            }
        });
            // Enables JavaScript, DOM storage and the web database for the description page.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // 启用数据库
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);

            // 设置数据库与应用缓存路径
            String dir = getActivity().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
            webView.getSettings().setDatabasePath(dir);
            webView.getSettings().setAppCachePath(dir);
            webView.getSettings().setAppCacheEnabled(true);

            webView.setWebChromeClient(new WebChromeClient());

            // Returning true from shouldOverrideUrlLoading keeps link navigation from loading
            // inside this WebView.
            webView.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
                    // The spinner is hidden as soon as loading starts, not when it finishes.
                    url_bar.setVisibility(View.GONE);
				}

			});

            // The wrapper CSS removes margins, sets 14px text and stretches images to the full
            // width.
            String htmlData = "<!doctype html><html><head><style>*{margin:0;padding:0;font-size:14px;}img{border:0;width:100%}</style></head><body>";
            // Null content gives an empty body.
            htmlData+=goods.getContent()==null?"":goods.getContent();
            // Entity-escaped HTML is turned back into markup. Because &amp; is replaced first,
            // "&amp;lt;" becomes "&lt;" and then "<".
            htmlData = htmlData.replaceAll("&amp;", "&").replaceAll("&quot;","\"").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            htmlData+="</body></html>";
            // With a null base URL, WebView uses about:blank as the page's origin, so relative
            // links in the content have no base to resolve against.
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
	}

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // Changes the alpha of the whole activity window, where 1 is fully opaque.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Uses the same seller filter as changeShopItem but writes to the bar labels. It still saves
     * the entire map, including other sellers' entries, under the cache key "shop".
     */
    private void changeShop(){
        int count = 0;
        double amount = 0;
        for (Map.Entry<Integer, GoodsEntity> entry : shop.entrySet()) {
            GoodsEntity ge = entry.getValue();
            if (ge.getCurCount() > 0 && sellerId.intValue() == ge.getSellerId().intValue()) {
                count = count+ge.getCurCount();
                amount = amount+ge.getCurCount() * ge.getCurPrice();
            }
        }
        tvOrderCount.setText(String.valueOf(count));
        tvOrderAmount.setText("￥" + df.format(amount) + "元");
        //购物车缓存
        CacheUtils.saveCacheString("shop", GSON.toJson(shop), getActivity());
    }

    /**
     * Wraps each image URL in an AdEntity with an empty second field. The data is set only while
     * the carousel is empty, so later calls keep the first set of images. Both click callbacks do
     * nothing.
     */
    public void displayImgs(List<ShopImageEntity> list, FragmentManager manager){
        List<AdEntity> dataList = new ArrayList<AdEntity>();
        for (ShopImageEntity shopImageEntity : list) {
            dataList.add(new AdEntity(shopImageEntity.getUrl(), ""));
        }
        if (mAdvContent.getDataCount() == 0) {
            mAdvContent.setData(manager, dataList, 0, true);
        }
        mAdvContent.setOnImageClickListener(new AdvertisementView.OnImageClickListener() {

            @Override
            public void onDoubleClickItem(int position) {
            }

            @Override
            public void onClickItem(int position) {
            }
        });
    }

    /**
     * 开始加入购物车动画
     * @param v
     * @param start_location
     */
    private void startAnim(final View v,int[] start_location) {
        // Every plus press builds a new layer on the window; the end listener removes it again.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);//把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
        int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
        // The end point is found through the activity, so it is the first view with this id in the
        // activity's hierarchy.
        TextView orderCount = (TextView) getActivity().findViewById(R.id.order_count);
        orderCount.getLocationInWindow(end_location);// orderCount是界面中购物车的数量显示（动画的结束位置）

        // 计算位移
        int endX = 0 - start_location[0] + 80;// 动画位移的X坐标
        // The X offset always ends the image 80 pixels from the window's left edge: a start of 900
        // gives -820. The Y offset is the vertical gap to the count label: a start of 1200 and an
        // end of 1700 give 500.
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标
        // A linear X movement combined with an accelerating Y movement makes the image travel
        // along a curve.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0,
                endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
                0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationY.setFillAfter(true);

        // Passing false lets each child keep its own interpolator, while the 300 ms duration is
        // applied to both.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(300);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                // 动画结束后（这次绘制之后）移除动画层，免得每次加购都在窗口上多留一层
                final ViewGroup layer = (ViewGroup) v.getParent();
                // The layer's parent is the decor view it was added to in createAnimLayout.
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
     */
    private ViewGroup createAnimLayout() {
        // The layer fills the decor view and is transparent, so it sits above all content without
        // hiding it.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);// 动画层的背景颜色为透明
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 将要执行动画的view 添加到动画层
     *
     * @param vg
     *            动画的载体
     * @param view
     *            动画的作用物体
     * @param location
     *            动画的开始位置
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        // Because the layer fills the window from its origin, left and top margins place the image
        // at the given window coordinates.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;// 动画的开始位置坐标X
        lp.topMargin = y;// 动画的开始位置坐标Y
        view.setLayoutParams(lp);
        return view;
    }

    public Map<Integer, GoodsEntity> getShop() {
        return shop;
    }

    /**
     * Stores the reference; a null map would fail at the first total calculation.
     */
    public void setShop(Map<Integer, GoodsEntity> shop) {
        this.shop = shop;
    }

    public boolean isList() {
        return isList;
    }

    public void setList(boolean isList) {
        this.isList = isList;
    }

    public OnComplateListener getOnComplateListener() {
        return onComplateListener;
    }

    public void setOnComplateListener(OnComplateListener onComplateListener) {
        this.onComplateListener = onComplateListener;
    }

    /**
     * onComplate is called from onCreateView, and toShopCar from either submit button.
     */
    public interface OnComplateListener{
        /**
         * 初始化商品信息完毕
         */
        void onComplate();

        /**
         * 去购物车结算
         */
        void toShopCar();

    }

    public Integer getSellerId() {
        return sellerId;
    }

    public void setSellerId(Integer sellerId) {
        this.sellerId = sellerId;
    }
}
