/*
 * Checks the app's server calls end to end against a local TestServer. Each test registers canned
 * replies by path, calls one of the app's helpers, then takes the recorded request to check its
 * body and headers. A new server is made before each test and closed after it, so replies and
 * queued requests never carry over between tests. The helpers keep their usual https addresses
 * because TestServer routes those hosts to its local port. The cookie test also installs the app's
 * cookie manager, so a Set-Cookie in one reply has to reappear on a later request.
 */
package com.quavafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * The app's calls to the platform's server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private TestServer server;
    private Application application;

    @Before
    public void setUp() throws Exception {
        // Made anew for every test; its constructor also publishes the current port, which the
        // https handler reads on every connection.
        server = new TestServer();
        application = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Registers the reply for the login path and logs in with fixed credentials. A null reply
     * makes the server answer 404 with no body, and the test expects that to map to NO_CONNECTION,
     * just like unparsable text.
     */
    private LoginResult loginAnswered(String reply) {
        server.reply(Constants.LOGIN_URL, reply);
        return LoginHelper.login(new UserCredentials("anna", "secret"));
    }

    @Test
    public void loginGivesEachResult() throws Exception {
        assertEquals(LoginResult.SUCCESS, loginAnswered("{\"success\":true,\"message\":{\"userType\":\"runner\"}}"));
        // take skips requests to other paths and waits up to five seconds, so null here would mean
        // the login never reached the server.
        TestServer.Request request = server.take(Constants.LOGIN_URL);
        // The form body is expected with its fields in exactly this order, so changing how the
        // helper builds it fails the test.
        assertEquals("username=anna&ajax=true&password=secret&remember-me=on", request.body);
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", request.header("Content-Type"));
        // A success flag alone is not enough; the userType inside message decides between SUCCESS
        // and UNSUPPORTED_USER_TYPE.
        assertEquals(LoginResult.UNSUPPORTED_USER_TYPE, loginAnswered("{\"success\":true,\"message\":{\"userType\":\"admin\"}}"));
        assertEquals(LoginResult.BAD_CREDENTIALS, loginAnswered("{\"success\":false}"));
        assertEquals(LoginResult.NO_CONNECTION, loginAnswered("not json"));
        assertEquals(LoginResult.NO_CONNECTION, loginAnswered(null));
    }

    @Test
    public void activationSucceedsOnlyOnASuccessFlag() throws Exception {
        server.reply(Constants.AJAX_ACTIVATE_URL, "{\"success\":true}");
        assertEquals(ActivationResult.SUCCESS, ActivationHelper.activate("anna@example.org", "a-1"));
        // The at-sign in the email has to arrive form-encoded as %40.
        assertEquals("email=anna%40example.org&activationId=a-1", server.take(Constants.AJAX_ACTIVATE_URL).body);
        server.reply(Constants.AJAX_ACTIVATE_URL, "{\"success\":false}");
        assertEquals(ActivationResult.FAILED, ActivationHelper.activate("anna@example.org", "a-1"));
    }

    @Test
    public void postJSONRequireSuccessFailsWithoutSuccessTrue() throws Exception {
        server.reply("/echo", "{\"success\":true,\"message\":3}");
        // The helper returns the whole parsed reply, so the caller reads message itself, here 3.
        assertEquals(3, RequestHelper.postJSONRequireSuccess("/echo", new JSONObject().put("a", 1)).getInt("message"));
        TestServer.Request request = server.take("/echo");
        assertEquals("{\"a\":1}", request.body);
        assertEquals("application/json; charset=UTF-8", request.header("Content-Type"));
        // A false flag and a missing flag must both surface as IOException rather than as a
        // returned object.
        for (String reply : new String[]{"{\"success\":false}", "{\"message\":3}"}) {
            server.reply("/echo", reply);
            try {
                RequestHelper.postJSONRequireSuccess("/echo", null);
                fail(reply);
            } catch (IOException expected) {
                // the caller sees a failed request
            }
        }
    }

    @Test
    public void theCookieProxyCarriesTheServersSessionIntoTheNextRequest() throws Exception {
        // Runs before the login so that the session cookie from the login reply is stored for the
        // app's host.
        LoginHelper.setupCookieManager(application);
        server.replyWithCookie(Constants.LOGIN_URL, "{\"success\":true,\"message\":{\"userType\":\"runner\"}}", "SESSION=abc; Path=/");
        server.reply(Constants.ERROR_LOG_URL, "{}");

        LoginHelper.login(new UserCredentials("anna", "secret"));
        // The log goes to another path on the same host, which is what lets the stored cookie go
        // along with it.
        ErrorLogHelper.log("here", "what", new IllegalStateException("why"));

        server.take(Constants.LOGIN_URL);
        TestServer.Request log = server.take(Constants.ERROR_LOG_URL);
        // The header value doubles as the failure message, so a mismatch shows the whole Cookie
        // line.
        assertTrue(log.header("Cookie"), log.header("Cookie").contains("SESSION=abc"));
        // The exception's toString becomes details, form-encoded, so the colon turns into %3A and
        // the space into +.
        assertEquals("source=AndroidAppError&location=here&message=what&details=java.lang.IllegalStateException%3A+why", log.body);
    }

    @Test
    public void theTokenIsSavedUnderTheUsernameThatTheServerGivesWhenNoneIsKnown() throws Exception {
        server.reply(Constants.GET_EMAIL, "{\"success\":true,\"message\":\"anna@example.org\"}");
        server.reply("/gesundheitsapp/saveToken", "{}");

        // With a null username the helper is expected to ask GET_EMAIL first and then save the
        // token under the address that comes back.
        FirebaseHelper.saveUsernameAndFCMToken(null, "token-2");

        server.take(Constants.GET_EMAIL);
        JSONObject saved = new JSONObject(server.take("/gesundheitsapp/saveToken").body);
        assertEquals("anna@example.org", saved.getString("username"));
        assertEquals("token-2", saved.getString("token"));
        assertEquals("android", saved.getString("type"));

        // When the email lookup fails, nothing may be posted; take then waits its full five
        // seconds and returns null.
        server.reply(Constants.GET_EMAIL, "{\"success\":false}");
        FirebaseHelper.saveUsernameAndFCMToken(null, "token-3");
        server.take(Constants.GET_EMAIL);
        assertNull("no username, no token saved", server.take("/gesundheitsapp/saveToken"));
    }

    @Test
    public void garlerexPartnerIdAndLocationPermission() throws Exception {
        server.reply("/runner/restGetGarlerexPartnerId", "{\"success\":true,\"message\":\"partner-7\"}");
        assertEquals("partner-7", GarlerexHelper.getGarlerexPartnerId());
        // A successful reply without a message must fail rather than yield a null id.
        server.reply("/runner/restGetGarlerexPartnerId", "{\"success\":true}");
        try {
            GarlerexHelper.getGarlerexPartnerId();
            fail();
        } catch (IOException expected) {
            // no partner id in the reply
        }

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without the permission the call returns false and requests it with
        // GARLEREX_PERMISSION_ACCESS_FINE_LOCATION as the request code; once the permission is
        // granted, it returns true.
        assertFalse(GarlerexHelper.requestLocationPermission(activity));
        assertEquals(Constants.GARLEREX_PERMISSION_ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(GarlerexHelper.requestLocationPermission(activity));
    }
}
