/*
 * Drives the land listing screen under Robolectric against the test server, covering several
 * flows: adding a listing through the crucial edit page; shelving, unshelving and deleting rows;
 * opening the ad and friend-mail screens; and refusing suspended agents, another agent's listing
 * and an agent out of quota. Each test logs in and opens the list held in the inherited list
 * field. It then acts through views, menu items or faked activity results, and checks toasts, row
 * text, and the records and request counts the server keeps. Where an action reloads the list, the
 * Realty_Object_List count is read first and handed to reloaded to compare against.
 */
package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.FriendDialogFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealtyLandListActivityTest extends LandListingTest {

    /** Fills the required fields of a new listing (county last, checking the toast without it) and presses 新增. */
    private void fill(RealtyLandObjectEditCrucialActivity crucial) {
        ((EditText) crucial.findViewById(R.id.nameEdit)).setText("礁溪溫泉建地");
        ((EditText) crucial.findViewById(R.id.priceEdit)).setText("2400");
        ((EditText) crucial.findViewById(R.id.groundEdit)).setText("120");
        // The type chooser is opened by its button and answered through receiveResult with one
        // type code, so that at the first press only county and township are missing.
        crucial.findViewById(R.id.typeButton).performClick();
        Intent chooser = shadowOf(crucial).getNextStartedActivity();
        shadowOf(crucial).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("typeCodes", new ArrayList<>(List.of("1"))));

        // Without county and township: the toast, and nothing is sent.
        crucial.findViewById(R.id.nextButton).performClick();
        assertEquals("必填欄位請確實填寫。", ShadowToast.getTextOfLatestToast());
        // The toast alone does not show that nothing was sent; the zero count of
        // Realty_Land_Object_Add does.
        assertEquals(0, requests("Realty_Land_Object_Add"));

        // County and township arrive through the same receiveResult route, so the second press of
        // the next button can send the add.
        crucial.findViewById(R.id.countyButton).performClick();
        chooser = shadowOf(crucial).getNextStartedActivity();
        shadowOf(crucial).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("countyCode", "039").putExtra("townshipCode", "262"));
        crucial.findViewById(R.id.nextButton).performClick();
    }

    /**
     * Before adding, the seeded rows show their price in 萬 and their shelf state, and 大里工業地 is not
     * listed for this agent.
     */
    @Test
    public void addsALandListing() throws Exception {
        logIn("agent01");
        openList();
        assertEquals("5800萬", rowText("大安區方正建地", R.id.price));
        assertEquals("上架中", rowText("大安區方正建地", R.id.state));
        assertEquals("已下架", rowText("三峽山景農地", R.id.state));
        assertNull(row("大里工業地"));

        shadowOf(list).clickMenuItem(R.id.action_add);
        ActivityController<RealtyLandObjectEditCrucialActivity> page = open(list, RealtyLandObjectEditCrucialActivity.class);
        RealtyLandObjectEditCrucialActivity crucial = page.get();
        fill(crucial);
        // fill has pressed 新增, and the page finishes once the add succeeds, so this wait covers
        // the add request.
        waitFor(crucial::isFinishing);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        // The added record is read as the last HF record the server holds; its HF03 must be the
        // logged-in agent's S001.
        Map<String, Object> added = server.records("HF").get(server.records("HF").size() - 1);
        assertEquals("礁溪溫泉建地", added.get("HF05"));
        assertEquals("200000", added.get("HF94"));
        assertEquals("S001", added.get("HF03"));

        // The image page is asked for with the new keys; when it closes the list shows the listing.
        int loads = requests("Realty_Object_List");
        leave(page, false);
        // After the add page is left, the list starts the image upload page, whose intent is read
        // through opened.
        ActivityController<ImageUploadActivity> image = open(list, ImageUploadActivity.class);
        assertEquals(3, opened.getIntExtra("type", 0));
        assertEquals("HF", opened.getStringExtra("objectType"));
        // The 04 extra carries the HF04 key of the record just added, which ties the image page to
        // the new listing.
        assertEquals(added.get("HF04"), opened.getStringExtra("04"));
        // Finishing the image page hands control back to the list, which must load again and show
        // the new row with its price in 萬.
        image.get().finish();
        leave(image, false);
        reloaded(loads);
        assertEquals("2400萬", rowText("礁溪溫泉建地", R.id.price));
    }

    /**
     * Each shelf change is followed by a reload of the list before the row's state is read.
     */
    @Test
    public void shelfAndDelete() throws Exception {
        logIn("agent01");
        openList();
        int loads = requests("Realty_Object_List");
        choose("三峽山景農地", R.id.object_on);
        reloaded(loads);
        assertEquals("物件已上架", ShadowToast.getTextOfLatestToast());
        assertEquals("上架中", rowText("三峽山景農地", R.id.state));
        loads = requests("Realty_Object_List");
        choose("三峽山景農地", R.id.object_off);
        reloaded(loads);
        assertEquals("已下架", rowText("三峽山景農地", R.id.state));

        // Delete asks first; cancelling keeps the listing.
        choose("三峽山景農地", R.id.object_delete);
        // The delete warning is a DialogFragment under the tag dialog; its negative button
        // cancels.
        DialogFragment warning = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog");
        warning.getView().findViewById(R.id.negative).performClick();
        // Idling the main looper runs the work posted by the click, so the count below reflects
        // what cancelling did.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The two up/down requests are the shelf and unshelf above; cancelling the delete added
        // none.
        assertEquals(2, requests("Realty_Objects_up_down"));
        assertNotNull(row("三峽山景農地"));

        // Confirming sends the delete, then the list reloads, the row is gone and no HF record
        // keeps the name.
        loads = requests("Realty_Object_List");
        choose("三峽山景農地", R.id.object_delete);
        warning = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog");
        warning.getView().findViewById(R.id.positive).performClick();
        reloaded(loads);
        assertEquals("物件已刪除", ShadowToast.getTextOfLatestToast());
        assertNull(row("三峽山景農地"));
        assertTrue(server.records("HF").stream().noneMatch(r -> r.get("HF05").equals("三峽山景農地")));

        // 廣告 opens the ad page for the listing.
        choose("大安區方正建地", R.id.object_ad);
        // The ad page is started without a result and receives the object type HF and the
        // listing's 04 key 000101.
        Intent ad = shadowOf(list).getNextStartedActivity();
        assertEquals(RealtyAdBuyActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("HF", ad.getStringExtra("type"));
        assertEquals("000101", ad.getStringExtra("04"));
    }

    /**
     * The friend dialog is found under the tag friend; while the own name is empty, send is
     * refused before any request.
     */
    @Test
    public void sendsAListingToFriends() throws Exception {
        logIn("agent01");
        openList();
        choose("大安區方正建地", R.id.object_friend);
        FriendDialogFragment friend = (FriendDialogFragment) list.getSupportFragmentManager().findFragmentByTag("friend");
        ((EditText) friend.getView().findViewById(R.id.editEmail)).setText("amy@example.com,ben@example.com");
        friend.getView().findViewById(R.id.send).performClick();
        assertEquals("朋友的信箱及自己的暱稱不可為空白。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("friend_msg_send"));

        ((EditText) friend.getView().findViewById(R.id.editSelfName)).setText("王小明");
        ((EditText) friend.getView().findViewById(R.id.editText)).setText("這塊地很適合你");
        friend.getView().findViewById(R.id.send).performClick();
        // Two comma-separated addresses give two mails and a toast counting 2 friends, and the
        // mails are stored in the order the addresses were typed.
        waitForToast("已寄送物件資訊給 2 位朋友");
        List<Map<String, Object>> mails = server.list("mails");
        assertEquals(2, mails.size());
        assertEquals("ben@example.com", mails.get(1).get("to"));
        assertEquals("這塊地很適合你", mails.get(1).get("message"));
        // The first mail's listing field joins HF with the listing's keys by slashes, ending in
        // S001 and 000101.
        assertEquals("HF:021/0001/S001/000101", mails.get(0).get("listing"));
        // A successful send removes the dialog.
        assertFalse(friend.isAdded());
    }

    @Test
    public void refusedAgentsAreTurnedAway() throws Exception {
        // agent09 is refused when the list opens: the activity finishes itself and shows the
        // suspension toast.
        logIn("agent09");
        RealtyLandListActivity suspended = org.robolectric.Robolectric.buildActivity(RealtyLandListActivity.class).setup().get();
        waitFor(suspended::isFinishing);
        assertEquals("使用者已被設定為暫停使用狀態", ShadowToast.getTextOfLatestToast());

        // Another agent's listing fails the check on its page.
        logIn("agent01");
        openList();
        // The intent asks the edit page for a listing whose 03 key is S002, not the logged-in
        // agent's S001.
        Intent foreign = new Intent(list, RealtyLandObjectEditCrucialActivity.class)
                .putExtra("01", "042").putExtra("02", "0001").putExtra("03", "S002").putExtra("04", "000103");
        list.startActivityForResult(foreign, 0);
        ActivityController<RealtyLandObjectEditCrucialActivity> page = open(list, RealtyLandObjectEditCrucialActivity.class);
        // The page checks those keys, finishes with 資料驗證失敗, and the listing's record is left in
        // place.
        waitFor(page.get()::isFinishing);
        assertEquals("資料驗證失敗", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("HF").stream().anyMatch(r -> r.get("HF05").equals("大里工業地")));

        // With the quota of listings used up, adding is refused and the page closes.
        long mine = server.records("HF").stream().filter(r -> r.get("HF03").equals("S001")).count();
        // Setting agent01's quota to the number of listings already owned leaves no room for one
        // more.
        server.list("members").stream().filter(m -> m.get("USERID").equals("agent01")).findFirst().get().put("quota", String.valueOf(mine));
        shadowOf(list).clickMenuItem(R.id.action_add);
        page = open(list, RealtyLandObjectEditCrucialActivity.class);
        // fill supplies every required field, so the refusal can only come from the quota; the
        // count of S001 records stays the same.
        fill(page.get());
        waitFor(page.get()::isFinishing);
        assertEquals("可用筆數不足", ShadowToast.getTextOfLatestToast());
        assertEquals(mine, server.records("HF").stream().filter(r -> r.get("HF03").equals("S001")).count());
    }

    @Test
    public void friendMailKeepsThePlusOfAnAddressAndAFailedSendStaysOpen() throws Exception {
        logIn("agent01");
        openList();
        // The address is sent with its plus sign kept, as the server's first mail record shows.
        sendToFriend("amy+land@example.com");
        waitForToast("已寄送物件資訊給 1 位朋友");
        assertEquals("amy+land@example.com", server.list("mails").get(0).get("to"));

        // With the send route throwing, the failure toast shows, and after settle the dialog is
        // still added.
        server.route("app/friend_msg_send", r -> { throw new Exception("down"); });
        FriendDialogFragment friend = sendToFriend("amy@example.com");
        waitForToast("寄送失敗，請稍後再試");
        settle();
        assertTrue(friend.isAdded());
    }

    /**
     * Opens the friend dialog for 大安區方正建地, fills only the own name and the address, presses send
     * and returns the dialog so the caller can check whether it stays open.
     */
    private FriendDialogFragment sendToFriend(String email) {
        choose("大安區方正建地", R.id.object_friend);
        FriendDialogFragment friend = (FriendDialogFragment) list.getSupportFragmentManager().findFragmentByTag("friend");
        ((EditText) friend.getView().findViewById(R.id.editSelfName)).setText("王小明");
        ((EditText) friend.getView().findViewById(R.id.editEmail)).setText(email);
        friend.getView().findViewById(R.id.send).performClick();
        return friend;
    }
}
