package com.jalririo.taipingshan.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

    static final int OBJECT_MAP = Menu.FIRST;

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
        return new RealtyHouseListUpDownNetwork(data, service, keys);
    }

    @Override
    protected DialogFragment deleteWarning(ObjectUpDownNetwork task) {
        return ObjectDeleteWarningDialogFragment.newInstance((RealtyHouseListUpDownNetwork) task);
    }

    @Override
    protected void onCreateObjectMenu(Menu menu, Bundle keys) {
        menu.add(Menu.NONE, OBJECT_MAP, Menu.NONE, "地圖");
    }

    @Override
    protected boolean onObjectMenuItem(MenuItem item, Bundle keys) {
        if (item.getItemId() != OBJECT_MAP) return false;
        final boolean placed = isPlaced(keys);
        mapFragment = RentMapFragment.newInstance(keys.getString("01"), keys.getString("02"), keys.getString("03"), keys.getString("04"));
        // The fragment loads only when asked, and only once it is resumed (its map is set up then).
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f != mapFragment) return;
                fm.unregisterFragmentLifecycleCallbacks(this);
                mapFragment.listLoad();
                if (!placed) mapFragment.warningTextShow();
            }
        }, false);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, mapFragment)
                .addToBackStack("map")
                .commit();
        return true;
    }

    /** Whether the listing has the coordinates a marker needs (the map shows none otherwise). */
    boolean isPlaced(Bundle keys) {
        for (JSONObject object : objects) {
            if (keysOf(object).getString("04").equals(keys.getString("04"))) {
                try {
                    Double.parseDouble(object.optString("HI93"));
                    Double.parseDouble(object.optString("HI92"));
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /** The map's reply could not be read. */
    @Override
    public void showWarningDialog() {
        Toast.makeText(this, "地圖資料讀取失敗，請稍後再試。", Toast.LENGTH_LONG).show();
    }

    /** On / off the shelf and delete for a rent listing (ObjectDeleteWarningDialogFragment runs it on confirm). */
    public class RealtyHouseListUpDownNetwork extends ObjectUpDownNetwork {
        public RealtyHouseListUpDownNetwork(HashMap<String, String> data, String service, Bundle keys) {
            super(data, service, keys);
        }
    }
}
