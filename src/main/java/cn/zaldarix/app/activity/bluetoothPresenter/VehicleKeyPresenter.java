/*
 * Shared singleton tying the current order to a bluetooth search. updateOrder stores the order,
 * and searchVehicle asks the server for that order's key. If the search was not cancelled in the
 * meantime, startDiscovery registers a MyBluetoothReceiver and starts scanning. stopSearch undoes
 * the registration, and clear also forgets the order; searching and receiver together record
 * whether a search is pending or running.
 */
package cn.zaldarix.app.activity.bluetoothPresenter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.zaldarix.app.ApiUrls;
import cn.zaldarix.app.net.ApiRequest;
import cn.zaldarix.app.net.ResponseCallback;

/**
 * 车钥匙模块: 持有当前用车订单, 在各界面之间共用.
 * 寻找车辆时从服务器取得该订单车钥匙的蓝牙地址和配对码, 注册 MyBluetoothReceiver 并开始扫描.
 */
public class VehicleKeyPresenter {
    private static VehicleKeyPresenter instance;
    private final Context context;
    /**
     * Null until updateOrder runs; searchVehicle sends whatever is here, null included.
     */
    private String orderId;
    /** 正在寻找车辆的监听, 没有在寻找时为 null */
    private BluetoothListener searching;
    private MyBluetoothReceiver receiver;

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
        stopSearch();
    }

    /**
     * 寻找当前订单的车辆: 取得车钥匙的蓝牙地址和配对码后, 注册蓝牙广播接收器并开始扫描.
     * 结果由 listener 和 BluetoothEvents 的事件报告.
     */
    public void searchVehicle(final BluetoothListener listener) {
        // Ends any earlier search first, so at most one receiver is registered at a time.
        stopSearch();
        searching = listener;
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        ApiRequest.request(context, ApiUrls.vehicleKeyUrl, params, new ResponseCallback() {
            @Override
            public void onSuccess(String data) {
                // Identity check: after search A is replaced by search B or stopped, A's late
                // reply finds searching no longer equal to A and is dropped.
                if (searching != listener) {
                    return;// 已经停止寻找
                }
                try {
                    JSONObject key = new JSONObject(data);
                    // A reply missing pin or address ends in the catch block with no receiver
                    // registered and no callback to the listener.
                    startDiscovery(listener, key.getString("pin"), key.getString("address"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startDiscovery(BluetoothListener listener, String pin, String address) {
        receiver = new MyBluetoothReceiver(listener, pin, BluetoothUtils.normalizeAddress(address));
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // 优先于系统的配对界面收到配对请求, 由接收器输入配对码
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        // Registered before the adapter check, so with bluetooth off the receiver still hears
        // ACTION_STATE_CHANGED.
        context.registerReceiver(receiver, filter);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled()) {
            adapter.startDiscovery();
        } else {
            // No scan is started here; the receiver stays registered until stopSearch.
            listener.onStateChanged(BluetoothState.UNABLE);
        }
    }

    /**
     * 停止寻找车辆: 注销蓝牙广播接收器, 停止扫描.
     */
    public void stopSearch() {
        // Cleared first so that a key reply still in flight is ignored, even when no receiver
        // exists yet.
        searching = null;
        // receiver is null when nothing is registered, so repeated calls only reset searching and
        // never unregister twice.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }
}
