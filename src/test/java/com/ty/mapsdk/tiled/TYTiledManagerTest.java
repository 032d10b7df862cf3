/*
 * Tests how TYTiledManager loads a building's tile info list and looks up floors in it. Each
 * manager's load listener puts every result into a queue, wrapped in Optional because a failed
 * load reports null and a LinkedBlockingQueue rejects nulls. Files written at mapcache/<name>
 * under Robolectric's external storage folder act as the cached copy that the manager is expected
 * to read before downloading.
 */
package com.ty.mapsdk.tiled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ty.mapsdk.SampleHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TYTiledManagerTest extends SampleHost {

    /**
     * JUnit makes a new test instance per test, so each test starts with an empty queue.
     */
    private final BlockingQueue<Optional<JSONArray>> loads = new LinkedBlockingQueue<>();

    private TYTiledManager manager() {
        TYTiledManager manager = new TYTiledManager();
        manager.setOnLoadListener((buildingID, info) -> loads.add(Optional.ofNullable(info)));
        return manager;
    }

    private static File cached(String name) {
        return new File(Environment.getExternalStorageDirectory(), "mapcache/" + name);
    }

    private static void cache(String name, byte[] content) throws Exception {
        cached(name).getParentFile().mkdirs();
        Files.write(cached(name).toPath(), content);
    }

    private JSONArray awaitLoad() throws InterruptedException {
        // On a timeout poll gives null and orElse throws. A missing callback therefore fails the
        // test instead of passing as a null result.
        return loads.poll(10, TimeUnit.SECONDS).orElse(null);
    }

    @Test
    public void loadTileInfoUsesTheCachedCopyOnTheCallersThread() throws Exception {
        cache("BLDG0001.json", sample(TILE_INFO));
        TYTiledManager manager = manager();
        manager.loadTileInfo("BLDG0001");
        // poll does not wait here, so the listener must already have run during loadTileInfo. The
        // sample list has 2 floors.
        assertEquals(2, loads.poll().get().length());
        assertTrue(manager.isLoaded);
    }

    @Test
    public void loadTileInfoDownloadsThroughTheHostIntoTheCache() throws Exception {
        TYTiledManager manager = manager();
        manager.loadTileInfo("BLDG0001");
        assertEquals(2, awaitLoad().length());
        assertTrue(manager.isLoaded);
        assertTrue(cached("BLDG0001.json").exists());
    }

    @Test
    public void loadTileInfoGivesNullForANonArrayOrAFailedDownload() throws Exception {
        // "{}" parses as a JSON object, not an array, so the load is expected to report null.
        cache("BLDG0002.json", "{}".getBytes());
        TYTiledManager manager = manager();
        manager.loadTileInfo("BLDG0002");
        assertNull(awaitLoad());
        assertFalse(manager.isLoaded);

        // NONE0001 does not exist on the host, so the download gets a 404. The load reports null,
        // and no cache file may be left.
        manager.loadTileInfo("NONE0001");
        assertNull(awaitLoad());
        assertFalse(manager.isLoaded);
        assertFalse(cached("NONE0001.json").exists());
    }

    @Test
    public void tileInfoByUrlWithoutPathSavesUnderTheUrlsFileName() throws Exception {
        // With no save path given, the list is expected to be saved under the URL's last segment,
        // TileInfo-BLDG0001.json.
        manager().tileInfoByUrl(url() + TILE_INFO, null);
        assertEquals(2, awaitLoad().length());
        assertTrue(cached("TileInfo-BLDG0001.json").exists());
    }

    @Test
    public void tileInfoByFloorNamesTheFloorAndTogglesTheLeadingZero() throws Exception {
        // Three floors whose names cover a basement, a floor without a leading zero, and one with
        // a leading zero.
        cache("BLDG0001.json", ("[{\"tileMatrixSet\":\"BLDG0001B1\"},{\"tileMatrixSet\":\"BLDG0001F2\"},"
                + "{\"tileMatrixSet\":\"BLDG0001F01\"}]").getBytes());
        TYTiledManager manager = manager();
        manager.loadTileInfo("BLDG0001");
        // Expected mapping traced from these floors: "-1" gives B1; "2" gives F2; "1" finds no F1
        // and falls back to F01; "f02" finds F2.
        assertEquals("BLDG0001B1", manager.tileInfoByFloor("-1").optString("tileMatrixSet"));
        assertEquals("BLDG0001F2", manager.tileInfoByFloor("2").optString("tileMatrixSet"));
        assertEquals("BLDG0001F01", manager.tileInfoByFloor("1").optString("tileMatrixSet"));
        assertEquals("BLDG0001F2", manager.tileInfoByFloor("f02").optString("tileMatrixSet"));
        assertNull(manager.tileInfoByFloor("3"));
        // A map ID must match tileMatrixSet exactly: a lower-case f does not find BLDG0001F2.
        assertNull(manager.tileInfoByMapID("BLDG0001f2"));
    }
}
