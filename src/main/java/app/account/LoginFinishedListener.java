/*
 * Stops the whole Volley request queue once a request it is registered for finishes, whether that
 * request succeeded or failed, so the queue dispatches nothing afterward.
 */
package app.account;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class LoginFinishedListener implements RequestQueue.RequestFinishedListener<String> {
    private final RequestQueue requestQueue;

    public LoginFinishedListener(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    public void onRequestFinished(Request<String> request) {
        requestQueue.stop();
    }
}
