/*
 * Makes session calls to the server. checkUserCount asks for the count of a user id when it
 * differs from the currently known user, and logout sends a GET. Each call runs its request on a
 * new Volley queue with a short retry policy, hands this session to its listeners, and leaves the
 * queue to a finished listener.
 */
package app.session;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import core.AppState;
import core.ServerConfig;

import model.UserInfo;

public class UserSession {
    public UserSession() {
    }

    /**
     * user must not be null, since equals is called on it whenever a user is known. With no known
     * user nothing is sent.
     */
    public void checkUserCount(final Context context, String user, String password, String name) {
        UserInfo userInfo = AppState.instance.userInfo;
        String currentUserId = userInfo != null ? (String) userInfo.userId : null;

        // Only checked when a user is known and a different user id is given.
        if (userInfo != null && !user.equals(currentUserId)) {
            String urlAppend = "/user/get-count-user";
            String url = ServerConfig.buildUrl(urlAppend);
            UserCountRequest stringRequest = new UserCountRequest(this, Request.Method.POST, url,
                    new UserCountResponseListener(this, context, user, "PASSWORD_PLACEHOLDER", name, password),
                    new UserCountErrorListener(this),
                    user);

            RequestQueue requestQueue = Volley.newRequestQueue(context);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
            requestQueue.addRequestFinishedListener(new UserCountFinishedListener(this, requestQueue));
        }
    }

    public void logout(final Context context) {
        // A GET carries no form body, so the app id travels in the query string instead.
        String urlAppend = "/user/logout-client-user?app_id=YOUR_APP_ID";
        String url = ServerConfig.buildUrl(urlAppend);
        LogoutRequest logoutStringRequest = new LogoutRequest(this, Request.Method.GET, url,
                new LogoutResponseListener(this, context),
                new LogoutErrorListener(this));
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        logoutStringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(logoutStringRequest);
        requestQueue.addRequestFinishedListener(new LogoutFinishedListener(this, requestQueue));
    }
}
