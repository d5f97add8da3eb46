/*
 * Exercises the shop's purchase flows: opening a product's purchase screen from the dashboard
 * shop, paying through the billing library's test control, having the server validate the receipt,
 * and following the result into the cached user and the side menu. The email-confirmation gate
 * before buying, gift purchases and an archive purchase started from an archive month are covered
 * too. Screens are not started by the system: each step captures the intent a click starts with
 * clickAndGetStarted, launches it, and where needed hands results back with receiveResult. Dialogs
 * are awaited by polling ShadowDialog's latest dialog, because server calls finish asynchronously.
 * Tests call setPaid(true) before a buy that should complete; the first test shows that a buy
 * without it starts nothing and leaves the plan inactive.
 */
package com.braravia.dvo.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingTestControl;
import com.braravia.dvo.R;
import com.braravia.dvo.helpers.util.CacheManager;
import com.braravia.dvo.helpers.util.DataController;
import com.braravia.dvo.helpers.widget.DialogEmailVerificationInfo;
import com.braravia.dvo.helpers.widget.DialogNonSubscriptionPurchaseSuccess;
import com.braravia.dvo.helpers.widget.DialogOwnNewDevotion;
import com.braravia.dvo.helpers.widget.DialogSubscriptionPurchaseSuccess;
import com.braravia.dvo.viewmodels.model.User;
import com.braravia.dvo.views.activity.DashboardMainActivity;
import com.braravia.dvo.views.activity.DevotionListingActivity;
import com.braravia.dvo.views.activity.EmailVerificationActivity;
import com.braravia.dvo.views.activity.GiftPurchaseForFriendActivity;
import com.braravia.dvo.views.activity.ProductPurchaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;

public class PurchaseTest extends ShopTestCase {

    /** The purchase screen of the shop row with this title, opened as the row opens it. */
    private ProductPurchaseActivity openPurchase(DashboardMainActivity dashboard, String title) {
        ListView list = waitForShop(dashboard);
        Intent intent = clickAndGetStarted(dashboard, cellTitled(list, R.id.txt_purchase_item_title, title), ProductPurchaseActivity.class);
        // The shop row marks the purchase as coming from the shop through the purchase-type extra,
        // and the test pins that value.
        assertEquals(app.getString(R.string.bundle_value_shop), intent.getStringExtra(app.getString(R.string.bundle_key_purchase_type)));
        return launch(ProductPurchaseActivity.class, intent);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Dialog waitForDialog(Class<? extends Dialog> type) {
        // Only the latest dialog is checked, so a matching dialog hidden behind a newer one is not
        // found.
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog waitForRetryDialog() {
        // The retry dialog is recognised by its retry button rather than by its class.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_retry) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void thePurchaseScreenShowsTheProductAndBuyWithTheBillingUnpaidBuysNothing() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        CacheManager.cacheEmailConfirmationFlag(app, true);
        ProductPurchaseActivity purchase = openPurchase(openShop(), "Monthly plan");

        assertEquals("Monthly plan", purchase.toolbar.getTitle().toString());
        assertEquals("A new devotional every day", text(purchase, R.id.txt_purchase_item_title));
        assertEquals("A new devotional every day, the archives and all collections.", text(purchase, R.id.txt_purchase_item_desc));
        assertEquals("Subscribe to the Monthly plan for US$ 2.99 a month", text(purchase, R.id.btn_buy));
        // The annual-saving panel stays hidden for the monthly plan.
        assertEquals(View.GONE, purchase.findViewById(R.id.linearLayout_save_anual).getVisibility());

        purchase.findViewById(R.id.btn_buy).performClick();
        // With an always-true condition the wait ends at its first check; the asserts after it
        // then find no dialog and no new screen for the unpaid buy.
        idleUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted(purchase));
        // The active flag is the string "false", not a boolean.
        assertEquals("false", CacheManager.getCachedLoginUser(app).getActiveUser());
    }

    @Test
    public void aPaidSubscriptionIsValidatedByTheServerAndTheCachedPlanAndSideMenuFollow() throws Exception {
        signInNewUser("Sam Shopper", "ShopperPass1");
        CacheManager.cacheEmailConfirmationFlag(app, true);
        ProductPurchaseActivity purchase = openPurchase(openShop(), "Annual plan");
        assertEquals("Subscribe to the Annual plan for US$ 29.99 a year", text(purchase, R.id.btn_buy));
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.linearLayout_save_anual).getVisibility());

        BillingTestControl.setPaid(true);
        purchase.findViewById(R.id.btn_buy).performClick();
        Dialog success = waitForDialog(DialogSubscriptionPurchaseSuccess.class);
        assertEquals("Annual plan", ((TextView) success.findViewById(R.id.txt_subscription_type)).getText().toString());

        User cached = CacheManager.getCachedLoginUser(app);
        assertEquals("true", cached.getActiveUser());
        // The expiry is in epoch seconds; a year ahead is about now + 31,536,000, inside the
        // 360-to-370-day window, which tolerates year length and rounding.
        long expiry = Long.parseLong(cached.getSubscriptionExpirationDate());
        long now = System.currentTimeMillis() / 1000;
        assertTrue(expiry > now + 360 * 86400L && expiry < now + 370 * 86400L);
        String sideMenu = DataController.getInstance().getSideMenuPlanDesc().getText().toString();
        // The side menu combines the plan name with the user's formatted expiry date.
        assertEquals("Annual Plan, expires on " + cached.getSubsFormattedExpiryDate(app), sideMenu);

        success.findViewById(R.id.btn_view_dashboard).performClick();
        assertTrue(purchase.isFinishing());
        // Viewing the dashboard ends the purchase screen with RESULT_OK and finish type 10.
        assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        assertEquals(10, shadowOf(purchase).getResultIntent().getIntExtra("dialog_finish_type", 0));
    }

    @Test
    public void aReceiptTheServerRefusesShowsTheRetryDialogAndRetrySendsItAgain() throws Exception {
        User user = signInNewUser("Sam Shopper", "ShopperPass1");
        CacheManager.cacheEmailConfirmationFlag(app, true);
        ProductPurchaseActivity purchase = openPurchase(openShop(), "Annual plan");
        // the session ends before the receipt reaches the server, which then refuses it
        String token = user.getToken();
        // Any token the server never issued makes it refuse the receipt.
        user.setToken("token-the-server-never-issued");
        CacheManager.cacheLoginUser(app, user);

        BillingTestControl.setPaid(true);
        purchase.findViewById(R.id.btn_buy).performClick();
        Dialog retry = waitForRetryDialog();
        // A refused receipt leaves the plan inactive.
        assertEquals("false", CacheManager.getCachedLoginUser(app).getActiveUser());

        // The real token is restored and re-cached before Retry, so the resent receipt is
        // accepted.
        user.setToken(token);
        CacheManager.cacheLoginUser(app, user);
        retry.findViewById(R.id.btn_retry).performClick();
        waitForDialog(DialogSubscriptionPurchaseSuccess.class);
        assertEquals("true", CacheManager.getCachedLoginUser(app).getActiveUser());
    }

    @Test
    public void subscribeOnTheShopAsksToConfirmTheEmailThenBuysAndTheShopReloadsWithoutThePlan() throws Exception {
        signInNewUser("Sam Shopper", "ShopperPass1");
        // Payment is set before the shop opens, so the confirmed subscribe below completes.
        BillingTestControl.setPaid(true);
        DashboardMainActivity dashboard = openShop();
        ListView list = waitForShop(dashboard);

        // Back on the email screen: no purchase
        Intent gate = clickAndGetStarted(dashboard, cellTitled(list, R.id.txt_purchase_item_title, "Monthly plan")
                .findViewById(R.id.btnSubscribe), EmailVerificationActivity.class);
        EmailVerificationActivity email = launch(EmailVerificationActivity.class, gate);
        email.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(email.isFinishing());
        // The email screen's result is handed back to the dashboard by hand, since no system
        // delivers it here.
        shadowOf(dashboard).receiveResult(gate, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
        idleUntil(() -> true);
        assertEquals("false", CacheManager.getCachedLoginUser(app).getActiveUser());

        // Confirm: the purchase goes on, the receipt is validated and the shop reloads
        gate = clickAndGetStarted(dashboard, cellTitled(list, R.id.txt_purchase_item_title, "Monthly plan")
                .findViewById(R.id.btnSubscribe), EmailVerificationActivity.class);
        email = launch(EmailVerificationActivity.class, gate);
        email.findViewById(R.id.btn_confirm_email).performClick();
        shadowOf(dashboard).receiveResult(gate, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
        // Confirming lets the purchase go on; the wait ends once the server has validated the
        // receipt and the cached user is active.
        idleUntil(() -> "true".equals(CacheManager.getCachedLoginUser(app).getActiveUser()));
        User cached = CacheManager.getCachedLoginUser(app);
        assertTrue(DataController.getInstance().getSideMenuPlanDesc().getText().toString().endsWith(cached.getSubsFormattedExpiryDate(app)));
        // The reloaded shop drops the monthly plan and keeps three rows.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("Annual plan", "Half-year archives", "Collections"), titles(list, R.id.txt_purchase_item_title));
    }

    @Test
    public void buyWithTheEmailNotConfirmedOpensTheEmailScreenWhoseLabelExplainsAndWhoseConfirmLetsBuyGoOn() throws Exception {
        // No confirmation flag is cached here, so Buy goes to the email screen.
        signIn("noah@example.com", "NoahPass1");
        ProductPurchaseActivity purchase = openPurchase(openShop(), "Monthly plan");
        View buy = purchase.findViewById(R.id.btn_buy);

        Intent gate = clickAndGetStarted(purchase, buy, EmailVerificationActivity.class);
        EmailVerificationActivity email = launch(EmailVerificationActivity.class, gate);
        assertEquals("noah@example.com", text(email, R.id.edit_txt_email));
        // The explanation is the confirmation message formatted with the signed-in user's name.
        assertEquals(email.getString(R.string.msg_email_confirmation, "Noah Banks"), text(email, R.id.txt_email_verification_content));
        email.findViewById(R.id.label_why_is_this_important).performClick();
        Dialog info = waitForDialog(DialogEmailVerificationInfo.class);
        info.findViewById(R.id.btn_dismiss_dialog).performClick();
        assertFalse(info.isShowing());

        email.getOnBackPressedDispatcher().onBackPressed();
        // The default is true, so an absent extra would fail this check just as a true one would.
        assertFalse(shadowOf(email).getResultIntent().getBooleanExtra("isEmailConfirmed", true));
        gate = clickAndGetStarted(purchase, buy, EmailVerificationActivity.class);

        email = launch(EmailVerificationActivity.class, gate);
        email.findViewById(R.id.btn_confirm_email).performClick();
        assertTrue(email.isFinishing());
        // The default is false here, so only an explicit true passes.
        assertTrue(shadowOf(email).getResultIntent().getBooleanExtra("isEmailConfirmed", false));
        buy.performClick();
        idleUntil(() -> true);
        // After Confirm, Buy no longer opens the email screen; billing is unpaid, so nothing else
        // starts either.
        assertNull(nextStarted(purchase));
    }

    @Test
    public void buyAsAGiftTakesFriendsEmailsAndBuyShowsTheGiftSuccessDialog() throws Exception {
        signIn("noah@example.com", "NoahPass1");
        ProductPurchaseActivity purchase = openPurchase(openShop(), "Annual plan");
        Intent intent = clickAndGetStarted(purchase, purchase.findViewById(R.id.btn_buy_as_gift), GiftPurchaseForFriendActivity.class);

        GiftPurchaseForFriendActivity gift = launch(GiftPurchaseForFriendActivity.class, intent);
        LinearLayout emails = gift.findViewById(R.id.panel_friend_email_list);
        // The gift screen starts with one friend email field, and each add adds one more.
        assertEquals(1, emails.getChildCount());
        gift.findViewById(R.id.txt_add_another_email).performClick();
        assertEquals(2, emails.getChildCount());

        gift.findViewById(R.id.btn_buy_gift_for_friend).performClick();
        Dialog success = waitForDialog(DialogSubscriptionPurchaseSuccess.class);
        success.findViewById(R.id.btn_dismiss_dialog).performClick();
        assertFalse(success.isShowing());
        // Dismissing the success dialog leaves the gift screen open.
        assertFalse(gift.isFinishing());
    }

    @Test
    public void anArchiveBoughtFromTheOwnNewDevotionDialogOfTheArchivesShowsTheNonSubscriptionSuccess() throws Exception {
        signInNewUser("Sam Shopper", "ShopperPass1");
        CacheManager.cacheEmailConfirmationFlag(app, true);
        // July 2019 in the archives, as its month cell opens it
        Intent intent = new Intent(app, DevotionListingActivity.class).putExtra("archive", "archive_listing")
                .putExtra("devotion_title", "July 2019")
                .putExtra("epoch_start_date", LocalDate.of(2019, 7, 1).toEpochDay() * 86400L)
                .putExtra("epoch_end_date", LocalDate.of(2019, 7, 31).toEpochDay() * 86400L);
        DevotionListingActivity month = launch(DevotionListingActivity.class, intent);
        ListView devotions = month.findViewById(R.id.listview_devotion_listing);
        // The month's devotions load asynchronously; clicking before the adapter is set would find
        // no cell.
        idleUntil(() -> devotions.getVisibility() == View.VISIBLE && devotions.getAdapter() != null);
        // A devotion of a month the user does not own opens the dialog offering to buy it.
        cell(devotions, 0).performClick();
        Dialog own = waitForDialog(DialogOwnNewDevotion.class);

        Intent started = clickAndGetStarted(month, own.findViewById(R.id.btn_go_purchase), ProductPurchaseActivity.class);
        ProductPurchaseActivity purchase = launch(ProductPurchaseActivity.class, started);
        String title = purchase.toolbar.getTitle().toString();
        // The month opens the half-year archive product that contains it.
        assertEquals("July-December 2019", title);
        BillingTestControl.setPaid(true);
        purchase.findViewById(R.id.btn_buy).performClick();
        Dialog success = waitForDialog(DialogNonSubscriptionPurchaseSuccess.class);
        // The success dialog names the product just bought.
        assertEquals(title, ((TextView) success.findViewById(R.id.txt_product_name)).getText().toString());
        // a one-time purchase leaves the plan as it was
        assertEquals("false", CacheManager.getCachedLoginUser(app).getActiveUser());
    }
}
