/*
 * Drives the card-store screens under Robolectric against the test server. Each test logs a rider
 * in, builds a screen, clicks through it and checks the texts, toasts and started intents that
 * result. A purchase is either drawn from the balance after a confirm dialog or handed to the
 * payment screen. The pay helper runs that screen against a server primed to answer the next
 * charge as paid, then reads back the charge the server received. Balances are checked only after
 * a refresh from the server, and tearDown restores the default time zone that setUp saved.
 */
package com.ralrevel.android;

import static com.ralrevel.android.RechargeTest.lastCharge;
import static com.ralrevel.android.RechargeTest.payNext;
import static com.ralrevel.android.RechargeTest.payment;
import static com.ralrevel.android.TestSupport.login;
import static com.ralrevel.android.TestSupport.next;
import static com.ralrevel.android.TestSupport.press;
import static com.ralrevel.android.TestSupport.row;
import static com.ralrevel.android.TestSupport.text;
import static com.ralrevel.android.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrevel.android.activity.AuthCardIdActivity_;
import com.ralrevel.android.activity.CardAndQuanActivity;
import com.ralrevel.android.activity.CardStoreActivity_;
import com.ralrevel.android.activity.DepositeActivity_;
import com.ralrevel.android.activity.LiuChengActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.MemberCardActivity_;
import com.ralrevel.android.activity.MonthCardActivity;
import com.ralrevel.android.activity.PayActivity_;
import com.ralrevel.android.activity.QiangCardActivity_;
import com.ralrevel.android.activity.ScanBikeActivity;
import com.ralrevel.android.activity.WaimaiActivity_;
import com.ralrevel.android.activity.WebViewActivity_;
import com.ralrevel.android.activity.fragment.DepositCardFragment;
import com.ralrevel.android.entity.data.MemberCardNotPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TimeZone;

import standin.StandInServer;

/**
 * The card store (started directly: its entry, the user centre, joins elsewhere), the member card
 * and its flash sale (started directly: its entry is the ad dialog), the takeaway card and the
 * deposit-free card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardStoreTest extends StandInTest {

    /**
     * Server whose charges pay() primes and reads back; setUp fetches it again before every test.
     */
    private StandInServer server;
    /**
     * Holds the logged-in rider's userInfo; tests read its balance and switch its config flags
     * directly.
     */
    private MyApplication app;
    /**
     * The default zone as it stood before the test, kept so tearDown can put it back after tests
     * that set a local hour or zone.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Saved before any test body runs, because a changed default zone would otherwise carry
        // into later tests in the same process.
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so the restore never depends on a test reaching
        // its end.
        TimeZone.setDefault(zone);
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so a comparison with an
        // expected message fails as a plain mismatch.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Clicks and waits for the screen to start the expected one (some ask the server first). */
    private static Intent clickLeadsTo(Activity from, int id, Class<?> expected) throws Exception {
        // The click may only send a request. waitForNext supplies the screen that actually starts,
        // and its intent is returned so callers can read its extras, as the deposit test does with
        // position.
        from.findViewById(id).performClick();
        return waitForNext(from, expected);
    }

    private CardStoreActivity_ openStore() throws Exception {
        // setup runs the whole create, start and resume lifecycle, which is what makes the store
        // load. TestSupport.answered is called before the store is returned, so the caller's
        // checks read the screen after it.
        CardStoreActivity_ store = Robolectric.buildActivity(CardStoreActivity_.class).setup().get();
        TestSupport.answered();
        return store;
    }

    /** Pays on the payment screen the intent opens, as a paid answer; returns what was charged. */
    private Map<String, Object> pay(Intent payIntent) throws Exception {
        // The screen is built from the caller's intent, so the money and extras that the buying
        // screen put there reach the charge unchanged.
        PayActivity_ pay = Robolectric.buildActivity(PayActivity_.class, payIntent).setup().get();
        // This must come before the click: the server is told to answer the next charge as paid,
        // and the click is what sends that charge.
        payNext(server);
        pay.findViewById(R.id.payBtn).performClick();
        // Finishing marks the end of the payment round trip; reading the charge earlier could find
        // no charge, or the one before.
        TestSupport.waitFor(pay::isFinishing);
        // Returns the fields of the server's last charge, such as bizType, the amount in cents and
        // the extra map.
        return payment(lastCharge(server));
    }

    @Test
    public void storeShowsEachCardByTheUsersConfigAndCardsAndLeadsToItsScreen() throws Exception {
        login(app, "13800138000"); // a member card until 2099; ride cards used up
        CardStoreActivity_ store = openStore();
        // The texts below depend on the rider's cards and the agent's config together. A held
        // member card turns its tip into an expiry line and its button into the close label, while
        // used-up ride cards still offer buying.
        assertEquals("My cards and coupons", text(store, R.id.bar_right));
        assertEquals(store.getString(R.string.ride_card_tip), text(store, R.id.cardTip_ride));
        assertEquals(store.getString(R.string.bug_month_card_2), text(store, R.id.tv_go_ride));
        assertEquals("Card valid until: 2099-05-31 23:59:59", text(store, R.id.cardTip_member));
        assertEquals(store.getString(R.string.month_close), text(store, R.id.tv_go_member));
        assertEquals(store.getString(R.string.toast_no_support_wai_mai_card), text(store, R.id.cardTip_wm));
        assertEquals(store.getString(R.string.month_open), text(store, R.id.tv_go_wm));
        assertEquals(store.getString(R.string.free_deposit_ride), text(store, R.id.cardTip_deposit));

        // Clicks that cannot lead anywhere answer with a toast and start nothing. Each toast is
        // checked straight after its click, because toast() only reads the latest one.
        store.findViewById(R.id.tv_go_member).performClick();
        assertEquals(store.getString(R.string.toast_already_buy_member), toast());
        store.findViewById(R.id.card_wm).performClick();
        assertEquals(store.getString(R.string.toast_not_support_wx_card), toast());
        store.findViewById(R.id.tv_go_deposit).performClick(); // the deposit is paid
        assertEquals(store.getString(R.string.toast_already_yajin_finish), toast());
        // Both of these moves are waited for, since the store may ask the server before it starts
        // the next screen.
        clickLeadsTo(store, R.id.bar_right, CardAndQuanActivity.class);
        clickLeadsTo(store, R.id.card_ride, MonthCardActivity.class);

        // Another rider's agent offers takeaway cards and no ride cards; this rider has no card.
        login(app, "13000130000");
        // The store is built again after the second login, so what it shows comes from the new
        // rider's config and cards.
        CardStoreActivity_ other = openStore();
        assertEquals(other.getString(R.string.toast_not_support_ride_card), text(other, R.id.cardTip_ride));
        assertEquals(other.getString(R.string.wai_mai_card_tip), text(other, R.id.cardTip_wm));
        assertEquals(other.getString(R.string.bug_month_card_2), text(other, R.id.tv_go_wm));
        assertEquals(other.getString(R.string.member_card_tip), text(other, R.id.cardTip_member));
        // Where the agent offers no ride cards, the ride button shows the tip's own text as a
        // toast and opens nothing.
        other.findViewById(R.id.tv_go_ride).performClick();
        assertEquals(other.getString(R.string.toast_not_support_ride_card), toast());
        clickLeadsTo(other, R.id.tv_go_wm, WaimaiActivity_.class);
        clickLeadsTo(other, R.id.tv_go_member, MemberCardActivity_.class);
        clickLeadsTo(other, R.id.tv_go_deposit, DepositeActivity_.class);
    }

    @Test
    public void unverifiedRidersGoToTheMissingStepAndOneRidingIsRefused() throws Exception {
        login(app, "15000150000"); // no real name yet
        CardStoreActivity_ store = openStore();
        // A rider without a real name is sent to AuthCardIdActivity_ from both the ride and the
        // deposit button, and the ride one also shows a tip toast.
        clickLeadsTo(store, R.id.tv_go_ride, AuthCardIdActivity_.class);
        assertEquals(store.getString(R.string.toast_liu_tip), toast());
        clickLeadsTo(store, R.id.tv_go_deposit, AuthCardIdActivity_.class);

        // Expiry texts are formatted in the default zone, so the zone is fixed at GMT+8 to get the
        // exact string below.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        login(app, "13900139000"); // no deposit, but a deposit-free card
        CardStoreActivity_ noDeposit = openStore();
        assertEquals("Card valid until: 2030-12-31 23:59:59", text(noDeposit, R.id.cardTip_deposit));
        assertEquals(noDeposit.getString(R.string.month_close), text(noDeposit, R.id.tv_go_deposit));
        // Without a paid deposit, the ride button leads to LiuChengActivity_ even though a
        // deposit-free card is held.
        clickLeadsTo(noDeposit, R.id.tv_go_ride, LiuChengActivity_.class);
        noDeposit.findViewById(R.id.tv_go_deposit).performClick();
        assertEquals(noDeposit.getString(R.string.toast_already_buy_deposit_card), toast());

        login(app, "13200132000"); // no deposit; a deposit-free card that ended in 2024
        CardStoreActivity_ expired = openStore();
        // A deposit-free card that has ended counts as none: the tip goes back to the buy text and
        // the button opens the deposit screen.
        assertEquals(expired.getString(R.string.free_deposit_ride), text(expired, R.id.cardTip_deposit));
        clickLeadsTo(expired, R.id.tv_go_deposit, DepositeActivity_.class);

        login(app, "13100131000"); // riding bike 1000000010
        CardStoreActivity_ riding = openStore();
        riding.findViewById(R.id.tv_go_ride).performClick();
        // The refusal comes only after a server answer, so the test waits for the toast rather
        // than reading it at once.
        TestSupport.waitFor(() -> riding.getString(R.string.toast_riding_no_card).equals(toast()));
        // Nothing is started, yet the bike number of the current ride is left in the static
        // MyApplication.imei.
        assertNull(shadowOf(riding).getNextStartedActivity());
        assertEquals("1000000010", MyApplication.imei);
    }

    private MemberCardActivity_ openMemberCard(Intent intent) throws Exception {
        MemberCardActivity_ member = Robolectric.buildActivity(MemberCardActivity_.class, intent).setup().get();
        // The current-price text is filled only once the card answer arrives, so a non-empty text
        // shows the screen is ready. A null intent means a plain purchase with no won sale.
        TestSupport.waitFor(() -> text(member, R.id.tv_money_current).length() > 0);
        return member;
    }

    @Test
    public void memberCardIsBoughtFromTheBalanceAndTheStoreThenShowsIt() throws Exception {
        login(app, "13000130000"); // balance 60
        MemberCardActivity_ member = openMemberCard(null);
        assertEquals("￥ 25.0 yuan per card", text(member, R.id.card_price)); // the first valid card
        assertEquals("Valid for: 30 days", text(member, R.id.tv_valid_time));
        assertEquals("Every ride at 8.0/10 of the fare", text(member, R.id.tv_discount));
        assertEquals("Balance: 60.0", text(member, R.id.tv_tip));
        // The original-price row stays hidden on a plain purchase and appears only when the screen
        // opens for a won flash sale.
        assertEquals(View.GONE, member.findViewById(R.id.rl_orginal).getVisibility());
        member.findViewById(R.id.btn_buy).performClick();
        // With 60 on the balance against a price of 25, confirming pays from the balance, starts
        // no payment screen and closes the screen.
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(member::isFinishing);
        assertEquals("购买成功", toast());
        // The local userInfo changes only when refreshed, so the balance is read after the
        // refresh: 60 − 25 leaves 35.
        RechargeTest.refresh(app);
        assertEquals(35, app.userInfo.balance, 0.001);

        CardStoreActivity_ store = openStore();
        // Only the prefix is checked, because the end date moves with the day the test runs.
        assertTrue(text(store, R.id.cardTip_member).startsWith("Card valid until: 20"));
        assertEquals(store.getString(R.string.month_close), text(store, R.id.tv_go_member));
    }

    @Test
    public void memberCardTheBalanceFallsShortOfIsPaidThenBought() throws Exception {
        login(app, "13900139000"); // balance 0
        MemberCardActivity_ member = openMemberCard(null);
        member.findViewById(R.id.btn_buy).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // With a balance of 0, the confirmed purchase starts the payment screen instead and asks
        // it for the full 25.
        Intent payIntent = shadowOf(member).getNextStartedActivity();
        assertEquals(PayActivity_.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(25, payIntent.getDoubleExtra("money", 0), 0.001);
        Map<String, Object> sent = pay(payIntent);
        // The charge carries the member-card business kind and the card id in extra, and its
        // amount is in cents: 25 × 100 = 2500.
        assertEquals("4", sent.get("bizType"));
        assertEquals("3", ((Map<?, ?>) sent.get("extra")).get("memberCardId"));
        assertEquals(2500L, sent.get("amount"));

        // Handing RESULT_OK back to the member screen is what makes it finish. The 25 paid in went
        // into the card, so the balance stays at 0.
        shadowOf(member).receiveResult(payIntent, Activity.RESULT_OK, null);
        TestSupport.waitFor(member::isFinishing);
        assertEquals(0, app.userInfo.balance, 0.001);
        CardStoreActivity_ store = openStore();
        assertEquals(store.getString(R.string.month_close), text(store, R.id.tv_go_member));
    }

    private QiangCardActivity_ openFlashSale() throws Exception {
        QiangCardActivity_ sale = Robolectric.buildActivity(QiangCardActivity_.class).setup().get();
        // The price text is filled from the sale's server answer, and waiting on it keeps the
        // checks that follow from reading an empty screen.
        TestSupport.waitFor(() -> text(sale, R.id.tv_price).length() > 0);
        return sale;
    }

    /** The flash sale's answer dialog, once shown. */
    private static View saleDialog(QiangCardActivity_ sale) throws Exception {
        // The dialog is added as a fragment under the tag "qiang_card_dialog", and its view exists
        // only after the fragment is created, so both conditions are awaited.
        TestSupport.waitFor(() -> sale.getFragmentManager().findFragmentByTag("qiang_card_dialog") != null
                && sale.getFragmentManager().findFragmentByTag("qiang_card_dialog").getView() != null);
        return sale.getFragmentManager().findFragmentByTag("qiang_card_dialog").getView();
    }

    @Test
    public void flashSaleWinIsPaidAtTheSalePrice() throws Exception {
        // At noon the sale is running, so the grab button is clickable, the tip shows and the
        // countdown minutes are two digits.
        ScanTest.setLocalHour(12); // the noon sale runs (90 minutes)
        login(app, "13000130000"); // balance 60
        QiangCardActivity_ sale = openFlashSale();
        assertEquals("9 yuan for a member card", text(sale, R.id.tv_price));
        // The rule text is built from the sale data: a price of 25, a sale price of 9, the 8/10
        // fare shown as 20.0% off, 90 minutes per sale and 30 days of validity.
        assertEquals("1. Member card price: 25 yuan, flash-sale price: 9 yuan; every ride 20.0% off; after winning,"
                + " pay 9 yuan;\n2. each sale lasts 90 minutes;\n3. the card is valid for 30 days.", text(sale, R.id.rule_detail));
        assertTrue(sale.findViewById(R.id.tv_qiang).isClickable());
        assertEquals(View.VISIBLE, sale.findViewById(R.id.tv_tip).getVisibility());
        assertTrue(text(sale, R.id.time_minite).matches("\\d\\d"));

        sale.findViewById(R.id.tv_qiang).performClick();
        View won = saleDialog(sale);
        assertEquals(View.VISIBLE, won.findViewById(R.id.ll_success).getVisibility());
        assertEquals("￥ 25 yuan per card", text(won, R.id.card_price_orignal));
        assertEquals("9 yuan: buy now", text(won, R.id.btn_share));
        // Buying a win does not pay on the spot. It opens the member card screen with the won card
        // in the parcelable extra, at its sale price of 9.
        won.findViewById(R.id.btn_share).performClick();
        Intent payWon = shadowOf(sale).getNextStartedActivity();
        assertEquals(MemberCardActivity_.class.getName(), payWon.getComponent().getClassName());
        assertEquals(9, ((MemberCardNotPay) payWon.getParcelableExtra("memberCardNotPay")).getPrice(), 0.001);

        MemberCardActivity_ member = openMemberCard(payWon);
        // Opened with the won card, the screen shows 9 instead of 25 and shows the original-price
        // row.
        assertEquals("￥ 9.0 yuan per card", text(member, R.id.card_price));
        assertEquals(View.VISIBLE, member.findViewById(R.id.rl_orginal).getVisibility());
        assertTrue(text(member, R.id.tv_tip).contains("Unpaid, valid until: 20"));
        member.findViewById(R.id.btn_buy).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(member::isFinishing);
        RechargeTest.refresh(app);
        // The win is paid from the balance at the sale price: 60 − 9 leaves 51.
        assertEquals(51, app.userInfo.balance, 0.001);
    }

    @Test
    public void flashSaleOpensAtTheNextSaleAndSaysWhenSoldOut() throws Exception {
        // At 23:00 every sale of the day has passed, so the button is not clickable, the fail text
        // says so and the tip is hidden.
        ScanTest.setLocalHour(23);
        login(app, "13800138000");
        QiangCardActivity_ sale = openFlashSale();
        assertFalse(sale.findViewById(R.id.tv_qiang).isClickable());
        assertEquals("Today's sales are over", text(sale, R.id.tv_qiang_fail));
        assertEquals(View.GONE, sale.findViewById(R.id.tv_tip).getVisibility());

        // The evening sale starts: the minute tick opens it; the only card left is won.
        ScanTest.setLocalHour(18);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sale.findViewById(R.id.tv_qiang).isClickable());
        assertEquals(View.GONE, sale.findViewById(R.id.tv_qiang_fail).getVisibility());
        // This rider takes the last card, which is why the next rider finds the sale sold out.
        sale.findViewById(R.id.tv_qiang).performClick();
        saleDialog(sale);

        // A fresh screen for another rider reads the sold-out state. Its button still answers a
        // click, but the dialog shows the fail panel in place of the success one.
        login(app, "13900139000");
        QiangCardActivity_ late = openFlashSale();
        assertEquals("Sold out", text(late, R.id.tv_qiang_fail));
        late.findViewById(R.id.tv_qiang).performClick();
        View soldOut = saleDialog(late);
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.ll_fail).getVisibility());
        assertEquals(View.GONE, soldOut.findViewById(R.id.ll_success).getVisibility());
    }

    /** Picks the takeaway plan at position in the picker the arrow opens. */
    private static void pickPlan(WaimaiActivity_ takeaway, int position) {
        takeaway.findViewById(R.id.iv_arrow).performClick();
        // The arrow opens a list dialog. That latest dialog is the picker: an item is clicked,
        // then confirmed with the positive button.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(position);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the choice reach the plan and price texts before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takeawayCardForAScannedBikeIsPaidThroughPay() throws Exception {
        login(app, "13000130000"); // balance 60
        WaimaiActivity_ takeaway = Robolectric.buildActivity(WaimaiActivity_.class).setup().get();
        TestSupport.answered();
        // Pay is checked in order: first a bike number is required, then a plan.
        takeaway.findViewById(R.id.pay_click).performClick();
        assertEquals("Please enter the bike number", toast());

        takeaway.findViewById(R.id.iv_saoma).performClick();
        // The scan button asks for a permission first. The test answers the request itself as
        // granted, which is what lets the scan screen start.
        ShadowActivity.PermissionsRequest asked = shadowOf(takeaway).getLastRequestedPermission();
        takeaway.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(takeaway).getNextStartedActivityForResult();
        assertEquals(ScanBikeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertTrue(scan.intent.getBooleanExtra("fromWaimaiScan", false));
        // The scan screen's result carries the number under bikeNum, and the takeaway screen
        // writes it into the bike field.
        shadowOf(takeaway).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("bikeNum", "1000000007"));
        assertEquals("1000000007", ((EditText) takeaway.findViewById(R.id.et_bike)).getText().toString());

        takeaway.findViewById(R.id.pay_click).performClick();
        assertEquals("Please choose a plan", toast());
        // Position 0 leaves the plan unchosen, so pay still asks for one; position 1 is the 7-day
        // plan at 49.
        pickPlan(takeaway, 0);
        assertEquals("Not chosen", text(takeaway, R.id.choose));
        takeaway.findViewById(R.id.pay_click).performClick();
        assertEquals("Please choose a plan", toast());
        pickPlan(takeaway, 1);
        assertEquals("7 Days", text(takeaway, R.id.choose));
        assertEquals("￥ 49.0", text(takeaway, R.id.price));

        takeaway.findViewById(R.id.pay_click).performClick();
        Intent payIntent = shadowOf(takeaway).getNextStartedActivity();
        // The takeaway card is charged as its own business kind at 49 × 100 = 4900 cents, with the
        // bike number and plan id in extra.
        Map<String, Object> sent = pay(payIntent);
        assertEquals("2", sent.get("bizType"));
        assertEquals(4900L, sent.get("amount"));
        assertEquals("1000000007", ((Map<?, ?>) sent.get("extra")).get("deviceId"));
        assertEquals("21", ((Map<?, ?>) sent.get("extra")).get("id"));
        RechargeTest.refresh(app);
        assertEquals(60, app.userInfo.balance, 0.001); // the 49 paid in bought the card

        // When the payment screen reports success, the takeaway screen starts the main screen and
        // closes itself.
        shadowOf(takeaway).receiveResult(payIntent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(takeaway).getNextStartedActivity().getComponent().getClassName());
        assertTrue(takeaway.isFinishing());
    }

    private DepositeActivity_ openDeposit() throws Exception {
        DepositeActivity_ deposit = Robolectric.buildActivity(DepositeActivity_.class).setup().get();
        ListView cards = deposit.findViewById(R.id.listView);
        // The screen counts as ready once the list holds both deposit-free cards, since the tests
        // index rows 0 and 1.
        TestSupport.waitFor(() -> cards.getAdapter().getCount() == 2);
        return deposit;
    }

    private static View card(DepositeActivity_ deposit, int position) {
        return row(deposit.findViewById(R.id.listView), position);
    }

    @Test
    public void depositFreeCardIsBoughtFromTheBalanceAndShowsInThePurchases() throws Exception {
        login(app, "13000130000"); // balance 60, no deposit
        DepositeActivity_ deposit = openDeposit();
        // The deposit price shown beside the cards is 299, the same amount later sent when the
        // deposit itself is paid.
        assertEquals("299.0 yuan", deposit.priceText.getText().toString());
        View first = card(deposit, 0);
        assertEquals("月度免押卡", text(first, R.id.tv_title));
        assertEquals("19.9 yuan", text(first, R.id.tv_price));
        assertEquals("30.0 yuan", text(first, R.id.tv_old_price));
        assertEquals("30 days without a deposit", text(first, R.id.tv_mess));
        assertEquals("Gift: 2 × 1.0 yuan免押骑行券", text(first, R.id.tv_gift));
        // A card with no gift hides its gift line rather than showing it empty.
        assertEquals(View.GONE, card(deposit, 1).findViewById(R.id.tv_gift).getVisibility());

        // With no row clicked, the first card is the one bought: 19.9 from a balance of 60 leaves
        // 40.1.
        deposit.findViewById(R.id.btnGo).performClick(); // the first card is chosen
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(deposit::isFinishing);
        assertEquals("购买成功", toast());
        RechargeTest.refresh(app);
        assertEquals(40.1, app.userInfo.balance, 0.001);

        Intent record = clickLeadsTo(deposit, R.id.bar_right, CardAndQuanActivity.class);
        // The bar button asks the purchases screen for position 1, yet the page below is found by
        // fragment type, not by that index.
        assertEquals(1, record.getIntExtra("position", 0));
        CardAndQuanActivity mine = Robolectric.buildActivity(CardAndQuanActivity.class, record).setup().get();
        // Idling lets the fragments attach, so their views exist before the loop reads them.
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // If more than one matching fragment were present, the view of the last one would be used.
        for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof DepositCardFragment) {
                page = f.getView();
            }
        }
        assertNotNull(page);
        ListView bought = page.findViewById(R.id.listView);
        // The bought list also loads from the server, so its single row is awaited; that row shows
        // the 19.9 just paid.
        TestSupport.waitFor(() -> bought.getAdapter().getCount() == 1);
        assertEquals("19.9 yuan", text(bought.getAdapter().getView(0, null, bought), R.id.tv_money));
    }

    @Test
    public void depositFreeCardShortfallIsPaidAndTheDepositCanBePaidItself() throws Exception {
        login(app, "13200132000"); // balance 10, no deposit
        DepositeActivity_ deposit = openDeposit();
        ListView cards = deposit.findViewById(R.id.listView);
        // Clicking row 1 chooses the second card instead of the default first.
        cards.performItemClick(card(deposit, 1), 1, 1);
        deposit.findViewById(R.id.btnGo).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult payFor = shadowOf(deposit).getNextStartedActivityForResult();
        // The shortfall goes through a payment screen started for a result, under request code
        // 1999, so the deposit screen can act on the outcome. It asks for 39 against a balance of
        // 10.
        assertEquals(1999, payFor.requestCode);
        assertEquals(39, payFor.intent.getDoubleExtra("money", 0), 0.001);
        Map<String, Object> sent = pay(payFor.intent);
        // Charged as the deposit-free card kind, with the chosen card's id 32 in extra.
        assertEquals("6", sent.get("bizType"));
        assertEquals("32", ((Map<?, ?>) sent.get("extra")).get("depositCardId"));
        // The RESULT_OK reply makes the screen finish the purchase. The balance then reads 0, so
        // the 10 held went into the card along with the 39 paid in.
        shadowOf(deposit).receiveResult(payFor.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(deposit::isFinishing);
        assertEquals(0, app.userInfo.balance, 0.001); // the card took what was paid in

        DepositeActivity_ again = openDeposit();
        // The rule row opens a web screen, and only its url extra is checked.
        again.findViewById(R.id.llRule).performClick();
        assertEquals("http://www.ebike-service.example/protocol/rechargeEn.html",
                shadowOf(again).getNextStartedActivity().getStringExtra("url"));
        // Choosing the deposit row and pressing go starts payment with the yajin flag and 299. The
        // deposit screen closes at once instead of waiting for a result.
        again.findViewById(R.id.ll_deposit).performClick();
        again.findViewById(R.id.btnGo).performClick();
        Intent payDeposit = shadowOf(again).getNextStartedActivity();
        assertEquals(PayActivity_.class.getName(), payDeposit.getComponent().getClassName());
        assertTrue(payDeposit.getBooleanExtra("yajin", false));
        assertEquals(299, payDeposit.getDoubleExtra("money", 0), 0.001);
        assertTrue(again.isFinishing());
        // A deposit charge is told apart by its type field, unlike the card charges above, which
        // use bizType.
        assertEquals("1", pay(payDeposit).get("type"));
    }

    @Test
    public void depositWithoutCardsOrAfterAReloadOfTheDirectChoiceIsPaidDirectly() throws Exception {
        login(app, "13200132000"); // no deposit
        // With display off there are no cards to load or wait for, so the go button pays the
        // deposit straight away.
        app.userInfo.config.depositCardDisplay = false; // an agent that offers no deposit-free cards
        DepositeActivity_ early = Robolectric.buildActivity(DepositeActivity_.class).setup().get();
        early.findViewById(R.id.btnGo).performClick();
        Intent payEarly = next(early, PayActivity_.class);
        assertTrue(payEarly.getBooleanExtra("yajin", false));
        assertEquals(299, payEarly.getDoubleExtra("money", 0), 0.001);

        app.userInfo.config.depositCardDisplay = true;
        // The controller is kept so the screen can be paused and resumed below.
        ActivityController<DepositeActivity_> screen = Robolectric.buildActivity(DepositeActivity_.class).setup();
        DepositeActivity_ deposit = screen.get();
        TestSupport.waitFor(() -> ((ListView) deposit.findViewById(R.id.listView)).getAdapter().getCount() == 2);
        deposit.findViewById(R.id.ll_deposit).performClick();
        // Resuming loads the cards again. Once the answers arrive, the deposit row chosen before
        // the reload must still be the choice, so go pays the deposit rather than a card.
        screen.pause().resume(); // back on the screen, the cards load again
        TestSupport.answered();
        deposit.findViewById(R.id.btnGo).performClick();
        assertTrue(next(deposit, PayActivity_.class).getBooleanExtra("yajin", false));
    }
}
