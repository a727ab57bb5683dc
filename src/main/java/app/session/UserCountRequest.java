/*
 * Builds a user-count POST that carries only the app id and the given user string id as form
 * fields, with the same app, uuid and package-name headers the other server requests send.
 */
package app.session;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import core.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public class UserCountRequest extends StringRequest
{
    public final String userId;

    public UserCountRequest(UserSession userSession, int method, String url,
                       Response.Listener<String> listener,
                       Response.ErrorListener errorListener,
                       String userId)
    {
        super(method, url, listener, errorListener);
        this.userId = userId;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("app-id", "YOUR_APP_ID");
        params.put("uuid", ServerConfig.uuid);
        params.put("package_name", ServerConfig.packageName);
        return params;
    }

    /**
     * Volley reads this map to build the form-encoded body when the request is sent, not when it
     * is constructed.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("user_string_id", userId);
        return params;
    }
}
