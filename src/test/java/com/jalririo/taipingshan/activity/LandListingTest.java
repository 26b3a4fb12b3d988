package com.jalririo.taipingshan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.StandInTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Drives the land list and the pages it opens as Android joins them. */
public abstract class LandListingTest extends StandInTest {
    protected RealtyLandListActivity list;
    /** The intent of the page the list opened last, for its result. */
    protected Intent opened;

    protected int requests(String endpoint) {
        return (int) server.requests.stream().filter(q -> q.endsWith(endpoint)).count();
    }

    /** Waits until a wait dialog is up no more. */
    protected static void settle() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void openList() {
        int loads = requests("Realty_Object_List");
        list = Robolectric.buildActivity(RealtyLandListActivity.class).setup().get();
        reloaded(loads);
    }

    /** Waits for the list's next reload to be shown. */
    protected void reloaded(int before) {
        waitFor(() -> requests("Realty_Object_List") > before);
        settle();
    }

    /** The rendered row of the listing named so, or null. */
    protected View row(String name) {
        ListView listView = list.findViewById(R.id.listView);
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) return row;
        }
        return null;
    }

    protected String rowText(String name, int id) {
        return ((TextView) row(name).findViewById(id)).getText().toString();
    }

    /** Taps the row and picks the action from its menu. */
    protected void choose(String name, int action) {
        ListView listView = list.findViewById(R.id.listView);
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            if (((TextView) listView.getAdapter().getView(i, null, listView).findViewById(R.id.name)).getText().toString().equals(name))
                listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the page the activity opened last, as Android would, and waits for its load. */
    protected <T extends Activity> ActivityController<T> open(Activity from, Class<T> page) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(page.getName(), next.intent.getComponent().getClassName());
        if (from == list) opened = next.intent;
        ActivityController<T> controller = Robolectric.buildActivity(page, next.intent).setup();
        settle();
        return controller;
    }

    /**
     * A page that has finished goes as Android lets it go: it pauses, the list gets its result and
     * resumes, then the page stops (its autosave) and is destroyed. With saves, waits for the save.
     */
    protected void leave(ActivityController<? extends Activity> page, boolean saves) {
        Activity p = page.get();
        int saved = requests("Realty_Land_Object_Edit");
        ShadowToast.reset();
        page.pause();
        shadowOf(list).receiveResult(opened, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        page.stop().destroy();
        if (saves) {
            waitFor(() -> requests("Realty_Land_Object_Edit") > saved);
            waitForToast("儲存完成");
        }
    }
}
