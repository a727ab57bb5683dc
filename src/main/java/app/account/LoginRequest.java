/*
 * Builds a login POST to the server. The user id and password given to the constructor go out as
 * form fields, alongside fixed app and id-type fields, while the headers identify the app, the
 * device uuid and the package name.
 */
package app.account;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import core.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends StringRequest {
    public final String userId;
    public final String password;

    public LoginRequest(int method, String url,
                        Response.Listener<String> listener,
                        Response.ErrorListener errorListener,
                        String userId, String password) {
        super(method, url, listener, errorListener);
        this.userId = userId;
        this.password = password;
    }

    /**
     * Volley asks for headers only when the request is sent, so the ServerConfig values current at
     * that moment are used, not those at construction.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("app-id", "YOUR_APP_ID");
        params.put("uuid", ServerConfig.uuid);
        params.put("package_name", ServerConfig.packageName);
        return params;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("user_string_id", userId);
        params.put("password", password);
        params.put("id_type", "I");
        params.put("app_id", "YOUR_APP_ID");
        return params;
    }
}
