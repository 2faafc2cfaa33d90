/*
 * Drives SplashActivity under Robolectric against the base class's server. It covers the privacy
 * dialog on first launch and the stored consent, then the launch chain: host lookup, keys, update
 * prompt and ad countdown. It also covers routing to the next screen by the stored user, the
 * shutdown notice, and retries while the server is down. Tests share the server's data, the static
 * AppConfig.hostAddress and the LocalStore preferences. Several set hostAddress to null so that a
 * later match proves the lookup ran during that test. Dialogs are found by a view id they contain,
 * not by their class.
 */
package com.zalralin.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalralin.chat.StandInTest;
import com.zalralin.chat.constant.AppConfig;
import com.zalralin.chat.helper.LocalStore;
import com.zalralin.chat.qiyuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Comparator;

import stub.StubServer;

public class SplashActivityTest extends StandInTest {

    /**
     * The application context, used to read string resources and the LocalStore preference file
     * that the activity writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * The showing dialog that holds the view with this id, or null.
     */
    private static Dialog dialogWith(int id) {
        // Robolectric's shown list also keeps dialogs that were dismissed since, so isShowing
        // filters them out, and the first open match in show order wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The intent must name a component, or getComponent() is null and the test fails with a
     * NullPointerException rather than an assertion.
     */
    private static void assertOpened(Intent intent, Class<?> screen, String title) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
    }

    @Test
    public void privacyDialogShowsEachParagraphOnceWithBothLinksAndCancelStoresNothing() {
        SplashActivity activity = launch(null);
        Dialog dialog = dialogWith(R.id.tv_content);
        TextView content = dialog.findViewById(R.id.tv_content);
        String text = content.getText().toString();
        int[] paragraphs = {R.string.dialog_privacy_des1, R.string.dialog_privacy_des2, R.string.dialog_privacy_des3,
                R.string.dialog_privacy_des4, R.string.dialog_privacy_des5, R.string.dialog_privacy_des6,
                R.string.dialog_privacy_des7};
        for (int paragraph : paragraphs) {
            // With limit -1, trailing empty pieces are kept, so exactly two pieces means the
            // paragraph occurs exactly once: "A x A" split on "A" gives three pieces and fails.
            assertEquals(2, text.split(app.getString(paragraph), -1).length);
        }

        Spanned spanned = (Spanned) content.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // getSpans gives no order by position, so sorting by start makes links[0] the first link
        // in the text.
        Arrays.sort(links, Comparator.comparingInt(spanned::getSpanStart));
        assertEquals(2, links.length);
        assertEquals("《隐私政策》", text.substring(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])));
        assertEquals("《用户协议》", text.substring(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])));
        // The two clicks each queue a started intent, and getNextStartedActivity takes them oldest
        // first, so the second call returns the agreement.
        links[0].onClick(content);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertOpened(privacy, CommonWebViewActivity.class, "奇缘隐私政策");
        links[1].onClick(content);
        assertOpened(shadowOf(activity).getNextStartedActivity(), CommonWebViewActivity.class, "奇缘用户协议");

        // The policy page shows its title and loads its url.
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, privacy).setup().get();
        assertEquals("奇缘隐私政策", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        // The WebView is taken as the first child of content_fl, and its last loaded url must
        // equal the intent's url extra.
        assertEquals(privacy.getStringExtra("url"), shadowOf((WebView) ((android.view.ViewGroup)
                page.findViewById(R.id.content_fl)).getChildAt(0)).getLastLoadedUrl());

        // Cancelling must finish the activity and leave consent unstored, so the next launch would
        // ask again.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(LocalStore.isPrivacyAgreed(app));
    }

    @Test
    public void agreeingStoresConsentContinuesAndLaterLaunchesSkipTheDialog() throws Exception {
        // Cleared so that the wait below only passes once the lookup started by agreeing has set
        // the host.
        AppConfig.hostAddress = null;
        launch(null);
        dialogWith(R.id.tv_agree).findViewById(R.id.tv_agree).performClick();
        assertTrue(LocalStore.isPrivacyAgreed(app));
        waitFor(() -> (server.baseUrl() + "/").equals(AppConfig.hostAddress));
        // Agreeing also dismisses the dialog, and the second launch, with consent stored, never
        // shows it.
        assertNull(dialogWith(R.id.tv_agree));

        launch(null);
        assertNull(dialogWith(R.id.tv_agree));
    }

    @Test
    public void launchChainRunsThroughUpdateAndAd() throws Exception {
        // Consent is stored first so no privacy dialog holds the chain back.
        LocalStore.agreePrivacy(app);
        AppConfig.hostAddress = null;
        // Raising the server's version to 330, "3.3.0", makes the update check report a newer
        // version, whose name appears in the prompt.
        server.data().getJSONObject("version").put("t_version_code", 330);
        server.data().getJSONObject("version").put("t_version_name", "3.3.0");
        SplashActivity activity = launch(null);

        waitFor(() -> dialogWith(android.R.id.message) != null);
        assertEquals(server.baseUrl() + "/", AppConfig.hostAddress);
        // The keys fetched during the chain are stored under third_keys in the LocalStore file.
        assertTrue(app.getSharedPreferences(LocalStore.FILE, Context.MODE_PRIVATE).getString("third_keys", "").contains("1400000000"));
        AlertDialog update = (AlertDialog) dialogWith(android.R.id.message);
        assertEquals("发现新版本 3.3.0", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        // Declining the update lets the chain go on to the ad.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitFor(() -> activity.findViewById(R.id.splash_fl).getVisibility() == View.GONE);
        TextView time = activity.findViewById(R.id.time_tv);
        // Trace: the countdown first reads 跳过4秒, and 1000 ms of idling later 跳过3秒.
        waitFor(() -> time.getText().toString().equals("跳过4秒"));
        idleFor(1000);
        assertEquals("跳过3秒", time.getText().toString());
        WebView web = activity.findViewById(R.id.web);
        assertEquals(server.baseUrl() + "/ad/1.html", shadowOf(web).getLastLoadedUrl());

        // Tapping the ad stops the countdown and shows the page behind it.
        activity.findViewById(R.id.ad_iv).performClick();
        // Tapping hides the ad. The following 6000 ms, longer than the countdown, start nothing,
        // which proves the countdown stopped.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_fl).getVisibility());
        idleFor(6000);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Reports a main-frame load failure through the ad WebView's client. The anonymous request
        // answers only what that callback may read, and the error is null.
        shadowOf(web).getWebViewClient().onReceivedError(web, new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return null; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        }, null);
        // The failure shows error_tv.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_tv).getVisibility());
    }

    /**
     * Clears any stored user, signs in userId, launches, and returns where the activity went once
     * it finished. A positive exit is a view id to click once the ad shows. A negative one idles
     * 5000 ms for the countdown to end. Zero expects no ad, so nothing is awaited before
     * finishing.
     */
    private Intent routeAfter(int userId, int exit) throws Exception {
        app.getSharedPreferences(LocalStore.FILE, Context.MODE_PRIVATE).edit().remove(LocalStore.USER_INFO).commit();
        signIn(userId);
        SplashActivity activity = launch(null);
        if (exit != 0) {
            waitFor(() -> activity.findViewById(R.id.splash_fl).getVisibility() == View.GONE);
            if (exit > 0) {
                activity.findViewById(exit).performClick();
            } else {
                idleFor(5000);
            }
        }
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void routingGoesByTheStoredUserAtEachEndOfTheChain() throws Exception {
        LocalStore.agreePrivacy(app);
        // Each case exits the chain in a different way: skipping with time_tv, pressing back_iv,
        // or letting the countdown run out. The fourth case empties the server's ad list, so user
        // 1001 is routed with no ad at all.
        assertEquals(ChooseGenderActivity.class.getName(), routeAfter(3001, R.id.time_tv).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), routeAfter(2001, R.id.back_iv).getComponent().getClassName());
        assertEquals(LoginTypeActivity.class.getName(), routeAfter(0, -1).getComponent().getClassName());
        server.data().getJSONArray("ads").clear();
        assertEquals(MainActivity.class.getName(), routeAfter(1001, 0).getComponent().getClassName());
    }

    @Test
    public void shutdownNoticeShowsItsTextOrTheFallbackAndNeverRoutesOnward() throws Exception {
        LocalStore.agreePrivacy(app);
        signIn(2001);
        // been_close opens the shutdown notice, and been_close_des supplies its text.
        SplashActivity activity = launch(new Intent(app, SplashActivity.class)
                .putExtra("been_close", true).putExtra("been_close_des", "账号已关闭"));
        Dialog notice = dialogWith(R.id.des_tv);
        assertEquals("账号已关闭", ((TextView) notice.findViewById(R.id.des_tv)).getText().toString());
        notice.findViewById(R.id.cancel_tv).performClick();
        assertFalse(notice.isShowing());

        // After the notice is cancelled, the chain still reaches the ad, but 6000 ms later nothing
        // has started and the activity is still open.
        waitFor(() -> activity.findViewById(R.id.splash_fl).getVisibility() == View.GONE);
        idleFor(6000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Without been_close_des the notice falls back to the been_suspend string, and confirming
        // opens the user agreement page.
        SplashActivity second = launch(new Intent(app, SplashActivity.class).putExtra("been_close", true));
        notice = dialogWith(R.id.des_tv);
        assertEquals(app.getString(R.string.been_suspend),
                ((TextView) notice.findViewById(R.id.des_tv)).getText().toString());
        notice.findViewById(R.id.confirm_tv).performClick();
        assertOpened(shadowOf(second).getNextStartedActivity(), CommonWebViewActivity.class, "奇缘用户协议");
    }

    @Test
    public void aFailedHostLookupAndARefusedAdListAreRetriedUntilTheServerAnswers() throws Exception {
        // The server stops but its port is kept, so a new server on that port answers at the same
        // base url later.
        int port = stopServerKeepingPort();
        AppConfig.hostAddress = null;
        LocalStore.agreePrivacy(app);
        SplashActivity activity = launch(null);
        // Real sleep for the failed request, then idling for its retry handling. The host must
        // still be unset.
        Thread.sleep(500);
        idleFor(500);
        assertNull(AppConfig.hostAddress);

        server = new StubServer(port);
        // With no "ads" entry the server refuses the ad list. The entry is kept so it can be put
        // back.
        Object ads = server.data().remove("ads");
        waitFor(() -> (server.baseUrl() + "/").equals(AppConfig.hostAddress));
        // Time for the keys, the update check and a refused ad list to go and come back.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            idleFor(100);
        }
        // A refused ad list must not end the launch: the activity keeps retrying.
        assertFalse(activity.isFinishing());
        server.data().put("ads", ads);
        // Once the list is back, a retry succeeds and the ad replaces the splash.
        waitFor(() -> activity.findViewById(R.id.splash_fl).getVisibility() == View.GONE);
    }
}
