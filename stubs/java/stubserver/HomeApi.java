// STAND-IN: part of the server stand-in (stubs/), which answers the app's API on this machine.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import cn.zaldarix.app.ApiUrls;

/**
 * The server stand-in's home-screen endpoints and the help page. Data: "company" (orderChargeType),
 * "giftCampaigns" (campaignId, campaignType), "notification" (id, content), "helpPages" (per comCode:
 * title, body), the user's "enterpriseState", and "orders" (those with the user's "phone" are the user's;
 * one with status "1" or "2" is the one in use).
 */
class HomeApi {

    static void register(final StubServer server) {
        server.onData(ApiUrls.orderChargeUrl, "company");
        server.on(ApiUrls.checkUserUsingOrderUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonElement phone = call.requireUser().get("phone");
                JsonObject result = new JsonObject();
                result.addProperty("orderId", "");
                for (JsonElement element : server.data.getAsJsonArray("orders")) {
                    JsonObject order = element.getAsJsonObject();
                    String status = order.get("status").getAsString();
                    if (phone.equals(order.get("phone")) && ("1".equals(status) || "2".equals(status))) {
                        result.add("orderId", order.get("orderId"));
                        break;
                    }
                }
                return result;
            }
        });
        server.onData(ApiUrls.findGiftCampaignUrl, "giftCampaigns");
        server.onData(ApiUrls.notificationUrl, "notification");
        server.on(ApiUrls.governmentUserBusinessTypeUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                return call.requireUser().get("enterpriseState").getAsString();
            }
        });
        server.on(ApiUrls.helpCenterListUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonElement page = server.data.getAsJsonObject("helpPages").get(call.param("comCode"));
                if (page == null) {
                    throw new StubServer.Failure("-1", "没有该公司的帮助页面");
                }
                String html = "<html><head><title>" + page.getAsJsonObject().get("title").getAsString()
                        + "</title></head><body>" + page.getAsJsonObject().get("body").getAsString() + "</body></html>";
                return new StubServer.Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
