/*
 * Tests ThreadPool.execute through its callback only. Each call passes a queue's add as the
 * callback and waits up to ten seconds for one string, so a result that never comes shows as null
 * rather than a hang. The tests check that GET and POST reach the host as those methods. They also
 * check that a download lands at a nested save path and returns that path, and that a failed
 * download gives an empty string and leaves no file.
 */
package com.ty.mapsdk.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ty.mapsdk.SampleHost;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThreadPoolTest extends SampleHost {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit runs SampleHost.startHost before this subclass method, so host is already set here.
     */
    @BeforeClass
    public static void addMethodEcho() {
        // Answers with the request's method, so a GET sent as a POST shows.
        host.createContext("/method", exchange -> {
            byte[] body = exchange.getRequestMethod().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static String execute(RequestParams param, HttpType type) throws InterruptedException {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        ThreadPool.getInstance().execute(param, type, results::add);
        // poll returns null if nothing arrives within ten seconds, which fails the equality
        // checks.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void executeMakesTheCallOfItsType() throws Exception {
        assertEquals("GET", execute(new RequestParams(url() + "/method"), HttpType.GET));
        assertEquals("POST", execute(new RequestParams(url() + "/method"), HttpType.POST));

        RequestParams param = new RequestParams(url() + TILE_INFO);
        // Neither a nor b exists in the fresh temporary folder, so the download has to create
        // both.
        String saved = new File(tmp.getRoot(), "a/b/TileInfo.json").getPath();
        param.setSaveFilePath(saved);
        assertEquals(saved, execute(param, HttpType.DOWNLOAD));
        assertArrayEquals(sample(TILE_INFO), Files.readAllBytes(Paths.get(saved)));

        // A null request is expected to come back as an empty string rather than as no callback at
        // all.
        assertEquals("", execute(null, HttpType.GET));
    }

    @Test
    public void failedDownloadGivesEmptyStringAndNoFile() throws Exception {
        // /missing.json is not under stubs/sample, so the host answers 404 and HttpHandler.open
        // throws.
        RequestParams param = new RequestParams(url() + "/missing.json");
        File saved = new File(tmp.getRoot(), "missing.json");
        param.setSaveFilePath(saved.getPath());
        assertEquals("", execute(param, HttpType.DOWNLOAD));
        assertFalse(saved.exists());
    }
}
