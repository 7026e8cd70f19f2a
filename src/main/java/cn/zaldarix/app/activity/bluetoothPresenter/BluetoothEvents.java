/*
 * Plain event classes posted over EventBus, one per bluetooth change, so subscribers choose what
 * they hear by parameter type. Each payload is a final field fixed when the event is built.
 */
package cn.zaldarix.app.activity.bluetoothPresenter;

import android.bluetooth.BluetoothDevice;

/**
 * MyBluetoothReceiver 通过 EventBus 发出的事件.
 */
public class BluetoothEvents {

    /** 手机蓝牙已开启 */
    public static class BluetoothOnEvent {
    }

    /** 手机蓝牙已关闭 */
    public static class BluetoothOffEvent {
    }

    /** 本次扫描结束, deviceFound 表示是否扫描到了车辆 */
    public static class DiscoveryFinishedEvent {
        public final boolean deviceFound;

        public DiscoveryFinishedEvent(boolean deviceFound) {
            this.deviceFound = deviceFound;
        }
    }

    /** 扫描到了车辆 */
    public static class DeviceFoundEvent {
        /**
         * Carries the found device itself, from which its address can be read and compared.
         */
        public final BluetoothDevice device;

        public DeviceFoundEvent(BluetoothDevice device) {
            this.device = device;
        }
    }

    /** 配对状态变化: device 为已配对的设备, 配对解除时为 null */
    public static class BondStateEvent {
        /**
         * Subscribers must check device for null before using it.
         */
        public final BluetoothDevice device;

        public BondStateEvent(BluetoothDevice device) {
            this.device = device;
        }
    }

    /** 与设备的连接已断开 */
    public static class AclDisconnectedEvent {
        public final BluetoothDevice device;

        public AclDisconnectedEvent(BluetoothDevice device) {
            this.device = device;
        }
    }
}
