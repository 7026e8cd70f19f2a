/*
 * Static helpers used while pairing with the car: address normalizing and entering the PIN.
 */
package cn.zaldarix.app.activity.bluetoothPresenter;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 蓝牙工具方法.
 */
public class BluetoothUtils {

    /**
     * 统一蓝牙地址的写法: 去掉分隔符 (":", "-", 空格等), 字母转为大写, 如 "aa-bb-cc-dd-ee-ff" 变为 "AABBCCDDEEFF".
     */
    public static String normalizeAddress(String address) {
        // Throws NullPointerException on a null address, and keeps only ASCII letters and digits.
        return address.replaceAll("[^0-9A-Za-z]", "").toUpperCase();
    }

    /**
     * 用设备自己的 setPin(byte[]) 输入配对码 (API 19 以前是隐藏方法, 所以通过反射调用).
     *
     * @return setPin 的结果
     */
    public static boolean setPin(Class btClass, BluetoothDevice device, String pin) throws Exception {
        Method setPin = btClass.getMethod("setPin", byte[].class);
        // The PIN is sent as UTF-8 bytes; reflection failures reach the caller through throws
        // Exception.
        return (Boolean) setPin.invoke(device, new Object[]{pin.getBytes("UTF-8")});
    }
}
