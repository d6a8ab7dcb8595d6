/*
 * Robolectric tests of HttpUtil and STaskTool against a JDK HttpServer on a free loopback port.
 * They cover query strings for GET, gzip bodies, form-encoded POST and its failure texts, image
 * loading into a view or a callback, and a GET task that reports on the main thread. Each handler
 * records its request in the copy-on-write list through reply before answering, because handlers
 * run on server threads. await polls while idling the main looper, so that results posted there
 * can run.
 */
package org.cocos2dx.javascript.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private HttpServer server;
    private String base;
    /** Each request the server got: its request URI, content type and body. */
    private final List<String[]> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and base is read back from the bound address
        // after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plain", exchange -> reply(exchange, 200, "plain body".getBytes(StandardCharsets.UTF_8), null));
        server.createContext("/gzip", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write("zipped body".getBytes(StandardCharsets.UTF_8));
            }
            reply(exchange, 200, bytes.toByteArray(), "gzip");
        });
        server.createContext("/fail", exchange -> reply(exchange, 500, new byte[0], null));
        // A blank 4 by 3 RGB PNG, whose width the callback test checks.
        server.createContext("/img", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", bytes);
            reply(exchange, 200, bytes.toByteArray(), null);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void reply(HttpExchange exchange, int code, byte[] body, String encoding) throws IOException {
        // The request body is read before replying, so the POST form text is captured for the
        // asserts.
        requests.add(new String[]{exchange.getRequestURI().toString(), exchange.getRequestHeaders().getFirst("Content-Type"),
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
        if (encoding != null) {
            exchange.getResponseHeaders().add("Content-Encoding", encoding);
        }
        // HttpServer takes -1 as no response body, while 0 would mean a chunked body of unknown
        // length.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, each idling the main looper so that
        // results posted there get delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void getJsonBuildsQueryAndDecodesBody() {
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "1");
        params.put("b", "2");
        // The value holds &, =, spaces and a non-ASCII character, which must all be
        // percent-encoded for the value to arrive as one pair.
        params.put("name", "Tom & Jerry=1 猫");
        assertEquals("plain body", HttpUtil.GetJson(base + "/plain", params));
        String uri = requests.get(0)[0];
        assertEquals("/plain", uri.substring(0, uri.indexOf('?')));
        // HashMap order is unspecified, so the pairs are compared as a set. Splitting on & before
        // decoding checks that the & and = inside the value were encoded, so the value comes back
        // whole as name=Tom & Jerry=1 猫.
        Set<String> pairs = new HashSet<>();
        for (String pair : uri.substring(uri.indexOf('?') + 1).split("&")) {
            pairs.add(URLDecoder.decode(pair, StandardCharsets.UTF_8));
        }
        assertEquals(Set.of("a=1", "b=2", "name=Tom & Jerry=1 猫"), pairs);

        assertEquals("zipped body", HttpUtil.GetJson(base + "/gzip", new HashMap<>()));
        // With no params the URI has no query part at all, not even a trailing ?.
        assertEquals("/gzip", requests.get(1)[0]);
        // No context answers /missing, so the server sends 404 and GetJson gives the empty string.
        assertEquals("", HttpUtil.GetJson(base + "/missing", new HashMap<>()));
    }

    @Test
    public void httpPostSendsFormAndReportsFailures() throws IOException {
        // Insertion order is kept, so the posted body can be compared as exact text.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("k", "v");
        params.put("k2", "v 2&k3=猫");
        assertEquals("plain body", HttpUtil.httpPost(base + "/plain", params));
        assertEquals("application/x-www-form-urlencoded", requests.get(0)[1]);
        // The expected form encoding: a space becomes +, & becomes %26, = becomes %3D and 猫
        // becomes its three UTF-8 bytes, %E7%8C%AB.
        assertEquals("k=v&k2=v+2%26k3%3D%E7%8C%AB", requests.get(0)[2]);

        // A 500 gives the fixed failure text followed by the response code.
        assertEquals("连接失败 responseCode = 500", HttpUtil.httpPost(base + "/fail", params));
        int closedPort;
        // A port is bound and then closed, so nothing listens on it. Connecting there fails, and
        // the test expects the other fixed text.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("连接超时", HttpUtil.httpPost("http://127.0.0.1:" + closedPort + "/", params));
    }

    @Test
    public void loadImageSetsBitmapOnView() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView imageView = new ImageView(activity);
        HttpUtil.loadImage(activity, imageView, base + "/img");
        // Waits until the view has a drawable, idling the main looper meanwhile.
        await(() -> imageView.getDrawable() != null);
    }

    @Test
    public void loadImageCallbackGetsBitmapOrNull() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Bitmap> bitmaps = new CopyOnWriteArrayList<>();
        HttpUtil.loadImage(activity, base + "/img", bitmaps::add);
        await(() -> bitmaps.size() == 1);
        assertNotNull(bitmaps.get(0));
        // 4 is the width of the PNG that /img serves.
        assertEquals(4, bitmaps.get(0).getWidth());

        CountDownLatch failed = new CountDownLatch(1);
        HttpUtil.loadImage(activity, base + "/missing", bitmap -> {
            assertNull(bitmap);
            failed.countDown();
        });
        // Unlike await, this wait does not idle the main looper. A missing image must give the
        // callback null.
        assertTrue(failed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void getTaskDeliversBodyOnMainThread() throws InterruptedException {
        List<String> bodies = new CopyOnWriteArrayList<>();
        STaskTool.get(base + "/plain", null, new STaskTool.RequestCallback() {
            @Override
            public void onGot(String response) {
                // The callback checks that it runs on the main looper, and a failure there is
                // thrown while await idles that looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                bodies.add(response);
            }

            @Override
            public void onProgress(Integer progress) {
            }

            @Override
            public void onCancel(String reason) {
            }
        });
        await(() -> bodies.size() == 1);
        assertEquals("plain body", bodies.get(0));
        assertEquals("/plain", requests.get(0)[0]);
    }
}
