package com.bellemex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * Runs the ad server stand-in on the port of the ad_server_url string, serving the given folder.
 */
public class AdServerRule extends ExternalResource {

    private final String ads;
    private HttpServer server;

    public AdServerRule(String ads) {
        this.ads = ads;
    }

    @Override
    protected void before() throws Throwable {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ad_server_url)).getPort();
        server = AdServer.start(port, new File(ads).getAbsoluteFile());
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Runs the main looper until the condition holds, as the fetch answers from another thread.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
