/*
 * Covers the money screens: gift balance and red packet, the bills screen with its recharge and
 * ride tabs, a ride's detail and path, ride history, and rating a ride. Each test logs in a seeded
 * rider through TestSupport and builds screens with Robolectric. The tests poll with
 * TestSupport.waitFor because list and detail data arrive from the server asynchronously. Fields
 * the screens don't expose, such as the path screen's polyline and end markers, are read by
 * reflection. Server messages are compared exactly as the server sends them.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.login;
import static com.ralrevel.android.TestSupport.next;
import static com.ralrevel.android.TestSupport.row;
import static com.ralrevel.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.ralrevel.android.activity.ChongAndHuaActivity;
import com.ralrevel.android.activity.GiftBalanceActivity_;
import com.ralrevel.android.activity.MyOrderActivity_;
import com.ralrevel.android.activity.OrderDetailActivity_;
import com.ralrevel.android.activity.RedBagActivity_;
import com.ralrevel.android.activity.RunPathActivity_;
import com.ralrevel.android.activity.ServiceEvaluationActivity_;
import com.ralrevel.android.entity.data.ConsumeOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Bills: the gift balance, the recharge and ride lists, a ride's bill and path, rating a ride. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest extends StandInTest {

    private StandInServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // The cast is needed to reach loginInfo and to pass the application when building intents.
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void giftBalanceAndRedPacketShowTheirAmounts() throws Exception {
        login(app, "13800138000");
        GiftBalanceActivity_ gift = Robolectric.buildActivity(GiftBalanceActivity_.class).setup().get();
        // The balance is formatted as a double, so it shows 5.0 rather than 5.
        assertEquals("5.0", text(gift.getWindow().getDecorView(), R.id.tv_money));

        RedBagActivity_ red = Robolectric.buildActivity(RedBagActivity_.class).setup().get();
        // The screen puts a space before the unit, which in English has one of its own.
        assertEquals("50 yuan", text(red.getWindow().getDecorView(), R.id.tv_yue).replaceAll("\\s+", " "));
        red.findViewById(R.id.btn_tixian).performClick();
        assertEquals("Withdrawal done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billsListRechargesAndRidesAndOpenARidesBillAndPath() throws Exception {
        login(app, "13800138000");
        ChongAndHuaActivity bills = Robolectric.buildActivity(ChongAndHuaActivity.class).setup().get();
        assertEquals("My bills", text(bills.findViewById(R.id.titlelayout), R.id.titleTv));
        // Fragment 0 is the recharge tab, which exists as soon as the activity is set up.
        ListView recharges = (ListView) bills.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.listView);
        // The list fills asynchronously; waiting for exactly two rows also checks this rider's
        // seeded recharges.
        TestSupport.waitFor(() -> recharges.getAdapter().getCount() == 2);
        // Newest first.
        View first = row(recharges, 0);
        assertEquals("WeChat Pay", text(first, R.id.ride_message));
        assertEquals("2024-03-10 18:30:05", text(first, R.id.ride_data));
        // The paid amount is shown as a double inside the label's brackets.
        assertEquals("Amount paid(20.0)", text(first, R.id.feng_change));
        assertEquals("Alipay", text(row(recharges, 1), R.id.ride_message));
        // The rides tab is built only when chosen.
        assertEquals(1, bills.getSupportFragmentManager().getFragments().size());

        ((TabLayout) bills.findViewById(R.id.tl_tab)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = bills.getSupportFragmentManager().getFragments();
        assertEquals(2, fragments.size());
        // The first tab's view is hidden rather than removed, so both fragments remain.
        assertEquals(View.GONE, fragments.get(0).getView().getVisibility());
        ListView rides = (ListView) fragments.get(1).getView().findViewById(R.id.listView);
        TestSupport.waitFor(() -> rides.getAdapter().getCount() == 2);
        View ride = row(rides, 0);
        assertEquals("3.5 yuan", text(ride, R.id.showMoenyTv));
        assertEquals("Ride time: 42 min", text(ride, R.id.runTime));
        assertEquals("Ended: 2024-03-12 18:02:00", text(ride, R.id.runDate));
        // The empty label stays hidden once rows exist.
        assertEquals(View.GONE, fragments.get(1).getView().findViewById(R.id.tv_empty).getVisibility());

        // Runs the list's item listener as a tap on row 0 would.
        rides.performItemClick(ride, 0, 0);
        // The started intent is reused to build the detail screen, so it carries the tapped ride.
        Intent detailIntent = next(bills, OrderDetailActivity_.class);
        OrderDetailActivity_ detail = Robolectric.buildActivity(OrderDetailActivity_.class, detailIntent).setup().get();
        // Detail fields fill after a server fetch; a non-empty order id shows it has arrived.
        TestSupport.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.orderIdTv).length() > 0);
        View d = detail.getWindow().getDecorView();
        assertEquals("1000000002", text(d, R.id.orderIdTv));
        assertEquals("3.5 yuan", text(d, R.id.consumeTv));
        assertEquals("2024-03-12 17:20:00", text(d, R.id.startTimeTv));
        assertEquals("42 min", text(d, R.id.runTimeTv));
        assertEquals("Type A bike", text(d, R.id.carTypeTv));
        // The price rule is shown as the server sends it, untranslated.
        assertEquals("1.5元/30分钟", text(d, R.id.priceTv));

        detail.findViewById(R.id.pathImg).performClick();
        RunPathActivity_ path = Robolectric.buildActivity(RunPathActivity_.class, next(detail, RunPathActivity_.class))
                .setup().get();
        View p = path.getWindow().getDecorView();
        assertEquals("3.5 yuan", text(p, R.id.priceTv));
        assertEquals("2024-03-12 17:20:00", text(p, R.id.timeStart));
        assertEquals("2024-03-12 18:02:00", text(p, R.id.timeEndTv));
        assertEquals("42 min", text(p, R.id.timeConsume));
        // What the map is handed: the track as a line, a marker at each end.
        TestSupport.waitFor(() -> lineOf(path) != null);
        List<LatLng> line = lineOf(path).getPoints();
        // Four track points in order; the end markers must sit on the first and last of them.
        assertEquals(4, line.size());
        assertEquals(new LatLng(30.2712, 120.1498), line.get(0));
        assertEquals(new LatLng(30.2736, 120.1540), line.get(3));
        assertEquals(line.get(0), ((Marker) ReflectionHelpers.getField(path, "startMarker")).getPosition());
        assertEquals(line.get(3), ((Marker) ReflectionHelpers.getField(path, "endMarker")).getPosition());
    }

    private static Polyline lineOf(RunPathActivity_ activity) {
        // Reads the private pathLine field; null means no line was ever added.
        return ReflectionHelpers.getField(activity, "pathLine");
    }

    @Test
    public void rideHistoryListsTheRidesAndOpensTheirPaths() throws Exception {
        login(app, "13800138000");
        MyOrderActivity_ history = Robolectric.buildActivity(MyOrderActivity_.class).setup().get();
        ListView rides = history.findViewById(R.id.listView);
        TestSupport.waitFor(() -> rides.getAdapter().getCount() == 2);
        // Row 1 holds the other seeded ride; its path button opens the path screen directly,
        // skipping the detail screen.
        View ride = row(rides, 1);
        assertEquals("1.5 yuan", text(ride, R.id.showMoenyTv));
        ride.findViewById(R.id.pathImg).performClick();
        // The ride travels as a parcelable ConsumeOrder under the extra order.
        ConsumeOrder order = next(history, RunPathActivity_.class).getParcelableExtra("order");
        assertEquals("R202403110001", order.orderId);

        rides.performItemClick(row(rides, 0), 0, 0);
        order = next(history, OrderDetailActivity_.class).getParcelableExtra("order");
        assertEquals("R202403120002", order.orderId);
    }

    @Test
    public void emptyListsSaySo() throws Exception {
        // This rider has no recharges and no rides, so every list ends empty.
        login(app, "13900139000");
        ChongAndHuaActivity bills = Robolectric.buildActivity(ChongAndHuaActivity.class).setup().get();
        View chong = bills.getSupportFragmentManager().getFragments().get(0).getView();
        // The empty label shows only after the empty answer arrives, hence the poll.
        TestSupport.waitFor(() -> chong.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("No recharges yet", text(chong, R.id.tv_empty));
        ((TabLayout) bills.findViewById(R.id.tl_tab)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        View hua = bills.getSupportFragmentManager().getFragments().get(1).getView();
        TestSupport.waitFor(() -> hua.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("No rides yet", text(hua, R.id.tv_empty));

        MyOrderActivity_ history = Robolectric.buildActivity(MyOrderActivity_.class).setup().get();
        TestSupport.waitFor(() -> history.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        // The history sets an adapter even when empty, so getCount is 0 rather than failing on
        // null.
        assertEquals(0, ((ListView) history.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void anExpiredLoginShowsTheServersWordAndAnEmptyList() throws Exception {
        login(app, "13800138000");
        // Overwriting the token makes the server reject the call; the screen shows the server's
        // own message and falls back to the empty label.
        app.loginInfo.accessToken = "expired";
        ChongAndHuaActivity bills = Robolectric.buildActivity(ChongAndHuaActivity.class).setup().get();
        View chong = bills.getSupportFragmentManager().getFragments().get(0).getView();
        TestSupport.waitFor(() -> chong.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRideWithoutTrackOrUnknownToTheServerDrawsNothing() throws Exception {
        login(app, "13800138000");
        ConsumeOrder order = new ConsumeOrder();
        order.orderId = "R202403110001"; // its track is empty
        RunPathActivity_ path = Robolectric.buildActivity(RunPathActivity_.class,
                RunPathActivity_.intentBuilder(app).withOrder(order).get()).setup().get();
        TestSupport.waitFor(() -> "No track was recorded for this ride".equals(ShadowToast.getTextOfLatestToast()));
        // Checking the field rather than the screen proves no polyline was ever added.
        assertNull(lineOf(path));

        // The server does not know this id; its error text is shown unchanged, and again nothing
        // is drawn.
        order.orderId = "R000";
        path = Robolectric.buildActivity(RunPathActivity_.class,
                RunPathActivity_.intentBuilder(app).withOrder(order).get()).setup().get();
        TestSupport.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(lineOf(path));
    }

    @Test
    public void rateARideFromItsBill() throws Exception {
        login(app, "13800138000");
        ConsumeOrder order = new ConsumeOrder();
        order.orderId = "R202403120002";
        // The order carries only its id; the detail screen fetches the rest.
        OrderDetailActivity_ detail = Robolectric.buildActivity(OrderDetailActivity_.class,
                OrderDetailActivity_.intent(app).setOrder(order).get()).setup().get();
        detail.findViewById(R.id.evaluateBtn).performClick();
        ServiceEvaluationActivity_ rate = Robolectric.buildActivity(ServiceEvaluationActivity_.class,
                next(detail, ServiceEvaluationActivity_.class)).setup().get();

        // No reason chosen: the server refuses and the screen stays.
        rate.findViewById(R.id.submitBtn).performClick();
        // The toast is the server's text; the empty records below show the refused call stored
        // nothing.
        TestSupport.waitFor(() -> "请选择评价内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rate.isFinishing());
        assertTrue(server.records("evaluation").isEmpty());

        // Choosing failure swaps the reason groups; the free-text field appears only for the other
        // reason.
        rate.findViewById(R.id.rb_fail).performClick();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.radioGroupFail).getVisibility());
        assertEquals(View.GONE, rate.findViewById(R.id.radioGroupSuccess).getVisibility());
        rate.findViewById(R.id.rb_fail_other).performClick();
        TextView other = rate.findViewById(R.id.contentEt);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.setText("The seat was loose");
        rate.findViewById(R.id.submitBtn).performClick();
        TestSupport.waitFor(rate::isFinishing);
        assertEquals(rate.getString(R.string.toast_reback_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> kept = server.records("evaluation").get(0);
        assertEquals("R202403120002", kept.get("orderId"));
        // mark 0 goes with the failure choice; content is the typed text.
        assertEquals("0", kept.get("mark"));
        assertEquals("The seat was loose", kept.get("content"));
    }

    @Test
    public void emptyAnswersLeaveRideHistoryAndRatingStanding() throws Exception {
        login(app, "13800138000");
        ConsumeOrder order = new ConsumeOrder();
        order.orderId = "R202403120002";
        OrderDetailActivity_ detail = Robolectric.buildActivity(OrderDetailActivity_.class,
                OrderDetailActivity_.intent(app).setOrder(order).get()).setup().get();
        // answered is called after each burst of requests, before the test acts on their outcome.
        TestSupport.answered();
        detail.findViewById(R.id.evaluateBtn).performClick();
        ServiceEvaluationActivity_ rate = Robolectric.buildActivity(ServiceEvaluationActivity_.class,
                next(detail, ServiceEvaluationActivity_.class)).setup().get();

        // The calls made from here on get empty replies: the bills screen must survive setup, the
        // history shows its empty label, and rating stays open after submit.
        TestSupport.emptyAnswers();
        Robolectric.buildActivity(ChongAndHuaActivity.class).setup();
        MyOrderActivity_ history = Robolectric.buildActivity(MyOrderActivity_.class).setup().get();
        TestSupport.answered();
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_empty).getVisibility());
        rate.findViewById(R.id.rb_fail).performClick();
        rate.findViewById(R.id.rb_fail_other).performClick();
        ((TextView) rate.findViewById(R.id.contentEt)).setText("The seat was loose");
        rate.findViewById(R.id.submitBtn).performClick();
        TestSupport.answered();
        assertFalse(rate.isFinishing());
    }
}
