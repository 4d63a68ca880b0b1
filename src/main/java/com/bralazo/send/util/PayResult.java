package com.bralazo.send.util;

/**
 * 支付宝支付结果，PayTask.pay 的返回：resultStatus={状态};memo={说明};result={内容}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (StringUtil.isEmpty(rawResult)) {
			return;
		}
		resultStatus = value(rawResult, "resultStatus");
		result = value(rawResult, "result");
	}

	/**
	 * key={...} 中的内容；内容里可以有分号，到 "};" 或最后一个 "}" 为止
	 */
	private static String value(String raw, String key) {
		String start = key + "={";
		int begin = raw.startsWith(start) ? 0 : raw.indexOf(";" + start);
		if (begin < 0) {
			return null;
		}
		begin = raw.indexOf(start, begin) + start.length();
		int end = raw.indexOf("};", begin);
		if (end < 0) {
			end = raw.lastIndexOf("}");
		}
		return end < begin ? null : raw.substring(begin, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
