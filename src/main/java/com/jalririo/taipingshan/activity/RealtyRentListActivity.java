/*
 * Supplies the rent-specific parts of RealtyObjectListActivity: the type code HI, the title, the
 * price text, the three rent editor pages, and the up/down task with its delete warning. It also
 * adds a 地圖 item to each object's menu. Choosing that item builds a RentMapFragment from the row's
 * keys "01" to "04" and passes it to showMap. The callback then loads the map's list, and shows
 * its warning text when isPlaced(keys) is false.
 */
package com.jalririo.taipingshan.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.ObjectDeleteWarningDialogFragment;
import com.jalririo.taipingshan.fragment.RentMapFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The agent's rent listings (type HI) and the way into the rent editor pages. A row's 地圖 shows
 * the rental on RentMapFragment over the list; Back closes the map.
 */
public class RealtyRentListActivity extends RealtyObjectListActivity implements RentMapFragment.MapFragmentListener {

    /**
     * Kept in a field so the Runnable passed to showMap reaches the fragment built for the latest
     * map request.
     */
    RentMapFragment mapFragment;

    @Override
    protected String objectType() {
        return "HI";
    }

    @Override
    protected String objectTitle() {
        return "租屋物件";
    }

    @Override
    protected String priceText(JSONObject object) throws JSONException {
        // Example: an HI63 of "15000" gives "15000元". A missing HI63 throws the JSONException to
        // the caller.
        return object.getString("HI63") + "元";
    }

    @Override
    protected Class<?> crucialPage() {
        return RealtyRentObjectEditCrucialActivity.class;
    }

    @Override
    protected Class<?> basePage() {
        return RealtyRentObjectEditBaseActivity.class;
    }

    @Override
    protected Class<?> otherPage() {
        return RealtyRentObjectEditOtherActivity.class;
    }

    @Override
    protected ObjectUpDownNetwork upDownNetwork(HashMap<String, String> data, String service, Bundle keys) {
        return new RealtyRentListUpDownNetwork(data, service, keys);
    }

    @Override
    protected DialogFragment deleteWarning(ObjectUpDownNetwork task) {
        // The cast relies on the task coming from upDownNetwork above, which creates only
        // RealtyRentListUpDownNetwork.
        return ObjectDeleteWarningDialogFragment.newInstance((RealtyRentListUpDownNetwork) task);
    }

    @Override
    protected void onCreateObjectMenu(Menu menu, Bundle keys) {
        menu.add(Menu.NONE, R.id.object_map, Menu.NONE, "地圖");
    }

    @Override
    protected boolean onObjectMenuItem(MenuItem item, Bundle keys) {
        // Returning false lets the caller handle any other menu id.
        if (item.getItemId() != R.id.object_map) return false;
        // Read before showMap and held in a final local, so the callback sees this row's placement
        // even though it runs later.
        final boolean placed = isPlaced(keys);
        mapFragment = RentMapFragment.newInstance(keys.getString("01"), keys.getString("02"), keys.getString("03"), keys.getString("04"));
        showMap(mapFragment, new Runnable() {
            @Override
            public void run() {
                // The map's list loads only inside the callback that showMap is given.
                mapFragment.listLoad();
                if (!placed) mapFragment.warningTextShow();
            }
        });
        return true;
    }

    /** On / off the shelf and delete for a rent listing (ObjectDeleteWarningDialogFragment runs it on confirm). */
    public class RealtyRentListUpDownNetwork extends ObjectUpDownNetwork {
        public RealtyRentListUpDownNetwork(HashMap<String, String> data, String service, Bundle keys) {
            super(data, service, keys);
        }
    }
}
