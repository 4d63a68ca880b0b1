// Stand-in for the outside Alipay SDK (billing): pay() never charges anything and answers not paid,
// resultStatus 6001, as "resultStatus={...};memo={...};result={...}". Only tests may change
// resultStatus (e.g. to "9000", paid); nothing in the app's main code sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The status pay() answers. 6001 = not paid (cancelled). Only tests may set it (9000 = paid). */
    public static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Returns at once with the status in {@link #resultStatus}; orderInfo is not sent anywhere. */
    public String pay(String orderInfo) {
        String status = resultStatus;
        String memo = "9000".equals(status) ? "paid (set by a test)" : "not paid";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
