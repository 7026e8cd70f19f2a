/*
 * Tests the vehicle key screen by opening VehicleControlActivity2 for an order and waiting until a
 * MyBluetoothReceiver is registered with the application. It then sends the Bluetooth broadcasts a
 * phone would send. The status text shows each event, and the receiver's registration and the
 * adapter's discovering flag show whether the search is running. The StubServer is reset and
 * logged in for each test and supplies each order's key record, whose address is matched against
 * the devices found. The controller field is shared so tearDown can destroy a screen a test left
 * open; a test that destroys the screen itself sets the field to null.
 */
package cn.zaldarix.app.activity.bluetoothPresenter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.zaldarix.app.activity.order.VehicleControlActivity2;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.biyuanzuche.R;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vehicle key screen with MyBluetoothReceiver registered by VehicleKeyPresenter; the phone's
 * Bluetooth is Robolectric's adapter, driven by the broadcasts a phone sends.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleKeyTest {
    /**
     * The key address the tests expect for order 1001; the found message repeats it exactly in
     * this form.
     */
    private static final String KEY_ADDRESS = "00:1A:7D:DA:71:13";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's default adapter; each test sets whether it is enabled through its shadow.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private StubServer server;
    private ActivityController<VehicleControlActivity2> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.reset();
        TestServer.login();
        // Enabled by default so that opening the screen can start discovery; the Bluetooth-off
        // test disables it again before opening.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Destroying the screen unregisters the receiver and stops discovery, as the first test
        // asserts.
        if (controller != null) {
            controller.destroy();
        }
    }

    private VehicleControlActivity2 open(String orderId) throws Exception {
        Intent intent = new Intent(app, VehicleControlActivity2.class).putExtra("orderId", orderId);
        // The toast count taken before opening lets the wait also end when opening fails with a
        // toast, as for an order without a key, instead of waiting for a registration that never
        // comes.
        int toasts = ShadowToast.shownToastCount();
        controller = Robolectric.buildActivity(VehicleControlActivity2.class, intent).setup();
        TestServer.waitFor(() -> registered() || ShadowToast.shownToastCount() > toasts);
        return controller.get();
    }

    private boolean registered() {
        // Asks the shadow application which receivers would get ACTION_FOUND; a
        // MyBluetoothReceiver among them means the search is listening.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(BluetoothDevice.ACTION_FOUND))) {
            if (receiver instanceof MyBluetoothReceiver) {
                return true;
            }
        }
        return false;
    }

    private String status() {
        return ((TextView) controller.get().findViewById(R.id.tv_key_status)).getText().toString();
    }

    private void send(String action, BluetoothDevice device) {
        send(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it makes the receiver run before
        // the caller reads the status.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothDevice device(String address) {
        return adapter.getRemoteDevice(address);
    }

    @Test
    public void openingTheKeyScreenLooksForTheOrdersCar() throws Exception {
        open("1001");
        assertTrue(registered());
        assertTrue(adapter.isDiscovering());
        assertEquals("1001", VehicleKeyPresenter.getInstance(app).getOrderId());
        assertEquals("正在搜索车辆…", status());

        send(BluetoothDevice.ACTION_FOUND, device(KEY_ADDRESS));
        assertEquals("已找到车辆 " + KEY_ADDRESS, status());

        controller.destroy();
        controller = null;
        assertFalse(registered());
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void onlyTheKeysAddressIsReportedInAnyCaseAndSeparator() throws Exception {
        // The key's address is stored in lower case with dashes. A device that differs only in its
        // last byte is then ignored, while KEY_ADDRESS, in upper case with colons, still matches.
        server.data.getAsJsonObject("vehicleKeys").getAsJsonObject("1001").addProperty("address", "00-1a-7d-da-71-13");
        open("1001");
        send(BluetoothDevice.ACTION_FOUND, device("00:1A:7D:DA:71:14"));
        assertEquals("正在搜索车辆…", status());
        send(BluetoothDevice.ACTION_FOUND, device(KEY_ADDRESS));
        assertEquals("已找到车辆 " + KEY_ADDRESS, status());
    }

    @Test
    public void aPinPairingRequestIsTakenAndAnsweredWithTheOrdersPin() throws Exception {
        open("1001");
        final List<Integer> seenLater = new ArrayList<>();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
        // A receiver at priority 0 records which pairing variants still reach it after the
        // screen's receiver has seen the ordered broadcast.
        filter.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seenLater.add(intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1));
            }
        }, filter);
        BluetoothDevice car = device(KEY_ADDRESS);

        app.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, car)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION), null);
        shadowOf(Looper.getMainLooper()).idle();
        // A passkey confirmation leaves the device's PIN unset.
        assertNull(shadowOf(car).getPin());

        app.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, car)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The PIN request is answered with the UTF-8 bytes of "2468".
        assertArrayEquals("2468".getBytes("UTF-8"), shadowOf(car).getPin());
        // Only the passkey confirmation reached the later receiver, so the PIN request was taken
        // by the screen's receiver while the confirmation was passed on.
        assertEquals("[" + BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION + "]", seenLater.toString());
    }

    @Test
    public void bondAndDisconnectReachTheScreen() throws Exception {
        open("1001");
        BluetoothDevice car = device(KEY_ADDRESS);
        send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, car)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        assertEquals("已与车辆配对", status());
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED, car);
        assertEquals("与车辆的连接已断开", status());
        send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, car)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        assertEquals("与车辆的配对已解除", status());
    }

    @Test
    public void nameChangesCountOnlyWhileDiscovering() throws Exception {
        open("1001");
        BluetoothDevice car = device(KEY_ADDRESS);
        // Opening started discovery on the adapter, but before an ACTION_DISCOVERY_STARTED
        // broadcast a name change leaves the status unchanged.
        send(BluetoothDevice.ACTION_NAME_CHANGED, car);
        assertEquals("正在搜索车辆…", status());

        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        send(BluetoothDevice.ACTION_NAME_CHANGED, car);
        assertEquals("已找到车辆 " + KEY_ADDRESS, status());

        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // When a car has been found, the finish message says so, and name changes after the finish
        // no longer change the status.
        assertEquals("搜索结束, 已找到车辆", status());
        send(BluetoothDevice.ACTION_NAME_CHANGED, car);
        assertEquals("搜索结束, 已找到车辆", status());
    }

    @Test
    public void theEndOfDiscoveryIsReportedOnce() throws Exception {
        open("1001");
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The first finish with nothing found reports that no car was found.
        assertEquals("搜索结束, 未找到车辆, 请靠近车辆后重试", status());
        send(BluetoothDevice.ACTION_FOUND, device(KEY_ADDRESS));
        send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // A second finish after the car is found leaves the found message in place, so the end of
        // discovery is reported only once.
        assertEquals("已找到车辆 " + KEY_ADDRESS, status());
    }

    @Test
    public void bluetoothOffIsShownAndNothingIsDiscovered() throws Exception {
        // With Bluetooth off before opening, the receiver is still registered but discovery is
        // never started.
        shadowOf(adapter).setEnabled(false);
        open("1001");
        assertTrue(registered());
        assertFalse(adapter.isDiscovering());
        assertEquals("手机蓝牙已关闭, 请开启蓝牙", status());

        // State broadcasts alone switch the status between Bluetooth on and off.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals("手机蓝牙已开启", status());
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals("手机蓝牙已关闭, 请开启蓝牙", status());
    }

    @Test
    public void noKeyOrAClearedOrderStopsTheSearch() throws Exception {
        // Order 1002 has no key, so the screen shows a toast and never registers or discovers;
        // open() returns because of that toast.
        open("1002");
        assertEquals("该订单没有车钥匙", ShadowToast.getTextOfLatestToast());
        assertFalse(registered());
        assertFalse(adapter.isDiscovering());
        controller.destroy();

        open("1001");
        // clear() on the shared presenter instance unregisters the receiver, stops discovery and
        // drops the order id, while the screen itself stays open.
        VehicleKeyPresenter.getInstance(app).clear();
        assertFalse(registered());
        assertFalse(adapter.isDiscovering());
        assertNull(VehicleKeyPresenter.getInstance(app).getOrderId());
    }
}
