// STAND-IN: part of the server stand-in (stubs/), which answers the app's API on this machine.
package stubserver;

import com.google.gson.JsonObject;

import cn.zaldarix.app.ApiUrls;

/**
 * The server stand-in's vehicle key endpoint: an order's car key, data.vehicleKeys[orderId] =
 * {address: the car's Bluetooth address, pin: its pairing PIN}.
 */
class KeyApi {

    static void register(final StubServer server) {
        server.on(ApiUrls.vehicleKeyUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                call.requireUser();
                JsonObject keys = server.data.getAsJsonObject("vehicleKeys");
                if (!keys.has(call.param("orderId"))) {
                    throw new StubServer.Failure("-1", "该订单没有车钥匙");
                }
                return keys.getAsJsonObject(call.param("orderId"));
            }
        });
    }
}
