/*
 * VehicleKeyPresenter reports UNABLE through this when the adapter is off.
 */
package cn.zaldarix.app.activity.bluetoothPresenter;

/**
 * 手机蓝牙开关状态变化的监听.
 */
public interface BluetoothListener {
    void onStateChanged(BluetoothState state);
}
