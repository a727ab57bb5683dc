/*
 * Acts on the server's count of users with a given id. If the answer succeeds and count is above
 * zero, it logs in with the stored id and client password; otherwise it joins with the id and the
 * stored display name. The constructor keeps what the caller passed so this follow-up can be made
 * once the answer arrives.
 */
package app.session;

import android.content.Context;
import android.util.Log;

import app.account.WebApi;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtil;

public class UserCountResponseListener implements Response.Listener<String> {
    private final Context context;
    private final String user;
    private final String clientPassword;
    private final String name;

    public UserCountResponseListener(UserSession userSession, Context context, String user,
                                     String clientPassword, String name, String password) {
        this.context = context;
        this.user = user;
        this.clientPassword = clientPassword;
        this.name = name;
    }

    @Override
    public void onResponse(String response) {
        Log.i("Ret:", response);
        try {
            Map<String, Object> retMap = JsonUtil.toMap(new JSONObject(response));
            // An answer without success set to true, e.g. the body {}, ends here and sends no
            // follow-up request.
            if (!Boolean.TRUE.equals(retMap.get("success"))) {
                return;
            }
            // A user the server knows is logged in; an unknown one joins first.
            if ((Integer) retMap.get("count") > 0) {
                WebApi.login(context, user, clientPassword);
            } else {
                // The join passes the display name given to the constructor and false as its flag.
                WebApi.join(context, user, name, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
