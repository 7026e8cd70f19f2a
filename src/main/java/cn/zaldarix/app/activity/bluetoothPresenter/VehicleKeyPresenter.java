package cn.zaldarix.app.activity.bluetoothPresenter;

import android.content.Context;

/**
 * 车钥匙模块: 持有当前用车订单, 在各界面之间共用.
 */
public class VehicleKeyPresenter {
    private static VehicleKeyPresenter instance;
    private final Context context;
    private String orderId;

    private VehicleKeyPresenter(Context context) {
        this.context = context;
    }

    public static synchronized VehicleKeyPresenter getInstance(Context context) {
        if (instance == null) {
            instance = new VehicleKeyPresenter(context.getApplicationContext());
        }
        return instance;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * 更新当前用车订单.
     */
    public void updateOrder(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 清空当前用车订单.
     */
    public void clear() {
        orderId = null;
    }
}
