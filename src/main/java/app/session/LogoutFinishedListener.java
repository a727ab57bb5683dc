/*
 * Stops the whole Volley request queue once a logout request it is registered for finishes, on
 * success or error, so that queue dispatches nothing more.
 */
package app.session;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class LogoutFinishedListener implements RequestQueue.RequestFinishedListener<String> {
    private final RequestQueue requestQueue;

    public LogoutFinishedListener(UserSession userSession, RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    public void onRequestFinished(Request<String> request) {
        requestQueue.stop();
    }
}
