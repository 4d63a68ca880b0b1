// Stand-in for the outside Baidu location SDK: the callback LocationClient reports a fix (or null) to.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
