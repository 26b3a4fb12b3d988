package com.jalririo.taipingshan.activity;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.jalririo.taipingshan.fragment.ObjectDeleteWarningDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** The agent's land listings (type HF) and the way into the land editor pages. */
public class RealtyLandListActivity extends RealtyObjectListActivity {

    @Override
    protected String objectType() {
        return "HF";
    }

    @Override
    protected String objectTitle() {
        return "土地物件";
    }

    @Override
    protected String priceText(JSONObject object) throws JSONException {
        return object.getString("HF15") + "萬";
    }

    @Override
    protected Class<?> crucialPage() {
        return RealtyLandObjectEditCrucialActivity.class;
    }

    @Override
    protected Class<?> basePage() {
        return RealtyLandObjectEditBaseActivity.class;
    }

    @Override
    protected Class<?> otherPage() {
        return RealtyLandObjectEditOtherActivity.class;
    }

    @Override
    protected ObjectUpDownNetwork upDownNetwork(HashMap<String, String> data, String service, Bundle keys) {
        return new RealtyLandListUpDownNetwork(data, service, keys);
    }

    @Override
    protected DialogFragment deleteWarning(ObjectUpDownNetwork task) {
        return ObjectDeleteWarningDialogFragment.newInstance((RealtyLandListUpDownNetwork) task);
    }

    /** On / off the shelf and delete for a land listing (ObjectDeleteWarningDialogFragment runs it on confirm). */
    public class RealtyLandListUpDownNetwork extends ObjectUpDownNetwork {
        public RealtyLandListUpDownNetwork(HashMap<String, String> data, String service, Bundle keys) {
            super(data, service, keys);
        }
    }
}
