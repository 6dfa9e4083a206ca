/*
 * Checks Google Fit recording subscriptions and sign-in scopes for a signed-in account, and the
 * app's menu configuration. A fake account is saved as the default Google sign-in so the helpers
 * find it, and results are read back through the same Fitness and GoogleSignIn APIs. The menu part
 * checks the default config's last item and that MenuItemType and MenuItem refuse unknown ids,
 * labels and a null label.
 */
package com.quavafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.quavafen.appConfig.AppConfig;
import com.quavafen.appConfig.MenuItem;
import com.quavafen.appConfig.MenuItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Google Fit subscriptions and sign-in, and the app config.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitAndAppConfigTest {

    /**
     * Saves the account as the default sign-in through the library's Storage, which
     * GoogleSignIn.getLastSignedInAccount then returns.
     */
    private static GoogleSignInAccount signIn(Application application, String email) {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        Storage.getInstance(application).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        return account;
    }

    @Test
    public void subscribesOnlyTheTypesNotYetSubscribed() {
        Application application = RuntimeEnvironment.getApplication();
        GoogleSignInAccount account = signIn(application, "anna@example.org");
        // One type is already subscribed before the helper runs, to check it is not added a second
        // time.
        Fitness.getRecordingClient(application, account).subscribe(DataType.TYPE_DISTANCE_DELTA);

        ActivitySubscriptionHelper.subscribe(application);
        // Idling the main looper lets the posted subscription work finish before listing.
        shadowOf(Looper.getMainLooper()).idle();

        List<Subscription> subscriptions = Fitness.getRecordingClient(application, account).listSubscriptions().getResult();
        Set<DataType> types = new HashSet<>();
        for (Subscription subscription : subscriptions) {
            types.add(subscription.getDataType());
        }
        // Three subscriptions for three types means the existing distance subscription was not
        // duplicated.
        assertEquals(3, subscriptions.size());
        assertEquals(Set.of(DataType.TYPE_ACTIVITY_SEGMENT, DataType.TYPE_DISTANCE_DELTA, DataType.TYPE_STEP_COUNT_DELTA), types);
    }

    @Test
    public void revokingSignsTheUserOutOfTheFitnessScopes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        signIn(activity.getApplication(), "ben@example.org");
        // The sign-in client must request both the fitness activity and location read scopes.
        List<Scope> scopes = ActivityPermissionHelper.createGoogleSignInClient(activity).getApiOptions().getScopes();
        assertTrue(scopes.contains(new Scope("https://www.googleapis.com/auth/fitness.activity.read")));
        assertTrue(scopes.contains(new Scope("https://www.googleapis.com/auth/fitness.location.read")));
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));

        ActivityPermissionHelper.revokePermissionsAndSignOut(activity);

        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // With the account gone, subscribe must return without error, and idling checks that no
        // posted work fails either.
        ActivitySubscriptionHelper.subscribe(activity); // no account: nothing to subscribe
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appConfigAndMenuItems() {
        // The default config's final menu item is events, pointing at EVENTS_URL and labelled with
        // the events navigation title.
        MenuItem last = AppConfig.createDefaultAppConfig().getLastMenuItem();
        assertEquals(new MenuItem("events", Constants.EVENTS_URL), last);
        assertEquals(R.string.navigation_title_events, last.getType().getNavigationItemLabelId());
        // Id 5 maps to CONVERSATIONS, while 6 is refused below.
        assertEquals(MenuItemType.CONVERSATIONS, MenuItemType.fromId(5));
        // Label lookup is case-sensitive: news matches, News is refused.
        assertEquals(MenuItemType.NEWS, MenuItemType.fromLabel("news"));
        // Each lambda must throw IllegalArgumentException. fail() catches one that returns
        // normally, and any other exception type escapes and fails the test.
        for (Runnable unknown : new Runnable[]{() -> MenuItemType.fromId(6), () -> MenuItemType.fromLabel("News"),
                () -> new MenuItem((String) null, "/x")}) {
            try {
                unknown.run();
                fail();
            } catch (IllegalArgumentException expected) {
                // unknown ids and labels are refused
            }
        }
    }
}
