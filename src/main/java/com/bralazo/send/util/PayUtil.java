package com.bralazo.send.util;

/**
 * 支付宝订单信息：由订单的参数拼成交给 PayTask.pay 的字符串。这里不放商户号，也不签名
 */
public class PayUtil {

	/**
	 * @param subject 商品名称，如店铺名
	 * @param body 商品详情
	 * @param price 金额(元)
	 * @param outTradeNo 订单号
	 */
	public static String pay(String subject, String body, String price, String outTradeNo) {
		StringBuilder b = new StringBuilder();
		b.append("out_trade_no=\"").append(outTradeNo).append('"');
		b.append("&subject=\"").append(subject).append('"');
		b.append("&body=\"").append(body).append('"');
		b.append("&total_fee=\"").append(price).append('"');
		b.append("&service=\"mobile.securitypay.pay\"");
		b.append("&payment_type=\"1\"");
		b.append("&_input_charset=\"utf-8\"");
		b.append("&it_b_pay=\"30m\"");
		return b.toString();
	}
}
