/*
 * Covers the parking list, the walking route to a station and the bikes at a station. AMap's
 * geocoder and route search are replaced by ShadowGeocodeSearch and ShadowRouteSearch, and their
 * packages are instrumented so the shadows take effect. The shadows keep the last query and
 * listener, and the tests answer by calling that listener with results they build, which lets them
 * choose both the timing and a failure (a null result with code 1804). The 湖滨 station is built by
 * hubin() and passed to the route screen through its builder. Packages are installed in the shadow
 * package manager to choose between the AMap and Baidu handoffs.
 */
package com.ralrevel.android;

import static com.ralrevel.android.TestSupport.fix;
import static com.ralrevel.android.TestSupport.next;
import static com.ralrevel.android.TestSupport.row;
import static com.ralrevel.android.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.ralrevel.android.activity.BikeListActivity_;
import com.ralrevel.android.activity.MainActivity;
import com.ralrevel.android.activity.NaviActivity_;
import com.ralrevel.android.activity.ParkListActivity_;
import com.ralrevel.android.activity.WalkTipsActivity_;
import com.ralrevel.android.entity.data.ChargePoint;
import com.ralrevel.android.entity.data.ChrgInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Nearby parking, the walking route to a station with its steps, and the bikes at a station. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGeocodeSearch.class, ShadowRouteSearch.class},
        instrumentedPackages = {"com.amap.api.services.geocoder", "com.amap.api.services.route"})
public class ParkTest extends StandInTest {

    // The shadows hold static state, so they are cleared first; otherwise a query or listener left
    // by an earlier test could satisfy these assertions.
    @Before
    public void setUp() throws Exception {
        ShadowGeocodeSearch.reset();
        ShadowRouteSearch.reset();
        TestSupport.server();
        TestSupport.logIn("13800138000");
    }

    /** The stand-in's 湖滨 station (S001), as the parking list hands it on. */
    private static ChrgInfo hubin() {
        // Mirrors the station S001 that the parking list passes on. Its four corners form a
        // rectangle 0.0008° of latitude by 0.001° of longitude, centred on the station.
        ChrgInfo station = new ChrgInfo();
        station.stationId = "S001";
        station.stationName = "湖滨停车点";
        station.latitude = 30.2732;
        station.longitude = 120.1540;
        station.radius = 50;
        station.points = new ArrayList<>();
        double[][] corners = {{30.2736, 120.1535}, {30.2736, 120.1545}, {30.2728, 120.1545}, {30.2728, 120.1535}};
        for (double[] c : corners) {
            ChargePoint p = new ChargePoint();
            p.latitude = c[0];
            p.longitude = c[1];
            station.points.add(p);
        }
        return station;
    }

    // The station goes in through withChargeInfo, the same builder the app uses, so the screen
    // reads it from the extra it expects.
    private static NaviActivity_ openNavi(ChrgInfo station) {
        return Robolectric.buildActivity(NaviActivity_.class,
                NaviActivity_.intentBuilder(RuntimeEnvironment.getApplication()).withChargeInfo(station).get()).setup().get();
    }

    // Each step gets a single polyline point, so every step adds exactly one point to the drawn
    // route.
    private static WalkStep step(String action, String instruction, double lat, double lng) {
        WalkStep step = new WalkStep();
        step.setAction(action);
        step.setInstruction(instruction);
        step.setPolyline(Arrays.asList(new LatLonPoint(lat, lng)));
        return step;
    }

    @Test
    public void parkingFilterListsNearbyStationsAndARowOpensItsRoute() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onLocationChanged(fix(30.2702, 120.1498));
        main.findViewById(R.id.tv_park).performClick();
        ParkListActivity_ park = Robolectric.buildActivity(ParkListActivity_.class, next(main, ParkListActivity_.class))
                .setup().get();
        assertEquals("Nearby parking", text(park, R.id.bar_title));
        ListView list = park.findViewById(R.id.listView);
        // Four stations lie within 10 km, nearest first; 萧山 is farther.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        View first = row(list, 0);
        assertEquals("湖滨停车点", text(first, R.id.tv_pname));
        // From the fix (30.2702, 120.1498) to S001 (30.2732, 120.1540) is about 333 m north and
        // 403 m east, which is about 523 m, shown to two decimals as 0.52Km.
        assertEquals("0.52Km", text(first, R.id.tv_dis));
        // The lookup is made for the station's own position, not for the user's.
        assertEquals(30.2732, ShadowGeocodeSearch.lastRegeocodeQuery.getPoint().getLatitude(), 1e-9);
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("浙江省杭州市上城区湖滨街道");
        // The answer is delivered through the listener the shadow recorded, as AMap would deliver
        // it, and the row then shows the formatted address.
        ShadowGeocodeSearch.listener.onRegeocodeSearched(new RegeocodeResult(ShadowGeocodeSearch.lastRegeocodeQuery, address), 1000);
        assertEquals("浙江省杭州市上城区湖滨街道", text(first, R.id.tv_address));
        assertEquals("城站停车点", text(row(list, 3), R.id.tv_pname));

        // The row click passes the whole station as the parcelable "order" extra, corner points
        // included.
        list.performItemClick(first, 0, 0);
        ChrgInfo chosen = next(park, NaviActivity_.class).getParcelableExtra("order");
        assertEquals("S001", chosen.stationId);
        assertEquals(4, chosen.points.size());
    }

    private static RegeocodeResult regeocoded(String formatAddress) {
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress(formatAddress);
        return new RegeocodeResult(ShadowGeocodeSearch.lastRegeocodeQuery, address);
    }

    @Test
    public void aRowShowsItsOwnStationsAddressOrNoneWhenTheLookupFails() throws Exception {
        // Sets the static position directly, so the list can open without the main screen and
        // without a location fix.
        MyApplication.latitude = 30.2702;
        MyApplication.longitude = 120.1498;
        ParkListActivity_ park = Robolectric.buildActivity(ParkListActivity_.class).setup().get();
        ListView list = park.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        // No network: AMap answers the lookup with no result; the list stays.
        View second = row(list, 1);
        // A null result leaves the address empty and the four rows in place.
        ShadowGeocodeSearch.listener.onRegeocodeSearched(null, 1804);
        assertEquals("", text(second, R.id.tv_address));

        // The row's view is reused for 城站 before 湖滨's answer comes: that late answer is not shown.
        View first = row(list, 0);
        // The listener for 湖滨's lookup is kept before the view is rebound, because rebinding
        // starts a new lookup that replaces the one the shadow records.
        GeocodeSearch.OnGeocodeSearchListener hubinLookup = ShadowGeocodeSearch.listener;
        RegeocodeResult hubinAnswer = regeocoded("浙江省杭州市上城区湖滨街道");
        // Passing row 0's view as convertView makes the adapter reuse it for row 3.
        View reused = list.getAdapter().getView(3, first, list);
        assertEquals("城站停车点", text(reused, R.id.tv_pname));
        ShadowGeocodeSearch.listener.onRegeocodeSearched(regeocoded("浙江省杭州市上城区环城东路"), 1000);
        // 湖滨's answer arrives after 城站's. The test passes only if that late answer is dropped,
        // because the view now shows another station.
        hubinLookup.onRegeocodeSearched(hubinAnswer, 1000);
        assertEquals("浙江省杭州市上城区环城东路", text(reused, R.id.tv_address));
    }

    @Test
    public void withoutAStationOrARouteTheMapStaysOpen() {
        // Opened without a station: the first fix asks for no route.
        NaviActivity_ bare = Robolectric.buildActivity(NaviActivity_.class).setup().get();
        // With no station, the first location fix asks for no route and the screen stays open.
        bare.onLocationChanged(fix(30.2702, 120.1498));
        assertNull(ShadowRouteSearch.lastWalkQuery);
        assertTrue(!bare.isFinishing());

        // No network: AMap answers the route search with no result.
        NaviActivity_ navi = openNavi(hubin());
        navi.onLocationChanged(fix(30.2702, 120.1498));
        // The failed search shows a toast, and the distance field stays empty instead of the
        // screen closing.
        ShadowRouteSearch.listener.onWalkRouteSearched(null, 1804);
        assertEquals("Could not plan the route", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(navi, R.id.tv_dis));
    }

    // Registers the package in the shadow package manager, so the app's check for an installed map
    // app finds it.
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static double param(Uri uri, String name) {
        return Double.parseDouble(uri.getQueryParameter(name));
    }

    @Test
    public void walkingRouteShowsDistanceTimeStepsAndHandsOverToAMap() throws Exception {
        NaviActivity_ navi = openNavi(hubin());
        assertEquals("Walking route", text(navi, R.id.bar_title));
        // The route and handoff assertions below compare with this marker's position rather than
        // the raw ChrgInfo coordinates.
        Marker station = ReflectionHelpers.getField(navi, "stationMarker");
        navi.onLocationChanged(fix(30.2702, 120.1498));
        // The route is asked from the fix to the station's marker.
        RouteSearch.FromAndTo fromAndTo = ShadowRouteSearch.lastWalkQuery.getFromAndTo();
        assertEquals(30.2702, fromAndTo.getFrom().getLatitude(), 1e-9);
        assertEquals(station.getPosition().longitude, fromAndTo.getTo().getLongitude(), 1e-9);

        // AMap's answer: 640 m in two steps, 500 s.
        WalkPath path = new WalkPath();
        path.setDistance(640);
        path.setDuration(500);
        path.setSteps(Arrays.asList(step("左转", "沿南山路步行300米左转", 30.2710, 120.1510),
                step("直行", "沿湖滨路步行340米到达终点", 30.2720, 120.1530)));
        WalkRouteResult result = new WalkRouteResult();
        result.setPaths(Arrays.asList(path));
        result.setStartPos(fromAndTo.getFrom());
        result.setTargetPos(fromAndTo.getTo());
        // Delivered through the listener the shadow recorded for the search that the fix started.
        ShadowRouteSearch.listener.onWalkRouteSearched(result, 1000);
        assertEquals("640 m", text(navi, R.id.tv_dis));
        assertEquals("1 min", text(navi, R.id.tv_time));
        Object overlay = ReflectionHelpers.getField(navi, "routeOverlay");
        List<Polyline> lines = ReflectionHelpers.getField(overlay, "lines");
        // The drawn line has four points: the start, the one point of each of the two steps, and
        // the target.
        assertEquals(4, lines.get(0).getPoints().size());

        navi.findViewById(R.id.ll_route).performClick();
        WalkTipsActivity_ tips = Robolectric.buildActivity(WalkTipsActivity_.class, next(navi, WalkTipsActivity_.class))
                .setup().get();
        // 500 s is shown as 9 min, which matches rounding 8.3 minutes up, and it sits beside the
        // path's 640 m.
        assertEquals("9 min(640m)", text(tips, R.id.firstline));
        ListView steps = tips.findViewById(R.id.bus_segment_list);
        // The four rows are a Start row, one row per step, and an End row.
        assertEquals(4, steps.getAdapter().getCount());
        assertEquals("Start", text(row(steps, 0), R.id.bus_line_name));
        View turn = row(steps, 1);
        assertEquals("沿南山路步行300米左转", text(turn, R.id.bus_line_name));
        // icon returns the resource the row's drawable was created from; each step's action
        // selects its arrow.
        assertEquals(R.drawable.dir_left, icon(turn));
        assertEquals(R.drawable.dir_straight, icon(row(steps, 2)));
        assertEquals("End", text(row(steps, 3), R.id.bus_line_name));

        // With the AMap app the route is planned there, to the station in AMap's coordinates.
        install("com.autonavi.minimap");
        // With AMap installed the click starts an amapuri link whose dlat and dlon match the
        // marker to within 1e-5, and whose dname carries the station name.
        navi.findViewById(R.id.iv_navi).performClick();
        Uri amap = shadowOf(navi).getNextStartedActivity().getData();
        assertEquals("amapuri", amap.getScheme());
        assertEquals(station.getPosition().latitude, param(amap, "dlat"), 1e-5);
        assertEquals(station.getPosition().longitude, param(amap, "dlon"), 1e-5);
        assertEquals("Parking: 湖滨停车点", amap.getQueryParameter("dname"));
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.bus_dir_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutAMapBaiduMapTakesOverElseTheUserIsAsked() {
        NaviActivity_ navi = openNavi(hubin());
        Marker station = ReflectionHelpers.getField(navi, "stationMarker");
        // With neither map app installed the click only shows a toast and starts nothing.
        navi.findViewById(R.id.iv_navi).performClick();
        assertEquals("Please install AMap or Baidu Maps first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(navi).getNextStartedActivity());

        install("com.baidu.BaiduMap");
        navi.findViewById(R.id.iv_navi).performClick();
        Intent baidu = shadowOf(navi).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // Baidu's own coordinates lie about 0.006 north and 0.0065 east of AMap's.
        String destination = baidu.getData().getQueryParameter("destination");
        // The destination has the form "latlng:lat,lng|…"; the text between the prefix and the
        // first '|' is split on the comma, so "latlng:30.2792,120.1605|…" gives 30.2792 and
        // 120.1605.
        String[] latLng = destination.substring("latlng:".length(), destination.indexOf('|')).split(",");
        assertEquals(station.getPosition().latitude + 0.006, Double.parseDouble(latLng[0]), 3e-4);
        assertEquals(station.getPosition().longitude + 0.0065, Double.parseDouble(latLng[1]), 3e-4);
    }

    @Test
    public void stationMarkerListsTheBikesParkedThere() throws Exception {
        NaviActivity_ navi = openNavi(hubin());
        Marker station = ReflectionHelpers.getField(navi, "stationMarker");
        // The private info-window listener is called directly, which stands for tapping the
        // station marker's info window.
        AMap.OnInfoWindowClickListener infoWindow = ReflectionHelpers.getField(navi, "infoWindowClickListener");
        infoWindow.onInfoWindowClick(station);
        Intent intent = next(navi, BikeListActivity_.class);
        // Only the station id is passed, and the bike list loads its bikes from the server by that
        // id.
        assertEquals("S001", intent.getStringExtra("stationId"));
        BikeListActivity_ bikes = Robolectric.buildActivity(BikeListActivity_.class, intent).setup().get();
        assertEquals("Bikes at the station", text(bikes, R.id.bar_title));
        ListView list = bikes.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        View bike = row(list, 0);
        assertEquals("1000000001", text(bike, R.id.tv_deviceId));
        assertEquals("92%", text(bike, R.id.tv_battery));
        assertEquals("55.2Km", text(bike, R.id.tv_mile));
        assertEquals("A type", text(bike, R.id.tv_type));
        assertEquals("1.5 yuan/30 min", text(bike, R.id.tv_rule));
        assertEquals("浙江省杭州市上城区湖滨路", text(bike, R.id.tv_address));
        assertEquals(View.GONE, bikes.findViewById(R.id.tv_empty).getVisibility());

        // A station without bikes says so.
        BikeListActivity_ none = Robolectric.buildActivity(BikeListActivity_.class,
                new Intent().putExtra("stationId", "S003")).setup().get();
        TestSupport.waitFor(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }
}
