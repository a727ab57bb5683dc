/*
 * Handles a login response body. It parses the body as a JSON object and flattens it with
 * JsonUtil. When its success field is the boolean true, it replaces the shared current user in
 * AppState with the returned user_string_id and user_db_id.
 */
package app.account;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import core.AppState;

import java.util.Map;

import model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtil;

public class LoginResponseListener implements Response.Listener<String> {
    public LoginResponseListener(Context context) {
    }

    @Override
    public void onResponse(String response) {
        Log.i("Ret:", response);
        try {
            Map<String, Object> retMap = JsonUtil.toMap(new JSONObject(response));
            // A refused login leaves the current user as it was.
            if (Boolean.TRUE.equals(retMap.get("success"))) {
                AppState.instance.userInfo = new UserInfo(retMap.get("user_string_id"), retMap.get("user_db_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
