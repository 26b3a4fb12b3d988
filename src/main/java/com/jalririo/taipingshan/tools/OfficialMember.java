package com.jalririo.taipingshan.tools;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The logged-in member. Stored in SharedPreferences "login_member" as "data": the Gson form of
 * this object, AES-encrypted. Every later server call sends getUserID() and getUserEncryption()
 * (the MD5 of the password) as USERID and USERPASSWORD.
 */
public class OfficialMember {
    private String userID;
    private String userEncryption;
    private String AD05;
    private String HC03;
    private String HC04;

    public OfficialMember(JSONObject member) throws JSONException {
        userID = member.getString("USERID");
        userEncryption = member.getString("USERPASSWORD");
        AD05 = member.getString("AD05");
        HC03 = member.getString("HC03");
        HC04 = member.getString("HC04");
    }

    public String getUserID() { return userID; }
    public String getUserEncryption() { return userEncryption; }
    public String getAD05() { return AD05; }
    public String getHC03() { return HC03; }
    public String getHC04() { return HC04; }

    /** After a password change: the MD5 of the new password. */
    public void setUserEncryption(String userEncryption) { this.userEncryption = userEncryption; }

    public String gsonOutput() {
        return new Gson().toJson(this);
    }

    /** Null when nothing is stored. */
    public static OfficialMember gsonRetrieve(String json) {
        return new Gson().fromJson(json, OfficialMember.class);
    }

    public static String memberEncryptAES(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("OfficialMember", "encrypt", e);
            return "";
        }
    }

    /** "" when nothing is stored or the data cannot be read. */
    public static String memberDecryptAES(String cipherText) {
        if (cipherText == null || cipherText.equals(""))
            return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("OfficialMember", "decrypt", e);
            return "";
        }
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.jalririo.taipingshan".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
