// Stand-in for the string helper shipped with the outside Alipay SDK: only the empty check the app calls.
package com.ta.utdid2.android.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
