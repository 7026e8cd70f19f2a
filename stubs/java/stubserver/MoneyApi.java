// STAND-IN: part of the server stand-in (stubs/), which answers the app's API on this machine.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import cn.zaldarix.app.ApiUrls;

/**
 * The server stand-in's money and records endpoints. Data: the user's "balance"; data.trades[],
 * data.refunds[] (each with its details[]), data.withdrawals[] (added by a withdrawal),
 * data.peccancies[] (rental orders) and data.reservePeccancies[] (reservations), data.rechargeTypes[],
 * data.coupons[] and data.recharges[] (added by a recharge; status "0" unpaid, "1" arrived).
 * No payment arrives here: the payment SDK stand-ins never pay, so Alipay and UnionPay recharges stay
 * unpaid.
 */
class MoneyApi {

    static void register(final StubServer server) {
        // 充值选项与用户的优惠券
        server.on(ApiUrls.couponUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                call.requireUser();
                JsonObject answer = new JsonObject();
                answer.add("rechargeTypes", server.data.get("rechargeTypes"));
                answer.add("coupons", server.data.get("coupons"));
                return answer;
            }
        });
        // 开始一次充值: accountType 1 支付宝, 2 银联 (待支付), 6 直接充值 (即到账)
        server.on(ApiUrls.rechargeUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                call.requireUser();
                String accountType = call.param("accountType");
                if (!accountType.equals("1") && !accountType.equals("2") && !accountType.equals("6")) {
                    throw new StubServer.Failure("ec00040", "不支持的充值方式");
                }
                JsonArray recharges = server.data.getAsJsonArray("recharges");
                JsonObject recharge = new JsonObject();
                recharge.addProperty("id", "C" + (recharges.size() + 1));
                recharge.addProperty("accountType", accountType);
                recharge.addProperty("status", accountType.equals("6") ? "1" : "0");
                recharges.add(recharge);
                return null;
            }
        });
        // 支付宝订单: 应答为订单字符串
        server.on(ApiUrls.alipayOrderUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonObject recharge = order(server, call, "1");
                return "out_trade_no=\"" + recharge.get("id").getAsString() + "\"&subject=\"余额充值\"&total_fee=\""
                        + recharge.get("money").getAsString() + "\"";
            }
        });
        // 银联订单: 应答为含交易流水号 tn 的对象
        server.on(ApiUrls.unionOrderUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonObject answer = new JsonObject();
                answer.addProperty("tn", "TN" + order(server, call, "2").get("id").getAsString());
                return answer;
            }
        });
        // 最近一次充值的状态
        server.on(ApiUrls.payStatusUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                call.requireUser();
                JsonArray recharges = server.data.getAsJsonArray("recharges");
                if (recharges.size() == 0) {
                    throw new StubServer.Failure("ec00043", "没有充值记录");
                }
                return recharges.get(recharges.size() - 1).getAsJsonObject().get("status");
            }
        });
        // 交易记录, 按 orderType (可选) 筛选, 分页 pageNum (从 0 起) 与 rows
        server.on(ApiUrls.userTradeInfoUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                call.requireUser();
                String orderType = call.param("orderType");
                JsonArray trades = new JsonArray();
                for (JsonElement trade : server.data.getAsJsonArray("trades")) {
                    if (orderType.isEmpty() || orderType.equals(trade.getAsJsonObject().get("orderType").getAsString())) {
                        trades.add(trade);
                    }
                }
                return page(call, trades);
            }
        });
        server.on(ApiUrls.userRefundDetailUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                call.requireUser();
                for (JsonElement element : server.data.getAsJsonArray("refunds")) {
                    JsonObject refund = element.getAsJsonObject();
                    if (refund.get("refundId").getAsString().equals(call.param("refundId"))
                            && refund.get("orderId").getAsString().equals(call.param("orderId"))) {
                        return refund;
                    }
                }
                throw new StubServer.Failure("ec00050", "没有找到退款记录");
            }
        });
        // 提现: 从余额中扣除 money, 记入 withdrawals
        server.on(ApiUrls.ransomUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonObject user = call.requireUser();
                if (user.get("idStatus").getAsInt() != 1 || user.get("driverStatus").getAsInt() != 1) {
                    throw new StubServer.Failure("ec00030", "请先完成身份认证");
                }
                String account = call.param("accountNumber");
                if (!account.matches("1\\d{10}") && !account.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]+")) {
                    throw new StubServer.Failure("ec00031", "支付宝账户格式不正确");
                }
                if (call.param("credentials").isEmpty()) {
                    throw new StubServer.Failure("ec00032", "请输入您的证件号");
                }
                BigDecimal money = amount(call.param("money"));
                BigDecimal balance = new BigDecimal(user.get("balance").getAsString());
                if (money == null || money.signum() <= 0 || money.compareTo(balance) > 0) {
                    throw new StubServer.Failure("ec00033", "提现金额超出可提现余额");
                }
                user.addProperty("balance", balance.subtract(money).toPlainString());
                JsonObject withdrawal = new JsonObject();
                withdrawal.addProperty("type", call.param("type"));
                withdrawal.addProperty("money", money.toPlainString());
                withdrawal.addProperty("accountNumber", account);
                withdrawal.addProperty("credentials", call.param("credentials"));
                withdrawal.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                server.data.getAsJsonArray("withdrawals").add(withdrawal);
                return null;
            }
        });
        server.on(ApiUrls.userPeccancyList2Url, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                call.requireUser();
                return page(call, server.data.getAsJsonArray("peccancies"));
            }
        });
        server.on(ApiUrls.reserveUserPeccancyListUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                call.requireUser();
                return page(call, server.data.getAsJsonArray("reservePeccancies"));
            }
        });
    }

    /** Sets the amount of the user's latest unpaid recharge of this account type. */
    private static JsonObject order(StubServer server, StubServer.Call call, String accountType) throws StubServer.Failure {
        call.requireUser();
        BigDecimal money = amount(call.param("money"));
        if (money == null || money.signum() <= 0) {
            throw new StubServer.Failure("ec00041", "请选择充值金额");
        }
        JsonArray recharges = server.data.getAsJsonArray("recharges");
        JsonObject recharge = recharges.size() == 0 ? null : recharges.get(recharges.size() - 1).getAsJsonObject();
        if (recharge == null || !recharge.get("accountType").getAsString().equals(accountType)
                || !recharge.get("status").getAsString().equals("0")) {
            throw new StubServer.Failure("ec00042", "请先提交充值");
        }
        recharge.add("money", new JsonPrimitive(money.toPlainString()));
        return recharge;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Rows pageNum*rows .. pageNum*rows+rows-1 of the list (pageNum from 0). */
    private static JsonArray page(StubServer.Call call, JsonArray all) throws StubServer.Failure {
        int pageNum;
        int rows;
        try {
            pageNum = Integer.parseInt(call.param("pageNum"));
            rows = Integer.parseInt(call.param("rows"));
        } catch (NumberFormatException e) {
            throw new StubServer.Failure("ec00001", "分页参数错误");
        }
        JsonArray page = new JsonArray();
        for (int i = pageNum * rows; i < Math.min(all.size(), (pageNum + 1) * rows); i++) {
            page.add(all.get(i));
        }
        return page;
    }
}
