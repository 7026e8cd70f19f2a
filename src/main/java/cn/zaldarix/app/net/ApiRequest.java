/*
 * Sends POST requests through one lazily created Volley queue and turns each reply into callback
 * calls. request posts a form, and upload builds a multipart body by hand. Both carry the stored
 * login headers, skip the cache and make a single timed attempt. Replies of either kind go through
 * dispatch, which reads the envelope's code, msg and data, while network errors go to onError.
 */
package cn.zaldarix.app.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lib.common.utils.SpUtils;

/**
 * 访问服务器接口. 表单请求 (request) 与文件上传 (upload) 都以 POST 发出,
 * 已登录时带上保存的登录信息 (login_user, user_pwd), 应答按 {@link ResponseCallback} 所述的格式分发.
 */
public class ApiRequest {
    /**
     * dispatch treats only the string "0" as success; a numeric 0 in the JSON also reads as "0"
     * through optString.
     */
    public static final String CODE_SUCCESS = "0";
    /**
     * 应答不是接口格式时交给回调的错误码.
     */
    public static final String CODE_INVALID_RESPONSE = "-2";
    private static final String HEADER_USER = "X-Login-User";
    private static final String HEADER_PWD = "X-Login-Pwd";
    private static final int TIMEOUT_MS = 15000;
    private static RequestQueue queue;

    /**
     * Synchronized so that two first calls from different threads cannot build two queues; the
     * application context keeps the queue from holding an Activity.
     */
    private static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public static void request(final Context context, String url, Map<String, String> params, final ResponseCallback callback) {
        // A null map becomes an empty form, so getParams never returns null.
        final Map<String, String> form = params == null ? new HashMap<String, String>() : params;
        // The context is stored on the callback before the request is queued, so it is set by the
        // time a reply arrives.
        callback.context = context;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dispatch(response, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers are read when the request is sent, so a login saved after queuing still
                // applies.
                return loginHeaders(context);
            }
        };
        add(context, request);
    }

    /**
     * 上传表单, 值为 String 或 File (作为文件上传).
     */
    public static void upload(final Context context, String url, final Map<String, Object> params, final HttpCallback callback) {
        add(context, new MultipartRequest(context, url, params, callback));
    }

    private static void add(Context context, Request<?> request) {
        request.setShouldCache(false);
        // Zero retries with a backoff of 1 mean one attempt: a reply missing after TIMEOUT_MS (15
        // s) is reported as an error.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        queue(context).add(request);
    }

    private static Map<String, String> loginHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        String user = SpUtils.getString(context, "login_user", "");
        // Both headers are added only when a login user is stored; with none, they are left out
        // entirely.
        if (user.length() > 0) {
            headers.put(HEADER_USER, user);
            headers.put(HEADER_PWD, SpUtils.getString(context, "user_pwd", ""));
        }
        return headers;
    }

    static void dispatch(String response, ResponseCallback callback) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            // Any body that is not a JSON object, including an empty string or a top-level array,
            // ends here.
            callback.onInvalidResponse("数据解析失败");
            return;
        }
        // The null default tells a missing code apart from a present one, which optString would
        // otherwise turn into an empty string.
        String code = json.optString("code", null);
        String msg = json.optString("msg");
        String data = dataOf(json);
        // Order of checks: no code is invalid, any code other than "0" is a failure with or
        // without data, and "0" splits into no data and success. Example: {"code":"0","data":[]}
        // calls onSuccess("[]"), and {"code":"1","msg":"x"} calls onFailure("1", "x").
        if (code == null) {
            callback.onInvalidResponse("数据解析失败");
        } else if (!CODE_SUCCESS.equals(code)) {
            if (data == null) {
                callback.onFailure(code, msg);
            } else {
                callback.onFailure(code, msg, data);
            }
        } else if (data == null) {
            callback.onNoData(msg);
        } else {
            callback.onSuccess(data);
        }
    }

    /**
     * @return data as text (objects and arrays as JSON), or null when the envelope has none
     */
    private static String dataOf(JSONObject json) {
        Object data = json.opt("data");
        // A JSON null and an absent key both count as no data; any other value, even an empty
        // object, is passed on.
        if (data == null || data == JSONObject.NULL) {
            return null;
        }
        // Objects and arrays serialise as compact JSON, and numbers and booleans become their
        // plain text.
        return data.toString();
    }

    /**
     * multipart/form-data 上传请求.
     */
    private static class MultipartRequest extends Request<String> {
        private final String boundary = "----zaldarix" + UUID.randomUUID();
        private final Context context;
        private final Map<String, Object> params;
        private final HttpCallback callback;

        MultipartRequest(Context context, String url, Map<String, Object> params, final HttpCallback callback) {
            // Only network errors reach this listener; replies go through deliverResponse.
            super(Method.POST, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onError(error);
                }
            });
            this.context = context;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public Map<String, String> getHeaders() {
            return loginHeaders(context);
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Each entry becomes one part, opened by the boundary line and closed by CRLF; the
                // map's iteration order sets the order of the parts.
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                    Object value = entry.getValue();
                    // File values are read fully into memory, so the whole body, files included,
                    // is held as one byte array.
                    if (value instanceof File) {
                        File file = (File) value;
                        out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        InputStream in = new FileInputStream(file);
                        byte[] buffer = new byte[8192];
                        // The loop ends when read returns -1 at end of file; with a non-empty
                        // buffer, read does not return 0.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                    } else {
                        // Other values are joined by string concatenation, so they are sent as
                        // their toString() text, and null as "null".
                        out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                                + value).getBytes("UTF-8"));
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                return out.toByteArray();
            } catch (IOException e) {
                // Read failures surface as AuthFailureError because getBody may only throw that
                // checked type.
                throw new AuthFailureError("上传文件读取失败", e);
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded with the charset named in the response headers, or UTF-8
                // when none is given.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            // Adapts the HttpCallback: success passes the data on and the two-argument failure
            // passes only msg; onNoData, onInvalidResponse and the three-argument onFailure are
            // not overridden here.
            dispatch(response, new ResponseCallback() {
                @Override
                public void onSuccess(String data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onFailure(String code, String msg) {
                    // The code is dropped, so the upload callback receives only the message.
                    callback.onFailure(msg);
                }
            });
        }
    }
}
