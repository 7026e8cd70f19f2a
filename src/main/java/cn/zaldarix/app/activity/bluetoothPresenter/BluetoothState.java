package cn.zaldarix.app.activity.bluetoothPresenter;

/**
 * 手机蓝牙的开关状态.
 */
public enum BluetoothState {
    /** 正在开启 */
    ENABLING,
    /** 已开启 */
    ABLE,
    /** 正在关闭 */
    NONE,
    /** 已关闭 */
    UNABLE
}
