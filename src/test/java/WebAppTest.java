/*
 * Robolectric tests that drive the app's network layer over real HTTP against an in-process
 * ApiServer on a free loopback port. They check both the server's maps and the shared AppState.
 * AppState and ServerConfig are static and outlive each test, so setUp resets them and creates the
 * activity, whose onCreate copies the ANDROID_ID set there into ServerConfig.uuid. Requests are
 * counted through server.log, which is cumulative: serve(n) waits for n answers in all, and
 * answerEverythingWith restarts that count at zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.account.WebApi;
import app.session.UserSession;

import com.swing2app.webapp.activity.WebActivity;

import core.AppState;
import core.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebAppTest {
    /**
     * Prefix of the notification links treated as menu commands; the tests append a function
     * value, app_page or command, and a URL-encoded linkUrl.
     */
    private static final String MENU = "https://cdn.example/public_src/html/api/menu_navi.html?function=";
    private ApiServer server;
    private WebActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl is then pointed at it so every built
        // URL reaches this server.
        server = new ApiServer(0);
        ServerConfig.baseUrl = "http://localhost:" + server.port();
        // AppState is a static singleton shared by all tests, so a user or token left by an
        // earlier test must be cleared here.
        AppState.instance.userInfo = null;
        AppState.instance.deviceToken = null;
        // This must come before building the activity: onCreate reads the value into
        // ServerConfig.uuid, which requests send as the uuid header and the server keys sessions
        // by.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity = Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Lets the app's requests reach the server until it has answered `requests` in all, then delivers the answers.
    private void serve(int requests) throws InterruptedException {
        // Volley answers arrive through the main looper, which Robolectric runs only when idled.
        // Each pass therefore lets finished responses reach their listeners, which can send
        // follow-ups such as the login after a join. Up to 1000 passes of 10 ms cap the wait at
        // about 10 s.
        for (int i = 0; i < 1000 && server.log.size() < requests; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An extra half second (50 × 10 ms) lets any unexpected extra request arrive and the last
        // answers reach their listeners before the exact count is checked; the log text is the
        // failure message.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(server.log.toString(), requests, server.log.size());
    }

    // Puts a server in the stand-in's place that gives `body` as its answer to every request.
    private void answerEverythingWith(String body) throws Exception {
        // The new server starts with an empty log, so counts passed to serve afterward start again
        // from one; its maps stay empty, since the override ignores path and params.
        server.stop();
        server = new ApiServer(0) {
            @Override
            protected String answer(String path, String uuid, Map<String, String> params) {
                return body;
            }
        };
        ServerConfig.baseUrl = "http://localhost:" + server.port();
    }

    private void join(String id, int requests) throws InterruptedException {
        // The display name is the upper-cased id, e.g. alice joins as ALICE.
        WebApi.join(activity, id, id.toUpperCase(), false);
        serve(requests);
    }

    @Test
    public void startRegistersTheMainWebView() {
        assertSame(activity, AppState.instance.webActivity);
        assertSame(activity.getMainWebView(), ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("device-1", ServerConfig.uuid);
        assertEquals(activity.getPackageName(), ServerConfig.packageName);
    }

    @Test
    public void joinCreatesTheUserAndLogsIn() throws Exception {
        // Two requests: the join, then a login. The first user gets database id "1" because
        // ApiServer numbers users by the size of its map.
        join("alice", 2);
        assertEquals("ALICE", server.users.get("alice").name);
        assertEquals("alice", AppState.instance.userInfo.userId);
        assertEquals(server.users.get("alice").dbId, AppState.instance.userInfo.userDbId);
        assertEquals("alice", server.sessions.get(ServerConfig.uuid));
    }

    @Test
    public void joinOfAnExistingIdLogsInAndAnEmptyIdIsRefused() throws Exception {
        join("alice", 2);
        AppState.instance.userInfo = null;
        // Requests 3 and 4: the join is refused with UserExistException (the third log line), yet
        // the login that follows still restores the user.
        join("alice", 4);
        assertTrue(server.log.get(2).contains("UserExistException"));
        assertEquals("alice", AppState.instance.userInfo.userId);

        AppState.instance.userInfo = null;
        // An empty id is refused with EmptyUserIdException and no login follows, so the count
        // grows only to 5.
        join("", 5);
        assertNull(AppState.instance.userInfo);

        // A non-JSON body and a JSON object without success each produce exactly one request and
        // leave the user unset.
        answerEverythingWith("Service Unavailable");
        join("alice", 1);
        answerEverythingWith("{}");
        join("alice", 1);
        assertNull(AppState.instance.userInfo);
    }

    @Test
    public void loginKeepsTheUserAndARefusedLoginChangesNothing() throws Exception {
        // alice gets database id 1 and bob gets 2. After bob's join bob is current, so the login
        // at request 5 switches back to alice.
        join("alice", 2);
        join("bob", 4);
        WebApi.login(activity, "alice", "PASSWORD_PLACEHOLDER");
        serve(5);
        UserInfo alice = AppState.instance.userInfo;
        assertEquals("alice", alice.userId);
        assertEquals("1", alice.userDbId);

        // A wrong password is refused with LoginFailException. assertSame checks that the very
        // same UserInfo object is kept, not merely an equal copy.
        WebApi.login(activity, "bob", "wrong");
        serve(6);
        assertSame(alice, AppState.instance.userInfo);

        answerEverythingWith("{}");
        WebApi.login(activity, "bob", "PASSWORD_PLACEHOLDER");
        serve(1);
        assertSame(alice, AppState.instance.userInfo);
    }

    @Test
    public void deviceTokenReachesTheServerWithTheUserOnceLoggedIn() throws Exception {
        // A null token sends nothing, so the two calls give one request. Sent before any login,
        // the token is stored with no user_db_id.
        WebApi.updateDeviceToken(null, activity);
        WebApi.updateDeviceToken("token-1", activity);
        serve(1);
        assertTrue(server.tokens.containsKey("token-1"));
        assertNull(server.tokens.get("token-1"));

        // Requests 2 and 3 are the join and login; the token sent afterward carries alice's
        // database id 1.
        join("alice", 3);
        WebApi.updateDeviceToken("token-2", activity);
        serve(4);
        assertEquals("1", server.tokens.get("token-2"));
    }

    @Test
    public void messageReceiptReachesTheServer() throws Exception {
        join("alice", 2);
        // The receipt's device_token comes from AppState, so the token is set directly here rather
        // than through updateDeviceToken.
        AppState.instance.deviceToken = "token-1";
        WebApi.updateReceiveMessage("m1", "r1", activity);
        serve(3);
        Map<String, String> receipt = server.receipts.get(0);
        assertEquals("m1", receipt.get("messageId"));
        assertEquals("r1", receipt.get("receiveId"));
        assertEquals("1", receipt.get("user_db_id"));
        assertEquals("token-1", receipt.get("device_token"));
    }

    /**
     * Builds the notification data the app receives (the link under linkUrl plus a title and body)
     * and returns handleNotificationLink's result.
     */
    private boolean notify(String linkUrl) {
        HashMap<String, String> info = new HashMap<>();
        info.put("linkUrl", linkUrl);
        info.put("title", "Title");
        info.put("body", "Body");
        return WebApi.handleNotificationLink(info, activity);
    }

    @Test
    public void notificationLinksOpenPagesOrRunCommands() {
        // With function=app_page, the URL-decoded linkUrl is loaded into the main web view.
        assertTrue(notify(MENU + "app_page&linkUrl=https%3A%2F%2Fsite.example%2Fpage"));
        assertEquals("https://site.example/page", shadowOf(activity.getMainWebView()).getLastLoadedUrl());

        // With function=command, the decoded text is quoted, with its inner quotes escaped, and
        // passed to swingDeviceScript.handleCommand in the web view.
        assertTrue(notify(MENU + "command&linkUrl=say%20%22hi%22"));
        assertEquals("swingDeviceScript.handleCommand(\"say \\\"hi\\\"\")",
                shadowOf(activity.getMainWebView()).getLastEvaluatedJavascript());

        // Any other link is loaded as it is. The result is true for the link ending in
        // #target=_blank and false for the plain one.
        assertTrue(notify("https://site.example/a#target=_blank"));
        assertEquals("https://site.example/a#target=_blank", shadowOf(activity.getMainWebView()).getLastLoadedUrl());
        assertFalse(notify("https://site.example/b"));
        assertEquals("https://site.example/b", shadowOf(activity.getMainWebView()).getLastLoadedUrl());
    }

    @Test
    public void notificationWithoutLinkShowsADialog() {
        // With no link, a dialog showing the notification's title and body and a Confirm button
        // appears, and the call returns true.
        assertTrue(notify(null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Body", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Confirm", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void switchingToAKnownUserLogsIn() throws Exception {
        // bob and alice take requests 1 to 4, leaving alice current. Checking bob then sends the
        // count (5) and, since bob exists, a login (6) that makes bob current.
        join("bob", 2);
        join("alice", 4);
        new UserSession().checkUserCount(activity, "bob", "secret", "Bob");
        serve(6);
        assertEquals("bob", AppState.instance.userInfo.userId);

        // A count answer without success stops after that single request.
        answerEverythingWith("{}");
        new UserSession().checkUserCount(activity, "alice", "secret", "Alice");
        serve(1);
    }

    @Test
    public void switchingToAnUnknownUserJoinsFirst() throws Exception {
        join("alice", 2);
        // carol is unknown, so this sends the count (3), a join with the given name Carol (4), and
        // then a login (5).
        new UserSession().checkUserCount(activity, "carol", "secret", "Carol");
        serve(5);
        assertEquals("Carol", server.users.get("carol").name);
        assertEquals("carol", AppState.instance.userInfo.userId);
    }

    @Test
    public void switchingSendsNothingWithoutUserOrForTheSameId() throws Exception {
        // With no user logged in this sends nothing. After alice logs in, checking alice again
        // also sends nothing, so only the join's two requests are served.
        new UserSession().checkUserCount(activity, "alice", "secret", "Alice");
        join("alice", 2);
        new UserSession().checkUserCount(activity, "alice", "secret", "Alice");
        serve(2);
    }

    @Test
    public void logoutEndsTheSessionOnBothSides() throws Exception {
        join("alice", 2);
        // Request 3 removes the session stored under this device's uuid and clears the current
        // user.
        new UserSession().logout(activity);
        serve(3);
        assertFalse(server.sessions.containsKey(ServerConfig.uuid));
        assertNull(AppState.instance.userInfo);

        join("alice", 5);
        // After a fresh join and login (requests 4 and 5), a logout answered without success keeps
        // the user.
        answerEverythingWith("{}");
        new UserSession().logout(activity);
        serve(1);
        assertEquals("alice", AppState.instance.userInfo.userId);
    }
}
