/*
 * Shows the state of a vehicle's Bluetooth key for the order passed as orderId. init registers
 * with EventBus, hands the order to the VehicleKeyPresenter and starts a search with this activity
 * as BluetoothListener. State changes arrive through onStateChanged, and scan, bond and disconnect
 * events arrive through the onEventMainThread methods; each one replaces the single status text.
 * onDestroy stops the search and unregisters, so no event reaches the destroyed screen.
 */
package cn.zaldarix.app.activity.order;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.activity.bluetoothPresenter.BluetoothEvents;
import cn.zaldarix.app.activity.bluetoothPresenter.BluetoothListener;
import cn.zaldarix.app.activity.bluetoothPresenter.BluetoothState;
import cn.zaldarix.app.activity.bluetoothPresenter.VehicleKeyPresenter;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.biyuanzuche.R;
import de.greenrobot.event.EventBus;

/**
 * 车钥匙界面 (extra orderId): 让 VehicleKeyPresenter 寻找该订单的车辆, 显示蓝牙广播报告的状态.
 */
public class VehicleControlActivity2 extends BaseActivity implements BluetoothListener {
    private TextView statusText;
    private VehicleKeyPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_control2;
    }

    @Override
    public void initAll() {
        ToolbarHelper.setupToolbar(this, (Toolbar) findView(R.id.toolbar), R.string.title_vehicle_control);
        // statusText is assigned here and is used by init and by every event method, so this has
        // to run before them.
        statusText = findView(R.id.tv_key_status);
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
        presenter = VehicleKeyPresenter.getInstance(this);
        // The order is set before searchVehicle, so the search runs for this order; a launch
        // without the extra passes null.
        presenter.updateOrder(getIntent().getStringExtra("orderId"));
        statusText.setText(R.string.key_searching);
        presenter.searchVehicle(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the search before unregistering from EventBus, then lets the base class finish
        // destroying.
        presenter.stopSearch();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void onStateChanged(BluetoothState state) {
        // The default branch covers every state not listed and shows the same text as
        // BluetoothOffEvent.
        switch (state) {
            case ENABLING:
                statusText.setText(R.string.key_bluetooth_enabling);
                break;
            case ABLE:
                statusText.setText(R.string.key_bluetooth_on);
                break;
            case NONE:
                statusText.setText(R.string.key_bluetooth_disabling);
                break;
            default:
                statusText.setText(R.string.key_bluetooth_off);
                break;
        }
    }

    public void onEventMainThread(BluetoothEvents.BluetoothOffEvent event) {
        statusText.setText(R.string.key_bluetooth_off);
    }

    public void onEventMainThread(BluetoothEvents.DeviceFoundEvent event) {
        statusText.setText(getString(R.string.key_device_found, event.device.getAddress()));
    }

    public void onEventMainThread(BluetoothEvents.DiscoveryFinishedEvent event) {
        statusText.setText(event.deviceFound ? R.string.key_discovery_found : R.string.key_discovery_not_found);
    }

    public void onEventMainThread(BluetoothEvents.BondStateEvent event) {
        // A non-null device counts as bonded; null shows the unbonded text.
        statusText.setText(event.device != null ? R.string.key_bonded : R.string.key_unbonded);
    }

    public void onEventMainThread(BluetoothEvents.AclDisconnectedEvent event) {
        statusText.setText(R.string.key_disconnected);
    }
}
