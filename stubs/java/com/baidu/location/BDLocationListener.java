/*
 * STAND-IN for the Baidu location SDK's listener interface com.baidu.location.BDLocationListener.
 * The stand-in LocationClient calls it on the main thread with every fix or failed fix.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
