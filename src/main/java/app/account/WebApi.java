/*
 * Sends the app's account and notification calls to the server and routes opened notifications
 * into the web activity. Each network method builds a Volley string request for a path resolved by
 * ServerConfig.buildUrl and sends the same app, uuid and package-name headers with form
 * parameters. It applies a 2-second retry policy and runs the request on a queue of its own, which
 * a finished listener then stops. join chains into login when the server reports success or an
 * existing user, and the device-token and receive-message calls add the current user's db id from
 * AppState when it is known. handleNotificationLink posts its work to the UI thread of the web
 * activity held in AppState.
 */
package app.account;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.swing2app.webapp.R;
import com.swing2app.webapp.activity.WebActivity;

import core.AppState;
import core.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtil;

public class WebApi {
    /**
     * Registers a client user under inID and inName. The reply decides whether login follows;
     * isAdult is accepted but not sent.
     */
    public static void join(final Context context, final String inID, final String inName, boolean isAdult) {
        String urlAppend = "/user/join-client-user";
        String url = ServerConfig.buildUrl(urlAppend);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);

                        // Stays null when the body is not valid JSON, so a non-JSON reply falls
                        // into the check below instead of failing later.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // An unparsable body and an empty object {} are both treated as no usable
                        // server reply, and the flow ends without logging in.
                        if (jsonObject == null || jsonObject.length() == 0) {
                            Log.d("EXT-LOGIN", "disconnect_server");
                            return;
                        }
                        try {
                            // JsonUtil.toMap can throw JSONException, which is only printed, so a
                            // reply it cannot convert ends the flow silently.
                            Map<String, Object> retMap = JsonUtil.toMap(jsonObject);
                            // A newly joined or already existing user is logged in right away.
                            if (Boolean.TRUE.equals(retMap.get("success"))) {
                                login(context, inID, "PASSWORD_PLACEHOLDER");
                            } else if ("UserExistException".equals(retMap.get("reason"))) {
                                // reason is compared by calling equals on the literal, so a
                                // missing reason is simply no match; any other failure reason ends
                                // the flow with no login.
                                login(context, inID, "PASSWORD_PLACEHOLDER");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and server errors are dropped once Volley's retries run out, and the
                    // caller gets no signal.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // ignore
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("app-id", "YOUR_APP_ID");
                params.put("uuid", ServerConfig.uuid);
                params.put("package_name", ServerConfig.packageName);
                return params;
            }

            // Sent as the form-encoded POST body; the values come from the captured inID and
            // inName at the moment Volley builds the body.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_string_id", inID);
                params.put("user_name", inName);
                params.put("password", "PASSWORD_PLACEHOLDER");
                params.put("id_type", "I");
                params.put("app_id", "YOUR_APP_ID");
                return params;
            }
        };

        // A fresh queue per call; the finished listener below stops it once this single request
        // completes, on success or error, so its worker threads do not stay running.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // The first attempt waits 2000 ms and up to 3 retries follow. With the default multiplier
        // of 1, each retry adds its current timeout to itself: 4000, 8000, then 16000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                requestQueue.stop();
            }
        });
    }

    /**
     * Sends the credentials through LoginRequest. Handling of the reply is left to
     * LoginResponseListener, which gets the context, and the queue is handed to
     * LoginFinishedListener.
     */
    public static void login(final Context context, final String inID, final String inPW) {
        String urlAppend = "/user/login-client-user";
        String url = ServerConfig.buildUrl(urlAppend);
        LoginRequest stringRequest = new LoginRequest(Request.Method.POST, url,
                new LoginResponseListener(context),
                new LoginErrorListener(),
                inID, inPW);

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new LoginFinishedListener(requestQueue));
    }

    public static void updateDeviceToken(final String deviceToken, final Context context) {
        // A null token returns before any request is built; an empty string is still sent.
        if (deviceToken == null) return;

        Log.i("Push Token", "updateDeviceTokenOperation token : " + deviceToken);
        String urlAppend = "/common/update-device-key";
        String url = ServerConfig.buildUrl(urlAppend);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("Ret:", s);
                        Log.i("Push Token", "updateDeviceTokenOperation Success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Push Token", "updateDeviceTokenOperation Error : " + java.util.Arrays.toString(error.getStackTrace()));
                    }
                }
        ) {
            // Read when Volley builds the body, so user_db_id reflects the user known at send time
            // rather than at call time. It is left out when no user or no db id is set.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", deviceToken);
                params.put("platform", "android");
                params.put("flag", "ONS_V1");
                UserInfo userInfo = AppState.instance.userInfo;
                if (userInfo != null && userInfo.userDbId != null) {
                    params.put("user_db_id", (String) userInfo.userDbId);
                }
                params.put("app_id", "YOUR_APP_ID");
                params.put("uuid", ServerConfig.uuid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("app-id", "YOUR_APP_ID");
                params.put("uuid", ServerConfig.uuid);
                params.put("package_name", ServerConfig.packageName);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                requestQueue.stop();
            }
        });
    }

    /**
     * Reports a received notification message, identified by messageId and receiveId. Replies and
     * errors are only logged, and the user's db id and device token are added when known.
     */
    public static void updateReceiveMessage(final String messageId, final String receiveId, final Context context) {
        String urlAppend = "/notify/update-receive-message-webview";
        String url = ServerConfig.buildUrl(urlAppend);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("Ret:", s);
                        Log.i("Push Token", "updateDeviceTokenOperation Success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Push Token", "updateDeviceTokenOperation Error : " + java.util.Arrays.toString(error.getStackTrace()));
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("platform", "android");
                params.put("messageId", messageId);
                params.put("receiveId", receiveId);
                UserInfo userInfo = AppState.instance.userInfo;
                if (userInfo != null && userInfo.userDbId != null) {
                    params.put("user_db_id", (String) userInfo.userDbId);
                }
                // The device token is added only when it is neither null nor the empty string.
                if (AppState.instance.deviceToken != null && !"".equals(AppState.instance.deviceToken)) {
                    params.put("device_token", AppState.instance.deviceToken);
                }
                params.put("app_id", "YOUR_APP_ID");
                params.put("uuid", ServerConfig.uuid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("app-id", "YOUR_APP_ID");
                params.put("uuid", ServerConfig.uuid);
                params.put("package_name", ServerConfig.packageName);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                requestQueue.stop();
            }
        });
    }

    /**
     * Returns true when the notification counts as fully handled here: a menu-navigation link, a
     * link carrying a target marker, or no link at all (a dialog is shown). Other links are still
     * opened but return false. The link and dialog paths dereference
     * AppState.instance.webActivity, so it must be set first.
     */
    public static boolean handleNotificationLink(HashMap notificationInfo, Context context) {
        if (notificationInfo.get("linkUrl") != null) {
            final String linkUrl = (String) notificationInfo.get("linkUrl");
            // Menu navigation links either open an app page or run a command in the main web view.
            if (linkUrl.indexOf("cdn.example/public_src/html/api/menu_navi.html") >= 0) {
                Uri linkUri = Uri.parse(linkUrl);
                // app_page needs a nested linkUrl; without one nothing is opened, yet true is
                // still returned below.
                if ("app_page".equals(linkUri.getQueryParameter("function")) && linkUri.getQueryParameter("linkUrl") != null) {
                    final String pageUrl = linkUri.getQueryParameter("linkUrl");
                    AppState.instance.webActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppState.instance.webActivity.HandleIntent(pageUrl);
                        }
                    });
                } else if ("command".equals(linkUri.getQueryParameter("function"))) {
                    final String linkUrlEnc = linkUri.getQueryParameter("linkUrl");
                    // A command with no linkUrl does nothing but still counts as handled.
                    if (linkUrlEnc == null) {
                        return true;
                    }
                    // JSONObject.quote wraps the value in double quotes and escapes quotes and
                    // backslashes, so the command stays one JavaScript string literal; for example
                    // go"home becomes "go\"home".
                    final String script = "swingDeviceScript.handleCommand(" + JSONObject.quote(linkUrlEnc) + ")";
                    AppState.instance.webActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // WebView calls must run on the UI thread, hence the runOnUiThread
                            // wrapper; the null callback discards the script's result.
                            AppState.instance.webActivity.getMainWebView().evaluateJavascript(script, null);
                        }
                    });
                }
                // Any other function value on a menu-navigation link also returns true with no
                // action.
                return true;
            }
            // Every other link is handed to the web activity, whatever its target marker.
            AppState.instance.webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppState.instance.webActivity.HandleIntent(linkUrl);
                }
            });

            // This check only affects the return value; without either marker the method falls
            // through to return false, even though the link was already handed over above.
            if (linkUrl.indexOf("#target=_system") >= 0 || linkUrl.indexOf("#target=_blank") >= 0) {
                return true;
            }

        } else {
            // With no link, the title and body, either of which may be null, are shown in a dialog
            // that cannot be cancelled and whose only button just closes it.
            final String title = (String) notificationInfo.get("title");
            final String body = (String) notificationInfo.get("body");

            AppState.instance.webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any exception while building or showing the dialog is printed and swallowed,
                    // so it never reaches the UI thread's caller.
                    try {
                        WebActivity currentContext = AppState.instance.webActivity;
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
                        builder.setCancelable(false);
                        builder.setTitle(title);
                        builder.setMessage(body);
                        builder.setPositiveButton(currentContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            });
            return true;
        }

        return false;
    }
}
