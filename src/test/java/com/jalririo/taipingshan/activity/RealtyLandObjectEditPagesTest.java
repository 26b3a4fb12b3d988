/*
 * Walks the three edit pages of an existing land listing: crucial, base and other. The pages hand
 * over to each other through text links and next or previous buttons. Each test closes the current
 * page with leave and picks up the page the list starts next with open. Values typed on one page
 * must survive a round through the pages and reach the server when next is pressed on the last
 * page. After that, the list reloads with the new name and price. Other tests cover deleting from
 * a page through the confirm dialog, save and load failures that must change nothing, and a failed
 * add that keeps what was typed.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jalririo.taipingshan.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealtyLandObjectEditPagesTest extends LandListingTest {
    /**
     * The seeded listing edited here, whose record has HF04 000101.
     */
    private static final String NAME = "大安區方正建地";

    private static String text(Activity page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static void click(Activity page, int id) {
        page.findViewById(id).performClick();
    }

    /**
     * Finds the HF record whose HF04 is 000101, or null once it has been deleted.
     */
    private Map<String, Object> record() {
        return server.records("HF").stream().filter(r -> r.get("HF04").equals("000101")).findFirst().orElse(null);
    }

    /** Confirms or cancels the page's delete warning. */
    private void answerDelete(FragmentActivity page, int button) {
        click(page, R.id.deleteButton);
        // The looper is idled so the warning fragment is added before it is looked up, and again
        // after the answer so its effects have run.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment warning = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog");
        warning.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsThePagesInTurn() throws Exception {
        logIn("agent01");
        openList();
        choose(NAME, R.id.object_edit);
        ActivityController<RealtyLandObjectEditCrucialActivity> crucial = open(list, RealtyLandObjectEditCrucialActivity.class);
        assertEquals(NAME, text(crucial.get(), R.id.nameEdit));
        // The checked choice gets the white text, whichever it is.
        click(crucial.get(), R.id.forecloseYes);
        click(crucial.get(), R.id.forecloseNo);
        click(crucial.get(), R.id.aboriginesLandYes);
        click(crucial.get(), R.id.aboriginesLandNo);
        // sellOpen is never clicked and shows white as the checked default, while forecloseYes,
        // clicked and then unchecked, is back to black.
        for (int id : new int[]{R.id.forecloseNo, R.id.aboriginesLandNo, R.id.sellOpen})
            assertEquals(Color.WHITE, ((RadioButton) crucial.get().findViewById(id)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((RadioButton) crucial.get().findViewById(R.id.forecloseYes)).getCurrentTextColor());
        type(crucial.get(), R.id.nameEdit, "大安區方正建地（降價）");
        // A price begun with "." is no number yet.
        type(crucial.get(), R.id.priceEdit, ".");
        type(crucial.get(), R.id.priceEdit, "5600");
        // The baseText link moves on to the base page, which open then picks up from the list.
        click(crucial.get(), R.id.baseText);
        leave(crucial, true);

        ActivityController<RealtyLandObjectEditBaseActivity> base = open(list, RealtyLandObjectEditBaseActivity.class);
        // The base page starts from the stored appeal text.
        assertEquals("近捷運，方正好規劃", text(base.get(), R.id.appealEdit));
        type(base.get(), R.id.appealEdit, "面寬十米，可自建");
        click(base.get(), R.id.cutSellYes);
        // Next on the base page goes on to the other page.
        click(base.get(), R.id.nextButton);
        leave(base, true);

        // The other page starts from the stored values.
        ActivityController<RealtyLandObjectEditOtherActivity> other = open(list, RealtyLandObjectEditOtherActivity.class);
        assertEquals("8", text(other.get(), R.id.faceRoadEdit));
        assertTrue(((CheckBox) other.get().findViewById(R.id.metroCheck)).isChecked());
        type(other.get(), R.id.feature, "鄰近公園與學校");
        click(other.get(), R.id.parkCheck);
        // The previous button goes back to base, which must still show the typed appeal and
        // cut-sell choice before any final save.
        click(other.get(), R.id.prevButton);
        leave(other, true);

        base = open(list, RealtyLandObjectEditBaseActivity.class);
        assertEquals("面寬十米，可自建", text(base.get(), R.id.appealEdit));
        assertTrue(((RadioButton) base.get().findViewById(R.id.cutSellYes)).isChecked());
        // The crucialText link goes back to crucial, which keeps the new name and the
        // aboriginesLandNo choice.
        click(base.get(), R.id.crucialText);
        leave(base, true);

        crucial = open(list, RealtyLandObjectEditCrucialActivity.class);
        assertEquals("大安區方正建地（降價）", text(crucial.get(), R.id.nameEdit));
        assertTrue(((RadioButton) crucial.get().findViewById(R.id.aboriginesLandNo)).isChecked());
        // The otherText link jumps from crucial straight to other.
        click(crucial.get(), R.id.otherText);
        leave(crucial, true);

        other = open(list, RealtyLandObjectEditOtherActivity.class);
        assertEquals("鄰近公園與學校", text(other.get(), R.id.feature));
        assertTrue(((CheckBox) other.get().findViewById(R.id.parkCheck)).isChecked());
        int loads = requests("Realty_Object_List");
        // Next on the other page ends the edit: the list reloads with the new name, price 5600
        // shows as 5600萬, and the record's HF21 is Y.
        click(other.get(), R.id.nextButton);
        leave(other, true);
        reloaded(loads);
        assertEquals("5600萬", rowText("大安區方正建地（降價）", R.id.price));
        assertEquals("Y", record().get("HF21"));
    }

    @Test
    public void deletesFromAPage() throws Exception {
        logIn("agent01");
        openList();
        choose(NAME, R.id.object_edit);
        ActivityController<RealtyLandObjectEditCrucialActivity> crucial = open(list, RealtyLandObjectEditCrucialActivity.class);

        // Cancelled: nothing is deleted, and the list still reloads once the page is left.
        answerDelete(crucial.get(), R.id.negative);
        assertFalse(crucial.get().isFinishing());
        assertEquals(0, requests("Realty_Objects_up_down"));
        int loads = requests("Realty_Object_List");
        // The done menu item is how the page is left here, with no change made.
        shadowOf(crucial.get()).clickMenuItem(R.id.action_done);
        leave(crucial, true);
        reloaded(loads);

        choose(NAME, R.id.object_edit);
        crucial = open(list, RealtyLandObjectEditCrucialActivity.class);
        // This time the delete is made from the other page, reached through the otherText link.
        click(crucial.get(), R.id.otherText);
        leave(crucial, true);
        ActivityController<RealtyLandObjectEditOtherActivity> other = open(list, RealtyLandObjectEditOtherActivity.class);
        loads = requests("Realty_Object_List");
        // Both counts are taken before confirming, so a later edit save of the deleted listing
        // would show up.
        int saves = requests("Realty_Land_Object_Edit");
        answerDelete(other.get(), R.id.positive);
        waitFor(other.get()::isFinishing);
        assertEquals("物件已刪除", ShadowToast.getTextOfLatestToast());
        leave(other, false);
        reloaded(loads);
        assertNull(row(NAME));
        assertNull(record());
        // Nothing is saved for the deleted listing: the next page's load runs after any save.
        choose("三峽山景農地", R.id.object_edit);
        open(list, RealtyLandObjectEditCrucialActivity.class);
        assertEquals(saves, requests("Realty_Land_Object_Edit"));
        assertNull("物件已刪除 stays the last toast", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failuresAreToldAndOverwriteNothing() throws Exception {
        logIn("agent01");
        openList();
        choose(NAME, R.id.object_edit);
        ActivityController<RealtyLandObjectEditCrucialActivity> crucial = open(list, RealtyLandObjectEditCrucialActivity.class);
        // The edit route throws from here on, so moving to base attempts a save that fails with
        // the failure toast.
        server.route("app/Realty_Land_Object_Edit", r -> { throw new Exception("down"); });
        type(crucial.get(), R.id.nameEdit, "大安區方正建地（降價）");
        click(crucial.get(), R.id.baseText);
        leave(crucial, false);
        waitForToast("儲存失敗，請稍後再試");

        // Pages whose load failed save nothing: each next page's load runs after any save.
        server.route("app/Realty_Object_Raw", r -> { throw new Exception("down"); });
        // The count is taken after the first failed save, so only saves from pages that failed to
        // load are compared.
        int saves = requests("Realty_Land_Object_Edit");
        ActivityController<RealtyLandObjectEditBaseActivity> base = open(list, RealtyLandObjectEditBaseActivity.class);
        click(base.get(), R.id.otherText);
        leave(base, false);
        ActivityController<RealtyLandObjectEditOtherActivity> other = open(list, RealtyLandObjectEditOtherActivity.class);
        click(other.get(), R.id.prevButton);
        leave(other, false);
        open(list, RealtyLandObjectEditBaseActivity.class);
        assertEquals(saves, requests("Realty_Land_Object_Edit"));
    }

    @Test
    public void aFailedAddKeepsWhatWasTyped() throws Exception {
        logIn("agent01");
        openList();
        shadowOf(list).clickMenuItem(R.id.action_add);
        RealtyLandObjectEditCrucialActivity crucial = open(list, RealtyLandObjectEditCrucialActivity.class).get();
        type(crucial, R.id.nameEdit, "礁溪溫泉建地");
        type(crucial, R.id.priceEdit, "2400");
        type(crucial, R.id.groundEdit, "120");
        // The chooser results are given straight to onActivityResult with ChooseActivity's request
        // codes, so no chooser is started.
        crucial.onActivityResult(ChooseActivity.OBJECT_EDIT_LAND_TYPE_CHOOSE, Activity.RESULT_OK, new Intent().putStringArrayListExtra("typeCodes", new ArrayList<>(List.of("1"))));
        crucial.onActivityResult(ChooseActivity.OBJECT_EDIT_COUNTY_CHOOSE, Activity.RESULT_OK, new Intent().putExtra("countyCode", "039").putExtra("townshipCode", "262"));
        server.route("app/Realty_Land_Object_Add", r -> { throw new Exception("down"); });
        click(crucial, R.id.nextButton);
        // settle lets the failed add finish; the page then stays open with the typed name kept.
        settle();
        assertEquals("新增失敗，請稍後再試", ShadowToast.getTextOfLatestToast());
        assertEquals("礁溪溫泉建地", text(crucial, R.id.nameEdit));
        assertFalse(crucial.isFinishing());
    }
}
