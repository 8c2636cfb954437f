/*
 * Follows the ad dialog on the main screen and the invite campaign screen it leads to. Each test
 * logs in a seeded rider, whose server data decides what the dialog and campaign show. Dialogs are
 * found by tag with TestSupport.dialog, and started screens are followed with waitForNext. The
 * invite test depends on its own order of steps: the draw uses the rider's only chance, so the
 * second press on the prize box shows the failure panel, and the coupon drawn then appears in the
 * rider's coupon list.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.dialog;
import static com.ralrevel.android.TestSupport.text;
import static com.ralrevel.android.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Switch;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ralrevel.android.activity.CardAndQuanActivity;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.MemberCardActivity_;
import com.ralrevel.android.activity.QiangCardActivity_;
import com.ralrevel.android.activity.ScanBikeActivity;
import com.ralrevel.android.activity.SettingActivity_;
import com.ralrevel.android.activity.ShareQuanActivity_;
import com.ralrevel.android.activity.fragment.QuanFragment;
import com.ralrevel.android.entity.data.MemberCardNotPay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import standin.StandInServer;

/** The ad dialog on the main screen and the invite campaign. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest extends StandInTest {

    private StandInServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The campaign screen as the ad dialog opens it, its figures arrived. */
    private ShareQuanActivity_ openCampaign(int activityId) throws Exception {
        // The campaign id goes in the activityId extra, the same extra the ad dialog's intent
        // carries.
        Intent intent = new Intent(app, ShareQuanActivity_.class).putExtra("activityId", activityId);
        ShareQuanActivity_ campaign = Robolectric.buildActivity(ShareQuanActivity_.class, intent).setup().get();
        // Waiting here puts the figures on screen before the caller reads them.
        TestSupport.answered();
        return campaign;
    }

    @Test
    public void adDialogShowsTheCampaignAndTheFlashSaleAndLeadsToThem() throws Exception {
        TestSupport.login(app, "13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ad dialog is a framework DialogFragment shown under the tag ad_dialog.
        DialogFragment ad = dialog(main, "ad_dialog");
        View v = ad.getView();
        assertEquals("9 yuan for a member card", text(v, R.id.tv_price));

        v.findViewById(R.id.activity_card_1).performClick();
        // The first card opens campaign 7, the id the later tests open directly.
        assertEquals(7, waitForNext(main, ShareQuanActivity_.class).getIntExtra("activityId", 0));
        // No member card won and unpaid: the card leads to the flash sale.
        v.findViewById(R.id.activity_card_2).performClick();
        waitForNext(main, QiangCardActivity_.class);

        // Closing tells the main screen, which implements the dialog's listener.
        v.findViewById(R.id.iv_close).performClick();
        // Closing removes the fragment asynchronously, so the test polls for the tag to disappear.
        TestSupport.waitFor(() -> main.getFragmentManager().findFragmentByTag("ad_dialog") == null);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void adDialogOpensAMemberCardWonAndNotYetPaid() throws Exception {
        TestSupport.login(app, "13500135000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment ad = dialog(main, "ad_dialog");
        // This rider has a member card won and not paid, so the second card opens that card
        // instead of the flash sale.
        ad.getView().findViewById(R.id.activity_card_2).performClick();
        MemberCardNotPay card = waitForNext(main, MemberCardActivity_.class).getParcelableExtra("memberCardNotPay");
        assertEquals(31, card.getUserMemberCardId());
        // The price is compared as a double, with a small tolerance.
        assertEquals(9, card.getPrice(), 0.001);
    }

    @Test
    public void noAdDialogOnceTheAdSwitchIsOff() throws Exception {
        TestSupport.login(app, "13800138000");
        SettingActivity_ settings = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        Switch ad = settings.findViewById(R.id.sw_ad);
        // The switch turns on once the saved setting loads; one click turns it off and saves,
        // which the toast confirms.
        TestSupport.waitFor(ad::isChecked);
        ad.performClick();
        TestSupport.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.answered();
        // With the setting off, the main screen never adds the ad_dialog fragment.
        assertNull(main.getFragmentManager().findFragmentByTag("ad_dialog"));
    }

    @Test
    public void inviteCampaignShowsItsFiguresDrawsACouponAndShares() throws Exception {
        TestSupport.login(app, "13800138000");
        ShareQuanActivity_ campaign = openCampaign(7);
        // Two riders were invited by this one; one of them has ridden, which gives one draw.
        assertEquals("0 yuan", text(campaign, R.id.tv_total_money));
        assertEquals("Chances left: 1", text(campaign, R.id.tv_chance));
        // The unfinished count ends in a space and is matched exactly.
        assertEquals("2 ", text(campaign, R.id.tv_unfinished_share));
        assertEquals("1 people", text(campaign, R.id.tv_finished_share));

        campaign.findViewById(R.id.rl_red).performClick();
        DialogFragment won = dialog(campaign, "share_quan_dialog");
        String amount = text(won.getView(), R.id.tv_money);
        // The amount drawn is one of three values, so the test keeps whichever came up and checks
        // the totals against it.
        assertTrue(amount, Arrays.asList("3", "6", "8").contains(amount));
        assertEquals(View.VISIBLE, won.getView().findViewById(R.id.ll_share_success).getVisibility());
        // The chance count changes only after the draw is answered, hence the poll.
        TestSupport.waitFor(() -> "Chances left: 0".equals(text(campaign, R.id.tv_chance)));
        assertEquals(amount + " yuan", text(campaign, R.id.tv_total_money));

        // Sharing tells WeChat to send the mini-program message; no WeChat app is here to take it.
        assertEquals("Invite more", text(won.getView(), R.id.btn_share));
        won.getView().findViewById(R.id.btn_share).performClick();
        // With no WeChat app present, the SDK logs a failed sendReq; that log is the only sign the
        // share was attempted.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));
        // Sharing closes the prize dialog.
        TestSupport.waitFor(() -> campaign.getFragmentManager().findFragmentByTag("share_quan_dialog") == null);

        // No draw left: the box shows the failure panel without asking the server.
        campaign.findViewById(R.id.rl_red).performClick();
        DialogFragment none = dialog(campaign, "share_quan_dialog");
        assertEquals(View.VISIBLE, none.getView().findViewById(R.id.ll_share_faile).getVisibility());
        assertEquals(View.GONE, none.getView().findViewById(R.id.ll_share_success).getVisibility());
        assertEquals("Invite now", text(none.getView(), R.id.btn_share));
        none.getView().findViewById(R.id.iv_close).performClick();

        // The coupon drawn is kept: my coupons open on the coupon tab with it first.
        campaign.findViewById(R.id.tv_myshare).performClick();
        Intent mine = waitForNext(campaign, CardAndQuanActivity.class);
        // Position 2 opens the cards screen on the coupon tab.
        assertEquals(2, mine.getIntExtra("position", 0));
        CardAndQuanActivity cards = Robolectric.buildActivity(CardAndQuanActivity.class, mine).setup().get();
        // Idling runs the pending fragment transactions, so the coupon fragment exists before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        View quan = null;
        for (Fragment f : cards.getSupportFragmentManager().getFragments()) {
            // Found by type rather than by index.
            if (f instanceof QuanFragment) {
                quan = f.getView();
            }
        }
        XRecyclerView coupons = quan.findViewById(R.id.recycleView);
        // Coupons load asynchronously, so the test polls until at least one row exists.
        TestSupport.waitFor(() -> coupons.getAdapter().getItemCount() > 0);
        View first = coupons.findViewHolderForAdapterPosition(0).itemView;
        // The coupon title is shown as the server sends it.
        assertEquals("邀请红包", text(first, R.id.showMoenyTv));
        // The list shows the amount with one decimal, so a drawn 6 appears as "6.0 yuan".
        assertEquals(amount + ".0 yuan", text(first, R.id.tv_money));
    }

    @Test
    public void aCampaignNoLongerRunningGivesNoCoupon() throws Exception {
        TestSupport.login(app, "13800138000");
        // Campaign 5 shows a chance, but the server refuses the draw because the campaign is no
        // longer running.
        ShareQuanActivity_ campaign = openCampaign(5);
        assertEquals("Chances left: 1", text(campaign, R.id.tv_chance));
        campaign.findViewById(R.id.rl_red).performClick();
        DialogFragment refused = dialog(campaign, "share_quan_dialog");
        assertEquals(View.VISIBLE, refused.getView().findViewById(R.id.ll_share_faile).getVisibility());
        // The toast is the server's own message.
        assertEquals("活动不存在或已结束", ShadowToast.getTextOfLatestToast());
        TestSupport.answered();
        // The refused draw does not use up the chance.
        assertEquals("Chances left: 1", text(campaign, R.id.tv_chance));
    }

    /** Starts a ride on the stand-in, as a scan of the bike would. */
    private void ride(String mobileNo, String imei) throws Exception {
        // Calls the server's scan endpoint over HTTP with the rider's seeded token, outside the
        // app, so the server holds a ride in progress for that rider.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v1.0/ebike/scanBike?imeiIdOrDeviceId=" + imei
                + "&mobileNo=" + mobileNo + "&accesstoken=seed-token-" + mobileNo).openConnection();
        // 200 shows only that the call was accepted.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void rideNowLeadsToTheNextStepOrSaysABikeIsInUse() throws Exception {
        // Camera permission is granted first, so opening the scanner prompts for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        TestSupport.login(app, "13800138000");
        ShareQuanActivity_ campaign = openCampaign(7);
        // A logged-in rider with deposit and balance, not riding: the scanner comes next.
        campaign.findViewById(R.id.tv_go).performClick();
        waitForNext(campaign, ScanBikeActivity.class);

        // The ride starts outside the app, so only the next press finds it.
        ride("13800138000", "1000000001");
        campaign.findViewById(R.id.tv_go).performClick();
        TestSupport.waitFor(() -> "You have a bike in use".equals(ShadowToast.getTextOfLatestToast()));
        // The screen copies the bike in use into the static MyApplication.imei from the server's
        // answer.
        assertEquals("1000000001", MyApplication.imei);
        // No scanner was started for the second press.
        assertNull(shadowOf(campaign).getNextStartedActivity());
    }
}
