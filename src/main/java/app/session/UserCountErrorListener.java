/*
 * Logs a failed user-count request's Volley error under the "UserSession" tag; no follow-up login
 * or join is sent.
 */
package app.session;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UserCountErrorListener implements Response.ErrorListener {
    public UserCountErrorListener(UserSession userSession) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("UserSession", "checkUserCount Error : " + error);
    }
}
