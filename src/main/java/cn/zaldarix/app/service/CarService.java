package cn.zaldarix.app.service;

import java.util.Map;

import cn.zaldarix.app.net.ResponseCallback;

/**
 * 车辆与下单接口.
 */
public interface CarService {

    /**
     * 车辆详情
     */
    void queryByCarAndType(String carId, String businessType, ResponseCallback callback);

    /**
     * 车辆的还车网点列表
     */
    void queryReturnStations(String carId, ResponseCallback callback);

    /**
     * 提交订单
     */
    void createOrder(Map<String, String> params, ResponseCallback callback);
}
