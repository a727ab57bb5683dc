/*
 * Logs a failed logout request's Volley error under the "UserSession" tag; the current user in
 * AppState is left as it was.
 */
package app.session;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class LogoutErrorListener implements Response.ErrorListener {
    public LogoutErrorListener(UserSession userSession) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("UserSession", "logout Error : " + error);
    }
}
