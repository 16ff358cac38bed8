/*
 * Drives SecondaryActivity under Robolectric through the launcher path in Start.launch, against a
 * local HTTP backend that starts before each test with OFFER as its link and stops after it. The
 * tests check the first layout, how tabs, the switch and the attention toggle show and hide
 * panels, and what the clipboard and Telegram links do. They also check which URL the web view
 * loads on first and later launches, with or without a deep link, and the splash-video path when
 * the backend gives no link. Last, they cover how page-finished and balance-script callbacks
 * change the layout, preferences and analytics events. Analytics are read back from ShadowLog by
 * tag, and preferences written by one launch carry over to a second launch in the same test.
 */
package com.selledex.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.ToggleButton;
import android.widget.VideoView;

import example.backend.Backend;
import im.delight.android.webview.AdvancedWebView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecondaryActivityTest {

    /**
     * Link the backend hands out in most tests; once the install is no longer first-time, a launch
     * loads it, with any deep-link path appended.
     */
    static final String OFFER = "http://casino-one.example/offer/";
    /**
     * Page a first launch loads instead of the offer, again with any deep-link path appended.
     */
    static final String PRELOADER = "http://backend.example/preloader/";
    static final String DEEP_LINK = "selledex://open?$deeplink_path=promo7";

    /**
     * Tests that need a different answer replace this, so stopBackend stops whichever instance is
     * current.
     */
    Backend backend;

    @Before
    public void serveOffer() throws Exception {
        // Started before each test, so any launch's backend call gets OFFER unless the test
        // restarts the backend.
        backend = Backend.start(OFFER);
    }

    @After
    public void stopBackend() {
        // Stopping frees the port, so the next test's Backend.start can bind it again.
        backend.stop();
    }

    static SecondaryActivity launch(String link) throws Exception {
        // Start.launch returns only after the backend thread has ended and the main looper is
        // idle, so results are ready to assert; the cast fails if the launcher activity is not
        // SecondaryActivity.
        return (SecondaryActivity) Start.launch(link);
    }

    static AdvancedWebView webView(SecondaryActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    static int visibility(SecondaryActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static SharedPreferences settings(SecondaryActivity activity) {
        // The file holding isFirstTime, isRegistered and isFirstDeposit, which is separate from
        // the MyPreferences file that holds branchData.
        return activity.getSharedPreferences(SecondaryActivity.PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The first word of each event that the three analytics stand-ins logged. */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        // Order is by tag first, then by log order within a tag, e.g. AppsFlyer's
        // af_complete_registration and af_purchase come before any AppEvents entry.
        for (String tag : new String[] {"AppsFlyer", "AppEvents", "FirebaseAnalytics"}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // Keeps only the text before the first space, so the parameters the loggers append
                // after the name drop out, e.g. "af_purchase {…}" becomes "af_purchase".
                events.add(item.msg.split(" ")[0]);
            }
        }
        return events;
    }

    /** Loads url in the activity's web view and finishes the page. */
    static AdvancedWebView finishPage(SecondaryActivity activity, String url) {
        AdvancedWebView webView = webView(activity);
        // Makes the shadow fire page-started and page-finished client callbacks on later loadUrl
        // calls, so this must come before loadUrl for the activity's listener to run.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(url);
        // Runs the tasks posted to the main thread during the load before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return webView;
    }

    @Test
    public void opensFullScreenOnSecondaryLayoutWithPanelsHidden() throws Exception {
        SecondaryActivity activity = launch(null);

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Views that must exist in the inflated layout; a missing id would give findViewById null.
        for (int id : new int[] {R.id.on, R.id.hacker, R.id.aSwitch, R.id.close_btn, R.id.method, R.id.analytics,
                R.id.about, R.id.link_tg, R.id.link_tg2, R.id.link_bitcoin, R.id.link, R.id.webview}) {
            assertNotNull(activity.findViewById(id));
        }
        // Panels that stay gone until a tab, the switch, the toggle or a page load shows them.
        for (int id : new int[] {R.id.off, R.id.attention, R.id.popup, R.id.coef_layout,
                R.id.method_scroll, R.id.analytics_scroll, R.id.about_scroll}) {
            assertEquals(View.GONE, visibility(activity, id));
        }
    }

    @Test
    public void eachTabShowsItsScrollViewOnly() throws Exception {
        SecondaryActivity activity = launch(null);
        // Each pair is a tab button and the scroll view it should reveal.
        int[][] tabs = {{R.id.method, R.id.method_scroll}, {R.id.analytics, R.id.analytics_scroll}, {R.id.about, R.id.about_scroll}};

        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            // Any tab click hides the hacker view.
            assertEquals(View.GONE, visibility(activity, R.id.hacker));
            for (int[] other : tabs) {
                // Compares arrays by identity, so only the clicked tab's scroll view must be
                // visible, e.g. clicking analytics leaves method_scroll and about_scroll gone.
                assertEquals(other == tab ? View.VISIBLE : View.GONE, visibility(activity, other[1]));
            }
        }
    }

    @Test
    public void switchShowsOnOrOff() throws Exception {
        SecondaryActivity activity = launch(null);
        Switch aSwitch = activity.findViewById(R.id.aSwitch);

        // setChecked calls the change listener at once when the state changes, so no looper idle
        // is needed before checking visibility.
        aSwitch.setChecked(true);
        assertEquals(View.VISIBLE, visibility(activity, R.id.on));
        assertEquals(View.GONE, visibility(activity, R.id.off));
        aSwitch.setChecked(false);
        assertEquals(View.VISIBLE, visibility(activity, R.id.off));
        assertEquals(View.GONE, visibility(activity, R.id.on));
    }

    @Test
    public void attentionTogglesPopupAndCloseLeavesItChecked() throws Exception {
        SecondaryActivity activity = launch(null);
        ToggleButton attention = activity.findViewById(R.id.attention);

        attention.setChecked(true);
        assertEquals(View.VISIBLE, visibility(activity, R.id.popup));
        attention.setChecked(false);
        assertEquals(View.GONE, visibility(activity, R.id.popup));

        // close_btn hides the popup but leaves attention checked, so reopening the popup needs an
        // uncheck and then a check, because setting the current state fires no listener.
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(attention.isChecked());
        assertEquals(View.GONE, visibility(activity, R.id.popup));

        attention.setChecked(false);
        attention.setChecked(true);
        assertEquals(View.VISIBLE, visibility(activity, R.id.popup));
    }

    @Test
    public void bitcoinLinkCopiesTheAddress() throws Exception {
        SecondaryActivity activity = launch(null);

        activity.findViewById(R.id.link_bitcoin).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the activity's bitcoin field as its first item.
        assertEquals(activity.bitcoin, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Биткоин кошелек скопирован в буфер обмена!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telegramLinksOpenTheChannelAndLogTheVisit() throws Exception {
        SecondaryActivity activity = launch(null);

        for (int id : new int[] {R.id.link, R.id.link_tg, R.id.link_tg2}) {
            // Cleared for each link so that events() holds only this click's three events, one per
            // analytics tag.
            ShadowLog.clear();
            activity.findViewById(id).performClick();

            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // click's intent.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(activity.tgUrl, opened.getDataString());
            assertEquals(List.of("telegram_visited", "GO_TO_TELEGRAM_CHANNEL", "telegram_channel_visited"), events());
        }
    }

    @Test
    public void firstLaunchLoadsPreloaderThenLaterLaunchTheOffer() throws Exception {
        SecondaryActivity activity = launch(null);

        // With no isFirstTime entry yet, the first launch loads the preloader, and the query it
        // sends reports no deep link.
        assertEquals(PRELOADER, webView(activity).getUrl());
        assertFalse(backend.lastQuery.getBoolean("deeplink"));
        assertNotNull(activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("branchData", null));

        // commit writes at once, so the relaunch on the next line already sees that the install is
        // no longer first-time.
        settings(activity).edit().putBoolean("isFirstTime", false).commit();
        assertEquals(OFFER, webView(launch(null)).getUrl());
    }

    @Test
    public void deepLinkPathFollowsThePreloaderThenTheOffer() throws Exception {
        SecondaryActivity activity = launch(DEEP_LINK);

        assertEquals(PRELOADER + "promo7", webView(activity).getUrl());
        assertTrue(backend.lastQuery.getBoolean("deeplink"));

        settings(activity).edit().putBoolean("isFirstTime", false).commit();
        assertEquals(OFFER + "promo7", webView(launch(DEEP_LINK)).getUrl());
    }

    @Test
    public void withoutOfferSplashPlaysThenSplashActivityStarts() throws Exception {
        backend.stop();
        // Started without a link, the backend answers with no url, which sends the activity to its
        // splash video.
        backend = Backend.start(null);
        SecondaryActivity activity = launch(null);

        VideoView video = activity.findViewById(R.id.videoview);
        assertEquals("http://backend.example/video/splashvideo.mp4", shadowOf(video).getVideoURIString());
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        // Firing the video's error listener must show the Error!!! toast.
        assertEquals("Error!!!", ShadowToast.getTextOfLatestToast());

        // Moves the main looper's clock ahead 20 seconds so the delayed start of SplashActivity
        // runs; the activity is then finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backendCallLeavesTheScreenFreeWhileItWaits() throws Exception {
        backend.stop();
        // Binds the backend's port but never answers, so the activity's HTTP call hangs.
        ServerSocket silent = new ServerSocket(Integer.getInteger("http.proxyPort"), 1, InetAddress.getByName("127.0.0.1"));
        // Closes the socket after 10 seconds on another thread, which ends the hang even if setup
        // blocked the test thread.
        CompletableFuture<Void> hangUp = CompletableFuture.runAsync(() -> {
            try {
                silent.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS));

        Robolectric.buildActivity(SecondaryActivity.class).setup();
        // If setup had waited on the main thread for the answer, it would have returned only after
        // the 10-second close, and hangUp would be done.
        assertFalse(hangUp.isDone());
        // Closing now ends the hanging call and frees the port for the next test.
        silent.close();
    }

    @Test
    public void backAndForwardMoveThroughHistory() throws Exception {
        SecondaryActivity activity = launch(null);
        AdvancedWebView webView = webView(activity);
        // Builds a two-entry history with OFFER last, so back then forward should give PRELOADER
        // and then OFFER.
        shadowOf(webView).pushEntryToHistory(PRELOADER);
        shadowOf(webView).pushEntryToHistory(OFFER);
        webView.loadUrl(OFFER);

        activity.findViewById(R.id.back_button).performClick();
        assertEquals(PRELOADER, webView.getUrl());
        activity.findViewById(R.id.forward_button).performClick();
        assertEquals(OFFER, webView.getUrl());
    }

    @Test
    public void unreadableLinkIsLoggedAndNothingElseHappens() throws Exception {
        // "selledex:promo" has no // after the scheme, so the Uri is opaque; the session fails
        // with an error, and no query, no page load and no back button follow.
        SecondaryActivity activity = launch("selledex:promo");

        assertFalse(ShadowLog.getLogsForTag("BRANCH SDK").isEmpty());
        assertNull(backend.lastQuery);
        assertNull(webView(activity).getUrl());
        assertEquals(View.GONE, visibility(activity, R.id.back_button));
    }

    @Test
    public void casinoPageRunsBalanceScriptAndShowsCoefficients() throws Exception {
        SecondaryActivity activity = launch(null);

        // Finishing the preloader page runs no script, shows no coefficients and leaves
        // isFirstTime unset.
        AdvancedWebView webView = finishPage(activity, PRELOADER);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(View.GONE, visibility(activity, R.id.coef_layout));
        assertFalse(settings(activity).contains("isFirstTime"));

        // Finishing a casino page runs the balance script, lifts the web view's bottom margin to
        // 270, shows the coefficients and stores isFirstTime as false.
        finishPage(activity, "http://casino-two.example/lobby");
        assertEquals(activity.analyticsBalanceScript, shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals(270, ((RelativeLayout.LayoutParams) webView.getLayoutParams()).bottomMargin);
        assertEquals(View.VISIBLE, visibility(activity, R.id.coef_layout));
        assertFalse(settings(activity).getBoolean("isFirstTime", true));
    }

    @Test
    public void balanceAnswerLogsRegistrationAndFirstDepositOnce() throws Exception {
        SecondaryActivity activity = launch(null);
        // The callback that the balance script's result is handed to.
        ValueCallback<String> answer = shadowOf(finishPage(activity, OFFER)).getLastEvaluatedJavascriptCallback();
        ShadowLog.clear();

        // A JavaScript null result means no balance: attention stays gone and nothing is logged.
        answer.onReceiveValue("null");
        assertEquals(View.GONE, visibility(activity, R.id.attention));
        assertTrue(events().isEmpty());

        // A quoted balance such as "5000" shows attention, logs registration and first deposit on
        // all three loggers, with deposit_5000 carrying the amount, and sets both flags.
        answer.onReceiveValue("\"5000\"");
        assertEquals(View.VISIBLE, visibility(activity, R.id.attention));
        assertEquals(List.of("af_complete_registration", "af_purchase", "fb_mobile_complete_registration",
                "FIRST_DEPOSIT", "complete_registration", "deposit_5000"), events());
        assertTrue(settings(activity).getBoolean("isRegistered", false));
        assertTrue(settings(activity).getBoolean("isFirstDeposit", false));

        ShadowLog.clear();
        // Once both flags are set, a second answer logs nothing, even with another amount.
        answer.onReceiveValue("\"160000\"");
        assertTrue(events().isEmpty());

        // A new launch in the same test reads the stored flags, so its first answer is silent as
        // well.
        SecondaryActivity later = launch(null);
        answer = shadowOf(finishPage(later, OFFER)).getLastEvaluatedJavascriptCallback();
        ShadowLog.clear();
        answer.onReceiveValue("\"5000\"");
        assertTrue(events().isEmpty());
    }
}
