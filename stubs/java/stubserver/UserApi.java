// STAND-IN: part of the server stand-in (stubs/), which answers the app's API on this machine.
package stubserver;

import com.google.gson.JsonObject;

import cn.zaldarix.app.ApiUrls;

/**
 * The server stand-in's user endpoints: login, logout and the user's info. Users are
 * data.users[], each with phone, password and the fields the app shows; "loggedOut" is set by logout
 * and cleared by login.
 */
class UserApi {

    static void register(final StubServer server) {
        server.on(ApiUrls.loginUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                JsonObject user = server.find("users", "phone", call.param("phone"));
                if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
                    throw new StubServer.Failure("ec00010", "手机号或密码错误");
                }
                user.remove("loggedOut");
                return info(user);
            }
        });
        server.on(ApiUrls.logoutUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                call.requireUser().addProperty("loggedOut", true);
                return null;
            }
        });
        server.on(ApiUrls.userInfoUrl, new StubServer.Endpoint() {
            @Override
            public Object handle(StubServer.Call call) throws StubServer.Failure {
                return info(call.requireUser());
            }
        });
    }

    /** @return the logged-in user with this phone and password, or null */
    static JsonObject find(StubServer server, String phone, String password) {
        JsonObject user = server.find("users", "phone", phone);
        if (user == null || password == null || !user.get("password").getAsString().equals(password)
                || user.has("loggedOut")) {
            return null;
        }
        return user;
    }

    /** The user's record as the app sees it: everything but the password. */
    static JsonObject info(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("loggedOut");
        return info;
    }
}
