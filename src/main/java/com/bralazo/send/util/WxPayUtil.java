/*
 * Starts a WeChat payment in two steps: startPay posts the order id to the server, and the
 * main-thread handler parses the JSON reply, builds a PayReq from its fields and sends it to the
 * WeChat app. Every failure ends in a toast, and nothing is reported back to the caller.
 */
package com.bralazo.send.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralazo.send.config.Config;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：服务器为订单下微信预支付单(shop!addWXpay)，再把它交给微信
 */
public class WxPayUtil {

	private static final int WXPAY = 1001;

	private Context context;

	private WxPayUtil(Context context) {
		this.context = context;
	}

	public static WxPayUtil instance(Context context) {
		return new WxPayUtil(context);
	}

	public void startPay(String orderId) {
		// The handler and the what code 1001 are passed along; handleMessage reads the reply text
		// from msg.obj and does not check what.
		HttpUtil.doPost(context, Config.serverInterface.order.URL_weixinorder, WXPAY, handler,
				"userOrder.id", orderId);
	}

	private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String json = String.valueOf(msg.obj);
			if (StringUtil.isEmpty(json)) {
				ToastUtils.show(context, "微信下单失败！");
				return false;
			}
			try {
				JSONObject obj = new JSONObject(json);
				// Only code "1" counts as success; otherwise the server's msg field is shown. A
				// missing key throws JSONException, which is handled below as a failed order.
				if (!"1".equals(obj.getString("code"))) {
					ToastUtils.show(context, obj.getString("msg"));
					return false;
				}
				PayReq req = new PayReq();
				req.appId = obj.getString("appid");
				req.partnerId = obj.getString("partnerid");
				req.prepayId = obj.getString("prepayid");
				req.packageValue = obj.getString("package");
				req.nonceStr = obj.getString("noncestr");
				req.timeStamp = obj.getString("timestamp");
				req.sign = obj.getString("sign");
				// The app id comes from the server reply, so the API object is created and
				// registered with it for each payment.
				IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
				api.registerApp(req.appId);
				// 微信未安装或不能支付时 sendReq 为 false
				if (api.sendReq(req)) {
					ToastUtils.show(context, "正在打开微信支付");
				} else {
					ToastUtils.show(context, "无法打开微信支付，请确认已安装微信");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.show(context, "微信下单失败！");
			}
			return false;
		}
	});
}
