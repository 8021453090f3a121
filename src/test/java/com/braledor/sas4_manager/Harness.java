package com.braledor.sas4_manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.NetworkService.APIService;
import com.braledor.sas4_manager.NetworkService.ApiUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.RadiusServer;

/** Starts the server stand-in, puts the app behind the code check, and waits boundedly for the app. */
public final class Harness {

    private Harness() {
    }

    public static RadiusServer server() {
        try {
            return RadiusServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Leaves ApiUtils and MainActivity.LICENCE_CHECKED as a successful Splash does for this manager; returns its token. */
    public static String behindCodeCheck(RadiusServer server, String username) {
        // Every base URL, the licence one included, points at the same server, so no request made
        // by the app leaves it.
        String url = server.baseUrl();
        ApiUtils.BASE_URL = url;
        ApiUtils.BASE_URL_IN = url;
        ApiUtils.BASE_URL_OUT = url;
        ApiUtils.BASE_LICENCE_URL = url;
        ApiUtils.KEY = server.token(username);
        ApiUtils.USERNAME = username;
        ApiUtils.PASSWORD = server.manager(username).password;
        // The licence id sent by the app is the server's id less 512.
        // aWrongLicenceIdEndsInTheErrorAndNoScreens uses less 511 to be off by exactly one.
        ApiUtils.PORT = String.valueOf(server.licenceId() - 512);
        ApiUtils.BASE_BOUND = "EGP";
        ApiUtils.BASE_BOUND_EN = "EGP";
        ApiUtils.RECIVER_PACKAGE = "com.example.isp";
        ApiUtils.LOGO_LINK = server.logoUrl();
        ApiUtils.PAYLOAD = null;
        // Leaves the licence marked as checked. MainScreenTest.build clears it again so
        // MainActivity runs its own check against the server.
        MainActivity.LICENCE_CHECKED = true;
        return ApiUtils.KEY;
    }

    /** behindCodeCheck, plus what MainActivity loads before its screens (AUTH_MODEL, licenceCheckModel). */
    public static String loggedIn(RadiusServer server, String username) {
        String token = behindCodeCheck(server, username);
        // Uses a separate client with blocking execute() calls, so both models are set before the
        // test goes on.
        APIService api = new Retrofit.Builder().baseUrl(server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
        try {
            // Retrofit gives a null body on a non-2xx reply, so a refused token leaves AUTH_MODEL
            // null rather than throwing.
            MainActivity.AUTH_MODEL = api.getAuth("Bearer " + token).execute().body();
            MainActivity.licenceCheckModel = api.get_licence_date("Bearer " + token).execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return token;
    }

    /**
     * Runs the main looper until done is true or about the given real seconds pass: idles it, moves its clock on by
     * one second (the app polls ApiUtils.PAYLOAD every second) and sleeps a little so OkHttp's threads can answer.
     */
    public static boolean waitFor(BooleanSupplier done, int seconds) {
        // seconds is widened to long before the multiply. Ten seconds is 10_000_000_000 ns, which
        // is past the int range.
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked before the deadline, so a condition that is already true returns true even
            // with 0 seconds.
            if (done.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            // Moves the looper clock on by one second per round, so delayed posts fire without
            // real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
