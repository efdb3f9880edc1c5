package jp.co.melneren.rent.app.android.ui.activities;

import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.draft;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.idle;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.nextScreen;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.openReservePage;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.ready;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import app.dialog.SingleButtonDialog;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.ui.activities.BookingScreens.Browser;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import standin.backend.StandInBackend;

/** 3-D Secure card check: from the reservation page's hand-over to the app-link return. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingScreens.PostingWebView.class)
public class BookingSecureTest {

    @After
    public void tearDown() {
        // Runs after each test in this class.
        StandInBackend.reset();
    }

    /** The page moves on to the 3-D Secure address; the guidance dialog's button starts the card check (request 1000). */
    static ShadowActivity.IntentForResult startCardCheck(G2950_ReserveWebView web, Browser browser) throws Exception {
        // key=k123 and no=42 are what the return links are compared against. cardCheck also
        // asserts that no reaches the ACTION_VIEW intent.
        String secure = "https://rent.melneren.co.jp/" + web.getString(R.string.reserveWebViewApiUrl_3dSecure) + "?key=k123&no=42";
        // false means the app's client took this URL over instead of loading it.
        assertFalse(browser.navigate(secure, null));
        // Fifteen idle steps, 1.5 s of looper time, come before the guidance dialog is read.
        for (int i = 0; i < 15; i++) {
            idle();
        }
        SingleButtonDialog guidance = (SingleButtonDialog) web.getSupportFragmentManager()
                .findFragmentByTag("3DSecureIdentityVerificationGuidance");
        // Calls the dialog's button listener directly instead of clicking its view.
        guidance.buttonListener.onClick(null);
        // nextScreen skips intents without a component, such as a permission request.
        ShadowActivity.IntentForResult check = nextScreen(web);
        assertEquals(Reserve3DSecureBrowserActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(1000, check.requestCode);
        return check;
    }

    /** The card check opens the address outside the app, then the app link brings the keys back. */
    static Intent cardCheck(Intent start, String returnUrl) {
        ActivityController<Reserve3DSecureBrowserActivity> card = Robolectric.buildActivity(
                Reserve3DSecureBrowserActivity.class, start).setup();
        Intent external = shadowOf(card.get()).getNextStartedActivity();
        // Other started intents are skipped until the ACTION_VIEW one that opens the address
        // outside the app.
        while (!Intent.ACTION_VIEW.equals(external.getAction())) {
            external = shadowOf(card.get()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("42", external.getData().getQueryParameter("no"));
        // newIntent delivers the app link to the running activity, which must then be finishing
        // with its result set.
        card.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl)));
        assertTrue(card.get().isFinishing());
        return shadowOf(card.get()).getResultIntent();
    }

    @Test
    public void threeDSecureWithMatchingKeysReloadsThePageToGoOn() throws Exception {
        ready();
        G2950_ReserveWebView web = openReservePage(draft("S01")).get();
        Browser browser = new Browser(web);
        browser.loadPosted();
        ShadowActivity.IntentForResult check = startCardCheck(web, browser);
        // The draft is dropped as soon as the card check starts.
        assertNull(ToyoRentaApplication.getPreference().getConfigValue("makingReserveData"));

        Intent result = cardCheck(check.intent, "rentapp://reserve3dsecure?key=k123&no=42");
        assertEquals(Reserve3DSecureBrowserActivity.SecureResult.SecureSucceeded,
                result.getSerializableExtra("INTENT_EXTRA_RESPONSE_RESULT_TYPE"));
        // The reload count is read just before the result arrives, so exactly one reload must
        // follow it.
        int reloads = shadowOf(web.webView).getReloadInvocations();
        shadowOf(web).receiveResult(check.intent, Activity.RESULT_OK, result);
        assertEquals(reloads + 1, shadowOf(web.webView).getReloadInvocations());
        assertFalse(web.isFinishing());
    }

    @Test
    public void threeDSecureReturnWithOtherKeysFailsAndTheBookingStartsOver() throws Exception {
        ready();
        G2950_ReserveWebView web = openReservePage(draft("S01")).get();
        Browser browser = new Browser(web);
        browser.loadPosted();
        ShadowActivity.IntentForResult check = startCardCheck(web, browser);

        // key=other differs from the k123 the page sent, and the result is SecureFailed.
        Intent result = cardCheck(check.intent, "rentapp://reserve3dsecure?key=other&no=42");
        assertEquals(Reserve3DSecureBrowserActivity.SecureResult.SecureFailed,
                result.getSerializableExtra("INTENT_EXTRA_RESPONSE_RESULT_TYPE"));
        shadowOf(web).receiveResult(check.intent, Activity.RESULT_OK, result);
        idle();
        SingleButtonDialog rejected = (SingleButtonDialog) web.getSupportFragmentManager().findFragmentByTag("3DSecureCancel");
        assertEquals(web.getString(R.string.reserveError_CreditCardRejection2), rejected.message);
        // Closing the rejection dialog starts the reserve hub, and the page is then finishing.
        rejected.buttonListener.onClick(null);
        assertEquals(G2000_ReserveActivity.class.getName(), nextScreen(web).intent.getComponent().getClassName());
        idle();
        assertTrue(web.isFinishing());
    }
}
