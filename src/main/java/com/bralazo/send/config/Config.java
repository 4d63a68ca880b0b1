/*
 * Collects string constants shared across the app: keys for cached values, and server endpoint
 * URLs with the request parameter names sent alongside them. Each URL is built once, when
 * serverInterface is initialised, by joining PROTOCOL, SERVER_IP and PROJECT into URL_SERVER and
 * then, in most cases, appending PORT and an action name. The nested classes only group constants
 * by feature and hold no state; preference has no members. Because SERVER_IP is read at runtime,
 * none of the derived URLs are compile-time constants, so callers read them from this class
 * instead of having them inlined.
 */
package com.bralazo.send.config;

/**
 * 存储服务器地址和标志信息
 */
public final class Config {
    /**
     * preference中key储存值定义
     */
    public static final class preference {
    }

    /***
     * cachedString保存的常量
     */
    public static final class cachedString {
        public static final String EXTRA_INFO = "app_userinfo";//保存的用户id信息值
        public static final String instance_id="id_instance";
        public static final String instance_name="name_instance";
        public static final String EXTRA_SHOP="shop";
        public static final String EXTRA_Address="order_address";
    }

    /**
     * 定义所有服务器地址模块
     */
    public static final class serverInterface {
        public static final String FIXED_IP = "203.0.113.10";
        /**
         * The system property send.server is read once, during class initialisation, and FIXED_IP
         * is used when it is unset; setting the property later changes no URL below, because each
         * is computed from this value at that same moment.
         */
        public static final String SERVER_IP = System.getProperty("send.server", FIXED_IP);//这为连接服务器的ip的静态常量值，若果ip变动，则修改即可。
        public static final String PROTOCOL = "https://";
        protected static final String PROJECT = "/kls/";
        /**
         * PROJECT begins and ends with a slash, so the parts join without extra separators:
         * base.addToken becomes PROTOCOL, then SERVER_IP, then /kls/in/tokens!addToken.
         */
        public static final String URL_SERVER = PROTOCOL + SERVER_IP + PROJECT;
        /**
         * A path segment, not a network port; it sits between URL_SERVER and the action name,
         * giving the /kls/in/ prefix.
         */
        protected static final String PORT = "in/";


        /**
         * 基础模块地址
         */
        public static final class base {
            public static final String addToken =URL_SERVER+PORT+"tokens!addToken";
        }
        /**
         * 应用信息及用户查询
         */
        public static final class bribe {
            /**
             * URL_app skips PORT and sits directly under /kls/, while URL_invialist writes the in/
             * segment literally, which yields the same prefix that PORT would.
             */
            public static final String URL_app =URL_SERVER+"general!info";
            public static final String URL_invialist=URL_SERVER+"in/general!seluser";
            public static final String export="export";
        }
        /**
         * 版本更新
         */
        public static final class version{
            public static final String URL_VERSION=URL_SERVER+PORT+"general!version";
            /**
             * A parameter key rather than an address, unlike URL_VERSION beside it.
             */
            public static final String version_code="version.version";
        }

        /**
         * 登录地址
         */
        public static final class regist {
            public static final String URL_login=URL_SERVER+PORT+"login!account";//登陆
            public static final String URL_registe=URL_SERVER+PORT+"register!sms";//注册
            public static final String URL_changeuser=URL_SERVER+PORT+"general!changeuser";//更新用户信息
            public static final String URL_forgetpwd=URL_SERVER+PORT+"general!changePassWord";//忘记密码
            public static final String URL_sms=URL_SERVER+PORT+"sms!get";//验证码发送
            public static final String URL_valid=URL_SERVER+PORT+"sms!valid";

            public static final String phone="phone";//登录接口，参数：手机号
            public static final String mark="captcha";//登录接口，参数：验证码
            public static final String type="type";//发送验证码参数，参数，注册或则登录，type=1，验证用户接口 。type=2，注册用户接口


            }
        /**
         * 下单
         */
        public static final class order{
            /**
             * All address and order endpoints share the /kls/in/shop! prefix; AddAddressFragment
             * posts both new and edited addresses to URL_addgoods and tells them apart only by
             * whether it sends address.id.
             */
            public static final String URL_addgoods=URL_SERVER+PORT+"shop!addOrUpdateAddr";//新增收货地址
            public static final String URL_goodslist=URL_SERVER+PORT+"shop!selAddrList";//收货列表
            public static final String URL_delgoods=URL_SERVER+PORT+"shop!delAddr";//删除收货地址

            public static final String URL_addorder=URL_SERVER+PORT+"shop!addOrder";//下单
            public static final String URL_verifyorder=URL_SERVER+PORT+"shop!verifyOrder";//验证订单
            public static final String URL_delorder=URL_SERVER+PORT+"shop!delOrder";//取消订单
            public static final String URL_iscash=URL_SERVER+PORT+"shop!iscoupon";//是否有代金卷
            public static final String URL_switch_pay=URL_SERVER+PORT+"shop!switchPay";//支付方式

            public static final String URL_weixinorder=URL_SERVER+PORT+"shop!addWXpay";//微信下单

            public static final String URL_orderlist=URL_SERVER+PORT+"shop!selOrderList";//订单列表

        }
        /**
         * 购物车
         */
        public static final class shop{
            public static final String URL_shoplist=URL_SERVER+PORT+"general!type";//获取商家列表
            public static final String URL_shop=URL_SERVER+PORT+"general!region";//区域地址列表
            public static final String URL_arealist=URL_SERVER+PORT+"list!seller";//获取商家区域列表
            public static final String URL_productlist=URL_SERVER+PORT+"list!sellerCommodity";//获取商家产品列表
            public static final String URL_addcollect=URL_SERVER+PORT+"general!addcollect";//添加收藏
            public static final String URL_delcollect=URL_SERVER+PORT+"general!delcollect";//取消收藏
            public static final String URL_carnum=URL_SERVER+PORT+"shop!numchange";//购物车数字变化
            public static final String URL_carlist=URL_SERVER+PORT+"shop!selShopList";// 购物车列表
            public static final String URL_subcar=URL_SERVER+PORT+"shop!lessenShop";//  减购物车
            public static final String URL_addincar=URL_SERVER+PORT+"shop!addShop";//  加入购物车
            public static final String URL_delcar=URL_SERVER+PORT+"shop!delShop";//  删除购物车
            public  static final String URL_img=URL_SERVER+PORT+"img!list";//获取图片列表地址
            public static final String URL_batchAddShop=URL_SERVER+PORT+"shop!batchAddShop";//批量加入购物车
            public static final String URL_addshopcomment=URL_SERVER+PORT+"comment!add";//评论
            public static final String URL_shopcommentlist=URL_SERVER+PORT+"comment!list";//评论列表
            /**
             * AreaShopFragment.load sends its level and pid under these two keys, together with
             * comment.P, when it posts to URL_shop.
             */
            public static final String level="region.level";//获取商家区域列表参数
            public static final String pid="region.pid";//获取商家区域列表参数

            /**
             * Keys under the type. prefix, kept separate from the region. keys above.
             */
            public static final String p_level="type.level";
            public static final String p_pid="type.pid";
            public static final String p_menuid="type.menuId";
            public static final String p_type="type.type";


        }
        /**
         * 商品
         */
        public static final class goods {
            public static final String URL_commodityDetail=URL_SERVER+PORT+"list!commodityDetail";//商品详情
            public static final String URL_activityment=URL_SERVER+PORT+"activity!getActivityList";//商品促销活动
            public static final String URL_menuAndProdList=URL_SERVER+PORT+"prodList!menuAndProdList";//菜单及售空售罄页面
        }

        /**
         * P is the first parameter that AreaShopFragment.load sends to shop.URL_shop, with the
         * value a, so this key is used outside comment requests as well.
         */
        public static final class comment{
            //评论的参数
            public static final String P="p";

        }
        /**
         * 我的模块
         */
        public static final class my {
            public static final String URL_cashlist=URL_SERVER+PORT+"general!selcoupon";//代金券列表
            public static final String URL_refresh=URL_SERVER+PORT+"login!seluser";//用户刷新

            public static final String URL_collectlist=URL_SERVER+PORT+"list!collectCommodity";//收藏列表
            public static final String URL_delmsg=URL_SERVER+PORT+"general!delmessage";//删除消息
            public static final String URL_msglist=URL_SERVER+PORT+"general!selmessage";//消息列表
            public static final String URL_msgupdate=URL_SERVER+PORT+"general!readMessage";//标记消息已读
            public static final String URL_feedback=URL_SERVER+PORT+"general!feedback";//反馈

            /**
             * Parameter keys for the body of a feedback post, kept next to URL_feedback.
             */
            public static final String feedback_content="feedback.content";//反馈参数
            public static final String feedback_email="feedback.email";//反馈参数

        }


    }

}
