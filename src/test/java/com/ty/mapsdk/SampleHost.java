/*
 * Starts one TileHost on a free loopback port before a test class and stops it after. Subclasses
 * build request URLs with url() and read the expected bytes with sample(). Both refer to the same
 * stubs/sample folder, so a served file and its expected bytes always match.
 */
package com.ty.mapsdk;

import com.sun.net.httpserver.HttpServer;

import example.tilehost.TileHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests that reach the tile host: starts its stand-in on stubs/sample and points the
 * code's fixed host at it.
 */
public abstract class SampleHost {
    /**
     * Path of the sample building's tile info list, both on the host and under stubs/sample.
     */
    protected static final String TILE_INFO = "/map.base/files-upload/data/Tile/json/TileInfo-BLDG0001.json";
    protected static HttpServer host;

    @BeforeClass
    public static void startHost() throws IOException {
        host = TileHost.start("stubs/sample", 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(host.getAddress().getPort()));
    }

    @AfterClass
    public static void stopHost() {
        host.stop(0);
    }

    protected static String url() {
        return "http://127.0.0.1:" + host.getAddress().getPort();
    }

    protected static byte[] sample(String path) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/sample" + path));
    }
}
