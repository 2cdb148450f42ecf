package lanrofen.pro.prodl;

import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lanrofen.pro.prodl.restful.data.DownloadData;

/**
 * The host's part that the tests and the start example share: the setting that points DownloadData's
 * twenty base addresses at the download-info server running on this machine.
 */
public final class Host {
    public static void pointDownloadDataAt(String base) throws IllegalAccessException {
        for (Field field : DownloadData.class.getFields()) {
            if (field.getName().startsWith("API_BASE")) {
                field.set(null, base);
            }
        }
    }

    /**
     * Serves pages (path to body, read at each request so it may change) on 127.0.0.1; other
     * paths get 404. The base address is "http://127.0.0.1:" + server.getAddress().getPort().
     */
    public static HttpServer serve(final Map<String, String> pages) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = pages.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "not found" : body).getBytes("UTF-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!"HEAD".equals(exchange.getRequestMethod())) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * A new process starts without a LocalBroadcastManager; the one of an earlier test would still
     * hold that test's screens as receivers (and their closed databases).
     */
    public static void freshLocalBroadcasts() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
