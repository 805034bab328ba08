/*
 * Checks which link the store entry opens for each kind of build. A test sets the static
 * DeviceUtils.store and teaches the package manager which schemes have an app, then reads the one
 * view intent that was started. Other store sub-links come from a wrapped context whose resources
 * swap in a given string. The store is put back after each test, since it is static.
 */
package com.mivorio.dev888570.app1063299;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {
    /**
     * The package name that app links are expected to carry.
     */
    private static final String PACKAGE = "com.mivorio.dev888570.app1063299";

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly built launcher.
     */
    private final Activity000 launcher = Robolectric.buildActivity(Activity000.class).setup().get();

    @After
    public void backToThisBuildsStore() {
        DeviceUtils.store = DeviceUtils.GOOGLE_PLAY;
    }

    private String opened() {
        // Null when nothing was started; otherwise the start must be a view, and its URI string is
        // returned.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    /** Lets only apps that take the given scheme open links, as on a device. */
    private static void installAppFor(String scheme) {
        // Once activities are checked, a start that nothing resolves throws, so only schemes given
        // a filter here can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName app = new ComponentName("app." + scheme, "app." + scheme + ".Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** The launcher, with the store sub-link that a build would give instead of this one's. */
    private Context withSubLink(final String subLink) {
        Resources own = launcher.getResources();
        final Resources resources = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only the sub-link string is swapped; every other string comes from the
                // launcher's resources.
                return id == R.string.Googleplay_1579080206_bb5aac7b57_sublink ? subLink : super.getString(id);
            }
        };
        // Only the application context returned here carries the swapped resources; starts still
        // go through the launcher.
        return new ContextWrapper(launcher) {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(launcher) {
                    @Override
                    public Resources getResources() {
                        return resources;
                    }
                };
            }
        };
    }

    private String openedFor(String subLink) {
        new Googleplay_1579080206_bb5aac7b57().runIntent(withSubLink(subLink));
        return opened();
    }

    @Test
    public void theLaunchersStoreEntryOpensTheAppsPlayPage() {
        ListView entries = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(entries).performItemClick(3);
        // Nothing is checked for a resolving app here, so the market link is expected to open
        // first.
        assertEquals("market://details?id=" + PACKAGE, opened());
    }

    @Test
    public void withoutAMarketAppPlayLinksOpenOnTheWeb() {
        installAppFor("http");
        installAppFor("https");
        new Googleplay_1579080206_bb5aac7b57().runIntent(launcher);
        // No app takes "market", so the expected link is the web form: "developer" and "search"
        // sub-links open over http, "dev?id=42" over https.
        assertEquals("http://play.google.com/store/apps/details?id=" + PACKAGE, opened());
        assertEquals("http://play.google.com/store/apps/developer?id=Mivorio", openedFor("developer?id=Mivorio"));
        assertEquals("https://play.google.com/store/apps/dev?id=42", openedFor("dev?id=42"));
        assertEquals("http://play.google.com/store/search?q=photos", openedFor("search?q=photos"));
    }

    @Test
    public void amazonBuildsOpenAmazonsFormOfTheLink() {
        DeviceUtils.store = DeviceUtils.AMAZON;
        new Googleplay_1579080206_bb5aac7b57().runIntent(launcher);
        // The sub-link in Amazon's form after an "amzn" scheme; toAmazonLink turns
        // "details?id=pkg" into "android?p=pkg".
        assertEquals("amzn://apps/android?p=" + PACKAGE, opened());

        installAppFor("http");
        new Googleplay_1579080206_bb5aac7b57().runIntent(launcher);
        // Once http has an app and starts are checked, the amzn link finds nothing and the web
        // link opens.
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE, opened());

        // "dev?id=42" lacks the details prefix, so it has no Amazon form: nothing opens and a
        // toast says the link can't be opened.
        assertNull(openedFor("dev?id=42"));
        assertEquals(launcher.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherStoreBuildsOpenTheirStoreAppOrNothing() {
        DeviceUtils.store = DeviceUtils.OTHER_STORE;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new Googleplay_1579080206_bb5aac7b57().runIntent(launcher);
        // With no app for "market", getOtherStoreLink gives null and nothing opens.
        assertNull(opened());

        installAppFor("market");
        new Googleplay_1579080206_bb5aac7b57().runIntent(launcher);
        // Once an app takes "market", the market link itself opens.
        assertEquals("market://details?id=" + PACKAGE, opened());
    }
}
