package app.account;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class LoginFinishedListener implements RequestQueue.RequestFinishedListener<String> {
    @Override
    public void onRequestFinished(Request<String> request) {
        // ignore
    }
}
