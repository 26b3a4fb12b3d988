/*
 * Application subclass that, once created, exposes itself through a static context and holds one
 * FirebaseAnalytics instance for screens to fetch. Its static helpers turn codes into display text
 * through index-aligned pairs of string-array resources: the position of a code in one array picks
 * the text at the same position in the other, and a miss yields a fixed fallback string.
 * Township-to-county lookups walk a typed array of per-county township-code arrays kept in the
 * same order as the county arrays. Every resource helper reads mContext, so it may run only after
 * onCreate. The remaining helpers copy SharedPreferences entries and test integer strings.
 */
package com.jalririo.taipingshan.application;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalririo.taipingshan.R;

import java.util.Map;
import java.util.Set;

public class Taipingshan extends Application {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set in onCreate and read by every static lookup; it is null until the application is
     * created.
     */
    private static Context mContext;

    public Taipingshan() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public FirebaseAnalytics getFirebaseAnalyticsInstance() {
        return mFirebaseAnalytics;
    }

    /**
     * Linear search of countyCode, answered from the county array at the matching index, so both
     * arrays need the same order and length. A null code fails every equals and returns the
     * fallback.
     */
    public static String countyCodeToName(String code) {
        String[] countyCodes = mContext.getResources().getStringArray(R.array.countyCode);
        String[] countyNames = mContext.getResources().getStringArray(R.array.county);
        for(int i=0;i<countyCodes.length;i++) {
            if(countyCodes[i].equals(code)) {
                return countyNames[i];
            }
        }
        return "錯誤";
    }

    public static String townshipCodeToName(String code){
        String[] townshipCodes = mContext.getResources().getStringArray(R.array.townshipCode_all);
        String[] townshipNames = mContext.getResources().getStringArray(R.array.townshipName_all);
        // An empty code returns a separate fixed label without searching; a null code throws here,
        // so callers must pass a string.
        if(!code.equals("")) {
            for (int i = 0; i < townshipCodes.length; i++) {
                if (townshipCodes[i].equals(code)) {
                    return townshipNames[i];
                }
            }
            return "錯誤";
        }else{
            return "全部";
        }
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted. With the permission, the
     * telephony device ID is used when non-null, otherwise the Settings.Secure ANDROID_ID.
     */
    public static String getUniqueID(Context c){
        String device_unique_id = "";
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if(tm.getDeviceId()!=null){
                device_unique_id = tm.getDeviceId();
            }else{
                device_unique_id = Settings.Secure.getString(c.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }
        return device_unique_id;
    }

    /**
     * Index-aligned lookup like countyCodeToName, but typeCode.equals is called, so a null
     * typeCode throws instead of returning the fallback; the house and land helpers follow the
     * same shape.
     */
    public static String rentObjectTypeCodeToName(String typeCode){
        String[] rentType_key = mContext.getResources().getStringArray(R.array.rentType_key);
        String[] rentType = mContext.getResources().getStringArray(R.array.rentType);

        for(int i=0;i<rentType_key.length;i++){
            if(typeCode.equals(rentType_key[i])){
                return rentType[i];
            }
        }
        return "錯誤";
    }

    public static String houseObjectTypeCodeToName(String typeCode){
        String[] houseType_key = mContext.getResources().getStringArray(R.array.houseType_key);
        String[] houseType = mContext.getResources().getStringArray(R.array.houseType);

        for(int i=0;i<houseType_key.length;i++){
            if(typeCode.equals(houseType_key[i])){
                return houseType[i];
            }
        }
        return "錯誤";
    }

    public static String landObjectTypeCodeToName(String typeCode){
        String[] landType_key = mContext.getResources().getStringArray(R.array.landType_key);
        String[] landType = mContext.getResources().getStringArray(R.array.landType);

        for(int i=0;i<landType_key.length;i++){
            if(typeCode.equals(landType_key[i])){
                return landType[i];
            }
        }
        return "錯誤";
    }

    /**
     * Outer index i is the county position: entry i of countyToTownshipCode names that county's
     * township-code array, and countyCode[i] is the answer. For example, a code found in the third
     * nested array returns countyCode[2]. The found flag carries the inner break out of the outer
     * loop, so the first match wins.
     */
    public static String townshipCodeToCountyCode(String townshipCode){
        String result = "錯誤";
        boolean found = false;
        TypedArray ta = mContext.getResources().obtainTypedArray(R.array.countyToTownshipCode);
        String[] countyCode =  mContext.getResources().getStringArray(R.array.countyCode);
        for(int i =0;i<ta.length();i++){
            int resourcesID = ta.getResourceId(i,0);
            String[] townshipCodes = mContext.getResources().getStringArray(resourcesID);
            for(int j=0;j<townshipCodes.length;j++){

                if(townshipCode.equals(townshipCodes[j])){
                    result = countyCode[i];
                    found = true;
                    break;
                }
            }
            if(found) break;
        }
        // Returns the TypedArray to the framework pool; it must follow the last getResourceId
        // call.
        ta.recycle();
        return result;
    }

    /**
     * Same walk as townshipCodeToCountyCode, answered from the county name array, so it must share
     * the nested array's order.
     */
    public static String townshipCodeToCountyName(String townshipCode){
        String result = "錯誤";
        boolean found = false;
        TypedArray ta = mContext.getResources().obtainTypedArray(R.array.countyToTownshipCode);
        String[] county =  mContext.getResources().getStringArray(R.array.county);
        for(int i =0;i<ta.length();i++){
            int resourcesID = ta.getResourceId(i,0);
            String[] townshipCodes = mContext.getResources().getStringArray(resourcesID);
            for(int j=0;j<townshipCodes.length;j++){
                if(townshipCode.equals(townshipCodes[j])){
                    result = county[i];
                    found = true;
                    break;
                }
            }
            if(found) break;
        }
        ta.recycle();
        return result;
    }

    /**
     * Picks the township name array by the county's position in countyCode; 0, never a valid
     * resource ID, means the code was not found.
     */
    public static int countyCodeToTownshipResourcesID(String countyCode){
        TypedArray ta = mContext.getResources().obtainTypedArray(R.array.countyToTownship);
        String[] county =  mContext.getResources().getStringArray(R.array.countyCode);
        int ID = 0;
        for(int i=0;i<county.length;i++){
            if(countyCode.equals(county[i])){
                ID = ta.getResourceId(i,0);
                break;
            }
        }
        ta.recycle();
        return ID;
    }

    /**
     * Same as countyCodeToTownshipResourcesID but indexes countyToTownshipCode, giving the
     * county's township code array.
     */
    public static int countyCodeToTownshipCodeResourcesID(String countyCode){
        TypedArray ta = mContext.getResources().obtainTypedArray(R.array.countyToTownshipCode);
        String[] county =  mContext.getResources().getStringArray(R.array.countyCode);
        int ID = 0;
        for(int i=0;i<county.length;i++){
            if(countyCode.equals(county[i])){
                ID = ta.getResourceId(i,0);
                break;
            }
        }
        ta.recycle();
        return ID;
    }

    /**
     * With deleteOld set, the target is cleared and committed first, dropping keys absent from the
     * source; the copy then runs as a second, separate commit.
     */
    public static void copySharedPreferences(SharedPreferences from,SharedPreferences to,boolean deleteOld){
        SharedPreferences.Editor editor = to.edit();
        if(deleteOld) {
            editor.clear();
            editor.commit();
        }
        copySharedPreferences(from,to);
    }

    /**
     * Writes each entry with the putter for its runtime type; SharedPreferences sets hold strings,
     * which makes the Set cast hold. Target keys not in the source stay as they are, and commit
     * writes synchronously.
     */
    public static void copySharedPreferences(SharedPreferences from,SharedPreferences to){
        Map<String,?> fromAll = from.getAll();
        SharedPreferences.Editor editor = to.edit();

        for(Map.Entry<String, ?> entry : fromAll.entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();
            if(v instanceof String) {
                editor.putString(key, ((String) v));
            } else if(v instanceof Set) {
                editor.putStringSet(key, ((Set<String>) v));
            } else if(v instanceof Integer) {
                editor.putInt(key, ((Integer) v).intValue());
            } else if(v instanceof Long) {
                editor.putLong(key, ((Long) v).longValue());
            } else if(v instanceof Float) {
                editor.putFloat(key, ((Float) v).floatValue());
            } else if(v instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) v).booleanValue());
            }
        }
        editor.commit();
    }

    /**
     * True only when Integer.parseInt accepts the whole string: "42" and "-7" pass, while "4.2",
     * "" and "3000000000" (above Integer.MAX_VALUE) fail; null fails too, since parseInt reports
     * it as NumberFormatException.
     */
    public static boolean isStringToIntegerParsable(String stringContainInt){
        boolean isValidInteger = false;
        try
        {
            Integer.parseInt(stringContainInt);

            // stringContainInt is a valid integer

            isValidInteger = true;
        }
        catch (NumberFormatException ex)
        {
            // stringContainInt is not an integer
        }

        return isValidInteger;
    }
}
