// STAND-IN: part of the server stand-in (stubs/), which answers the app's API on this machine.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.UUID;

import cn.zaldarix.app.ApiUrls;

/**
 * The server stand-in's car endpoints: car detail, return stations, creating an order, the map's car
 * and store-car lists, the stations with their cars, and the post-pay order detail. Cars are
 * data.cars[] (each at a station of data.stations[] by stationId), store cars data.storeCars[], and
 * orders data.orders[] (created ones get status "1" and the user's phone). Creating an order checks
 * the user's record: "locked" (ec00028), userStatus other than "1" (ec00026), no "bail" (ec00104), an
 * order of status 0-2 (ec00040), then that it sends back the wzcToken of the car's last detail
 * (ec00090).
 */
class CarApi {
    private static final String[] CAR_INFO = {"license", "power", "fuel", "sweptVolume", "mileLeft", "fuelPercentage",
            "electricVolume", "electricPercent", "capacity", "age"};

    static void register(final StubServer server) {
        server.on(ApiUrls.carDetailUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonObject car = car(server, call.param("carId"));
                car.addProperty("wzcToken", UUID.randomUUID().toString());
                JsonObject station = server.find("stations", "stationId", car.get("stationId").getAsString());
                JsonObject detail = car.deepCopy();
                detail.add("latitude", station.get("latitude"));
                detail.add("longitude", station.get("longitude"));
                detail.add("pickCarStationName", station.get("stationName"));
                detail.add("pickCarAddress", station.get("address"));
                detail.add("returnCarAddress", station.get("address"));
                JsonObject carInfo = new JsonObject();
                for (String name : CAR_INFO) {
                    if (car.has(name)) {
                        carInfo.add(name, car.get(name));
                    }
                }
                detail.add("carInfo", carInfo);
                return detail;
            }
        });
        server.on(ApiUrls.carReturnStationsUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                car(server, call.param("carId"));
                return server.data.getAsJsonArray("stations");
            }
        });
        server.on(ApiUrls.createOrderUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonObject user = call.requireUser();
                if (user.has("locked")) {
                    throw new StubServer.Failure("ec00028", "账户已被限制使用");
                }
                if (!"1".equals(user.get("userStatus").getAsString())) {
                    throw new StubServer.Failure("ec00026", "租客信息尚未审核");
                }
                if (!user.has("bail")) {
                    throw new StubServer.Failure("ec00104", "尚未充值保证金");
                }
                String phone = user.get("phone").getAsString();
                JsonArray orders = server.data.getAsJsonArray("orders");
                for (JsonElement element : orders) {
                    JsonObject order = element.getAsJsonObject();
                    if (order.has("phone") && phone.equals(order.get("phone").getAsString())
                            && Arrays.asList("0", "1", "2").contains(order.get("status").getAsString())) {
                        throw new StubServer.Failure("ec00040", "有尚未完结的订单");
                    }
                }
                JsonObject car = car(server, call.param("carId"));
                if (!car.has("wzcToken") || !car.get("wzcToken").getAsString().equals(call.param("wzcToken"))) {
                    throw new StubServer.Failure("ec00090", "订单已失效, 请重新查看车辆");
                }
                int number = 1001 + orders.size();
                while (server.find("orders", "orderId", "PA" + number) != null) {
                    number++;
                }
                JsonObject order = new JsonObject();
                order.addProperty("orderId", "PA" + number);
                order.addProperty("orderNumber", "NO" + number);
                order.addProperty("status", "1");
                order.addProperty("orderChargeType", "1");
                order.addProperty("phone", phone);
                order.add("carId", car.get("carId"));
                order.add("carName", car.get("carName"));
                order.add("license", car.get("license"));
                for (String name : new String[]{"pickStationId", "returnStationId", "pickCarAddress", "returnCarAddress", "businessType"}) {
                    order.addProperty(name, call.param(name));
                }
                orders.add(order);
                JsonObject answer = new JsonObject();
                answer.add("orderId", order.get("orderId"));
                answer.add("orderNumber", order.get("orderNumber"));
                return answer;
            }
        });
        server.on(ApiUrls.mapCarListUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonArray cars = new JsonArray();
                for (JsonElement element : server.data.getAsJsonArray("cars")) {
                    JsonObject car = element.getAsJsonObject().deepCopy();
                    JsonObject station = server.find("stations", "stationId", car.get("stationId").getAsString());
                    car.add("stationName", station.get("stationName"));
                    car.add("distance", station.get("distance"));
                    cars.add(car);
                }
                return cars;
            }
        });
        server.onData(ApiUrls.storeCarListUrl, "storeCars");
        server.on(ApiUrls.stationListUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) {
                JsonArray stations = new JsonArray();
                for (JsonElement element : server.data.getAsJsonArray("stations")) {
                    JsonObject station = element.getAsJsonObject().deepCopy();
                    station.addProperty("availableCarNum", String.valueOf(carsAt(server, station.get("stationId").getAsString()).size()));
                    stations.add(station);
                }
                return stations;
            }
        });
        server.on(ApiUrls.stationCarListUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) {
                return carsAt(server, call.param("stationId"));
            }
        });
        server.on(ApiUrls.postPayOrderDetailUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonObject user = call.requireUser();
                JsonObject order = server.find("orders", "orderId", call.param("orderId"));
                if (order == null || !order.has("phone") || !order.get("phone").equals(user.get("phone"))) {
                    throw new StubServer.Failure("ec00041", "订单不存在");
                }
                return order;
            }
        });
    }

    private static JsonObject car(StubServer server, String carId) throws StubServer.Failure {
        JsonObject car = server.find("cars", "carId", carId);
        if (car == null) {
            throw new StubServer.Failure("ec00030", "车辆不存在");
        }
        return car;
    }

    private static JsonArray carsAt(StubServer server, String stationId) {
        JsonArray cars = new JsonArray();
        for (JsonElement element : server.data.getAsJsonArray("cars")) {
            if (stationId.equals(element.getAsJsonObject().get("stationId").getAsString())) {
                cars.add(element);
            }
        }
        return cars;
    }
}
