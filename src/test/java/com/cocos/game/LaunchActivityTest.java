/*
 * Exercises the consent flow of LaunchActivity and the policy pages it shows. A first launch shows
 * a dialog. Agreeing stores AGREE_HQ_SERVICE through SPUtil and starts AppActivity; declining only
 * finishes. Each link word in the consent text opens a WebView panel with its own title and URL,
 * and the exit button brings the dialog back. The last test reaches LaunchActivity through
 * Helper.openPrivateHtml, where a type code picks the page and no dialog appears.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cocos.game.PrivacyDialog.LaunchActivity;
import com.cocos.game.PrivacyDialog.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void agreeStoresConsentAndOpensTheGameFromThenOn() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The latest dialog is the one shown during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_confirm).performClick();

        assertFalse(dialog.isShowing());
        // Consent is stored as boolean true under this key.
        assertEquals(true, SPUtil.get(app, "AGREE_HQ_SERVICE", false));
        assertStartedGameAndFinished(launch);

        LaunchActivity later = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // On the second launch consent is already stored, so no new dialog is shown: the latest
        // dialog is still the first one, and the game starts straight away.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertStartedGameAndFinished(later);
    }

    @Test
    public void disagreeFinishesAndStoresNothing() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

        assertTrue(launch.isFinishing());
        // Declining finishes the activity without writing the key and without starting the game.
        assertFalse(SPUtil.contains(app, "AGREE_HQ_SERVICE"));
        assertNull(shadowOf(launch).getNextStartedActivity());
    }

    @Test
    public void eachLinkWordOpensItsPageAndExitBringsTheDialogBack() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView consent = dialog.findViewById(R.id.tv_agree);
        View panel = launch.findViewById(R.id.layout_bg);
        // The page panel stays hidden until a link is tapped.
        assertEquals(View.GONE, panel.getVisibility());
        // Each row pairs a link word's string resource with the resource holding its page URL.
        int[][] pages = {
                {R.string.server, R.string.xkxq_math_server_url},
                {R.string.secret, R.string.xkxq_math_private_url},
                {R.string.child_secret, R.string.xkxq_math_child_private_url}};

        for (int[] page : pages) {
            String word = app.getString(page[0]);
            Spanned text = (Spanned) consent.getText();
            int at = text.toString().indexOf(word);
            // Finds the word inside the consent text and clicks the ClickableSpan that covers it,
            // as a tap on that word would.
            text.getSpans(at, at + word.length(), ClickableSpan.class)[0].onClick(consent);

            assertEquals(View.VISIBLE, panel.getVisibility());
            assertFalse(dialog.isShowing());
            // The panel's title is the link word itself, and the WebView loads that word's URL.
            assertEquals(word, ((TextView) launch.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(app.getString(page[1]), loadedUrl(launch));

            launch.findViewById(R.id.btn_exit_view).performClick();
            // Exit hides the panel and shows the same dialog again.
            assertTrue(dialog.isShowing());
            assertEquals(View.GONE, panel.getVisibility());
        }
        // Opening and closing pages never stores consent.
        assertFalse(SPUtil.contains(app, "AGREE_HQ_SERVICE"));
    }

    @Test
    public void openPrivateHtmlShowsOnePolicyPage() {
        // openPrivateHtml starts LaunchActivity from the game activity. Robolectric only records
        // the intent, so openPage builds the activity from that intent.
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

        // Type 2 with an empty URL and title shows the privacy page from resources.
        LaunchActivity page = openPage(game, "2", "", "");
        assertEquals(app.getString(R.string.secret), title(page));
        assertEquals(app.getString(R.string.xkxq_math_private_url), loadedUrl(page));
        // No consent dialog is shown when LaunchActivity is opened this way.
        assertNull(ShadowDialog.getLatestDialog());

        // Type 1 uses the URL and title it is given.
        page = openPage(game, "1", "https://example.org/terms", "条款");
        assertEquals("条款", title(page));
        assertEquals("https://example.org/terms", loadedUrl(page));

        // Type 3 ignores the URL passed in and shows the child privacy page. The null title also
        // falls back to the resource title.
        page = openPage(game, "3", "file:///sdcard/page.html", null);
        assertEquals(app.getString(R.string.child_secret), title(page));
        assertEquals(app.getString(R.string.xkxq_math_child_private_url), loadedUrl(page));

        page.findViewById(R.id.btn_exit_view).performClick();
        // Here exit finishes the activity instead of bringing a dialog back.
        assertTrue(page.isFinishing());
    }

    private LaunchActivity openPage(AppActivity game, String type, String url, String title) {
        Helper.openPrivateHtml(type, url, title);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    private static void assertStartedGameAndFinished(LaunchActivity launch) {
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    private static String title(LaunchActivity launch) {
        return ((TextView) launch.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String loadedUrl(LaunchActivity launch) {
        // The WebView shadow records the last URL passed to loadUrl.
        return shadowOf((WebView) launch.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
