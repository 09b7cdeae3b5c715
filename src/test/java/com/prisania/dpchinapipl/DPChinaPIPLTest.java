/*
 * Tests the privacy-consent flow that runs when the app is launched, against a local privacy
 * service that serves a given policy version. launch starts the manifest's launcher activity and
 * polls until a new dialog shows or another activity is started. The helpers then read, click and
 * follow the popup's links. The tests check the order of popups, that an accepted version is
 * stored and that a higher version prompts again. They also check what happens without the
 * service, the link URLs and the staging label.
 */
package com.prisania.dpchinapipl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.prisania.DPUnityPlayerActivity;
import com.prisania.dpchinapipl.api.DPChinaPIPLRequester;
import com.prisania.dpchinapipl.data.DPChinaPIPLDataManager;

import java.util.ArrayList;
import java.util.List;

import privacyservice.PrivacyServiceStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DPChinaPIPLTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PrivacyServiceStub service;

    @After
    public void tearDown() {
        if (service != null) {
            service.stop();
        }
    }

    private void serve(int version) throws Exception {
        // Stops the old service first, so only one answers and the property points at the new one.
        if (service != null) {
            service.stop();
        }
        service = new PrivacyServiceStub(version);
        System.setProperty(DPChinaPIPLRequester.PrivacyPolicyApiProperty, service.getUrl());
    }

    /** Starts the app as Android does, and waits for the privacy service's answer. */
    private Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DPChinaPIPLActivity.class.getName(), intent.getComponent().getClassName());
        // The latest dialog from before the launch is kept, so the loop below can tell when a new
        // one appears.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity activity = Robolectric.buildActivity(DPChinaPIPLActivity.class, intent).setup().get();
        // Up to 500 rounds of 10 ms, about five seconds. Each sleep gives the service's answer
        // time to arrive, and each idle runs what it posted. peek is used rather than get so that
        // playerStarted can still read the started intent later.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before
                && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static Dialog popup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.txtPopupMsg)).getText().toString();
    }

    private String shown(int stringId) {
        // The expected text is the string resource with each of the pairs pP, Pp, tT, Tt, cC and
        // Cc replaced by two spaces, which keeps the length; "aPpb" becomes "a  b".
        return app.getString(stringId).replaceAll("pP|Pp|tT|Tt|cC|Cc", "  ");
    }

    private static void click(int buttonId) {
        popup().findViewById(buttonId).performClick();
        // Idling runs the click's posted work, such as the next popup appearing, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean playerStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start finds nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && DPUnityPlayerActivity.class.getName().equals(next.getComponent().getClassName());
    }

    private static List<String> clickLinks(Activity activity) {
        TextView text = popup().findViewById(R.id.txtPopupMsg);
        List<String> opened = new ArrayList<>();
        // Each link span must start an ACTION_VIEW intent; the URLs are collected in the order
        // getSpans returns them.
        for (ClickableSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(text);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        return opened;
    }

    @Test
    public void firstLaunchShowsThePrivacyPopupThatBackDoesNotClose() throws Exception {
        serve(1);
        launch();
        Dialog dialog = popup();
        assertEquals(shown(R.string.txtMsg_PrivacyPopup), message(dialog));
        // A back key press leaves the popup showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void disagreeThenQuitEndsTheTask() throws Exception {
        serve(1);
        Activity activity = launch();
        click(R.id.btnDecline);
        assertEquals(shown(R.string.txtMsg_PrivacyDeclinePopup), message(popup()));
        // The second decline, made on the decline popup, finishes the activity instead of
        // returning to the policy.
        click(R.id.btnDecline);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingToBothPopupsStoresTheVersionAndOpensThePlayerAndLaterLaunchesGoStraightThere() throws Exception {
        serve(3);
        Activity activity = launch();
        click(R.id.btnAccept);
        assertEquals(shown(R.string.txtMsg_ChildProtectionPopup), message(popup()));
        click(R.id.btnAccept);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(playerStarted(activity));
        assertTrue(new DPChinaPIPLDataManager().checkIfUserAcceptLegalAgreements(app));

        // Served version 3 is already accepted, so this launch goes straight to the player.
        // Serving version 4 then shows the update popup.
        Activity later = launch();
        assertTrue(playerStarted(later));

        serve(4);
        launch();
        assertEquals(shown(R.string.txtMsg_PrivacyUpdatePopup), message(popup()));
    }

    @Test
    public void decliningChildProtectionShowsItsDeclinePopup() throws Exception {
        serve(1);
        launch();
        click(R.id.btnAccept);
        click(R.id.btnDecline);
        assertEquals(shown(R.string.txtMsg_ChildProtectionDeclinePopup), message(popup()));
    }

    @Test
    public void withTheServiceDownOnlyAnEarlierAcceptanceIsChecked() throws Exception {
        serve(1);
        // The service is down from the first launch, yet the popup still shows. After both
        // accepts, the next launch still goes to the player.
        service.stop();
        launch();
        assertEquals(shown(R.string.txtMsg_PrivacyPopup), message(popup()));
        click(R.id.btnAccept);
        click(R.id.btnAccept);

        Activity later = launch();
        assertTrue(playerStarted(later));
    }

    @Test
    public void popupLinksOpenTheBrowserAtTheirUrls() throws Exception {
        serve(2);
        Activity activity = launch();
        String query = "?bundle-identifier=com.prisania.cacards.b2b&platform=android";
        // The policy link is the service URL with "pipl/policy" replaced by "privacy/v2", matching
        // served version 2, plus the query; the second link is the terms-of-service URL.
        assertEquals(List.of(service.getUrl().replace("pipl/policy", "privacy/v2") + query,
                DPChinaPIPLDataManager.GetUrlTermsOfService()), clickLinks(activity));
        click(R.id.btnAccept);
        // After the accept, the child-protection popup has a single link, which adds language and
        // api-version to the same query.
        assertEquals(List.of("https://business.vendor-cn.example/privacy/child-protection" + query
                + "&language=English&api-version=1"), clickLinks(activity));
    }

    @Test
    public void dataManagerGivesTheServiceUrlsAfterAFetch() throws Exception {
        serve(5);
        launch();
        DPChinaPIPLDataManager manager = new DPChinaPIPLDataManager();
        String base = service.getUrl().replace("pipl/policy", "privacy/");
        String query = "?bundle-identifier=com.prisania.cacards.b2b&platform=android";
        // Served version 5 gives the global path "global/v5"; the other three paths are fixed
        // names under the same base.
        assertEquals(base + "global/v5" + query, manager.GetPrivacyPolicyURLGlobal());
        assertEquals(base + "third-party-sdks" + query, manager.GetUrlThirdPartySdkList());
        assertEquals(base + "user-profile" + query, manager.GetUrlUserProfileList());
        assertEquals(base + "auto-renew" + query, manager.GetUrlAutoRenewAgreement());
    }

    @Test
    public void stagingLabelFollowsTheTestModeTier() throws Exception {
        serve(1);
        TextView label = launch().findViewById(R.id.txtStaging);
        assertEquals("", label.getText().toString());
        // Setting TestModeTierType to "Staging" in the app's metadata makes the next launch show
        // "STAGING"; without it the label is empty.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("TestModeTierType", "Staging");
        label = launch().findViewById(R.id.txtStaging);
        assertEquals("STAGING", label.getText().toString());
    }
}
