/*
 * Base class for Robolectric tests that talk to a StandInServer, which is started before each test
 * and stopped after it. waitFor pumps the main looper so the app's queued network callbacks run,
 * and logIn writes an encrypted member record into the login_member preferences so activities
 * start already logged in.
 */
package com.jalririo.taipingshan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.jalririo.taipingshan.tools.OfficialMember;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Runs each test against a fresh stand-in server, and waits for the app's network tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the server's answer has been handled). */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 20 seconds, 20 ms apart, idling the looper before each check so results
        // posted from background threads are handled first.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** Stores a logged-in member as MainActivity's login does. */
    protected void logIn(String userID) throws Exception {
        JSONObject member = new JSONObject();
        // Copies five fields of the server's member whose USERID matches; with no match the member
        // is built from an empty JSON object.
        for (java.util.Map<String, Object> m : server.list("members"))
            if (m.get("USERID").equals(userID))
                for (String key : new String[]{"USERID", "USERPASSWORD", "AD05", "HC03", "HC04"})
                    member.put(key, m.get(key));
        RuntimeEnvironment.getApplication().getSharedPreferences("login_member", Context.MODE_PRIVATE).edit()
                .putBoolean("login", true)
                .putString("data", OfficialMember.memberEncryptAES(new OfficialMember(member).gsonOutput()))
                .commit();
    }
}
