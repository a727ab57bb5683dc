package app.session;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class LogoutFinishedListener implements RequestQueue.RequestFinishedListener<String> {
    public LogoutFinishedListener(UserSession userSession) {
    }

    @Override
    public void onRequestFinished(Request<String> request) {
        // ignore
    }
}
