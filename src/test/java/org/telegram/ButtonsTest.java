/*
 * Drives the floating ButtonsView and the ad helpers under Robolectric. Each test signs in its own
 * user id through TestHost and builds the view in one activity, with a delegate that records
 * opened URLs, shown alerts and a purchase flag. Buttons are found by content description and
 * tapped, and the main looper is then idled, so spring animations finish and click actions run.
 * The assertions cover the tutorial step order, the Menu toggle of seven buttons, the ad that
 * hides after three clicks and returns after thirty minutes, and a purchase that keeps it hidden.
 */
package org.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.TestHost.*;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {

    /**
     * The seven buttons that Menu shows and hides, counted by visibleOthers; Menu itself is left
     * out.
     */
    private static final String[] OTHERS = {"News", "Bot", "Support", "Pen", "Subscription", "Lang", "i"};

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh activity, empty lists
     * and bought false.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> urls = new ArrayList<>();
    private final List<AlertDialog> alerts = new ArrayList<>();
    private boolean bought;

    /**
     * setContentView attaches the view to the activity, so clicks and layout reach it.
     */
    private ButtonsView buttons(int userId) {
        BaseFragment fragment = new BaseFragment(activity);
        ButtonsView view = new ButtonsView(activity, new ButtonsView.Delegate() {
            public BaseFragment getBaseFragment() { return fragment; }
            public void openUrl(String url) { urls.add(url); }
            // The alert is shown before it is recorded, so a test can press its buttons later.
            public void showAlert(AlertDialog alertDialog) { alertDialog.show(); alerts.add(alertDialog); }
            public void onPenButtonClicked() { urls.add("pen"); }
            public void buySubscription() { bought = true; }
            public void openLanguages(boolean opened, boolean isTeleteensLangs) { }
        }, userId);
        activity.setContentView(view);
        return view;
    }

    private static View button(ButtonsView view, String description) {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (description.contentEquals(String.valueOf(view.getChildAt(i).getContentDescription()))) {
                return view.getChildAt(i);
            }
        }
        throw new IllegalArgumentException(description);
    }

    /**
     * Taps each button and lets its springs settle, so that its action has run.
     */
    private static void click(ButtonsView view, String... descriptions) {
        for (String description : descriptions) {
            button(view, description).performClick();
            // Advances two seconds of virtual time on the main looper, without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    /**
     * Gives 7 when the menu is fully open and 0 when it is closed.
     */
    private static int visibleOthers(ButtonsView view) {
        int visible = 0;
        for (String other : OTHERS) {
            visible += button(view, other).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void menuOpensTheButtonsWhichSpringToFullSize() {
        signIn(16000);
        ButtonsView view = buttons(16000);
        button(view, "Menu").performClick();
        // Checked before idling: just after the tap Pen is still near scale 0, so the opening
        // spring starts from nothing and reaches exactly 1 once time advances.
        assertTrue(button(view, "Pen").getScaleY() < 0.01f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1f, button(view, "Pen").getScaleX(), 0f);
        assertEquals(1f, button(view, "Pen").getScaleY(), 0f);
        assertEquals(View.VISIBLE, button(view, "i").getVisibility());
        // At the initial tutorial step, Bot stays hidden even with the menu open.
        assertEquals(View.GONE, button(view, "Bot").getVisibility());
        click(view, "i");
        assertTrue(TutorialHelper2.isLangStep(activity, 16000));
    }

    @Test
    public void tutorialStepsLinksMenuToggleAndSubscription() {
        signIn(16100);
        ButtonsView view = buttons(16100);
        assertTrue(TutorialHelper2.isInitialStep(activity, 16100));
        // Menu, i, Lang reach the bot step, and tapping Bot then reaches the support/news step.
        click(view, "Menu", "i", "Lang");
        assertTrue(TutorialHelper2.isBotStep(activity, 16100));
        click(view, "Bot");
        assertTrue(TutorialHelper2.isSupportNewsStep(activity, 16100));
        click(view, "Support");
        // At this step Support neither advances the tutorial nor opens a URL; only News ends the
        // step.
        assertTrue(TutorialHelper2.isSupportNewsStep(activity, 16100));
        assertTrue(urls.isEmpty());
        click(view, "News");
        assertFalse(TutorialHelper2.isSupportNewsStep(activity, 16100));
        // The test expects exactly three alerts shown across the taps so far.
        assertEquals(3, alerts.size());
        click(view, "Support");
        // The language is set between the two taps, so Support opens the English link and News the
        // Hebrew one: the language is read when each button is tapped.
        TutorialHelper2.setTeleteensBotLanguage(activity, 16100, "he");
        click(view, "News");
        assertEquals(List.of("https://t.me/ExampleAppSupportEn", "https://t.me/ExampleAppNewsHe"), urls);

        // With the tutorial over all seven show, and each Menu tap flips them between 7 and 0.
        assertEquals(7, visibleOthers(view));
        click(view, "Menu");
        assertEquals(0, visibleOthers(view));
        click(view, "Menu");
        assertEquals(7, visibleOthers(view));

        click(view, "Pen");
        assertEquals("pen", urls.get(urls.size() - 1));
        click(view, "Subscription");
        // Pressing the positive button of the last alert, shown by the Subscription tap, leads to
        // buySubscription; idle() runs the posted handling before the check.
        alerts.get(alerts.size() - 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bought);
    }

    @Test
    public void adHidesAfterThreeClicksAndTheSubscriptionIsUnpaid() {
        signIn(16200);
        AdsRemover remover = new AdsRemover(activity);
        remover.start();
        remover.onCreate();
        // No purchase is recorded for this user, so asking to buy leaves the subscription
        // unbought.
        remover.buySubscription();
        assertFalse(remover.isSubscriptionBought());

        View ad = new View(activity);
        TextView count = new TextView(activity);
        // The first click counts even with no counter view; the second shows one more needed, and
        // the third hides the ad, so three clicks hide it.
        AdsHelper.processClick(activity, 16200, ad, null, null);
        AdsHelper.processClick(activity, 16200, ad, count, null);
        assertEquals("Click 1 more time to hide the ad", count.getText().toString());
        AdsHelper.processClick(activity, 16200, ad, count, null);
        assertEquals(View.GONE, ad.getVisibility());
        assertFalse(AdsHelper.isAdsVisible(activity, remover, 16200));
    }

    /**
     * Moves the stored time the ad was hidden back, as if that long had passed.
     */
    private void hiddenMinutesAgo(int minutes) {
        SharedPreferences prefs = activity.getSharedPreferences("ads_pref", Context.MODE_PRIVATE);
        // The key is the prefix plus user id 16300; the L in 60_000L makes the product a long.
        prefs.edit().putLong("ads_pref_time16300", System.currentTimeMillis() - minutes * 60_000L).commit();
    }

    @Test
    public void adReturnsAfterHalfAnHourUnlessBoughtAndCountsDown() {
        signIn(16300);
        AdsRemover remover = new AdsRemover(activity);
        remover.start();
        View ad = new View(activity);
        TextView count = new TextView(activity);
        AdsHelper.processClick(activity, 16300, ad, count, count);
        // One click made, two left, so the counter shows 2 before any further clicks.
        assertEquals("Click 2 times to hide the ad", count.getText().toString());
        AdsHelper.processClick(activity, 16300, ad, count, count);
        AdsHelper.processClick(activity, 16300, ad, count, count);
        // 29 minutes keeps the ad hidden and 30 shows it again, so it returns once thirty minutes
        // have passed.
        hiddenMinutesAgo(29);
        AdsHelper.applyVisibility(activity, remover, 16300, ad, count, count);
        assertEquals(View.GONE, ad.getVisibility());
        hiddenMinutesAgo(30);
        AdsHelper.applyVisibility(activity, remover, 16300, ad, count, count);
        assertEquals(View.VISIBLE, ad.getVisibility());

        // Records a purchase of that product; onCreate then reads purchases again, so the
        // subscription counts as bought, ads stay hidden, and the stored purchase is acknowledged.
        BillingClient.addPurchaseForTesting(activity, "remove_ads_for_one_month", "token-16300");
        remover.onCreate();
        assertTrue(remover.isSubscriptionBought());
        assertFalse(AdsHelper.isAdsVisible(activity, remover, 16300));
        BillingClient client = BillingClient.newBuilder(activity).build();
        assertTrue(client.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList().get(0).isAcknowledged());
    }
}
