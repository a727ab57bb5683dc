package app.session;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class UserCountFinishedListener implements RequestQueue.RequestFinishedListener<String> {
    public UserCountFinishedListener(UserSession userSession) {
    }

    @Override
    public void onRequestFinished(Request<String> request) {
        // ignore
    }
}
