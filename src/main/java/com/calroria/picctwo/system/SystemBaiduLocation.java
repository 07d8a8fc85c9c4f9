/*
 * Runs location updates from init until destroy and keeps only the newest fix in mInfo. The whole
 * object is replaced on every callback, so a reader never sees fields from two different fixes.
 */
package com.calroria.picctwo.system;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calroria.library.base.BaseSystem;
import com.calroria.picctwo.moudle.LocationInfo;

/**
 * 百度定位：保存最近一次的位置和地址（mInfo），服务请求时发送
 */
public class SystemBaiduLocation extends BaseSystem {

    /**
     * 最近一次定位，没有定位结果时为null
     */
    public volatile LocationInfo mInfo;

    private LocationClient mLocationClient;

    @Override
    public void init(Context context) {
        mLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        // Repeat interval in milliseconds: 60 * 1000 gives one fix per minute.
        option.setScanSpan(60 * 1000);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                mInfo = new LocationInfo(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                        location.getAddrStr(), location.getCity(), location.getProvince());
            }
        });
        mLocationClient.start();
    }

    @Override
    public void destroy() {
        // Stops updates; mInfo keeps the last fix after this.
        mLocationClient.stop();
    }
}
