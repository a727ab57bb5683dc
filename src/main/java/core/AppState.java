/*
 * Process-wide mutable holder reached through one static instance: the logged-in user, device
 * token and current activity.
 */
package core;

import com.swing2app.webapp.activity.WebActivity;

import model.UserInfo;

public class AppState {
    public static final AppState instance = new AppState();

    public UserInfo userInfo;
    public String deviceToken;
    public WebActivity webActivity;
}
