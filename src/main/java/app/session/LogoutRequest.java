/*
 * A Volley string request for logout whose headers carry an app id plus the device uuid and
 * package name from ServerConfig. The headers are read each time Volley asks for them.
 */
package app.session;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import core.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public class LogoutRequest extends StringRequest
{
    public LogoutRequest(UserSession userSession, int method, String url,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("app-id", "YOUR_APP_ID");
        // WebActivity.onCreate fills both ServerConfig fields, so an activity must have been
        // created before this request is sent for them to carry values.
        params.put("uuid", ServerConfig.uuid);
        params.put("package_name", ServerConfig.packageName);
        return params;
    }
}
