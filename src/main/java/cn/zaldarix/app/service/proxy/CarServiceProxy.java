/*
 * Builds the parameter map for each car request and passes it, with a fixed endpoint, to
 * ApiRequest.request, which reports through the given callback. The application's current context
 * is used, not one from the caller.
 */
package cn.zaldarix.app.service.proxy;

import java.util.HashMap;
import java.util.Map;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;
import cn.zaldarix.app.service.CarService;

public class CarServiceProxy implements CarService {

    @Override
    public void queryByCarAndType(String carId, String businessType, ResponseCallback callback) {
        // Each call builds a new map, so concurrent queries share no state.
        Map<String, String> params = new HashMap<>();
        params.put("carId", carId);
        params.put("businessType", businessType);
        ApiRequest.request(MyApplication.getCurrentContext(), ApiUrls.carDetailUrl, params, callback);
    }

    @Override
    public void queryReturnStations(String carId, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("carId", carId);
        ApiRequest.request(MyApplication.getCurrentContext(), ApiUrls.carReturnStationsUrl, params, callback);
    }

    @Override
    public void createOrder(Map<String, String> params, ResponseCallback callback) {
        // The caller's map is sent unchanged, so it must already hold every order field.
        ApiRequest.request(MyApplication.getCurrentContext(), ApiUrls.createOrderUrl, params, callback);
    }
}
