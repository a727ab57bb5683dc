/*
 * Handles a logout response. When the parsed JSON has success equal to the boolean true, it clears
 * the shared current user. Any other answer keeps the user, including a JSON object without
 * success, and a non-JSON body is only printed.
 */
package app.session;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import core.AppState;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtil;

public class LogoutResponseListener implements Response.Listener<String> {
    public LogoutResponseListener(UserSession userSession, Context context) {
    }

    @Override
    public void onResponse(String response) {
        Log.i("Ret:", response);
        try {
            Map<String, Object> retMap = JsonUtil.toMap(new JSONObject(response));
            if (Boolean.TRUE.equals(retMap.get("success"))) {
                AppState.instance.userInfo = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
