/*
 * Drives the house listing screens end to end under Robolectric against the test server. Each test
 * logs in as an agent and opens RealtyHouseListActivity, then waits until its list request is
 * counted and no wait dialog shows. Row actions go through each row's popup menu. Each page the
 * list starts is taken from the list's started-intent queue, built on that intent, and later ended
 * by leave(), which hands its result code back to the list between pause and stop. Per-endpoint
 * request counts and the server's HD records show whether saves, reloads and deletes happened.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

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

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The house jobs as an agent does them: from the list (房屋 in the objects menu) into the pages. */
public class RealtyHouseListActivityTest extends StandInTest {
    /**
     * The list activity whose rows, menus and started intents every helper reads; set by
     * openList().
     */
    RealtyHouseListActivity list;
    /**
     * Last page intent taken from the list; leave() returns the page's result under it, so each
     * open() or hand-taken intent must come before its matching leave().
     */
    ShadowActivity.IntentForResult opened;

    /** Play services is not here: the map is ready at once, over a mocked delegate. */
    @Implements(SupportMapFragment.class)
    public static class ReadyMap {
        /**
         * Static because Robolectric creates shadow instances itself; each map test sets it before
         * the list asks for a map.
         */
        static GoogleMap map;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // Calls back at once, so marker and camera calls happen inside the menu tap that opens
            // the map.
            callback.onMapReady(map);
        }
    }

    private int requests(String endpoint) {
        // Counts every recorded request path ending in the endpoint, repeats included; tests
        // compare a count taken before an action with one after.
        return (int) server.requests.stream().filter(q -> q.endsWith(endpoint)).count();
    }

    private Map<String, Object> house(String name) {
        // First HD record whose HD05 equals the name, or null when it was deleted or never added.
        return server.records("HD").stream().filter(r -> r.get("HD05").equals(name)).findFirst().orElse(null);
    }

    private static void settle() { // no wait dialog up
        // Also passes when no dialog was ever shown, so it cannot tell an action that never
        // started from one that finished.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private void reloaded(int before) {
        // The count must rise past the value taken before the action; a value taken after could
        // wait for a reload that already happened.
        waitFor(() -> requests("Realty_Object_List") > before);
        settle();
    }

    private void openList() {
        // Read before the activity is built, because setup() already sends the first list request.
        int loads = requests("Realty_Object_List");
        list = Robolectric.buildActivity(RealtyHouseListActivity.class).setup().get();
        reloaded(loads);
    }

    /** The rendered row of the listing named so (its position as the tag), or null. */
    private View row(String name) {
        ListView listView = list.findViewById(R.id.listView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A fresh view per position (no convertView), so the tag set here belongs to this row
            // only.
            View row = listView.getAdapter().getView(i, null, listView);
            // Keeps the position so choose() can pass it to performItemClick.
            row.setTag(i);
            if (text(row, R.id.name).equals(name)) return row;
        }
        // Null when no row shows that name, as for another agent's house or a deleted one.
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the row and picks the action from its menu. */
    private void choose(String name, int action) {
        // The name must be listed: a null row fails at getTag on the next line.
        View row = row(name);
        ((ListView) list.findViewById(R.id.listView)).performItemClick(row, (int) row.getTag(), 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the menu item; action must be an id in that row's
        // menu or findItem gives null.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
        // Runs work the listener posted to the main looper, such as fragment transactions, before
        // the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the page the list opened last, as Android would, and waits for its load. */
    private <T extends Activity> ActivityController<T> open(Class<T> page) {
        // Consumes the next started intent, so each open() matches exactly one start by the list.
        opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(page.getName(), opened.intent.getComponent().getClassName());
        // setup() takes the page through create, start and resume, so its load begins here and
        // settle() waits for it.
        ActivityController<T> controller = Robolectric.buildActivity(page, opened.intent).setup();
        settle();
        return controller;
    }

    /** A finished page pauses, the list gets its result, then the page stops (its autosave) and goes. */
    private void leave(ActivityController<? extends Activity> page, int resultCode, boolean saves) {
        Activity p = page.get();
        // Checked before pause: in these tests 97 makes the list open Base, 96 Other, 98 the image
        // page, and 0 ends the editor.
        assertEquals(resultCode, shadowOf(p).getResultCode());
        int saved = requests("Realty_House_Object_Edit");
        // Cleared so that the save toast waited for must be a new one, not one left by the page.
        ShadowToast.reset();
        page.pause();
        // The list gets the result after the page pauses and before it stops, the order in which a
        // finishing page returns its result.
        shadowOf(list).receiveResult(opened.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        page.stop().destroy();
        // With saves true both a new edit request and the save toast are needed; with false
        // nothing is waited on and callers check the counts themselves.
        if (saves) waitFor(() -> requests("Realty_House_Object_Edit") > saved && "儲存完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the ChooseActivity the page started, taps the rows and hands its answer back to the page. */
    private static void pick(RealtyHouseObjectEditCrucialActivity page, int... rows) {
        ShadowActivity.IntentForResult in = shadowOf(page).getNextStartedActivityForResult();
        // The chooser runs as its own activity on the intent the page started.
        ChooseActivity chooser = Robolectric.buildActivity(ChooseActivity.class, in.intent).setup().get();
        // Null view and the position as both row and id: only the position is given to the
        // chooser.
        for (int row : rows) ((ListView) chooser.findViewById(R.id.listView)).performItemClick(null, row, row);
        // Only choosers with a send button need it pressed; the others answer on the row tap.
        if (chooser.findViewById(R.id.send) != null) chooser.findViewById(R.id.send).performClick();
        // A chooser that starts another (county, then township) needs that answer before it can
        // answer the page.
        ShadowActivity.IntentForResult nested = shadowOf(chooser).getNextStartedActivityForResult();
        if (nested != null) { // county, then its first township
            ChooseActivity township = Robolectric.buildActivity(ChooseActivity.class, nested.intent).setup().get();
            ((ListView) township.findViewById(R.id.listView)).performItemClick(null, 0, 0);
            chooser.onActivityResult(nested.requestCode, Activity.RESULT_OK, shadowOf(township).getResultIntent());
        }
        // Delivered straight to the page, as if the chooser had finished.
        page.onActivityResult(in.requestCode, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /** The intent the list opens a page of the listing with: its four keys. */
    private Intent pageOf(Class<?> page, String name) {
        Intent in = new Intent(list, page);
        // HD01 to HD04 go in as extras 01 to 04; the name must have a record, or house() returns
        // null and this throws.
        for (String k : new String[]{"01", "02", "03", "04"}) in.putExtra(k, (String) house(name).get("HD" + k));
        return in;
    }

    /** The required fields of a new house, its type and county through the real pickers. */
    private static void fillNewHouse(RealtyHouseObjectEditCrucialActivity add) {
        type(add, R.id.nameEdit, "頭城海景公寓");
        type(add, R.id.priceEdit, "880");
        type(add, R.id.groundEdit, "27.5");
        add.findViewById(R.id.typeButton).performClick();
        // Row 3 of the type chooser, which the test expects to read 公寓.
        pick(add, 3);
        add.findViewById(R.id.countyButton).performClick();
        // Row 0 of the counties; pick() then takes the first township.
        pick(add, 0);
    }

    /** Turns the open NumberDialogFragment to the row and confirms. */
    private static void pickNumber(AppCompatActivity page, int row) {
        // Lets the pending dialog transaction run so findFragmentByTag can see the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("Dialog");
        ((NumberPicker) dialog.getView().findViewById(R.id.numberPicker)).setValue(row);
        // Confirms, then idles so the page updates its fields before the test reads them.
        dialog.getView().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheHousesAndAddsOne() throws Exception {
        logIn("agent01");
        openList();
        // The list shows the price followed by 萬, as 1280萬.
        assertEquals("1280萬", text(row("宜蘭市區透天"), R.id.price));
        assertEquals("已下架", text(row("大安森林公園電梯大樓"), R.id.state));
        assertNull(row("羅東別墅")); // agent02's

        shadowOf(list).clickMenuItem(R.id.action_add);
        ActivityController<RealtyHouseObjectEditCrucialActivity> page = open(RealtyHouseObjectEditCrucialActivity.class);
        RealtyHouseObjectEditCrucialActivity add = page.get();
        // Next with empty required fields keeps the page open and only shows a toast.
        add.findViewById(R.id.nextButton).performClick();
        assertEquals("必填欄位請確實填寫。", ShadowToast.getTextOfLatestToast());

        fillNewHouse(add);
        assertEquals("公寓", text(add, R.id.typeButton));
        assertEquals("宜蘭縣 宜蘭市", text(add, R.id.countyButton));
        // The expected value equals 880 × 10000 / 27.5 = 320000, from the price and ground typed
        // above.
        assertEquals("320000", text(add, R.id.groundPriceText));
        // With the server down the add fails and what was typed stays.
        server.stop();
        add.findViewById(R.id.nextButton).performClick();
        waitFor(() -> "新增失敗，請稍後再試".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("頭城海景公寓", text(add, R.id.nameEdit));
        // A new server goes into the field the helpers read; the second tap sends the same typed
        // fields again.
        server = standin.StandInServer.start();
        add.findViewById(R.id.nextButton).performClick();
        // On success the page finishes itself; waiting on isFinishing avoids a fixed delay.
        waitFor(add::isFinishing);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> rec = house("頭城海景公寓");
        // HD01, HD03 and HD04 are the keys pageOf sends; HD04 100005 is also the 04 extra the
        // image page gets below.
        assertEquals("4 039 260 S001 100005", rec.get("HD17") + " " + rec.get("HD01") + " " + rec.get("HD63") + " " + rec.get("HD03") + " " + rec.get("HD04"));

        // The image page comes next for the new keys; when it closes the list shows the house.
        leave(page, 98, false);
        ActivityController<ImageUploadActivity> image = open(ImageUploadActivity.class);
        assertEquals("100005", opened.intent.getStringExtra("04"));
        // Taken before finish, since the list reloads as soon as it receives the image page's
        // result.
        int loads = requests("Realty_Object_List");
        image.get().finish();
        leave(image, 0, false);
        reloaded(loads);
        assertEquals("880萬", text(row("頭城海景公寓"), R.id.price));
    }

    @Test
    public void editsTheCrucialBaseAndOtherPagesInTurn() throws Exception {
        logIn("agent01");
        openList();
        choose("宜蘭市區透天", R.id.object_edit);
        ActivityController<RealtyHouseObjectEditCrucialActivity> crucial = open(RealtyHouseObjectEditCrucialActivity.class);
        assertEquals("1280", text(crucial.get(), R.id.priceEdit));
        type(crucial.get(), R.id.priceEdit, "1300");
        crucial.get().findViewById(R.id.baseText).performClick();
        // 97 leads to Base; saves is true because the page's stop stores the new price 1300.
        leave(crucial, 97, true);

        // Base: year, month and day pickers, the age, elevator and material.
        ActivityController<RealtyHouseObjectEditBaseActivity> base = open(RealtyHouseObjectEditBaseActivity.class);
        // The current year minus 1911: if rocYear is 113, the stored 95 gives an age of 18.
        int rocYear = Calendar.getInstance().get(Calendar.YEAR) - 1911;
        assertEquals("95", text(base.get(), R.id.buildYearEdit));
        assertEquals("屋齡約(" + (rocYear - 95) + ")年", text(base.get(), R.id.buildYearsTextView));
        base.get().findViewById(R.id.buildYearEdit).performClick();
        // The test takes row 0 of the year picker to be rocYear - 85, so year 100 is row 100 -
        // (rocYear - 85); with rocYear 113 that is row 72 and the age 13.
        pickNumber(base.get(), 100 - (rocYear - 85));
        assertEquals("屋齡約(" + (rocYear - 100) + ")年", text(base.get(), R.id.buildYearsTextView));
        base.get().findViewById(R.id.buildMonthEdit).performClick();
        // Month row 11 is stored as 12 in the record checked below.
        pickNumber(base.get(), 11);
        // Clearing the day stores 0.
        base.get().findViewById(R.id.buildDayClearButton).performClick();
        base.get().findViewById(R.id.elevatorYes).performClick();
        ((Spinner) base.get().findViewById(R.id.mainMaterialsSpinner)).setSelection(4);
        type(base.get(), R.id.communityEdit, "幸福社區");
        base.get().findViewById(R.id.nextButton).performClick();
        // 96 leads to Other, and Base's stop saves what was set.
        leave(base, 96, true);
        Map<String, Object> rec = house("宜蘭市區透天");
        // Year 100, month 12, cleared day 0, elevator Y, material position 4 and the community, in
        // that order.
        assertEquals("100 12 0 Y 4 幸福社區", rec.get("HD146") + " " + rec.get("HD147") + " " + rec.get("HD148") + " "
                + rec.get("HD118") + " " + rec.get("HD18") + " " + rec.get("HD64"));

        // Other: 地坪, facing, parking, facilities and the feature text (sent encoded twice).
        ActivityController<RealtyHouseObjectEditOtherActivity> other = open(RealtyHouseObjectEditOtherActivity.class);
        // Position 2 for a house whose stored HD14 is 3, as the next test reads: the stored value
        // is one more than the position.
        assertEquals(2, ((Spinner) other.get().findViewById(R.id.buildFaceSpinner)).getSelectedItemPosition());
        assertEquals("平面車位", text(other.get(), R.id.parkingEdit));
        type(other.get(), R.id.floorGroundEdit, "30.5坪");
        ((Spinner) other.get().findViewById(R.id.buildFaceSpinner)).setSelection(6);
        ((CheckBox) other.get().findViewById(R.id.parkingCheck)).setChecked(false);
        // Unchecking parking disables its text, and the record below gets an empty HD20.
        assertTrue(!other.get().findViewById(R.id.parkingEdit).isEnabled());
        ((CheckBox) other.get().findViewById(R.id.metroCheck)).setChecked(true);
        ((CheckBox) other.get().findViewById(R.id.schoolCheck)).setChecked(false);
        // The ampersand and percent sign test the twice-encoded feature text; the record must get
        // it back unchanged.
        type(other.get(), R.id.feature, "近捷運 & 公園，100%採光");
        // 上一頁 returns 97, so Base opens again.
        other.get().findViewById(R.id.prevButton).performClick();
        leave(other, 97, true);
        rec = house("宜蘭市區透天");
        // Spinner position 6 is stored as 7; HD20 is empty because parking was unchecked.
        assertEquals("30.5坪|7||Y|Y|近捷運 & 公園，100%採光", rec.get("HD22") + "|" + rec.get("HD14") + "|" + rec.get("HD20") + "|"
                + rec.get("HD86") + "|" + rec.get("HD139") + "|" + rec.get("HD07"));

        // Back on Base (the Other page's 上一頁) its values come back; then on to Other again.
        base = open(RealtyHouseObjectEditBaseActivity.class);
        // A new Base instance, the earlier one destroyed in leave(), shows what was saved.
        assertEquals("100", text(base.get(), R.id.buildYearEdit));
        assertTrue(((RadioButton) base.get().findViewById(R.id.elevatorYes)).isChecked());
        assertEquals(4, ((Spinner) base.get().findViewById(R.id.mainMaterialsSpinner)).getSelectedItemPosition());
        // otherText goes straight on to Other with result 96.
        base.get().findViewById(R.id.otherText).performClick();
        leave(base, 96, true);
        other = open(RealtyHouseObjectEditOtherActivity.class);
        assertEquals(6, ((Spinner) other.get().findViewById(R.id.buildFaceSpinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) other.get().findViewById(R.id.metroCheck)).isChecked());
        assertTrue(!((CheckBox) other.get().findViewById(R.id.parkingCheck)).isChecked());
        assertEquals("近捷運 & 公園，100%採光", text(other.get(), R.id.feature));

        // 完成 closes the editor and the list shows the new price.
        int loads = requests("Realty_Object_List");
        other.get().findViewById(R.id.nextButton).performClick();
        // Result 0 ends the editor; its stop still saves, so the reload shows 1300萬.
        leave(other, 0, true);
        reloaded(loads);
        assertEquals("1300萬", text(row("宜蘭市區透天"), R.id.price));
    }

    @Test
    public void pagesLeftWithoutTheirRecordSaveNothing() throws Exception {
        logIn("agent01");
        openList();
        // The server is down; the first load fails only after its Other page has been left.
        CountDownLatch late = new CountDownLatch(1);
        // The handler blocks up to 20 s on the latch and then throws, so this page's load is still
        // running when it is left; once counted down, later calls to this route throw at once.
        server.route("app/Realty_Object_Raw", r -> { late.await(20, TimeUnit.SECONDS); throw new Exception("down"); });
        // Started directly with the record keys, without the row menu.
        list.startActivityForResult(pageOf(RealtyHouseObjectEditOtherActivity.class, "宜蘭市區透天"), 0);
        // Taken by hand because open() would settle and so wait on the blocked load.
        opened = shadowOf(list).getNextStartedActivityForResult();
        ActivityController<RealtyHouseObjectEditOtherActivity> other = Robolectric.buildActivity(RealtyHouseObjectEditOtherActivity.class, opened.intent).setup();
        other.get().finish();
        // Left before its load answers: result 0 and no save expected.
        leave(other, 0, false);
        // Releases the blocked request so it fails after the page is gone.
        late.countDown();
        // Base and Other left after their load failed: no save, so the stored house stays as it was.
        list.startActivityForResult(pageOf(RealtyHouseObjectEditBaseActivity.class, "宜蘭市區透天"), 0);
        ActivityController<RealtyHouseObjectEditBaseActivity> base = open(RealtyHouseObjectEditBaseActivity.class);
        base.get().finish();
        leave(base, 0, false);
        list.startActivityForResult(pageOf(RealtyHouseObjectEditOtherActivity.class, "宜蘭市區透天"), 0);
        other = open(RealtyHouseObjectEditOtherActivity.class);
        other.get().finish();
        int loads = requests("Realty_Object_List");
        leave(other, 0, false);
        reloaded(loads); // after any save the pages posted
        // No edit request at all in this test, from any of the three pages.
        assertEquals(0, requests("Realty_House_Object_Edit"));
        // The house keeps its stored values.
        assertEquals("1|3|近宜蘭火車站，生活機能佳。", house("宜蘭市區透天").get("HD18") + "|" + house("宜蘭市區透天").get("HD14") + "|"
                + house("宜蘭市區透天").get("HD07"));
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.maps", shadows = ReadyMap.class)
    public void mapShowsTheHouseAtItsCoordinates() throws Exception {
        // RETURNS_MOCKS so calls made through GoogleMap get mock objects back instead of null.
        IGoogleMapDelegate delegate = mock(IGoogleMapDelegate.class, RETURNS_MOCKS);
        ICameraUpdateFactoryDelegate cameras = mock(ICameraUpdateFactoryDelegate.class, RETURNS_MOCKS);
        // The camera mock is later checked for the zoom call.
        CameraUpdateFactory.zza(cameras);
        BitmapDescriptorFactory.zza(mock(zzi.class, RETURNS_MOCKS));
        // Set before the list opens the map, so the shadow's getMapAsync hands this map over.
        ReadyMap.map = new GoogleMap(delegate);
        logIn("agent01");
        openList();

        choose("宜蘭市區透天", R.id.object_map);
        settle();
        ArgumentCaptor<MarkerOptions> marker = ArgumentCaptor.forClass(MarkerOptions.class);
        // Exactly one marker so far.
        verify(delegate).addMarker(marker.capture());
        assertEquals("宜蘭市區透天", marker.getValue().getTitle());
        assertEquals("1280", marker.getValue().getSnippet());
        assertEquals(new LatLng(24.7571, 121.7537), marker.getValue().getPosition());
        // Zoom 16 on the same position as the marker.
        verify(cameras).newLatLngZoom(new LatLng(24.7571, 121.7537), 16.0f);
        // With coordinates there is no sheet view.
        assertNull(list.mapFragment.getView().findViewById(R.id.sheet));

        // Back closes the map; a house without coordinates gets no marker, and the sheet says why.
        list.getSupportFragmentManager().popBackStackImmediate();
        choose("礁溪溫泉套房", R.id.object_map);
        settle();
        // verify means exactly once over the mock's whole life, so this passes only if the second
        // house added no marker.
        verify(delegate).addMarker(marker.capture());
        TextView message = list.mapFragment.getView().findViewById(R.id.sheetMsg);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("此物件沒有座標，無法在地圖上顯示。", message.getText().toString());

        // No answer from the server: the list says so in a toast.
        list.getSupportFragmentManager().popBackStackImmediate();
        // With the server stopped the map request gets no answer.
        server.stop();
        choose("大安森林公園電梯大樓", R.id.object_map);
        settle();
        assertEquals("地圖資料讀取失敗，請稍後再試。", ShadowToast.getTextOfLatestToast());
        // The failure shows only as a toast; the sheet message stays hidden.
        assertEquals(View.GONE, list.mapFragment.getView().findViewById(R.id.sheetMsg).getVisibility());
        server = standin.StandInServer.start();
    }

    @Test
    public void shelfAndDeleteFromTheListAndFromAPage() throws Exception {
        logIn("agent01");
        openList();
        int loads = requests("Realty_Object_List");
        // Shelving reloads the list; the state column goes from 已下架 to 上架中.
        choose("大安森林公園電梯大樓", R.id.object_on);
        reloaded(loads);
        assertEquals("物件已上架", ShadowToast.getTextOfLatestToast());
        assertEquals("上架中", text(row("大安森林公園電梯大樓"), R.id.state));
        loads = requests("Realty_Object_List");
        choose("大安森林公園電梯大樓", R.id.object_off);
        reloaded(loads);
        assertEquals("已下架", text(row("大安森林公園電梯大樓"), R.id.state));

        loads = requests("Realty_Object_List");
        choose("大安森林公園電梯大樓", R.id.object_delete);
        // The delete question uses tag dialog in lower case, unlike the number picker's Dialog.
        DialogFragment warning = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog");
        warning.getView().findViewById(R.id.positive).performClick();
        reloaded(loads);
        assertEquals("物件已刪除", ShadowToast.getTextOfLatestToast());
        assertNull(row("大安森林公園電梯大樓"));

        // From a page: the Crucial page's delete closes it, and the list reloads once it is done.
        choose("礁溪溫泉套房", R.id.object_edit);
        ActivityController<RealtyHouseObjectEditCrucialActivity> page = open(RealtyHouseObjectEditCrucialActivity.class);
        page.get().findViewById(R.id.deleteButton).performClick();
        // Idle so the question fragment is added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        warning = (DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("dialog");
        warning.getView().findViewById(R.id.positive).performClick();
        waitFor(page.get()::isFinishing);
        assertEquals("物件已刪除", ShadowToast.getTextOfLatestToast());
        loads = requests("Realty_Object_List");
        // Edit requests so far; the last assert checks that no page saved after this.
        int saves = requests("Realty_House_Object_Edit");
        // No save expected from the deleted page's stop.
        leave(page, 0, false);
        reloaded(loads);
        assertNull(row("礁溪溫泉套房"));
        // Gone from the server records too, not only from the list.
        assertNull(house("礁溪溫泉套房"));

        // A delete the server does not answer is told, and the page stays open with the listing.
        server.route("app/Realty_Objects_up_down", r -> { throw new Exception("down"); });
        // Other first, then Crucial, each with the route throwing; both pages stay open and are
        // never left, so their stop never runs.
        for (Class<? extends AppCompatActivity> p : Arrays.asList(RealtyHouseObjectEditOtherActivity.class, RealtyHouseObjectEditCrucialActivity.class)) {
            list.startActivityForResult(pageOf(p, "宜蘭市區透天"), 0);
            AppCompatActivity open = open(p).get();
            open.findViewById(R.id.deleteButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((DialogFragment) open.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.positive).performClick();
            // Unlike settle(), this needs a dialog that appeared and then closed, so it cannot
            // pass before the delete's wait dialog shows.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("刪除失敗，請稍後再試", ShadowToast.getTextOfLatestToast());
            assertTrue(!open.isFinishing());
        }
        // The record is still there.
        assertEquals("宜蘭市區透天", house("宜蘭市區透天").get("HD05"));
        // Nothing was saved for the deleted listing: the pages' loads ran after any save.
        assertEquals(saves, requests("Realty_House_Object_Edit"));
    }

    @Test
    public void pagesKeepToTheirRules() throws Exception {
        logIn("agent01");
        openList();
        // 層屋 is open only for the types that have it (電梯大樓 yes, 透天厝 no).
        list.startActivityForResult(pageOf(RealtyHouseObjectEditBaseActivity.class, "大安森林公園電梯大樓"), 0);
        // Elevator building: enabled.
        assertTrue(open(RealtyHouseObjectEditBaseActivity.class).get().findViewById(R.id.floorRemarkEdit).isEnabled());
        list.startActivityForResult(pageOf(RealtyHouseObjectEditBaseActivity.class, "宜蘭市區透天"), 0);
        assertTrue(!open(RealtyHouseObjectEditBaseActivity.class).get().findViewById(R.id.floorRemarkEdit).isEnabled());
        // A house without a material shows the hint and keeps no material when left as it is; the
        // first material can be picked too.
        list.startActivityForResult(pageOf(RealtyHouseObjectEditBaseActivity.class, "礁溪溫泉套房"), 0);
        ActivityController<RealtyHouseObjectEditBaseActivity> base = open(RealtyHouseObjectEditBaseActivity.class);
        // Unchecked cast; the spinner's adapter is taken to be an ArrayAdapter of strings.
        ArrayAdapter<String> materials = (ArrayAdapter<String>) ((Spinner) base.get().findViewById(R.id.mainMaterialsSpinner)).getAdapter();
        // Looked up by label, then checked as a selectable entry at that position.
        assertTrue(materials.isEnabled(materials.getPosition("鋼筋混凝土(RC)")));
        base.get().finish();
        // Left untouched, the page still saves, yet HD18 stays empty instead of taking the hint's
        // position.
        leave(base, 0, true);
        assertEquals("", house("礁溪溫泉套房").get("HD18"));

        // Another agent's house is refused.
        list.startActivityForResult(pageOf(RealtyHouseObjectEditCrucialActivity.class, "羅東別墅"), 0);
        // The page closes itself once the key check fails.
        waitFor(open(RealtyHouseObjectEditCrucialActivity.class).get()::isFinishing);
        assertEquals("資料驗證失敗", ShadowToast.getTextOfLatestToast());

        // With the agent's quota used up an add is refused and the page closes.
        server.list("members").stream().filter(m -> m.get("USERID").equals("agent01")).forEach(m -> m.put("quota", "3"));
        // The quota was set to 3 for agent01 only, who has at least three listings shown in these
        // tests.
        shadowOf(list).clickMenuItem(R.id.action_add);
        RealtyHouseObjectEditCrucialActivity add = open(RealtyHouseObjectEditCrucialActivity.class).get();
        fillNewHouse(add);
        add.findViewById(R.id.nextButton).performClick();
        // A refused add closes the page, unlike the failed add in the first test, which stayed
        // open.
        waitFor(add::isFinishing);
        assertEquals("可用筆數不足", ShadowToast.getTextOfLatestToast());
        // Nothing was stored.
        assertNull(house("頭城海景公寓"));
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.maps", shadows = ReadyMap.class)
    public void mapEntryWithoutCoordinatesShowsTheFailureToast() throws Exception {
        IGoogleMapDelegate delegate = mock(IGoogleMapDelegate.class, RETURNS_MOCKS);
        ReadyMap.map = new GoogleMap(delegate);
        // Only coarse location is granted, yet the delegate must still be told to show the
        // location.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Replaces the map answer with one record for this house whose HD93 and HD92 are empty;
        // the test expects the failure toast for it.
        server.route("app/house_map", r -> "[{\"HD05\":\"礁溪溫泉套房\",\"HD12\":\"560\",\"HD31\":\"\",\"HD01\":\"039\","
                + "\"HD02\":\"0001\",\"HD03\":\"S001\",\"HD93\":\"\",\"HD92\":\"\"}]");
        logIn("agent01");
        openList();
        choose("礁溪溫泉套房", R.id.object_map);
        settle();
        assertEquals("地圖資料讀取失敗，請稍後再試。", ShadowToast.getTextOfLatestToast());
        verify(delegate).setMyLocationEnabled(true); // approximate location alone is enough
    }

    @Test
    public void deleteQuestionRebuiltAfterRotationClosesAndTheListStillReloads() throws Exception {
        logIn("agent01");
        openList();
        choose("礁溪溫泉套房", R.id.object_edit);
        ActivityController<RealtyHouseObjectEditCrucialActivity> page = open(RealtyHouseObjectEditCrucialActivity.class);
        page.get().findViewById(R.id.deleteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the page and builds a new instance; the assert below expects the
        // question not to come back.
        page.recreate();
        settle();
        assertNull(page.get().getSupportFragmentManager().findFragmentByTag("dialog"));
        int loads = requests("Realty_Object_List");
        // page.get() now returns the new instance, which is the one finished.
        page.get().finish();
        leave(page, 0, false);
        // The list still reloads although the delete was never confirmed.
        reloaded(loads);
    }
}
