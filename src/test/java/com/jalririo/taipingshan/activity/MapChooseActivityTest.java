/*
 * Robolectric tests for MapChooseActivity's location picker. Each test starts the activity with a
 * bundle of saved coordinates and address, then hands it a GoogleMap built on a Mockito delegate,
 * so every map call the activity makes is recorded and can be verified. Geocoder lookups go to the
 * TaiwanGeocoder shadow, whose static lists setUpMaps resets before each test. A test fills byName
 * or byPoint before start so that lookups made during setup see them. Dragging is simulated by
 * capturing the camera listeners the activity registers and firing them by hand, with
 * getCameraPosition stubbed first because the shown and confirmed centre comes from it.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzv;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registering the shadow here routes every Geocoder the activity creates in this class to the
 * static lists below, whichever instance makes the call.
 */
@Config(shadows = MapChooseActivityTest.TaiwanGeocoder.class)
public class MapChooseActivityTest extends StandInTest {

    /** Geocoder results for the test: Robolectric's own shadow keeps them per instance and leaves
     *  the synchronous name lookup unshadowed, while the activity makes a new Geocoder per lookup. */
    @Implements(Geocoder.class)
    public static class TaiwanGeocoder {
        /**
         * Holds each name passed to getFromLocationName, in call order, so tests can prove a
         * forward lookup happened, with what text, or did not happen at all.
         */
        static List<String> names = new ArrayList<>();
        /**
         * Returned as is for every name query, whatever the text or max, so one entry means every
         * forward lookup resolves to that address.
         */
        static List<Address> byName = new ArrayList<>();
        static List<Address> byPoint = new ArrayList<>();

        /**
         * Returns the byName list itself and ignores max, so a test sees the activity act on
         * exactly the addresses it seeded.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            names.add(name);
            return byName;
        }

        /**
         * The coordinates are ignored, so the reverse lookup answers byPoint for any point,
         * including the centre reached after a drag.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return byPoint;
        }
    }

    /**
     * Only latitude, longitude and postal code are set; every other Address field keeps its
     * default.
     */
    private static Address address(double lat, double lng, String postal) {
        Address a = new Address(Locale.TAIWAN);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setPostalCode(postal);
        return a;
    }

    /**
     * Mocked with RETURNS_MOCKS so calls such as addMarker hand back mock objects instead of null,
     * letting the GoogleMap wrapper and the activity carry on past them.
     */
    IGoogleMapDelegate delegate;
    ICameraUpdateFactoryDelegate cameras;

    @Before
    public void setUpMaps() throws Exception {
        TaiwanGeocoder.names.clear();
        // The lists are replaced rather than cleared because a test may assign an immutable
        // singletonList, on which clear() would throw; names is never reassigned, so clearing it
        // works.
        TaiwanGeocoder.byName = new ArrayList<>();
        TaiwanGeocoder.byPoint = new ArrayList<>();
        delegate = mock(IGoogleMapDelegate.class, RETURNS_MOCKS);
        cameras = mock(ICameraUpdateFactoryDelegate.class, RETURNS_MOCKS);
        // The mock factory is installed so that the activity's newLatLngZoom calls land on
        // cameras, where the tests verify the target and zoom.
        CameraUpdateFactory.zza(cameras);
        // Marker icons are built through this mock factory, so adding the marker does not need a
        // running map service.
        BitmapDescriptorFactory.zza(mock(zzi.class, RETURNS_MOCKS));
        // Both location permissions start granted; the approximate-location test denies the fine
        // one again before starting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the map as RealtyLandObjectEditCrucialActivity does (request 28673). */
    private MapChooseActivity start(String lat, String lng, String address) {
        Bundle bundle = new Bundle();
        bundle.putString("countyCode", "039");
        bundle.putString("townshipCode", "260");
        // Coordinates travel as strings; passing empty strings, as the geocoding test does, gives
        // the activity no saved point to centre on.
        bundle.putString("lng", lng);
        bundle.putString("lat", lat);
        bundle.putString("address", address);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MapChooseActivity.class).putExtras(bundle);
        // setup() runs the activity through create, start and resume; onMapReady is then called by
        // hand with the delegate-backed map, since no real map fragment delivers it here.
        MapChooseActivity activity = Robolectric.buildActivity(MapChooseActivity.class, in).setup().get();
        activity.onMapReady(new GoogleMap(delegate));
        return activity;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savedPointCentresThereAndConfirmReturnsTheSettledCentre() throws Exception {
        // Reverse lookups of the saved point return this address, which feeds the county and
        // township fields checked below.
        TaiwanGeocoder.byPoint.add(address(24.757, 121.753, "26044"));
        MapChooseActivity activity = start("24.75", "121.75", "宜蘭縣宜蘭市中山路一段");
        verify(cameras).newLatLngZoom(new LatLng(24.75, 121.75), 17.0f);
        ArgumentCaptor<MarkerOptions> marker = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(delegate).addMarker(marker.capture());
        assertEquals("原定位點", marker.getValue().getTitle());
        assertEquals("緯度：24.75", text(activity, R.id.latTextView));
        assertEquals("宜蘭縣", text(activity, R.id.countyTextView));
        assertEquals("宜蘭市", text(activity, R.id.townshipTextView));
        // A saved point is used directly, so no forward lookup by address happens.
        assertTrue(TaiwanGeocoder.names.isEmpty());

        // The user drags the map; once it settles its centre is shown and confirmed.
        when(delegate.getCameraPosition()).thenReturn(new CameraPosition(new LatLng(24.68, 121.77), 17, 0, 0));
        // The reverse lookup must see the new address by the time the idle event fires, so it is
        // swapped in before the listeners are triggered.
        TaiwanGeocoder.byPoint = Collections.singletonList(address(24.68, 121.77, "265"));
        ArgumentCaptor<zzv> moveStarted = ArgumentCaptor.forClass(zzv.class);
        ArgumentCaptor<zzp> idle = ArgumentCaptor.forClass(zzp.class);
        verify(delegate).setOnCameraMoveStartedListener(moveStarted.capture());
        verify(delegate).setOnCameraIdleListener(idle.capture());
        // Move-started fires first, with reason 1 (the Maps API value for a user gesture), then
        // idle, matching the order of a real drag.
        moveStarted.getValue().zzb(1);
        idle.getValue().zzb();
        // The reverse lookup after idle finishes asynchronously, so the test waits for the
        // township text to change before reading the longitude.
        waitFor(() -> text(activity, R.id.townshipTextView).equals("羅東鎮"));
        assertEquals("經度：121.77", text(activity, R.id.lngTextView));

        // Confirming finishes with RESULT_OK and returns the stubbed camera centre as strings, not
        // the saved point.
        activity.findViewById(R.id.pointButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("24.68", result.getString("lat"));
        assertEquals("121.77", result.getString("lng"));
    }

    @Test
    public void addressIsGeocodedAndGoSearchesTheTypedText() throws Exception {
        TaiwanGeocoder.byName.add(address(24.6767, 121.7668, "265"));
        // With no saved coordinates the activity geocodes the address, centres on the first result
        // at zoom 17 and moves the camera there.
        MapChooseActivity activity = start("", "", "宜蘭縣羅東鎮中正路");
        assertEquals(Collections.singletonList("宜蘭縣羅東鎮中正路"), TaiwanGeocoder.names);
        verify(cameras).newLatLngZoom(new LatLng(24.6767, 121.7668), 17.0f);
        verify(delegate).moveCamera(any());

        ((EditText) activity.findViewById(R.id.addressEdit)).setText("宜蘭縣蘇澳鎮中山路一段");
        activity.findViewById(R.id.goButton).performClick();
        // Index 1 is the second lookup: the go button geocodes the typed text, not the address
        // from the bundle.
        assertEquals("宜蘭縣蘇澳鎮中山路一段", TaiwanGeocoder.names.get(1));
    }

    @Test
    public void approximateLocationAloneShowsTheMapAndConfirmBeforeAnyDragReturnsItsCentre() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TaiwanGeocoder.byPoint.add(address(24.757, 121.753, "26044"));
        MapChooseActivity activity = start("24.75", "121.75", "宜蘭縣宜蘭市中山路一段");
        // The denied-fine, granted-coarse answer must keep the page open and still show the
        // reverse-geocoded township for the saved point.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        assertEquals("宜蘭市", text(activity, R.id.townshipTextView));

        // Confirmed at once: the map's centre, where the saved point put it.
        when(delegate.getCameraPosition()).thenReturn(new CameraPosition(new LatLng(24.75, 121.75), 17, 0, 0));
        activity.findViewById(R.id.pointButton).performClick();
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("24.75", result.getString("lat"));
        assertEquals("121.75", result.getString("lng"));
    }
}
