/*
 * Tests the account and contact settings pages against data that AccountWork and ContactWork fetch
 * from a MockWebServer. Each server is closed when its try block ends, before the page is checked,
 * so the tests rely on the enqueued work having stored its result by then. The page under test is
 * read through TestSupport.currentStep, and clicks go straight to onGuidedActionClicked.
 */
package team.anterra.player.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import team.anterra.player.TestSupport;
import team.anterra.player.account.AccountWork;
import team.anterra.player.branding.ContactWork;
import team.anterra.player.ui.activities.ActivitySettingsAccount;
import team.anterra.player.ui.activities.ActivitySettingsContact;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsFragmentTest {


    @Test
    public void accountLinksLoadedBeforeOrAfterTheScreenOpensAreListedOnceAndOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.installProviders();
        String account = "{\"block_technical\": {}, \"block_main\": {\"account-source_items\": ["
                + "{\"account-item_title\": \"Balance\", \"account-item_url_value\": \"https://pay.example/balance\"}]}}";
        FragmentActivity settings;

        // Loaded before the screen opens (as at start), then again while it is open.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(account));
            // Two responses are queued because the account file is loaded twice: once before the
            // settings screen exists and once while it is shown.
            server.enqueue(new MockResponse().setBody(account));
            AccountWork.enqueueLoad(server.url("/account.json").toString());
            shadowOf(Looper.getMainLooper()).idle();
            settings = Robolectric.buildActivity(ActivitySettingsAccount.class,
                    new Intent(context, ActivitySettingsAccount.class).putExtra("mode", 6)).setup().get();
            // Exactly one Balance action after the first load shows that the item is listed when
            // the page is built from stored data.
            assertEquals(1, TestSupport.currentStep(settings).getActions().stream().filter(a -> "Balance".equals(a.getTitle())).count());
            // This second load arrives while the page is open; the later count of 1 shows that the
            // refresh replaces the item instead of adding a copy.
            AccountWork.enqueueLoad(server.url("/account.json").toString());
        }
        GuidedStepSupportFragment page = TestSupport.currentStep(settings);

        assertEquals(1, page.getActions().stream().filter(a -> "Balance".equals(a.getTitle())).count());
        // The WebView system feature is declared before the click, and the test then expects an
        // activity to be started with the item's URL.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
        page.onGuidedActionClicked(page.findActionById(0));
        assertTrue(shadowOf(settings).getNextStartedActivity().toUri(0).contains("pay.example"));
    }

    @Test
    public void contactsFromTheServerFillTheContactPage() throws Exception {
        TestSupport.installProviders();
        try (MockWebServer server = new MockWebServer()) {
            // In this response the item list sits at the top level beside block_main, and the
            // technical block sets an update period.
            server.enqueue(new MockResponse().setBody("{\"block_technical\": {\"contact-source_period_update\": 86400},"
                    + " \"block_main\": {\"contact-source_legalname_contactscreen_title\": \"Acme Ltd\"},"
                    + " \"contact-source_items\": [{\"contact-item_title\": \"Support\", \"contact-item_url_value\": \"+1 555 0100\"}]}"));
            ContactWork.enqueue(server.url("/contacts.json").toString());
        }
        FragmentActivity contact = Robolectric.buildActivity(ActivitySettingsContact.class).setup().get();
        GuidedStepSupportFragment page = TestSupport.currentStep(contact);

        // The first action carries the legal name from block_main, and the action with id 0 opens
        // a dialog titled with the contact item's title.
        assertEquals("Acme Ltd", page.getActions().get(0).getTitle());
        page.onGuidedActionClicked(page.findActionById(0));
        assertEquals("Support", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void contactsWithoutAnUpdatePeriodFillTheContactPage() throws Exception {
        TestSupport.installProviders();
        try (MockWebServer server = new MockWebServer()) {
            // Without an update period or any contact items, the page still takes its first action
            // title from the legal name.
            server.enqueue(new MockResponse().setBody("{\"block_technical\": {},"
                    + " \"block_main\": {\"contact-source_legalname_contactscreen_title\": \"Acme Ltd\"}}"));
            ContactWork.enqueue(server.url("/contacts.json").toString());
        }
        FragmentActivity contact = Robolectric.buildActivity(ActivitySettingsContact.class).setup().get();

        assertEquals("Acme Ltd", TestSupport.currentStep(contact).getActions().get(0).getTitle());
    }
}
