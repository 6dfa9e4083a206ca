/*
 * Logs in against the server and prepares the cookies for its requests. login posts form
 * parameters to LOGIN_URL and turns the JSON reply, or any failure, into a LoginResult.
 * setupCookieManager enables WebView cookies and installs a WebkitCookieManagerProxy as the
 * process-wide CookieHandler. It then permits network use on the current thread and sets the
 * design and platform info cookies through that proxy, which it returns.
 */
package com.quavafen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookiePolicy;

import org.json.JSONObject;

public class LoginHelper {
    /**
     * Outcomes: success with userType runner gives SUCCESS, and success with any other userType
     * gives UNSUPPORTED_USER_TYPE. success false gives BAD_CREDENTIALS. Any exception gives
     * NO_CONNECTION, including a missing field or a message that is not a JSON object.
     */
    public static LoginResult login(UserCredentials credentials) {
        String parameters;
        try {
            parameters = getUrlEncodedLoginParameters(credentials);
        } catch(UnsupportedEncodingException e) {
            // An encoding failure is also reported as NO_CONNECTION, because LoginResult has no
            // separate value for it.
            return LoginResult.NO_CONNECTION;
        }

        try {
            JSONObject receivedMessage = RequestHelper.post(Constants.LOGIN_URL, parameters);
            boolean success = receivedMessage.getBoolean("success");

            if (success) {
                String userType = ((JSONObject) receivedMessage.get("message")).getString("userType");
                if (!userType.equals("runner")) {
                    return LoginResult.UNSUPPORTED_USER_TYPE;
                }

                return LoginResult.SUCCESS;
            } else {
                return LoginResult.BAD_CREDENTIALS;
            }
        } catch(Throwable e) {
            return LoginResult.NO_CONNECTION;
        }
    }

    public static WebkitCookieManagerProxy setupCookieManager(Context context) {
        // Before Android 5 (API 21) CookieSyncManager has to exist before CookieManager is used.
        // Later versions deprecate it and do not need the call.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setDefault below makes this proxy the handler that java.net connections in this process
        // consult for cookies.
        WebkitCookieManagerProxy cookieManagerProxy = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManagerProxy);

        // Replaces the current thread's StrictMode policy with one that only permits network
        // calls, so network I/O on this thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        // The cookies are written after the handler is installed, through the same proxy that is
        // returned.
        setDesignCookies(cookieManagerProxy);

        setPlatformInfoCookie(context, cookieManagerProxy);

        return cookieManagerProxy;
    }

    public static void setDesignCookies(WebkitCookieManagerProxy cookieManagerProxy) {
        // Example: with ALWAYS and a DESIGN_ID of 41267, the cookie set for BASE_URL is
        // designId=41267.
        switch(Constants.ENFORCEMENT) {
            case ALWAYS:
                cookieManagerProxy.getWebkitCookieManager().setCookie(Constants.BASE_URL,
                        Constants.DESIGN_ID_NAME + "=" + Constants.DESIGN_ID);
                break;
            case FALLBACK_IF_NO_COMPANY_UI_CUSTOMIZATION_AVAILABLE:
                cookieManagerProxy.getWebkitCookieManager().setCookie(Constants.BASE_URL,
                        Constants.DEFAULT_DESIGN_ID_NAME + "=" + Constants.DESIGN_ID);
                break;
            case SERVER_DEFAULT:
                // no cookie needed - server will choose default design
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Example: package "a.b" with version code 57 gives "a.b-8-57". Without PackageInfo it is
     * "com.quavafen.custom.gesundheitsapp-8".
     */
    public static void setPlatformInfoCookie(Context context, WebkitCookieManagerProxy cookieManagerProxy) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore, fall back to the default platform name without version
        }
        String packageName = packageInfo != null ? packageInfo.packageName : Constants.PLATFORM_NAME;
        Long versionCode = null;
        // getLongVersionCode exists from API 28 (P) on. Earlier versions read the int versionCode
        // field and box it to Long, so both branches fill the same variable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (packageInfo != null) {
                versionCode = packageInfo.getLongVersionCode();
            }
        } else {
            if (packageInfo != null) {
                versionCode = Long.valueOf(packageInfo.versionCode);
            }
        }

        String platformInfo = packageName + '-' + Constants.FEATURE_LEVEL;
        if (versionCode != null) {
            platformInfo += '-' + versionCode.toString();
        }

        cookieManagerProxy.getWebkitCookieManager().setCookie(Constants.BASE_URL, Constants.PLATFORM_INFO_NAME + "=" + platformInfo);
    }

    private static String getUrlEncodedLoginParameters(UserCredentials credentials) throws UnsupportedEncodingException {
        UrlQueryBuilder builder = new UrlQueryBuilder();

        String username = credentials.getUsername();
        // A null username leaves the field out of the form entirely rather than sending an empty
        // value. The other three parameters are always added.
        if (username != null) {
            builder.addParameter("username", username);
        }

        return builder
                .addParameter("ajax", "true")
                .addParameter("password", credentials.getPassword())
                .addParameter("remember-me", "on")
                .build();
    }
}
