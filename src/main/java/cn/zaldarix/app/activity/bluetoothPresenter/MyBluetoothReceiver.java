/*
 * Receives system Bluetooth broadcasts and turns the relevant ones into listener callbacks and
 * EventBus events about a single target device. Adapter state changes go to the BluetoothListener
 * and, for fully on and off, to EventBus as well. Discovery start and finish toggle a discovering
 * flag. One finish event per armed scan reports whether the target was matched by address in a
 * found or name-changed broadcast. PIN pairing requests are intercepted and answered with the
 * stored pinCode, and bond changes and ACL disconnects are republished as events.
 */
package cn.zaldarix.app.activity.bluetoothPresenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.common.utils.AppLog;

import de.greenrobot.event.EventBus;

// 蓝牙状态变化通知 的广播接收器
public class MyBluetoothReceiver extends BroadcastReceiver {
    // 判断是否扫描到指定设备
    private boolean deviceFound;
    // 判断是否在扫描
    private boolean discovering;
    // 目标设备mac地址
    private String targetAddress;
    /**
     * Used only for PIN-variant pairing requests, where it is passed to BluetoothUtils.setPin for
     * the device being paired.
     */
    private String pinCode;//设备配对的pin
    //判断是否本次扫描已经完成,确保(结束扫描 发出通知)代码只调用一次
    private boolean discoveryNotified = false;
    /**
     * Receives only adapter state changes; every other outcome goes out on the default EventBus.
     */
    private BluetoothListener listener;

    /**
     * targetAddress is compared case-insensitively with the normalized device address, so its
     * format must match what BluetoothUtils.normalizeAddress produces.
     */
    public MyBluetoothReceiver(BluetoothListener listener, String pinCode, String targetAddress) {
        this.targetAddress = targetAddress;
        this.pinCode = pinCode;
        this.listener = listener;
        this.deviceFound = false;
        this.discovering = false;
        this.discoveryNotified = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The blocks below are separate checks rather than an else-if chain, apart from the final
        // ACL pair, but a given action matches at most one of them.
        String action = intent.getAction();
        AppLog.info("MyBluetoothReceiver", "action:" + action);
        // 蓝牙状态变化通知
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // If the extra is absent the result is BluetoothAdapter.ERROR, which falls to default
            // and notifies nothing.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (blueState) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    AppLog.debug("MyBluetoothReceiver", "STATE_TURNING_ON 手机蓝牙正在开启");
                    listener.onStateChanged(BluetoothState.ENABLING);
                    break;
                case BluetoothAdapter.STATE_ON:  // 蓝牙 已经 开启
                    // 广播通知
                    AppLog.debug("MyBluetoothReceiver", "STATE_ON 手机蓝牙开启");
                    listener.onStateChanged(BluetoothState.ABLE);
                    // Only the fully on and fully off states are published on EventBus; the
                    // transitional states reach the listener alone.
                    EventBus.getDefault().post(new BluetoothEvents.BluetoothOnEvent());
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    listener.onStateChanged(BluetoothState.NONE);
                    AppLog.debug("MyBluetoothReceiver", "STATE_TURNING_OFF 手机蓝牙正在关闭");
                    break;
                case BluetoothAdapter.STATE_OFF:
                    // 手机蓝牙已经 关闭
                    AppLog.debug("MyBluetoothReceiver", "STATE_OFF 手机蓝牙关闭");
                    listener.onStateChanged(BluetoothState.UNABLE);
                    EventBus.getDefault().post(new BluetoothEvents.BluetoothOffEvent());
                    break;
                default:
                    break;
            }
        }
        // 手机蓝牙启动扫描,(扫描指:搜索周围可用的蓝牙设备)
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            AppLog.debug("MyBluetoothReceiver", "启动扫描 ");
            discovering = true;
        }

        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            AppLog.debug("MyBluetoothReceiver", "结束扫描");
            discovering = false;
            // Stops a second finish broadcast from posting another event; the flag stays set until
            // setDiscoveryNotified(false), so later scans post nothing until it is cleared.
            if (!discoveryNotified) {
                AppLog.info("MyBluetoothReceiver", "结束扫描 发出通知");
                // Carries deviceFound as it stands, e.g. true if the target was matched during
                // this scan, or during an earlier one if setDeviceFound(false) was never called.
                EventBus.getDefault().post(new BluetoothEvents.DiscoveryFinishedEvent(deviceFound));
                discoveryNotified = true;
            }
        }
        // 开启蓝牙,对其他设备可见,不是连接
        if (action.equals(BluetoothAdapter.ACTION_REQUEST_ENABLE)) {
            AppLog.debug("MyBluetoothReceiver", "开启蓝牙对其他设备可见。");
        }
        if (action.equals(BluetoothDevice.ACTION_UUID)) {
            AppLog.info("MyBluetoothReceiver", "获取UUID信息");
        }

        if (action.equals(BluetoothDevice.ACTION_NAME_CHANGED)) {
            AppLog.info("MyBluetoothReceiver", "其他蓝牙设备名称改变通知");
            // A name change counts as a sighting of the target, but only while discovering is
            // true.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            AppLog.debug("MyBluetoothReceiver", "扫描到可连接的蓝牙设备：" + device.getName() + "," + device.getAddress());
            // 扫描状态检查,在非扫描(已经停止扫描)状态下,不处理该通知
            if (this.discovering) {
                // 比较地址是否和目标设备匹配
                if (BluetoothUtils.normalizeAddress(device.getAddress()).equalsIgnoreCase(this.targetAddress)) {
                    // 发出通知,发现指定蓝牙设备了
                    deviceFound = true;
                    // This is the same event that ACTION_FOUND posts, so subscribers may receive
                    // DeviceFoundEvent more than once for one device.
                    EventBus.getDefault().post(new BluetoothEvents.DeviceFoundEvent(device));
                }
            } else {
                AppLog.info("MyBluetoothReceiver", "已经停止扫描了, 不处理名称改变通知");
            }

        }
        //扫描模式改变的广播
        if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
            AppLog.info("MyBluetoothReceiver", "开启让其他设备可见，scan mode:");
            int scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, -1);
            AppLog.info("MyBluetoothReceiver", "mode : " + scanMode);
            if (BluetoothAdapter.SCAN_MODE_NONE == scanMode) {
                AppLog.info("MyBluetoothReceiver", "这个模式不能被发现也不能连接");
            } else if (BluetoothAdapter.SCAN_MODE_CONNECTABLE == scanMode) {
                AppLog.info("MyBluetoothReceiver", "这个模式不能被扫描到，但是可以连接");
            } else if (BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE == scanMode) {
                AppLog.info("MyBluetoothReceiver", "这个模式可以被发现，也能被连接");
            }
        }

        // Unlike name changes, found broadcasts are matched whether or not discovering is set.
        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            //获取到蓝牙设备
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            AppLog.info("MyBluetoothReceiver", "扫描找到设备, currentDevice : " + device.getName() + ", " + device.getAddress());
            AppLog.info("MyBluetoothReceiver", "和需要匹配的设备进行比较 targetDevice : " + targetAddress);
            //如果获取到设备的地址和目标设备地址一致，则发出通知
            if (BluetoothUtils.normalizeAddress(device.getAddress()).equalsIgnoreCase(this.targetAddress)) {
                // 找到指定设备后,不自动连接该设备
                deviceFound = true;
                EventBus.getDefault().post(new BluetoothEvents.DeviceFoundEvent(device));
            }
        }

        // 广播通知，创建蓝牙设备配对的时候，触发的广播
        if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
            AppLog.info("MyBluetoothReceiver", "创建蓝牙设备配对时，触发的广播");
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Integer.MIN_VALUE as the default matches no variant, so a request without the extra
            // is ignored.
            int pairingVariant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
            AppLog.info("MyBluetoothReceiver", "mType = " + pairingVariant);
            switch (pairingVariant) {
                case BluetoothDevice.PAIRING_VARIANT_PIN:
                    try {
                        // abortBroadcast has an effect only on an ordered broadcast, and this log
                        // records whether that holds.
                        AppLog.info("order...", "isOrderedBroadcast:" + this.isOrderedBroadcast() + ",isInitialStickyBroadcast:" + isInitialStickyBroadcast());
                        // 1.拦截配对广播
                        abortBroadcast();
                        // 2.调用setPin方法进行配对...
                        boolean result = BluetoothUtils.setPin(device.getClass(), device, pinCode);
                        // The setPin result is only logged; bonding outcomes arrive separately as
                        // ACTION_BOND_STATE_CHANGED.
                        AppLog.info("MyBluetoothReceiver", "BluetoothUtils.setPin() retVal = " + result);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // 配对失败时放行广播, 由系统提示用户配对
                        clearAbortBroadcast();
                    }
                    break;
                default:
                    break;
            }


        }


        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            AppLog.debug("MyBluetoothReceiver", "device name: " + device.getName());
            // If the extra is absent the result is -1, which matches no case.
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            switch (bondState) {
                case BluetoothDevice.BOND_NONE:
                    AppLog.debug("MyBluetoothReceiver", "BOND_NONE 绑定移除");
                    // A null device in BondStateEvent marks bond removal and a non-null one a
                    // completed bond; the bonding-in-progress state posts nothing.
                    EventBus.getDefault().post(new BluetoothEvents.BondStateEvent(null));
                    break;
                case BluetoothDevice.BOND_BONDING:
                    AppLog.debug("MyBluetoothReceiver", "BOND_BONDING 正在绑定");
                    break;
                case BluetoothDevice.BOND_BONDED:
                    AppLog.debug("MyBluetoothReceiver", "BOND_BONDED 绑定成功");
                    //蓝牙绑定成功
                    EventBus.getDefault().post(new BluetoothEvents.BondStateEvent(device));
                    break;
                default:
                    break;
            }

        }

        // Only logged; connection changes are published solely through the ACL disconnected branch
        // below.
        if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            AppLog.info("MyBluetoothReceiver", "连接状态改变事件通知");
        }

        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
            BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            AppLog.debug("MyBluetoothReceiver", "接收蓝牙连接的广播" + ", 远程设备: " + remoteDevice.getName() + " ACTION_ACL_CONNECTED");

        } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            AppLog.debug("MyBluetoothReceiver", "接收蓝牙断开连接的广播" + ", 远程设备: " + remoteDevice.getName() + " ACTION_ACL_DISCONNECTED");
            String remoteDeviceAddress = remoteDevice.getAddress();
            // The address and device class are only logged; the event carries the device itself.
            BluetoothClass remoteBluetoothClass = remoteDevice.getBluetoothClass();
            AppLog.info("MyBluetoothReceiver", "address is : " + remoteDeviceAddress);
            AppLog.info("MyBluetoothReceiver", "bluetoothClass is : " + remoteBluetoothClass);
            EventBus.getDefault().post(new BluetoothEvents.AclDisconnectedEvent(remoteDevice));
        }
    }

    /**
     * These setters are the only way to change the per-scan flags after construction, so a reused
     * receiver keeps deviceFound and discoveryNotified from its last scan until they are called.
     */
    public void setDeviceFound(boolean deviceFound) {
        this.deviceFound = deviceFound;
    }

    /**
     * Setting this directly changes whether name-change broadcasts are matched, independent of the
     * discovery start and finish broadcasts.
     */
    public void setDiscovering(boolean discovering) {
        this.discovering = discovering;
    }

    /**
     * Passing false re-arms the single finish event for the next ACTION_DISCOVERY_FINISHED.
     */
    public void setDiscoveryNotified(boolean notified) {
        this.discoveryNotified = notified;
    }

}
