package com.jalririo.taipingshan.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.R;
import com.jalririo.taipingshan.fragment.HouseMapFragment;
import com.jalririo.taipingshan.fragment.ObjectDeleteWarningDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The agent's house listings (type HD) and the way into the house editor pages. A row's 地圖
 * shows the listing on HouseMapFragment over the list; Back closes the map.
 */
public class RealtyHouseListActivity extends RealtyObjectListActivity implements HouseMapFragment.MapFragmentListener {

    HouseMapFragment mapFragment;

    @Override
    protected String objectType() {
        return "HD";
    }

    @Override
    protected String objectTitle() {
        return "房屋物件";
    }

    @Override
    protected String priceText(JSONObject object) throws JSONException {
        return object.getString("HD12") + "萬";
    }

    @Override
    protected Class<?> crucialPage() {
        return RealtyHouseObjectEditCrucialActivity.class;
    }

    @Override
    protected Class<?> basePage() {
        return RealtyHouseObjectEditBaseActivity.class;
    }

    @Override
    protected Class<?> otherPage() {
        return RealtyHouseObjectEditOtherActivity.class;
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
        menu.add(Menu.NONE, R.id.object_map, Menu.NONE, "地圖");
    }

    @Override
    protected boolean onObjectMenuItem(MenuItem item, Bundle keys) {
        if (item.getItemId() != R.id.object_map) return false;
        final boolean placed = isPlaced(keys);
        mapFragment = HouseMapFragment.newInstance(keys.getString("01"), keys.getString("02"), keys.getString("03"), keys.getString("04"));
        showMap(mapFragment, new Runnable() {
            @Override
            public void run() {
                mapFragment.listLoad();
                if (!placed) mapFragment.warningTextShow();
            }
        });
        return true;
    }

    /** On / off the shelf and delete for a house listing (ObjectDeleteWarningDialogFragment runs it on confirm). */
    public class RealtyHouseListUpDownNetwork extends ObjectUpDownNetwork {
        public RealtyHouseListUpDownNetwork(HashMap<String, String> data, String service, Bundle keys) {
            super(data, service, keys);
        }
    }
}
