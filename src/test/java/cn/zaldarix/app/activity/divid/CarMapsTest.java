/*
 * Checks how the map screen and the pay-after map show cars from the StubServer, and which detail
 * screen a tap starts with which extras. texts() reads card text by joining each view's text with
 * a bar and writing a dash for a view that is not visible, so a whole card compares as one string.
 * After each tap the test waits for the next started activity, because a click handler may start
 * it only after a server call. The last test builds CarListAdapter directly with a context whose
 * resources report a different comCode, to compare the two ways the price units are shown.
 */
package cn.zaldarix.app.activity.divid;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zaldarix.app.activity.payAfter.cardetail.PayAfterCarDetailActivity;
import cn.zaldarix.app.activity.reserve.ReserveCarDetailActivity;
import cn.zaldarix.app.adapter.CarListAdapter;
import cn.zaldarix.app.bean.CarListsBean;
import cn.zaldarix.app.testing.TestServer;
import cn.zaldarix.biyuanzuche.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The car cards of the map screen and the pay-after station and car lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CarMapsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
    }

    private static String texts(View view, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            TextView textView = (TextView) view.findViewById(id);
            // A dash marks a hidden view, so "-" in an expected string means the field is not
            // shown for that car.
            text.append(textView.getVisibility() == View.VISIBLE ? textView.getText() : "-").append('|');
        }
        return text.toString();
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        // Peeking leaves the intent queued, so the get that follows returns that same intent.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private DividTimeMapActivity2 openMap(Intent intent) throws Exception {
        DividTimeMapActivity2 activity = Robolectric.buildActivity(DividTimeMapActivity2.class, intent).setup().get();
        ViewGroup cars = (ViewGroup) activity.findViewById(R.id.ll_map_cars);
        ViewGroup stores = (ViewGroup) activity.findViewById(R.id.ll_map_stores);
        // Three car cards and one store card are the full data set; reading any earlier would see
        // a partly built screen.
        TestServer.waitFor(() -> cars.getChildCount() == 3 && stores.getChildCount() == 1);
        return activity;
    }

    @Test
    public void mapShowsACardPerCarAndStoreCarAndTapsOpenTheirDetail() throws Exception {
        DividTimeMapActivity2 activity = openMap(new Intent());
        ViewGroup cars = (ViewGroup) activity.findViewById(R.id.ll_map_cars);
        int[] ids = {R.id.tv_car_name, R.id.tv_price, R.id.tv_hour_day, R.id.tv_car_type, R.id.tv_battery_distance,
                R.id.tv_licence, R.id.tv_station_name, R.id.tv_distance};
        assertEquals("比亚迪 e5|¥15|/时均|自/电|续航280公里|京A12345|朝阳门网点|1.2km|", texts(cars.getChildAt(0), ids));
        // This card, priced per day, hides its range view and so shows a dash in that slot.
        assertEquals("大众 朗逸|¥180|/日均|手/油|-|京B67890|朝阳门网点|1.2km|", texts(cars.getChildAt(1), ids));
        // The long station name is shown whole, not shortened.
        assertEquals("北汽 EV160|¥12|/时均|自/电|电量72%|京C24680|国贸商城地下停车场B2层东区网点|3.4km|", texts(cars.getChildAt(2), ids));
        View store = ((ViewGroup) activity.findViewById(R.id.ll_map_stores)).getChildAt(0);
        assertEquals("丰田 卡罗拉|¥199|/天|自/油|望京门店|3.5km|", texts(store, R.id.tv_car_name, R.id.tv_price,
                R.id.tv_hour_day, R.id.tv_licence, R.id.tv_station_name, R.id.tv_car_type));

        cars.getChildAt(1).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(DivideCarDetailActivity2.class.getName(), detail.getComponent().getClassName());
        // A car card opens DivideCarDetailActivity2 with businessType 3. A store card opens
        // ReserveCarDetailActivity and passes the same 3 under the key type.
        assertEquals("C1002 3", detail.getStringExtra("carId") + " " + detail.getStringExtra("businessType"));
        store.performClick();
        detail = nextStarted(activity);
        assertEquals(ReserveCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T01 3", detail.getStringExtra("carId") + " " + detail.getStringExtra("type"));
    }

    @Test
    public void payAfterModeCardOpensThePayAfterDetailWithComboAndBusinessType() throws Exception {
        // Mode 1 sends card clicks to the pay-after detail, and the comboId and businessType given
        // to the map are passed on unchanged.
        DividTimeMapActivity2 activity = openMap(new Intent().putExtra("mode", "1").putExtra("comboId", "K1")
                .putExtra("businessType", "2"));
        ((ViewGroup) activity.findViewById(R.id.ll_map_cars)).getChildAt(0).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(PayAfterCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("C1001 K1 2", detail.getStringExtra("carId") + " " + detail.getStringExtra("comboId") + " "
                + detail.getStringExtra("businessType"));
    }

    @Test
    public void payAfterMapListsStationsThenTheirCarsAndATapOpensTheCar() throws Exception {
        PayAfterMapActivity activity = Robolectric.buildActivity(PayAfterMapActivity.class).setup().get();
        RecyclerView stations = (RecyclerView) activity.findViewById(R.id.rv_stations);
        // Two station rows come from the server.
        TestServer.waitFor(() -> stations.getChildCount() == 2);
        assertEquals("朝阳门网点|(可租车辆 2辆)|", texts(stations.getChildAt(0), R.id.tv_position_name, R.id.tv_car_num));
        // listing the stations pops up nothing
        assertEquals(0, ShadowToast.shownToastCount());

        // Tapping a station loads that station's cars into the second list.
        stations.getChildAt(0).performClick();
        RecyclerView cars = (RecyclerView) activity.findViewById(R.id.rv_cars);
        TestServer.waitFor(() -> cars.getChildCount() == 2);
        int[] ids = {R.id.tv_mile, R.id.tv_car_name, R.id.tv_money, R.id.tv_hour, R.id.tv_money2, R.id.tv_gongli, R.id.tv_license};
        assertEquals("比亚迪e52017款|续航280公里|¥15|/时|¥1.5|/公里|京A12345|", texts(cars.getChildAt(0), ids));
        // The petrol car shows remaining fuel where the electric car shows its range.
        assertEquals("大众朗逸2016款 1.6L|油量剩余60%|¥20|/时|¥1|/公里|京B67890|", texts(cars.getChildAt(1), ids));

        cars.getChildAt(1).performClick();
        Intent detail = nextStarted(activity);
        assertEquals(PayAfterCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("C1002", detail.getStringExtra("carId"));
    }

    @Test
    public void carListPriceUnitsAreStruckThroughForTheTwoCompanyCodes() {
        final Context app = RuntimeEnvironment.getApplication();
        final Resources base = app.getResources();
        Context company = new ContextWrapper(app) {
            // A Resources subclass over the same assets, metrics and configuration changes only
            // comCode; every other string still comes from the real resources.
            private final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.comCode ? "GZWL001" : super.getString(id);
                }
            };

            @Override
            public Resources getResources() {
                return resources;
            }
        };
        CarListsBean car = new CarListsBean();
        // Only these three bean fields are set, so the name view falls back to the fuel text with
        // dashes.
        car.electrombile = "0";
        car.hourPrice = "15";
        car.lcf = "1.5";
        for (Context context : new Context[]{app, company}) {
            CarListAdapter adapter = new CarListAdapter(context, null);
            adapter.getCars().add(car);
            // A FrameLayout built in the same context serves as the parent, so the row is inflated
            // with that context's resources and sees its comCode.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, 0);
            String units = texts(holder.itemView, R.id.tv_car_name, R.id.tv_hour, R.id.tv_gongli);
            CharSequence hour = ((TextView) holder.itemView.findViewById(R.id.tv_hour)).getText();
            if (context == app) {
                // With the application's own code, the unit views show units alone, with no
                // prices.
                assertEquals("油量剩余--|/时|/公里|", units);
            } else {
                // For GZWL001 the units are prefixed with ¥20 and ¥2, not the bean's 15 and 1.5,
                // and the hour text carries one strikethrough span that ends at index 3, the end
                // of "¥20".
                assertEquals("油量剩余--|¥20/时|¥2/公里|", units);
                StrikethroughSpan[] spans = ((Spanned) hour).getSpans(0, hour.length(), StrikethroughSpan.class);
                assertEquals(1, spans.length);
                assertEquals(3, ((Spanned) hour).getSpanEnd(spans[0]));
            }
        }
    }
}
