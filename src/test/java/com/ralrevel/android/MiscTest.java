/*
 * Each test logs a seeded rider into the application, opens the main screen and follows its
 * buttons to another screen. It rebuilds each started intent with open, so the next screen
 * receives exactly the extras the app sent. Lists of messages, campaigns and credit history fill
 * asynchronously from the server and are awaited before rows are read with TestSupport.row and
 * text. One test starts the server on an edited copy of its seed data, passed through the
 * standin.data system property, to get an empty campaign list.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.login;
import static com.ralrevel.android.TestSupport.next;
import static com.ralrevel.android.TestSupport.row;
import static com.ralrevel.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrevel.android.activity.ActivitysActivity_;
import com.ralrevel.android.activity.CreditHistoryActivity_;
import com.ralrevel.android.activity.CreditNumberActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.MsgActivity_;
import com.ralrevel.android.activity.MsgDetailActivity_;
import com.ralrevel.android.activity.ShareGiftActivity_;
import com.ralrevel.android.activity.WebViewActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Messages, inviting friends, the activity centre and the credit score. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest extends StandInTest {

    /**
     * The same application instance that login writes to and that the screens read.
     */
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the last intent the from activity started, which next checks targets expected, and
     * builds that activity with it.
     */
    private static <T extends Activity> T open(Activity from, Class<T> expected) {
        return Robolectric.buildActivity(expected, next(from, expected)).setup().get();
    }

    @Test
    public void mainScreenCountsUnreadMessagesWhichOpenWithTheirDetail() throws Exception {
        login(app, "13800138000");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView count = main.findViewById(R.id.tv_count);
        // The badge is only shown when there are unread messages, so visibility is the signal that
        // the count has arrived.
        TestSupport.waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("2", count.getText().toString());

        main.findViewById(R.id.fl_message).performClick();
        MsgActivity_ messages = open(main, MsgActivity_.class);
        assertEquals("My messages", text(messages.getWindow().getDecorView(), R.id.bar_title));
        ListView list = messages.findViewById(R.id.listView);
        // Three messages are listed while the badge counted two, so one of the seeded messages is
        // already read.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(View.GONE, messages.findViewById(R.id.tv_empty).getVisibility());
        View second = row(list, 1);
        assertEquals("充值成功，20元已到账。", text(second, R.id.msgTv));
        assertEquals("2024-03-10 18:30:10", text(second, R.id.dateTv));

        // The detail screen shows the same text and time as row 1, so the chosen message is passed
        // on with the click.
        list.performItemClick(second, 1, 1);
        MsgDetailActivity_ detail = open(messages, MsgDetailActivity_.class);
        View d = detail.getWindow().getDecorView();
        assertEquals("Message", text(d, R.id.bar_title));
        assertEquals("充值成功，20元已到账。", text(d, R.id.msgTv));
        assertEquals("2024-03-10 18:30:10", text(d, R.id.dateTv));

        // Back on the main screen the messages read are no longer counted.
        controller.pause().resume();
        TestSupport.waitFor(() -> count.getVisibility() == View.GONE);
    }

    @Test
    public void noMessagesSaysSoAndCountsNone() throws Exception {
        login(app, "13900139000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built without an intent, so the message list needs no extras to load.
        MsgActivity_ messages = Robolectric.buildActivity(MsgActivity_.class).setup().get();
        TestSupport.waitFor(() -> messages.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("Nothing here yet", text(messages.getWindow().getDecorView(), R.id.tv_empty));
        assertEquals(View.GONE, main.findViewById(R.id.tv_count).getVisibility());

        // The list built between emptyAnswers and answered must show its empty text straight after
        // setup, with no wait.
        TestSupport.emptyAnswers();
        MsgActivity_ unanswered = Robolectric.buildActivity(MsgActivity_.class).setup().get();
        TestSupport.answered();
        assertEquals(View.VISIBLE, unanswered.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void inviteFriendsShowsTheCountsTheCodeSharesAndOpensTheRules() throws Exception {
        login(app, "13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fb_share).performClick();
        ShareGiftActivity_ gift = open(main, ShareGiftActivity_.class);
        View g = gift.getWindow().getDecorView();
        assertEquals("Invite friends", text(g, R.id.bar_title));
        // The invite code shown is the logged-in rider's phone number.
        assertEquals("Invite code：13800138000", text(g, R.id.tv_num));
        // Two riders were invited by this one; one of them has ridden.
        TestSupport.waitFor(() -> text(g, R.id.tv_status).length() > 0);
        assertEquals("Invited: 2, finished a ride: 1", text(g, R.id.tv_status));

        // WeChat is told to share; no WeChat app is installed here to take it.
        gift.findViewById(R.id.btn_shared).performClick();
        // Checks only that the share request reached the WeChat SDK, which logs its failure under
        // this tag.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed")));

        gift.findViewById(R.id.tv_rule).performClick();
        // Only the started intent's extras are checked; the rules page itself is not built.
        Intent rule = next(gift, WebViewActivity_.class);
        assertEquals("Invitation rules", rule.getStringExtra("title"));
        assertEquals("http://www.ebike.example/protocol/coupon/shareEn.html", rule.getStringExtra("url"));
    }

    @Test
    public void activityCentreListsTheCampaignsWhichOpenTheirPages() throws Exception {
        login(app, "13900139000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_card).performClick(); // the campaign cards' button on the map
        ActivitysActivity_ centre = Robolectric.buildActivity(ActivitysActivity_.class, next(main, ActivitysActivity_.class)).setup().get();
        assertEquals("Activity centre", text(centre.getWindow().getDecorView(), R.id.bar_title));
        ListView list = centre.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, centre.findViewById(R.id.tv_empty).getVisibility());

        // The click goes to the image inside row 1, not to the row, and it opens the page with
        // that campaign's title and url.
        row(list, 1).findViewById(R.id.iv).performClick();
        Intent page = next(centre, WebViewActivity_.class);
        assertEquals("周末免费骑", page.getStringExtra("title"));
        assertEquals("https://www.ebike.example/activity/weekend.html", page.getStringExtra("url"));
    }

    @Test
    public void activityCentreWithoutCampaignsSaysSo() throws Exception {
        // Works on a temporary copy so the seed file on disk is never changed.
        File data = File.createTempFile("standin", ".json");
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        // The pattern runs from the activities key up to the first closing bracket, so it empties
        // the array only while no entry contains a bracket of its own; for example "activities":
        // [{"id":1},{"id":2}] becomes "activities": [].
        Files.write(data.toPath(), seed.replaceFirst("\"activities\": \\[[^]]*]", "\"activities\": []")
                .getBytes(StandardCharsets.UTF_8));
        // Set only around TestSupport.server(), so only this start sees the edited file; the
        // finally block clears the property and deletes the copy even if the start fails, so later
        // tests get the normal seed.
        System.setProperty("standin.data", data.getPath());
        try {
            TestSupport.server();
        } finally {
            System.clearProperty("standin.data");
            data.delete();
        }
        login(app, "13900139000");
        ActivitysActivity_ centre = Robolectric.buildActivity(ActivitysActivity_.class).setup().get();
        TestSupport.waitFor(() -> centre.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        // The adapter count is checked as well as the empty text, so a list that shows rows beside
        // the empty text fails.
        assertEquals(0, ((ListView) centre.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void creditScoreShowsTheRingTheLastChangeTheRulesAndTheHistory() throws Exception {
        login(app, "13800138000");
        // Its callers, the user centre and the verification hub, start it this way.
        CreditNumberActivity_ credit = Robolectric.buildActivity(CreditNumberActivity_.class).setup().get();
        View c = credit.getWindow().getDecorView();
        assertEquals("My credit", text(c, R.id.bar_title));
        // The score and its last change arrive in one reply; waiting on the change text means the
        // ring has also been set.
        TestSupport.waitFor(() -> text(c, R.id.credit_info_recent).length() > 0);
        // 100 to start, +2, then -5.
        assertEquals("97", credit.findViewById(R.id.circle_progress).getContentDescription());
        assertEquals("Score change: -5", text(c, R.id.credit_info_recent));
        assertEquals("Updated: 2024-03-12 18:02:00", text(c, R.id.credit_update_time));

        credit.findViewById(R.id.creditDetail).performClick();
        Intent rules = next(credit, WebViewActivity_.class);
        assertEquals("https://www.ebike-service.example/protocol/creditRuleEn.html", rules.getStringExtra("url"));
        credit.findViewById(R.id.creditFumian).performClick();
        // This button only shows a tip toast and starts no screen.
        assertEquals(credit.getString(R.string.toast_fu_mian_tip), ShadowToast.getTextOfLatestToast());

        assertEquals("See the credit history", text(c, R.id.lookDetail));
        credit.findViewById(R.id.lookDetail).performClick();
        CreditHistoryActivity_ history = open(credit, CreditHistoryActivity_.class);
        assertEquals("Credit history", text(history.getWindow().getDecorView(), R.id.bar_title));
        ListView list = history.findViewById(R.id.listView_credit_history);
        // Three entries are listed; row 1 is the rise of 2, which is shown without a plus sign.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        View second = row(list, 1);
        assertEquals("文明骑行", text(second, R.id.ride_message));
        assertEquals("2024-03-11 08:23:00", text(second, R.id.ride_data));
        assertEquals("Score change: 2", text(second, R.id.feng_change));
    }
}
