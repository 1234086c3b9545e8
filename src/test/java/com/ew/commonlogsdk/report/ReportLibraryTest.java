/*
 * Tests the report library against a small HTTP server on loopback that each test gets fresh. The
 * @Before step clears the cached global data and starts the server. Its handler records every
 * non-HEAD request in received as "METHOD path m=<header> body", and answers with the next queued
 * {status, body} pair from answers. When the queue is empty it answers 200 with a timestamp one
 * minute ahead. Tests then drive the SDK context, the global data kept under "core_data", the
 * report database, tasks, init and report requests, and the error-code helpers, and compare what
 * reached the server.
 */
package com.ew.commonlogsdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ew.commonlogsdk.bean.AppInfo;
import com.ew.commonlogsdk.bean.GlobalData;
import com.ew.commonlogsdk.bean.TimeOffset;
import com.ew.commonlogsdk.bean.UploadItem;
import com.ew.commonlogsdk.open.ExError;
import com.ew.commonlogsdk.util.CacheStore;
import com.ew.commonlogsdk.util.PrefsUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportLibraryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final GlobalDataManager data = GlobalDataManager.getInstance();
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * them.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each entry is {status, body}; poll takes them from the head, so answers go out in the order
     * tests add them.
     */
    private final ConcurrentLinkedDeque<String[]> answers = new ConcurrentLinkedDeque<>();
    /**
     * Counts HEAD requests only; these are answered before anything is recorded, so they never
     * appear in received.
     */
    private final AtomicInteger reachChecks = new AtomicInteger();
    private HttpServer server;
    private String serverUrl;

    /** The log server on loopback: records each request, with type 3 bodies decoded, and answers. */
    @Before
    public void start() throws IOException {
        SdkContext.initialize(app);
        // Clearing first means no base URL or time offset saved by an earlier test is seen, which
        // requestFailuresBecomeErrorCodes relies on.
        data.clearCache(app);
        // Port 0 lets the system choose a free port; the real one is read back when serverUrl is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if ("HEAD".equals(exchange.getRequestMethod())) {
                reachChecks.incrementAndGet();
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A gzip Content-Encoding marks a sealed type 3 body; decoding it here lets assertions
            // compare the plain JSON.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = "gzip " + decodeType3(body);
            }
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " m=" + exchange.getRequestHeaders().getFirst("m") + " " + body);
            String[] answer = answers.poll();
            if (answer == null) {
                // The timestamp is one minute ahead, so an init against the default answer yields
                // an offset just under 60000 ms, as the init test checks.
                answer = new String[]{"200", "{\"timestamp\": " + (System.currentTimeMillis() + 60000) + "}"};
            }
            byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which is how the empty answers
            // queued by tests are sent.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Zero delay frees the port at once; requestFailuresBecomeErrorCodes also calls this
        // mid-test to force a connection failure.
        server.stop(0);
    }

    /**
     * Undoes the type 3 encoding in reverse order: URL-decode, Base64-decode, AES decrypt, then
     * gunzip. On any failure it returns the exception as text, so a bad body shows up in the
     * failed assertion rather than breaking the handler.
     */
    private static String decodeType3(String body) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest("ol.iyagame.syds.ewan".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The AES key is the first 16 bytes of the SHA-256 digest of the fixed string above.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
            byte[] sealed = Base64.getDecoder().decode(URLDecoder.decode(body, "UTF-8"));
            return new String(new GZIPInputStream(new ByteArrayInputStream(cipher.doFinal(sealed))).readAllBytes(),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "undecodable " + e;
        }
    }

    /**
     * Persisting matters because requests read the base URL from the global data when they run,
     * not when this test starts.
     */
    private void saveBaseUrl(String url) {
        data.getGlobalData(app).setBaseUrl(url);
        data.persistCache(app);
    }

    @Test
    public void sdkContextReadsTheAppModeAndRunsOnTheUiThread() throws Exception {
        // SdkConfigs is reset through reflection so that initialize reads the app-mode preference
        // afresh. It is reset again after the check, so later tests don't inherit app mode.
        Field instance = SdkConfigs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A stored mode of 0 is what the next assertion expects to turn app mode on.
        PrefsUtils.getPrefs(app).edit().putInt("MR_SDK_APP_MODE", 0).commit();
        SdkContext.initialize(app);
        assertTrue(SdkConfigs.getInstance().isAppMode());
        instance.set(null, null);

        AtomicReference<Thread> ranOn = new AtomicReference<>();
        // Robolectric's main looper is paused, so work posted from this worker waits until idle()
        // runs it on the main thread. The assertNull just after shows it was queued, not run
        // inline.
        Thread worker = new Thread(() -> SdkContext.runOnUiThread(() -> ranOn.set(Thread.currentThread())));
        worker.start();
        worker.join();
        assertNull(ranOn.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), ranOn.get());

        // With a tag the toast text is "tag: " plus the fixed message; with null only the message
        // is shown.
        assertTrue(SdkContext.showTestModeToast("init"));
        assertEquals("init: 数据测试模式,切记关掉!", ShadowToast.getTextOfLatestToast());
        SdkContext.showTestModeToast(null);
        assertEquals("数据测试模式,切记关掉!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeOffsetIsKeptUnderCoreDataUntilCleared() {
        TimeOffset offset = new TimeOffset();
        offset.setOffset(500);
        data.setTimeSync(offset);
        String saved = PrefsUtils.getPrefs(app).getString("core_data", "");
        data.clearCache(app);
        // The default null in this read shows that clearCache leaves "core_data" present with an
        // empty value rather than removing it.
        assertEquals("", PrefsUtils.getPrefs(app).getString("core_data", null));
        assertNull(data.getTimeSync());

        data.clearCache(app);
        // Writing the saved string back through CacheStore is enough for getTimeSync to reload the
        // offset of 500 after the cache was cleared.
        CacheStore.putString("core_data", saved);
        assertEquals(500, data.getTimeSync().getOffset());

        data.clearCache(app);
        // A value that can't be read as a stored object gives a null offset instead of an
        // exception.
        CacheStore.putString("core_data", "not a stored object");
        assertNull(data.getGlobalData().getTimeOffset());
    }

    @Test
    public void recordsAreStoredLoadedOldestFirstMarkedCountedAndDeleted() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        // Each of the 50 rounds uses a new appkey and releases four threads together through the
        // latch. Every thread must get the same manager, so getInstance gives one instance per
        // appkey even under contention.
        for (int round = 0; round < 50; round++) {
            AppInfo appkey = new AppInfo("rpt_race" + round);
            CountDownLatch together = new CountDownLatch(4);
            Callable<ReportDbManager> get = () -> {
                together.countDown();
                together.await();
                return ReportDbManager.getInstance(app, appkey);
            };
            List<Future<ReportDbManager>> got = pool.invokeAll(Collections.nCopies(4, get));
            for (Future<ReportDbManager> manager : got) {
                assertSame(got.get(0).get(), manager.get());
            }
        }
        pool.shutdown();

        ReportDbManager db = ReportDbManager.getInstance(app, new AppInfo("rpt_test"));
        // Timestamps are inserted as 300, 100, 200 so that loadPending has to reorder them to 100,
        // 200, 300.
        List<Long> ids = db.insertRecords(Arrays.asList(
                new UploadItem(0, 1, 10, 5, Map.of("n", "third"), 300, "{}"),
                new UploadItem(0, 1, 11, 5, Map.of("n", "first", "lv", 3), 100, "{}"),
                new UploadItem(0, 2, 12, 5, Map.of("n", "second"), 200, "{}")));
        assertEquals(3, ids.size());
        List<UploadItem> pending = db.loadPending(0);
        assertEquals(Arrays.asList(100L, 200L, 300L), Arrays.asList(pending.get(0).getTimestamp(),
                pending.get(1).getTimestamp(), pending.get(2).getTimestamp()));
        assertEquals(Map.of("n", "first", "lv", 3), pending.get(0).getContent());
        assertEquals(11, pending.get(0).getEvent());

        // The null id and -1 match no row, so only the two real ids are updated and 2 is returned.
        assertEquals(2, db.updateStatus(Arrays.asList(ids.get(0), ids.get(1), null, -1L), 1));
        assertEquals(2, db.countByStatus("rpt_test", 1));
        // Only the third record is still at status 0 after the update.
        assertEquals(1, db.loadPending(0).size());
        // Putting the first record back to status 0 leaves two pending, which the count below
        // confirms.
        assertEquals(1, db.markPending(Collections.singletonList(ids.get(0))));
        assertEquals(2, db.countByStatus("rpt_test", 0));

        // Cutoff 250 removes the records timestamped 100 and 200, leaving only ids.get(0) at 300.
        assertEquals(2, db.deleteBefore("rpt_test", 250));
        // A null status counts records of every status; loadPending(null) below likewise loads
        // regardless of status.
        assertEquals(1, db.countByStatus("rpt_test", null));
        assertEquals(300, db.loadPending(null).get(0).getTimestamp());
        assertEquals(1, db.deleteByIds("rpt_test", Collections.singletonList(ids.get(0))));
        assertEquals(0, db.countByStatus("rpt_test", null));
    }

    @Test
    public void taskFailureGivesNullAndTheCallbackRunsOnTheExecutor() throws Exception {
        // A supplier that throws makes call() return null, and with a null callback nothing else
        // runs.
        assertNull(new ReportTask<String>(() -> {
            throw new IOException("down");
        }, null).call());
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> got = new AtomicReference<>();
        ReportTask<String> task = new ReportTask<>("t", () -> "ok", result -> {
            got.set(result + "@" + Thread.currentThread().getName());
            done.countDown();
        });
        // The callback is handed to an executor, so the caller waits on the latch. The thread name
        // "ew-report" in the result proves the callback did not run on the test thread.
        task.notifyResult(task.call());
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("ok@ew-report", got.get());
    }

    @Test
    public void initRetriesNetworkErrorsChecksTheDomainAndSavesUrlAndOffset() {
        // Two 503 answers followed by the default 200 give three GETs in total, so retryCount is
        // 2. The single HEAD shows the domain is checked once, not once per try.
        answers.add(new String[]{"503", ""});
        answers.add(new String[]{"503", ""});
        InitRequest request = new InitRequest() {
            @Override
            protected String getBaseUrl() {
                return serverUrl;
            }

            @Override
            protected int getRetryDelay() {
                return 0;
            }
        };
        Object result = request.execute(null);
        long offset = ((TimeOffset) result).getOffset();
        // The offset is the server's timestamp minus the local clock. With the default answer that
        // is 60000 ms less the time spent, hence the range.
        assertTrue(String.valueOf(offset), offset > 50000 && offset <= 60000);
        assertEquals(Collections.nCopies(3, "GET / m=0 "), received);
        assertEquals(2, request.retryCount);
        assertEquals(1, reachChecks.get());
        GlobalData saved = CacheStore.getObject("core_data", GlobalData.class);
        assertEquals(serverUrl, saved.getBaseUrl());
        assertEquals(offset, saved.getTimeOffset().getOffset());
    }

    @Test
    public void reportRequestsPostToTheAppPathWithTheirType() {
        // The trailing slash still leads to the path /app in the expected lines, so the base URL
        // is joined without a doubled slash.
        saveBaseUrl(serverUrl + "/");
        assertTrue(new ReportRequest(3).execute("{\"event\":\"登录\"}") instanceof TimeOffset);
        assertTrue(new ReportRequest(1).execute("plain") instanceof TimeOffset);
        // The m header carries the type given to the constructor. Only type 3 arrives
        // gzip-encoded, and the handler's decoding gives back the original JSON.
        assertEquals(Arrays.asList("POST /app m=3 gzip {\"event\":\"登录\"}", "POST /app m=1 plain"), received);
    }

    private static int code(Object result) {
        return ((ExError) result).getCode();
    }

    @Test
    public void requestFailuresBecomeErrorCodes() {
        // No base URL is saved yet, so the request fails with ERROR_GENERIC before any connection,
        // and received stays empty.
        assertEquals(ErrorCodes.ERROR_GENERIC, code(new ReportRequest(1).execute("x")));
        assertTrue(received.isEmpty());
        saveBaseUrl(serverUrl);
        answers.add(new String[]{"500", "oops"});
        answers.add(new String[]{"200", ""});
        answers.add(new String[]{"200", "not json"});
        // The three queued answers map in order: status 500 gives RESPONSE_NOT_OK, an empty 200
        // gives RESPONSE_NULL_DATA, and a body that isn't JSON gives DATA_3.
        assertEquals(ErrorCodes.ERROR_RESPONSE_NOT_OK, code(new ReportRequest(1).execute("x")));
        assertEquals(ErrorCodes.ERROR_RESPONSE_NULL_DATA, code(new ReportRequest(1).execute("x")));
        assertEquals(ErrorCodes.ERROR_DATA_3, code(new ReportRequest(1).execute("x")));
        assertEquals(3, received.size());
        // With the server stopped the connection itself fails, which surfaces as
        // ERROR_REQUEST_EXCEPTION.
        server.stop(0);
        assertEquals(ErrorCodes.ERROR_REQUEST_EXCEPTION, code(new ReportRequest(1).execute("x")));
    }

    @Test
    public void errorCodeEdges() {
        assertTrue(ErrorCodes.isNetworkError(new ExError(ErrorCodes.ERROR_NETWORK_UNAVAILABLE, "")));
        assertTrue(ErrorCodes.isNetworkError(new ExError(ErrorCodes.ERROR_17, "")));
        assertFalse(ErrorCodes.isNetworkError(new ExError(-99999, "")));
        assertFalse(ErrorCodes.isNetworkError(new ExError(ErrorCodes.ERROR_DATA_14, "")));
        assertFalse(ErrorCodes.isNetworkError(null));
        // Code 1 counts as success and 0 does not; a null error is neither a success nor a network
        // error.
        assertTrue(ErrorCodes.isSuccessCode(new ExError(1, "")));
        assertFalse(ErrorCodes.isSuccessCode(new ExError(0, "")));
        assertFalse(ErrorCodes.isSuccessCode(null));
        assertEquals("DATA_ERROR", ErrorCodes.toErrorName(ErrorCodes.ERROR_DATA_14));
        assertEquals("TIME_OUT", ErrorCodes.toErrorName(ErrorCodes.TIME_OUT));
        // Codes outside the named groups map to UNKNOWN_ERROR, as ERROR_16 shows.
        assertEquals("UNKNOWN_ERROR", ErrorCodes.toErrorName(ErrorCodes.ERROR_16));
    }
}
