/*
 * Drives the ride-card purchase screen (MonthCardActivity) and the my-cards-and-coupons screen
 * (CardAndQuanActivity) under Robolectric against the server prepared in setUp. It checks the rows
 * shown, the intents started, the charges recorded and the balance afterwards. A purchase follows
 * one path: openTab waits for a tab's list, pick or pay_click chooses a card, and the confirm
 * dialog is accepted. Either the balance covers the price, or a PayActivity_ is started for the
 * shortfall, paid after payNext, and its result handed back with receiveResult. The
 * CardAndQuanActivity helpers select a tab, idle the main looper so the tab's fragment is
 * attached, then find the page by fragment class.
 */
package com.ralrevel.android;

import static com.ralrevel.android.RechargeTest.lastCharge;
import static com.ralrevel.android.RechargeTest.payNext;
import static com.ralrevel.android.RechargeTest.payment;
import static com.ralrevel.android.TestSupport.login;
import static com.ralrevel.android.TestSupport.next;
import static com.ralrevel.android.TestSupport.press;
import static com.ralrevel.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.activity.CardAndQuanActivity;
import com.ralrevel.android.activity.MonthCardActivity;
import com.ralrevel.android.activity.MonthCardDetailActivity_;
import com.ralrevel.android.activity.PayActivity_;
import com.ralrevel.android.activity.WebViewActivity_;
import com.ralrevel.android.activity.fragment.CardFragment;
import com.ralrevel.android.activity.fragment.DepositCardFragment;
import com.ralrevel.android.activity.fragment.LongRentFragment;
import com.ralrevel.android.activity.fragment.QuanFragment;
import com.ralrevel.android.activity.fragment.RideNumCardRecordFragment;
import com.ralrevel.android.entity.data.MonthCardBean;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.widget.android.view.CustomScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/**
 * Cards: the ride cards (long-rent and ride-count) bought from the balance or through payment, and
 * the user's cards and coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends StandInTest {

    /**
     * Recreated for each test by setUp; the charge helpers read the payments recorded on it.
     */
    private StandInServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The Robolectric application is the app's MyApplication, whose userInfo holds the balance
        // and card flags the tests assert on.
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The ride-card screen on the tab asked for, once its card list has arrived. */
    private static View openTab(MonthCardActivity cards, int tab, int cardCount) throws Exception {
        // Tab 0 is already showing after setup, so only other tabs are selected; idling the main
        // looper lets the tab switch attach its fragment before it is looked up.
        if (tab > 0) {
            ((TabLayout) cards.findViewById(R.id.tl_tab)).getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Takes the fragment at the tab's index, so this relies on the activity listing its
        // fragments in tab order.
        Fragment page = cards.getSupportFragmentManager().getFragments().get(tab);
        ListView list = page.getView().findViewById(R.id.listView);
        // Waits for the exact count, so callers pass the number of offers on that tab: 3 long-rent
        // cards on tab 0 and 2 ride-count cards on tab 1.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == cardCount);
        return page.getView();
    }

    private static View row(View page, int position) {
        return TestSupport.row(page.findViewById(R.id.listView), position);
    }

    private static void pick(View page, int position) {
        ListView list = page.findViewById(R.id.listView);
        // Clicks the row as the user would, passing the position as both the position and the row
        // id.
        list.performItemClick(row(page, position), position, position);
    }

    @Test
    public void monthCardTooDearForTheBalanceIsPaidThenBought() throws Exception {
        login(app, "13800138000"); // balance 20
        MonthCardActivity cards = Robolectric.buildActivity(MonthCardActivity.class).setup().get();
        // rightTv opens the card-use terms in a WebViewActivity_.
        cards.findViewById(R.id.rightTv).performClick();
        assertEquals("http://www.ebike-app.example/protocol/carduseEn.html",
                next(cards, WebViewActivity_.class).getStringExtra("url"));

        // Three long-rent offers; row 2 is the month card, whose price of 35.0 is read from the
        // page after it is picked.
        View page = openTab(cards, 0, 3);
        assertEquals("Day card", text(row(page, 0), R.id.right_title));
        assertEquals("￥2.5", text(row(page, 0), R.id.right_money));
        assertEquals("￥12.0", text(row(page, 1), R.id.right_money));
        pick(page, 2);
        assertEquals("Buy Month card,", text(page, R.id.price_old));
        assertEquals("35.0 yuan", text(page, R.id.price));
        // Picking a card on this screen also starts the detail screen, and rule_Check opens the
        // rules page.
        next(cards, MonthCardDetailActivity_.class);
        page.findViewById(R.id.rule_Check).performClick();
        next(cards, WebViewActivity_.class);

        page.findViewById(R.id.pay_click).performClick();
        // The balance of 20 does not cover 35, so after the confirm dialog the pay screen is
        // started for the difference: 35 - 20 = 15.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent payIntent = next(cards, PayActivity_.class);
        assertEquals(15, payIntent.getDoubleExtra("money", 0), 0.001);
        PayActivity_ pay = Robolectric.buildActivity(PayActivity_.class, payIntent).setup().get();
        // Arms the server so the next charge comes back paid; without it a charge is answered as
        // unpaid, as ConsumeOrderTest shows.
        payNext(server);
        pay.findViewById(R.id.payBtn).performClick();
        TestSupport.waitFor(pay::isFinishing);
        Map<String, Object> sent = payment(lastCharge(server));
        // The charge names the card being bought: bizType "5" and longRentType "month" in its
        // extra map.
        assertEquals("5", sent.get("bizType"));
        assertEquals("month", ((Map<?, ?>) sent.get("extra")).get("longRentType"));

        // Back on the card screen: the profile is fetched again and the card screens close.
        shadowOf(cards).receiveResult(payIntent, Activity.RESULT_OK, null);
        TestSupport.waitFor(cards::isFinishing);
        // The 15 paid tops the balance up to 35, which the month card then spends: 20 + 15 - 35 =
        // 0.
        assertEquals(0, app.userInfo.balance, 0.001);
        assertTrue(app.userInfo.hasLongRent);
    }

    @Test
    public void chosenCardsPageBuysItFromTheBalanceAndTheScreenThenShowsItsEnd() throws Exception {
        login(app, "13800138000"); // balance 20
        MonthCardActivity cards = Robolectric.buildActivity(MonthCardActivity.class).setup().get();
        View page = openTab(cards, 0, 3);
        // Row 1 is the week card; picking it sends its list index and the parcelled MonthCardBean
        // to the detail screen.
        pick(page, 1);
        Intent detailIntent = next(cards, MonthCardDetailActivity_.class);
        assertEquals(1, detailIntent.getIntExtra("index", -1));
        assertEquals("week", ((MonthCardBean) detailIntent.getParcelableExtra("bean")).type);

        // The detail screen is built from the captured intent, as the system would start it.
        MonthCardDetailActivity_ detail = Robolectric.buildActivity(MonthCardDetailActivity_.class, detailIntent)
                .setup().get();
        View d = detail.getWindow().getDecorView();
        assertEquals("Week card", text(d, R.id.tv_title));
        assertEquals("Week card details", text(d, R.id.tip_title));
        assertEquals("￥12.0", text(d, R.id.price));
        detail.findViewById(R.id.pay_click).performClick();
        // The balance of 20 covers the 12 price, so no pay screen starts and the purchase is made
        // straight from the balance.
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(detail::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        RechargeTest.refresh(app);
        // After the profile refresh, 20 - 12 = 8 remains.
        assertEquals(8, app.userInfo.balance, 0.001);

        // A running card shows its end; buying another is refused by the server.
        MonthCardActivity again = Robolectric.buildActivity(MonthCardActivity.class).setup().get();
        // A fresh screen loads the user's running card; tv_tip stays hidden until that answer
        // arrives, hence the wait.
        View tip = openTab(again, 0, 3).findViewById(R.id.tv_tip);
        TestSupport.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        // Only the start of the text is compared, so the exact end date is not pinned.
        assertTrue(((TextView) tip).getText().toString().startsWith("Card valid until: 20"));
    }

    @Test
    public void rideCountCardFromTheBalanceAndOnlyOneAtATime() throws Exception {
        login(app, "13800138000"); // balance 20
        MonthCardActivity cards = Robolectric.buildActivity(MonthCardActivity.class).setup().get();
        // Tab 1 holds two ride-count offers, and row 0 is preselected: pay_click buys it without a
        // pick, as the balance below proves.
        View page = openTab(cards, 1, 2);
        assertEquals("10次卡", text(row(page, 0), R.id.right_title));
        assertEquals("￥15.5", text(row(page, 0), R.id.right_money));
        assertEquals("￥20.0", text(row(page, 0), R.id.right_money_old));
        assertEquals("Rides: 10 (up to 45 min)\nValid for 30 days", text(row(page, 0), R.id.right_message));
        page.findViewById(R.id.pay_click).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(cards::isFinishing);
        RechargeTest.refresh(app);
        // 20 - 15.5 = 4.5: the discounted price was taken, not the old price of 20.
        assertEquals(4.5, app.userInfo.balance, 0.001);

        MonthCardActivity again = Robolectric.buildActivity(MonthCardActivity.class).setup().get();
        View page2 = openTab(again, 1, 2);
        TestSupport.waitFor(() -> page2.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE);
        // With a running ride-count card the click is refused with a toast at once, with no
        // confirm dialog pressed.
        page2.findViewById(R.id.pay_click).performClick();
        assertEquals("You already have a ride-count card; buy another when it is used up",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rideCountShortfallIsChargedWithTheCardsPrice() throws Exception {
        login(app, "13900139000"); // balance 0
        MonthCardActivity cards = Robolectric.buildActivity(MonthCardActivity.class).setup().get();
        View page = openTab(cards, 1, 2);
        // Row 1 is the second ride-count offer, priced 39.9 according to the charge checked below.
        pick(page, 1);
        page.findViewById(R.id.pay_click).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // With a zero balance the whole price is the shortfall, so the pay screen charges it in
        // full.
        Intent payIntent = next(cards, PayActivity_.class);
        PayActivity_ pay = Robolectric.buildActivity(PayActivity_.class, payIntent).setup().get();
        payNext(server);
        pay.findViewById(R.id.payBtn).performClick();
        TestSupport.waitFor(pay::isFinishing);
        Map<?, ?> extra = (Map<?, ?>) payment(lastCharge(server)).get("extra");
        assertEquals("39.9", extra.get("price"));
        assertEquals("12", extra.get("id"));
        // amount is in hundredths: 39.9 × 100 = 3990, while extra.price keeps the price as a
        // decimal string.
        assertEquals(3990L, payment(lastCharge(server)).get("amount"));

        shadowOf(cards).receiveResult(payIntent, Activity.RESULT_OK, null);
        TestSupport.waitFor(cards::isFinishing);
        // 0 + 39.9 - 39.9 = 0 once the card is bought from the topped-up balance.
        assertEquals(0, app.userInfo.balance, 0.001);
    }

    @Test
    public void cardScreensWithEmptyAnswersStayStanding() throws Exception {
        login(app, "13800138000");
        // Every screen below must stay open, and stop its refresh indicator, when its requests get
        // empty answers.
        TestSupport.emptyAnswers();
        MonthCardActivity cards = Robolectric.buildActivity(MonthCardActivity.class).setup().get();
        // The page is taken directly rather than through openTab, because no card count will ever
        // arrive to wait for.
        View page = cards.getSupportFragmentManager().getFragments().get(0).getView();
        TestSupport.answered();
        assertEquals(0, ((ListView) page.findViewById(R.id.listView)).getAdapter().getCount());
        // The pull-to-refresh must end even though no list came back.
        assertFalse(((CustomScrollView) page.findViewById(R.id.sv)).isRefreshing());
        ((TabLayout) cards.findViewById(R.id.tl_tab)).getTabAt(1).select(); // ride-count offers
        TestSupport.answered();
        assertFalse(cards.isFinishing());

        CardAndQuanActivity mine = openMyCards(0);
        Class<?>[] kinds = {CardFragment.class, DepositCardFragment.class, QuanFragment.class,
                LongRentFragment.class, RideNumCardRecordFragment.class};
        // Each of the five tabs is opened in turn so every fragment makes its request and gets an
        // empty answer; asSubclass narrows the Class<?> entries to the type page accepts.
        for (int i = 0; i < kinds.length; i++) {
            page(mine, i, kinds[i].asSubclass(Fragment.class));
            TestSupport.answered();
        }
        // A redeem that gets an empty answer must leave the screen open too.
        View quan = page(mine, 2, QuanFragment.class);
        ((EditText) quan.findViewById(R.id.edit_ma)).setText("spring5");
        quan.findViewById(R.id.btn_dui).performClick();
        TestSupport.answered();
        assertFalse(mine.isFinishing());
    }

    /** My cards and coupons, opened as its callers open it. */
    private static CardAndQuanActivity openMyCards(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardAndQuanActivity.class);
        // The position extra picks the tab selected at start, as the getSelectedTabPosition
        // assertion in the listing test shows.
        intent.putExtra("position", position);
        return Robolectric.buildActivity(CardAndQuanActivity.class, intent).setup().get();
    }

    /** The page of the given tab, once chosen. */
    private static View page(CardAndQuanActivity cards, int tab, Class<? extends Fragment> kind) {
        ((TabLayout) cards.findViewById(R.id.tl_tab)).getTabAt(tab).select();
        // Idling runs the tab switch so the page's fragment exists and has a view before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        // Searched by class rather than by index, so the order of the manager's fragment list does
        // not matter here.
        for (Fragment f : cards.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    /** The card list of the given tab, once it has arrived. */
    private static View tab(CardAndQuanActivity cards, int tab, Class<? extends Fragment> kind) throws Exception {
        View page = page(cards, tab, kind);
        ListView list = page.findViewById(R.id.listView);
        // Either outcome ends the wait, so this serves both users who have cards and users whose
        // lists are empty.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0
                || page.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String couponName(XRecyclerView coupons, int position) {
        // A RecyclerView binds only rows near the visible area; scrolling and then idling lays the
        // row out, so its view holder is not null.
        coupons.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return text(coupons.findViewHolderForAdapterPosition(position).itemView, R.id.showMoenyTv);
    }

    @Test
    public void myCardsAndCouponsListWhatTheUserHas() throws Exception {
        login(app, "13800138000");
        CardAndQuanActivity cards = openMyCards(2); // as the wallet's "my coupons" opens it
        assertEquals("My cards and coupons", text(cards.getWindow().getDecorView(), R.id.titleTv));
        assertEquals(2, ((TabLayout) cards.findViewById(R.id.tl_tab)).getSelectedTabPosition());
        View quan = page(cards, 2, QuanFragment.class);
        XRecyclerView coupons = quan.findViewById(R.id.recycleView);
        // The first page holds 10 coupons; a second page is asked for only by scrolling.
        TestSupport.waitFor(() -> coupons.getAdapter().getItemCount() == 10);
        assertEquals("骑行券11", couponName(coupons, 0));

        quan.findViewById(R.id.tv_help).performClick();
        assertEquals("http://www.ebike.example/protocol/coupon/couponEn.html",
                next(cards, WebViewActivity_.class).getStringExtra("url"));
        EditText code = quan.findViewById(R.id.edit_ma);
        // A code made only of spaces is refused locally, so the screen checks the trimmed input.
        code.setText("  ");
        quan.findViewById(R.id.btn_dui).performClick();
        assertEquals("Please enter a coupon code", ShadowToast.getTextOfLatestToast());
        code.setText("spring5");
        quan.findViewById(R.id.btn_dui).performClick();
        // A redeemed coupon is added at the top of the list.
        TestSupport.waitFor(() -> "春日骑行券".equals(couponName(coupons, 0)));
        assertEquals("5.0 yuan", text(coupons.findViewHolderForAdapterPosition(0).itemView, R.id.tv_money));
        // Redeeming the same code a second time gets the server's refusal as a toast.
        quan.findViewById(R.id.btn_dui).performClick();
        TestSupport.waitFor(() -> "该兑换码已兑换".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Scrolling to the end brings the next page.
        coupons.smoothScrollToPosition(9);
        // 10 + 2 = 12: reaching the end appends the two coupons of the next page.
        TestSupport.waitFor(() -> coupons.getAdapter().getItemCount() == 12);
        assertEquals("骑行券1", couponName(coupons, 11));
        assertEquals(View.VISIBLE, coupons.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.iv_tip).getVisibility());

        View members = tab(cards, 0, CardFragment.class);
        ListView memberList = members.findViewById(R.id.listView);
        // Two member cards are listed; only the older second row shows iv_tip, and the current one
        // does not.
        assertEquals(2, memberList.getAdapter().getCount());
        View current = row(members, 0); // newest first
        assertEquals("Member privilege: rides at 8.0/10 of the fare", text(current, R.id.msgTv));
        assertEquals("25.0 yuan", text(current, R.id.tv_money));
        assertEquals(View.GONE, current.findViewById(R.id.iv_tip).getVisibility());
        assertEquals(View.VISIBLE, row(members, 1).findViewById(R.id.iv_tip).getVisibility());

        View rents = tab(cards, 3, LongRentFragment.class);
        assertEquals("Week card", text(row(rents, 0), R.id.showMoenyTv));
        assertEquals("7 days of unlimited rides", text(row(rents, 0), R.id.msgTv));
        assertEquals(View.VISIBLE, row(rents, 0).findViewById(R.id.iv_tip).getVisibility());

        // The ride-count record shows the rides left and the price the card was bought for.
        View rideCounts = tab(cards, 4, RideNumCardRecordFragment.class);
        assertEquals("Rides left 0 (up to 45 min)", text(row(rideCounts, 0), R.id.msgTv));
        assertEquals("15.5 yuan", text(row(rideCounts, 0), R.id.tv_money));
    }

    @Test
    public void myCardsOpenedLoggedOutEndTheirRefreshAndSendNoRedeem() throws Exception {
        // Opened with no login, the long-rent page's first load must not leave the pull spinner
        // running.
        CardAndQuanActivity cards = openMyCards(3);
        View rents = page(cards, 3, LongRentFragment.class);
        CustomScrollView pull = rents.findViewById(R.id.csv);
        assertFalse(pull.isRefreshing());
        View quan = page(cards, 2, QuanFragment.class);
        ((EditText) quan.findViewById(R.id.edit_ma)).setText("spring5");
        quan.findViewById(R.id.btn_dui).performClick();
        assertFalse(app.isBusy()); // nothing sent

        // Once logged in, a pull loads the list.
        login(app, "13800138000");
        pull.autoRefresh(); // as a pull does
        ListView list = rents.findViewById(R.id.listView);
        // The same page, reused after login, fills from the pull alone.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
    }

    @Test
    public void theDepositScreensRecordOpensOnDepositFreeCards() throws Exception {
        login(app, "13900139000");
        CardAndQuanActivity cards = openMyCards(1);
        // A user with a deposit-free card gets one row on the deposit tab, without iv_tip.
        View deposits = tab(cards, 1, DepositCardFragment.class);
        View card = row(deposits, 0);
        assertEquals("Deposit-free card", text(card, R.id.showMoenyTv));
        assertEquals("30.0 yuan", text(card, R.id.tv_money));
        assertEquals(View.GONE, card.findViewById(R.id.iv_tip).getVisibility());
    }

    @Test
    public void emptyCardListsSaySoAndUnknownCodesAreRefused() throws Exception {
        login(app, "13600136000");
        CardAndQuanActivity cards = openMyCards(0); // as the card store opens it
        // Tab 2 is skipped because the coupon page lists into recycleView rather than listView, so
        // tab cannot wait on it.
        for (int i : new int[]{0, 1, 3, 4}) {
            Class<? extends Fragment> kind = i == 0 ? CardFragment.class : i == 1 ? DepositCardFragment.class
                    : i == 3 ? LongRentFragment.class : RideNumCardRecordFragment.class;
            View page = tab(cards, i, kind);
            assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty).getVisibility());
            assertEquals("Nothing here yet", text(page, R.id.tv_empty));
        }
        View quan = page(cards, 2, QuanFragment.class);
        TestSupport.answered(); // a redeem is not sent while the page loads
        ((EditText) quan.findViewById(R.id.edit_ma)).setText("NOPE");
        quan.findViewById(R.id.btn_dui).performClick();
        // An unknown code is refused by the server, and its message arrives as a toast.
        TestSupport.waitFor(() -> "兑换码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
