/*
 * Stand-in for Baidu's location SDK (com.baidu.location, not served by any registry): receives the fixes
 * a LocationClient delivers.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
