// STAND-IN: part of the server stand-in (stubs/), which answers the app's API on this machine.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.zaldarix.app.ApiUrls;

/**
 * The server stand-in's order-detail endpoints. Orders are data.orders[], each the detail the
 * app shows (OrderDetailBean's fields) plus "rentType" ("2" for a store order, else a regular one)
 * and the server's own fields, which the detail leaves out:
 * "cancelFee" (the fee named before a cancel; none named when absent),
 * "renewal" ({"rentHour", "type"} answered by the renewal check),
 * "unpaidRenewal" (an unpaid renewal order: the check fails with ec00058 and it as data),
 * "renewalRefusal" ({"code", "msg"}: the check fails with them).
 * Cancel reasons are data.orderCancelTags.TYPE[], sent reasons go to data.orderAppraisals[],
 * return stations are data.orderReturnStations[] (each with the "carIds" it takes back).
 */
class OrderApi {

    private static final String[] SERVER_FIELDS = {"rentType", "cancelFee", "renewal", "unpaidRenewal", "renewalRefusal"};

    static void register(final StubServer server) {
        server.on(ApiUrls.orderDetailUrl, call -> detail(order(server, call, false)));
        server.on(ApiUrls.reserveOrderDetailUrl, call -> detail(order(server, call, true)));
        server.on(ApiUrls.cancleOrderUrl, call -> {
            JsonObject order = order(server, call, false);
            if (!cancellable(order)) {
                throw new StubServer.Failure("ec00096", "当前订单不能取消");
            }
            cancel(order);
            if (order.has("cancelFee")) {
                order.getAsJsonObject("detailPrice").addProperty("liquidatedDamages", order.get("cancelFee").getAsString());
            }
            return null;
        });
        server.on(ApiUrls.reserveCancleOrderUrl, call -> {
            JsonObject order = order(server, call, true);
            if (!"1".equals(text(order, "allowCancle"))) {
                throw new StubServer.Failure("ec00096", "当前订单不能取消");
            }
            cancel(order);
            return null;
        });
        server.on(ApiUrls.liquidatedDamageUrl, call -> {
            JsonObject order = order(server, call, false);
            if (!cancellable(order)) {
                throw new StubServer.Failure("ec00095", "已过取车时间, 订单不能取消");
            }
            JsonObject fee = new JsonObject();
            if (order.has("cancelFee")) {
                fee.addProperty("money", order.get("cancelFee").getAsString());
            }
            return fee;
        });
        server.on(ApiUrls.findAppraisedTagUrl, call -> {
            call.requireUser();
            JsonElement tags = server.data.getAsJsonObject("orderCancelTags").get(call.param("type"));
            return tags == null ? new JsonArray() : tags;
        });
        server.on(ApiUrls.saveAppraisedUrl, call -> {
            call.requireUser();
            JsonObject appraisal = new JsonObject();
            for (String name : new String[]{"orderId", "orderNumber", "type", "content"}) {
                appraisal.addProperty(name, call.param(name));
            }
            server.data.getAsJsonArray("orderAppraisals").add(appraisal);
            return null;
        });
        server.on(ApiUrls.delayValidateUrl, call -> {
            JsonObject order = order(server, call, false);
            if (order.has("unpaidRenewal")) {
                throw new StubServer.Failure("ec00058", "您有一笔未支付的续租订单", order.get("unpaidRenewal"));
            }
            if (order.has("renewalRefusal")) {
                JsonObject refusal = order.getAsJsonObject("renewalRefusal");
                throw new StubServer.Failure(refusal.get("code").getAsString(), refusal.get("msg").getAsString());
            }
            JsonObject answer = order.getAsJsonObject("renewal").deepCopy();
            boolean renewed = false;
            for (JsonElement part : order.getAsJsonObject("detailPrice").getAsJsonArray("orderSonPrice")) {
                renewed |= "2".equals(text(part.getAsJsonObject(), "type"));
            }
            answer.addProperty("renewalExist", String.valueOf(renewed));
            return answer;
        });
        server.on(ApiUrls.removeNopaidUrl, call -> {
            JsonObject order = order(server, call, false);
            if (order.remove("unpaidRenewal") == null) {
                throw new StubServer.Failure("ec00059", "没有未支付的续租订单");
            }
            return null;
        });
        server.on(ApiUrls.returnStationsUrl, call -> {
            call.requireUser();
            JsonArray stations = new JsonArray();
            for (JsonElement element : server.data.getAsJsonArray("orderReturnStations")) {
                JsonObject station = element.getAsJsonObject().deepCopy();
                JsonElement carIds = station.remove("carIds");
                if (carIds.getAsJsonArray().contains(new JsonPrimitive(call.param("carId")))) {
                    stations.add(station);
                }
            }
            return stations;
        });
        server.on(ApiUrls.serverTimeUrl, call -> new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
    }

    /** @return the logged-in user's order named by the orderId parameter, of the given kind */
    private static JsonObject order(StubServer server, StubServer.Call call, boolean store) throws StubServer.Failure {
        call.requireUser();
        for (JsonElement element : server.data.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            if (text(order, "orderId").equals(call.param("orderId")) && "2".equals(text(order, "rentType")) == store) {
                return order;
            }
        }
        throw new StubServer.Failure("ec00011", "订单不存在");
    }

    /** The order as the app sees it: without the server's own fields. */
    private static JsonObject detail(JsonObject order) {
        JsonObject detail = order.deepCopy();
        for (String name : SERVER_FIELDS) {
            detail.remove(name);
        }
        return detail;
    }

    /** Unpaid orders, and booked ones that allow it, can be cancelled. */
    private static boolean cancellable(JsonObject order) {
        String status = text(order, "status");
        return "0".equals(status) || "1".equals(status) && "1".equals(text(order, "allowCancle"));
    }

    private static void cancel(JsonObject order) {
        order.addProperty("status", "7");
        order.addProperty("allowCancle", "0");
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
