/*
 * Drives RealtyRentListActivity and the edit, image and map pages it opens through Robolectric,
 * against the test server that StandInTest provides. The tests read back the server's request log
 * and its record tables. Helpers find list rows by their name text, tap a row and pick a popup
 * action, start whichever page the list launched for result using the same intent, and hand that
 * page's result back to the list. Each test logs in as agent01 first. Loads finish asynchronously
 * behind a wait dialog, so every step waits by polling conditions with waitFor or by idling the
 * main looper.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rent list and the pages it opens, against the stand-in. */
public class RealtyRentListActivityTest extends StandInTest {
    /**
     * The list activity under test, set by openList; every row helper reads it, so openList must
     * run before them.
     */
    RealtyRentListActivity list;
    /**
     * Intent of the page the list started last, kept by open so that leave and the tests can pass
     * it back to receiveResult and read its extras.
     */
    Intent opened;

    /**
     * Runs before each test, so every page starts with agent01 logged in.
     */
    @Before
    public void logInAgent() throws Exception {
        logIn("agent01");
    }

    /**
     * Counts logged requests whose text ends with the endpoint name. Tests take a count before an
     * action and then wait for it to grow: with two list loads logged, reloaded(2) waits for a
     * third.
     */
    int requests(String endpoint) {
        return (int) server.requests.stream().filter(q -> q.endsWith(endpoint)).count();
    }

    /**
     * Returns the first HI record whose HI04 equals id, or null when none matches, which tests use
     * to show that a rental was deleted.
     */
    Map<String, Object> record(String id) {
        return server.records("HI").stream().filter(r -> r.get("HI04").equals(id)).findFirst().orElse(null);
    }

    /**
     * Runs every task queued on the main looper, so work posted by a click (popups, dialog
     * fragments) has happened before the next step.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no wait dialog is up. */
    static void settle() {
        // Also passes at once when no dialog has been shown at all.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    void openList() {
        // The count is taken before the activity is built, so the wait below catches the load the
        // activity starts itself during setup.
        int loads = requests("Realty_Object_List");
        list = Robolectric.buildActivity(RealtyRentListActivity.class).setup().get();
        reloaded(loads);
    }

    /**
     * Waits for a list request beyond the given count and then for the wait dialog to close, so
     * the rows reflect the new data.
     */
    void reloaded(int before) {
        waitFor(() -> requests("Realty_Object_List") > before);
        settle();
    }

    /**
     * Builds each row view afresh from the adapter and compares its R.id.name text; returns -1
     * when no row has that name, which tests use to show a row is gone.
     */
    int rowOf(String name) {
        ListView listView = list.findViewById(R.id.listView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            if (text(listView.getAdapter().getView(i, null, listView), R.id.name).equals(name)) return i;
        return -1;
    }

    String rowText(String name, int id) {
        ListView listView = list.findViewById(R.id.listView);
        return text(listView.getAdapter().getView(rowOf(name), null, listView), id);
    }

    /** Taps the row and picks the action from its menu. */
    void choose(String name, int action) {
        ListView listView = list.findViewById(R.id.listView);
        int i = rowOf(name);
        // The click goes through the list's item click listener, which shows the popup menu that
        // is read back next.
        listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the menu item instead of tapping a menu view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
        idle();
    }

    /** Starts the page the activity opened last, as Android would, and waits for its load. */
    <T extends Activity> ActivityController<T> open(Class<T> page) {
        // getNextStartedActivityForResult consumes the intent, so each call sees the next page the
        // list started; the assertion fails if the list started a different class.
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(page.getName(), next.intent.getComponent().getClassName());
        opened = next.intent;
        // Building the page with the list's own intent gives it the extras the list put in.
        ActivityController<T> controller = Robolectric.buildActivity(page, next.intent).setup();
        settle();
        return controller;
    }

    /** Taps the view that leaves the page; the page pauses, the list gets its result, then the page stops (saving) and goes. */
    void leave(ActivityController<? extends Activity> page, int id, int code) {
        Activity p = page.get();
        // The tap must finish the page and set exactly the expected result code, because the list
        // decides from that code what to do next.
        p.findViewById(id).performClick();
        assertTrue(p.isFinishing());
        assertEquals(code, shadowOf(p).getResultCode());
        page.pause();
        shadowOf(list).receiveResult(opened, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        page.stop().destroy();
    }

    /** The page extras for the rental 宜蘭市雅房近火車站. */
    static Intent keysOf100001() {
        return new Intent().putExtra("01", "039").putExtra("02", "0001").putExtra("03", "S001").putExtra("04", "100001");
    }

    /** Taps 刪除 on the page and confirms it. */
    static void delete(FragmentActivity page) {
        // The confirm dialog is a fragment tagged "dialog"; idling commits its transaction so the
        // lookup below finds it.
        page.findViewById(R.id.deleteButton).performClick();
        idle();
        ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.positive).performClick();
    }

    /**
     * Works for buttons too, since they are TextViews; fails with ClassCastException for any other
     * view type.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches from the window's decor view, so any view in the activity's window can be read.
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * setText fires the page's text watchers just as typing would.
     */
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * setChecked fires the button's change listener only when the state actually changes.
     */
    static void check(Activity a, int id, boolean on) {
        ((CompoundButton) a.findViewById(id)).setChecked(on);
    }

    static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /** Picks the entry labelled so in the NumberDialogFragment the page has just opened. */
    static void pick(FragmentActivity a, String label) {
        idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog");
        NumberPicker picker = dialog.getView().findViewById(R.id.numberPicker);
        // Chooses by the label's index: with labels 1月, 2月 and 3月, the label 3月 sets value 2; a
        // label that is absent gives index -1.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(label));
        dialog.getView().findViewById(R.id.button1).performClick();
    }

    @Test
    public void listsTheRentalsAndAddsOne() throws Exception {
        // The three seeded rentals are listed, with the price suffixed by 元 and the shelf state as
        // a label.
        openList();
        assertEquals("6500元", rowText("宜蘭市雅房近火車站", R.id.price));
        assertEquals("上架中", rowText("大安區電梯套房", R.id.state));
        assertEquals("已下架", rowText("板橋整層公寓", R.id.state));

        // The add item opens the Crucial page without record keys, and the hidden delete area
        // checked below marks it as a new rental.
        shadowOf(list).clickMenuItem(R.id.action_add);
        ActivityController<RealtyRentObjectEditCrucialActivity> page = open(RealtyRentObjectEditCrucialActivity.class);
        RealtyRentObjectEditCrucialActivity crucial = page.get();
        assertEquals(View.GONE, crucial.findViewById(R.id.deleteArea).getVisibility());
        type(crucial, R.id.nameEdit, "羅東獨立套房");
        type(crucial, R.id.priceEdit, "8800");
        type(crucial, R.id.groundEdit, "7");
        crucial.findViewById(R.id.typeButton).performClick();
        // The type button starts ChooseActivity in rent-type mode; its answer of codes D and F is
        // shown as the names 套房,雅房 in the same order.
        Intent chooser = shadowOf(crucial).getNextStartedActivity();
        assertEquals(ChooseActivity.OBJECT_EDIT_RENT_TYPE_CHOOSE, chooser.getIntExtra("type", 0));
        shadowOf(crucial).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("typeCodes", new ArrayList<>(List.of("D", "F"))));
        assertEquals("套房,雅房", text(crucial, R.id.typeButton));

        // Without county and township the add is refused and nothing is sent.
        crucial.findViewById(R.id.nextButton).performClick();
        assertEquals("必填欄位請確實填寫。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("Realty_Rent_Object_Add"));

        crucial.findViewById(R.id.countyButton).performClick();
        chooser = shadowOf(crucial).getNextStartedActivity();
        // The county chooser answers with county 039 and township 265, which the button shows as
        // both names joined by a space.
        shadowOf(crucial).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("countyCode", "039").putExtra("townshipCode", "265"));
        assertEquals("宜蘭縣 羅東鎮", text(crucial, R.id.countyButton));
        // With the server down the add fails and what was typed stays.
        server.stop();
        crucial.findViewById(R.id.nextButton).performClick();
        waitFor(() -> "新增失敗，請稍後再試".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("羅東獨立套房", text(crucial, R.id.nameEdit));
        // The field is reassigned, so every later server call goes to the newly started server.
        server = standin.StandInServer.start();
        crucial.findViewById(R.id.nextButton).performClick();
        waitFor(crucial::isFinishing);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        // The new rental is expected as record 100004, after the three seeded ones.
        Map<String, Object> added = record("100004");
        assertEquals("羅東獨立套房", added.get("HI05"));
        // Type codes are stored comma-joined in the order they were picked.
        assertEquals("D,F", added.get("HI17"));
        assertEquals("265", added.get("HI65"));
        assertEquals("S001", added.get("HI03"));

        // The list asks for the image page with the new keys; when that closes, the rental is listed.
        page.pause();
        // The page's result reaches the list, which answers by starting the image page that open
        // reads below.
        shadowOf(list).receiveResult(opened, shadowOf(crucial).getResultCode(), shadowOf(crucial).getResultIntent());
        page.stop().destroy();
        // Counted before the image page opens, so the wait at the end sees the reload triggered by
        // its closing.
        int loads = requests("Realty_Object_List");
        ActivityController<ImageUploadActivity> image = open(ImageUploadActivity.class);
        // The image page gets objectType HI and the new record's id as extra 04.
        assertEquals("HI", opened.getStringExtra("objectType"));
        assertEquals("100004", opened.getStringExtra("04"));
        image.get().finish();
        image.pause();
        // Result code 0 with no data, as from a page that set no result, still makes the list
        // reload.
        shadowOf(list).receiveResult(opened, 0, null);
        image.stop().destroy();
        reloaded(loads);
        assertEquals("8800元", rowText("羅東獨立套房", R.id.price));
    }

    @Test
    public void editsCrucialBaseAndOtherInTurnAndShowsTheSavedValues() {
        // Read before the edits; the waits below poll this record for the saved values.
        Map<String, Object> rec = record("100001");
        openList();
        // The edit action opens the Crucial page filled from the record, turning its type and
        // place codes into names.
        choose("宜蘭市雅房近火車站", R.id.object_edit);
        ActivityController<RealtyRentObjectEditCrucialActivity> crucial = open(RealtyRentObjectEditCrucialActivity.class);
        RealtyRentObjectEditCrucialActivity c = crucial.get();
        assertEquals("6500", text(c, R.id.priceEdit));
        assertEquals("雅房", text(c, R.id.typeButton));
        assertEquals("宜蘭縣 宜蘭市", text(c, R.id.countyButton));
        type(c, R.id.nameEdit, "宜蘭市套房");
        type(c, R.id.priceEdit, "7200");
        // Leaving with code 97 makes the list start the Base page next; the save runs on stop
        // inside leave, so the record is polled rather than checked at once.
        leave(crucial, R.id.baseText, 97);
        waitFor(() -> rec.get("HI63").equals("7200"));
        assertEquals("宜蘭市套房", rec.get("HI05"));

        ActivityController<RealtyRentObjectEditBaseActivity> base = open(RealtyRentObjectEditBaseActivity.class);
        RealtyRentObjectEditBaseActivity b = base.get();
        assertEquals("5", text(b, R.id.floorNumberEdit));
        assertTrue(checked(b, R.id.rent));
        assertTrue(checked(b, R.id.waterFee));
        ((Spinner) b.findViewById(R.id.adminFeeSpinner)).setSelection(4);
        idle();
        assertEquals("元/月", text(b, R.id.adminFeeEdit));
        // Year and month come from NumberDialogFragments opened by tapping their fields; the year
        // edit shows 100 for the label 民國100年, and the age text is recomputed.
        b.findViewById(R.id.buildYearEdit).performClick();
        pick(b, "民國100年");
        b.findViewById(R.id.buildMonthEdit).performClick();
        pick(b, "3月");
        assertEquals("100", text(b, R.id.buildYearEdit));
        assertTrue(text(b, R.id.buildYearsTextView).startsWith("屋齡約("));
        check(b, R.id.elevatorYes, true);
        check(b, R.id.rentOut, true);
        check(b, R.id.compartmentWood, true);
        check(b, R.id.gasFee, true);
        // Code 96 from Base makes the list start the Other page.
        leave(base, R.id.nextButton, 96);
        waitFor(() -> rec.get("HI19").equals("元/月"));
        assertEquals("1000300", rec.get("HI16"));
        // Each of the four checks ticked above is saved as a short code in its own field.
        assertEquals(Arrays.asList("Y", "3", "2", "Y"), Arrays.asList(rec.get("HI150"), rec.get("HI61"), rec.get("HI53"), rec.get("HI74")));

        ActivityController<RealtyRentObjectEditOtherActivity> other = open(RealtyRentObjectEditOtherActivity.class);
        RealtyRentObjectEditOtherActivity o = other.get();
        // The Other page loads its feature text, the facing spinner and the checks from the
        // record.
        assertEquals("近宜蘭火車站，步行五分鐘。", text(o, R.id.feature));
        assertEquals(2, ((Spinner) o.findViewById(R.id.buildFaceSpinner)).getSelectedItemPosition());
        assertTrue(checked(o, R.id.cookCheck));
        assertTrue(checked(o, R.id.elevatorCheck));
        ((Spinner) o.findViewById(R.id.buildFaceSpinner)).setSelection(6);
        check(o, R.id.parkingCheck, true);
        type(o, R.id.parkingEdit, "平面 車位");
        check(o, R.id.petCheck, true);
        check(o, R.id.cookCheck, false);
        type(o, R.id.feature, "可養寵物 & 近夜市");
        int loads = requests("Realty_Object_List");
        // Leaving Other with code 0 ends the chain: the list reloads instead of opening another
        // page.
        leave(other, R.id.nextButton, 0);
        waitFor(() -> rec.get("HI07").equals("可養寵物 & 近夜市"));
        // Ticked boxes save Y, the unticked cook box saves an empty string, and typed text is
        // stored as typed, including the space and the &.
        assertEquals(Arrays.asList("7", "Y", "平面 車位", "Y", ""),
                Arrays.asList(rec.get("HI14"), rec.get("HI20"), rec.get("HI99"), rec.get("HI156"), rec.get("HI155")));
        reloaded(loads);
        assertEquals("7200元", rowText("宜蘭市套房", R.id.price));

        // Opened again, each page shows what was saved.
        choose("宜蘭市套房", R.id.object_edit);
        c = open(RealtyRentObjectEditCrucialActivity.class).get();
        assertEquals("7200", text(c, R.id.priceEdit));
        // Base and Other are built directly with the list's last intent rather than through leave,
        // only to read back what they load.
        b = Robolectric.buildActivity(RealtyRentObjectEditBaseActivity.class, opened).setup().get();
        settle();
        assertEquals("元/月", text(b, R.id.adminFeeEdit));
        // The saved month comes back zero-padded as 03.
        assertEquals("03", text(b, R.id.buildMonthEdit));
        assertTrue(checked(b, R.id.compartmentWood));
        o = Robolectric.buildActivity(RealtyRentObjectEditOtherActivity.class, opened).setup().get();
        settle();
        assertEquals("平面 車位", text(o, R.id.parkingEdit));
        assertEquals(6, ((Spinner) o.findViewById(R.id.buildFaceSpinner)).getSelectedItemPosition());
        assertTrue(checked(o, R.id.petCheck));
        assertFalse(checked(o, R.id.cookCheck));
    }

    @Test
    public void pagesLeftAfterAFailedLoadSaveNothing() {
        // Every raw-record fetch throws, so each page's load fails.
        server.route("app/Realty_Object_Raw", r -> { throw new Exception("down"); });
        for (Class<? extends Activity> page : List.of(RealtyRentObjectEditBaseActivity.class, RealtyRentObjectEditOtherActivity.class)) {
            // Each page gets record 100001's keys and is then taken straight through pause, stop
            // and destroy, the path on which pages save.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(page, keysOf100001()).setup();
            settle();
            controller.pause().stop().destroy();
        }
        // Opened without keys, the Other page fetches nothing and leaves without a save too.
        Robolectric.buildActivity(RealtyRentObjectEditOtherActivity.class, new Intent().putExtras(new Bundle())).setup().pause().stop().destroy();
        // The list is opened only to let the previous pages' work settle before the checks.
        openList();
        assertEquals(0, requests("Realty_Rent_Object_Edit"));
        // The seeded HI69 value Y is unchanged, so nothing was written.
        assertEquals("Y", record("100001").get("HI69"));
    }

    @Test
    public void aDeleteThatFailsSaysSoAndKeepsThePage() {
        // Deletes from the pages go through Realty_Objects_up_down, which throws here.
        server.route("app/Realty_Objects_up_down", r -> { throw new Exception("down"); });
        // Both Crucial and Other carry the delete button and its confirm dialog.
        for (Class<? extends FragmentActivity> page : List.of(RealtyRentObjectEditCrucialActivity.class, RealtyRentObjectEditOtherActivity.class)) {
            FragmentActivity p = Robolectric.buildActivity(page, keysOf100001()).setup().get();
            settle();
            delete(p);
            settle();
            assertEquals("刪除失敗，請稍後再試", ShadowToast.getTextOfLatestToast());
            assertFalse(p.isFinishing());
        }
        // A failed delete removes nothing from the server.
        assertNotNull(record("100001"));
    }

    /** The map callbacks SupportMapFragment holds until Play services would give it a map. */
    @SuppressWarnings("unchecked")
    static List<OnMapReadyCallback> pendingMapCallbacks(SupportMapFragment map) throws Exception {
        // Scans SupportMapFragment for the first field whose type is a DeferredLifecycleHelper,
        // then returns that helper's first List-typed field. It throws AssertionError only when no
        // helper field exists.
        for (Field helper : SupportMapFragment.class.getDeclaredFields()) {
            if (!DeferredLifecycleHelper.class.isAssignableFrom(helper.getType())) continue;
            helper.setAccessible(true);
            Object h = helper.get(map);
            for (Field f : h.getClass().getDeclaredFields())
                if (List.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return (List<OnMapReadyCallback>) f.get(h);
                }
        }
        throw new AssertionError("no pending map callbacks");
    }

    @Test
    public void mapShowsTheRentalsMarkerWithNameAndRent() throws Exception {
        // RETURNS_MOCKS makes every call on the delegate return a mock, so map calls the page
        // makes do not meet null.
        IGoogleMapDelegate delegate = mock(IGoogleMapDelegate.class, RETURNS_MOCKS);
        ICameraUpdateFactoryDelegate cameras = mock(ICameraUpdateFactoryDelegate.class, RETURNS_MOCKS);
        CameraUpdateFactory.zza(cameras);
        BitmapDescriptorFactory.zza(mock(zzi.class, RETURNS_MOCKS));
        // Empties HI93 of record 100003 (板橋整層公寓), so that rental has no coordinates when it is
        // mapped at the end.
        record("100003").put("HI93", "");
        openList();

        choose("大安區電梯套房", R.id.object_map);
        SupportMapFragment map = (SupportMapFragment) list.mapFragment.getChildFragmentManager().findFragmentById(R.id.map);
        // Iterates over a copy, so the loop is unaffected if a callback changes the helper's list.
        for (OnMapReadyCallback callback : new ArrayList<>(pendingMapCallbacks(map)))
            callback.onMapReady(new GoogleMap(delegate));
        // The sheet view leaves the map fragment once the map data has been shown.
        waitFor(() -> list.mapFragment.getView().findViewById(R.id.sheet) == null);
        assertTrue(server.requests.contains("GET app/rent_map"));
        ArgumentCaptor<MarkerOptions> marker = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(delegate).addMarker(marker.capture());
        assertEquals("大安區電梯套房", marker.getValue().getTitle());
        // The marker's snippet is the rent followed by 元.
        assertEquals("18000元", marker.getValue().getSnippet());
        // The camera update is built on the mocked factory: zoom 16 on the rental's coordinates.
        verify(cameras).newLatLngZoom(new LatLng(25.0330, 121.5434), 16.0f);

        // Back closes the map; a rental without coordinates shows the sheet's message instead.
        list.getSupportFragmentManager().popBackStackImmediate();
        assertNull(list.mapFragment.getView());
        choose("板橋整層公寓", R.id.object_map);
        // For the rental without coordinates, the sheet's message view is shown instead of a
        // marker.
        assertEquals(View.VISIBLE, list.mapFragment.getView().findViewById(R.id.sheetMsg).getVisibility());
    }

    @Test
    public void shelfAndDeleteFromTheListAndFromAPage() {
        openList();
        // A fresh count is taken before each action, so each wait sees the reload that action
        // caused.
        int loads = requests("Realty_Object_List");
        choose("板橋整層公寓", R.id.object_on);
        reloaded(loads);
        assertEquals("物件已上架", ShadowToast.getTextOfLatestToast());
        assertEquals("上架中", rowText("板橋整層公寓", R.id.state));
        loads = requests("Realty_Object_List");
        choose("板橋整層公寓", R.id.object_off);
        reloaded(loads);
        assertEquals("已下架", rowText("板橋整層公寓", R.id.state));
        // Taking the rental off the shelf stores 0 in HI57.
        assertEquals("0", record("100003").get("HI57"));

        loads = requests("Realty_Object_List");
        // Deleting from the list asks first through a dialog in the list's own fragment manager;
        // confirming removes both the row and the record.
        choose("板橋整層公寓", R.id.object_delete);
        ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.positive).performClick();
        reloaded(loads);
        assertEquals("物件已刪除", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, rowOf("板橋整層公寓"));
        assertNull(record("100003"));

        // 刪除 on the Crucial page asks first, deletes and closes; the list reloads without it.
        choose("大安區電梯套房", R.id.object_edit);
        ActivityController<RealtyRentObjectEditCrucialActivity> page = open(RealtyRentObjectEditCrucialActivity.class);
        RealtyRentObjectEditCrucialActivity crucial = page.get();
        crucial.findViewById(R.id.deleteButton).performClick();
        // Commits the confirm dialog's fragment transaction so that its view can be found.
        idle();
        ((DialogFragment) crucial.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.positive).performClick();
        waitFor(crucial::isFinishing);
        assertEquals("物件已刪除", ShadowToast.getTextOfLatestToast());
        assertNull(record("100002"));
        // Counted after the page has finished but before the list has its result, so the wait sees
        // the reload the result causes.
        loads = requests("Realty_Object_List");
        page.pause();
        shadowOf(list).receiveResult(opened, shadowOf(crucial).getResultCode(), shadowOf(crucial).getResultIntent());
        page.stop().destroy();
        reloaded(loads);
        assertEquals(-1, rowOf("大安區電梯套房"));
        assertNotNull(record("100001"));
        // No edit request was sent, so stopping a page after a delete saves nothing.
        assertEquals(0, requests("Realty_Rent_Object_Edit"));
    }

    @Test
    public void crucialPageKeepsRequiredFieldsAndTheQuota() {
        // An edit that empties a required field is not saved.
        openList();
        choose("宜蘭市雅房近火車站", R.id.object_edit);
        ActivityController<RealtyRentObjectEditCrucialActivity> page = open(RealtyRentObjectEditCrucialActivity.class);
        // With the price emptied, the save that runs on stop refuses and shows a toast, and HI63
        // keeps 6500.
        type(page.get(), R.id.priceEdit, "");
        page.get().findViewById(R.id.otherText).performClick();
        page.pause().stop();
        assertEquals("必填項目缺失，儲存失敗", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("Realty_Rent_Object_Edit"));
        assertEquals("6500", record("100001").get("HI63"));

        // With the agent's quota used up the add is refused and the page closes.
        server.list("members").stream().filter(m -> m.get("USERID").equals("agent01")).findFirst().get().put("quota", "3");
        shadowOf(list).clickMenuItem(R.id.action_add);
        RealtyRentObjectEditCrucialActivity crucial = open(RealtyRentObjectEditCrucialActivity.class).get();
        type(crucial, R.id.nameEdit, "礁溪套房");
        type(crucial, R.id.priceEdit, "9000");
        type(crucial, R.id.groundEdit, "8");
        crucial.findViewById(R.id.typeButton).performClick();
        shadowOf(crucial).receiveResult(shadowOf(crucial).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("typeCodes", new ArrayList<>(List.of("D"))));
        crucial.findViewById(R.id.countyButton).performClick();
        shadowOf(crucial).receiveResult(shadowOf(crucial).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("countyCode", "039").putExtra("townshipCode", "262"));
        crucial.findViewById(R.id.nextButton).performClick();
        waitFor(crucial::isFinishing);
        assertEquals("可用筆數不足", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.records("HI").size());
    }

    @Test
    public void mapEntryWithoutCoordinatesShowsTheFailureToast() throws Exception {
        // The map endpoint returns one rental whose HI93 and HI92 are empty, so it cannot be
        // placed on the map.
        server.route("app/rent_map", r -> "[{\"HI05\":\"大安區電梯套房\",\"HI63\":\"18000\",\"HI31\":\"\",\"HI01\":\"021\","
                + "\"HI02\":\"0001\",\"HI03\":\"S001\",\"HI93\":\"\",\"HI92\":\"\"}]");
        // Only coarse location is granted here.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        openList();
        choose("大安區電梯套房", R.id.object_map);
        SupportMapFragment map = (SupportMapFragment) list.mapFragment.getChildFragmentManager().findFragmentById(R.id.map);
        IGoogleMapDelegate delegate = mock(IGoogleMapDelegate.class, RETURNS_MOCKS);
        // The map callbacks are fed as in the marker test, which lets the page handle the entry
        // that has no coordinates.
        for (OnMapReadyCallback callback : new ArrayList<>(pendingMapCallbacks(map)))
            callback.onMapReady(new GoogleMap(delegate));
        waitFor(() -> "地圖資料讀取失敗，請稍後再試。".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        verify(delegate).setMyLocationEnabled(true); // approximate location alone is enough
    }
}
