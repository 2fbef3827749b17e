/*
 * Opens the payment-location finder from the sign-in screen, the dashboard or directly, and checks
 * its map markers, info window and list. placeDevice sets a last known position and then swaps in
 * a MappingService created after that, so the screen reads the new position when it binds.
 * Assertions read the map fragment tagged locations_map, rows laid out by row, and the map's
 * camera target via cameraTarget. placeDevice must run before the finder is opened.
 */
package com.zenderio.mobile.android.tioclient.ui.locations;

import static com.zenderio.mobile.android.tioclient.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.zenderio.mobile.android.tioclient.Host;
import com.zenderio.mobile.android.tioclient.library.R;
import com.zenderio.mobile.android.tioclient.ui.locations.fragments.LocationFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FindLocationsTest {

    @Test
    public void locationsNearTheDeviceFromTheSignInScreen() throws Exception {
        Activity splash = Host.launch();
        // Toronto coordinates give the nine nearby locations the tests expect.
        placeDevice(43.6532, -79.3832); // Toronto City Hall

        splash.findViewById(R.id.find_paystation).performClick();
        FindLocations find = (FindLocations) Host.next(splash);

        GoogleMap map = mapFragment(find).mapFragment.getMap();
        // Markers come in the same order as the list, Front Street Express first, which the list
        // row check below confirms.
        assertEquals(9, map.getMarkers().size());
        assertEquals("Front Street Express", map.getMarkers().get(0).getTitle());
        map.clickMarker(map.getMarkers().get(1));
        // Clicking marker 1 puts its info window in as the first child of the map fragment's view.
        View info = ((ViewGroup) mapFragment(find).mapFragment.getView()).getChildAt(0);
        assertEquals("Queen Street Drug-Mart", text(info, R.id.title));
        assertEquals("350 Queen St W, Toronto, ON M5V 2A2", text(info, R.id.address));

        Host.click(find, R.id.list_button);
        ListView list = (ListView) find.findViewById(R.id.location_list);
        assertTrue(list.isShown());
        View row = row(list, 0);
        assertEquals("Front Street Express", text(row, R.id.title));
        // The address line joins the street address and the distance with a newline, 0.9 km for
        // this first row.
        assertEquals("65 Front St W, Toronto, ON M5J 1E6\n0.9 km", text(row, R.id.address));

        // Picking row 2 must hide the list, show the list button again and move the map camera to
        // that location.
        list.performItemClick(row(list, 2), 2, list.getAdapter().getItemId(2));
        Host.run();
        assertFalse(list.isShown());
        assertTrue(find.findViewById(R.id.list_button).isShown());
        PaymentLocation chosen = (PaymentLocation) list.getAdapter().getItem(2);
        // The camera target must equal the chosen location's coordinates to within 1e-9 degrees.
        assertEquals(chosen.address.latitude, cameraTarget(map).latitude, 1e-9);
        assertEquals(chosen.address.longitude, cameraTarget(map).longitude, 1e-9);
    }

    @Test
    public void noLocationNearFromTheDashboard() throws Exception {
        // A member account signed in from the dashboard path; with the Vancouver position no
        // marker is placed.
        Activity dashboard = Host.signIn("locations-none@example.com", "2468");
        placeDevice(49.2827, -123.1207); // Vancouver

        dashboard.findViewById(R.id.dashboard_my_locations).performClick();
        FindLocations find = (FindLocations) Host.next(dashboard);

        assertTrue(mapFragment(find).mapFragment.getMap().getMarkers().isEmpty());
    }

    @Test
    public void backFromTheListReturnsToTheMap() throws Exception {
        Activity splash = Host.launch();
        placeDevice(43.6532, -79.3832);
        splash.findViewById(R.id.find_paystation).performClick();
        FindLocations find = (FindLocations) Host.next(splash);
        Host.click(find, R.id.list_button);

        // Back while the list is shown returns to the map instead of finishing the screen.
        find.onBackPressed();
        Host.run();

        assertFalse(find.isFinishing());
        assertFalse(find.findViewById(R.id.location_list).isShown());
        assertTrue(find.findViewById(R.id.list_button).isShown());
    }

    @Test
    public void theListStillShowsTheLocationsAfterARotation() throws Exception {
        Host.launch();
        placeDevice(43.6532, -79.3832);
        // Built directly, without a previous screen, so the test covers the finder created on its
        // own.
        ActivityController<FindLocations> find = Robolectric.buildActivity(FindLocations.class).setup();
        Host.run();

        // After recreate the locations must still be there: the list has all nine once opened.
        find.recreate();
        Host.run();
        Host.click(find.get(), R.id.list_button);

        assertEquals(9, ((ListView) find.get().findViewById(R.id.location_list)).getCount());
    }

    /** Gives the device a last known position, read by MappingService when it is created. */
    private static void placeDevice(double latitude, double longitude) {
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        // Must follow setLastKnownLocation, since the service built in it reads the position when
        // it is created.
        createMappingServiceOnBind();
    }

    /**
     * Android creates a bound service on its first bind, so MappingService reads the position and
     * the session when the locations screen binds it; the one the host made at launch goes.
     */
    private static void createMappingServiceOnBind() {
        Intent intent = new Intent(Host.app(), MappingService.class);
        final MappingService[] made = new MappingService[1];
        // Flag 0 still connects to an existing service; here it is the one the host made at
        // launch.
        Host.app().bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                made[0] = ((MappingService.LocalBinder) binder).getService();
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        // Idling the main looper delivers onServiceConnected, which fills made[0] before it is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        made[0].onDestroy();
        // This new instance runs onCreate after the position was placed, and its binder is
        // registered below for later binds of this intent.
        MappingService service = Robolectric.buildService(MappingService.class, intent).create().get();
        shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(Host.app(), MappingService.class), service.onBind(intent));
    }

    private static LocationFragment mapFragment(FragmentActivity find) {
        return (LocationFragment) find.getSupportFragmentManager().findFragmentByTag("locations_map");
    }

    private static LatLng cameraTarget(GoogleMap map) throws Exception {
        // cameraTarget is a private field of GoogleMap, so reflection is used to read where the
        // camera was moved.
        Field target = GoogleMap.class.getDeclaredField("cameraTarget");
        target.setAccessible(true);
        return (LatLng) target.get(map);
    }

    private static View row(ListView list, int position) {
        // Exact specs of 480 by 4000 lay out enough rows for the positions the tests use; the
        // index is made relative to the first visible row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
