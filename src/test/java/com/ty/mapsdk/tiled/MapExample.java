/*
 * Walks the whole tile path by hand and prints what it sees instead of asserting. It loads tile
 * info for the building named by the building property (BLDG0001 by default) and picks the floor
 * named by floor (1 by default). It then builds a TYTiledLayer from that floor's JSON, fetches a
 * few tiles and lists the tile cache. Finally it clears the cache and fetches one tile again.
 * Loading reports through a listener, so the run waits on a latch that the listener counts down.
 */
package com.ty.mapsdk.tiled;

import android.os.Environment;

import com.esri.core.geometry.Envelope;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the part of an app and its ArcGIS map: loads a building's tile info, makes the layer for
 * one floor and asks it for tiles. Outside the default test run; the README tells how to start
 * it against the tile host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapExample {

    @Test
    public void run() throws Exception {
        String building = System.getProperty("building", "BLDG0001");
        String floor = System.getProperty("floor", "1");
        TYTiledManager manager = new TYTiledManager();
        CountDownLatch loaded = new CountDownLatch(1);
        // info is null when the load failed, which prints "nothing".
        manager.setOnLoadListener((buildingID, info) -> {
            System.out.println("Loaded " + buildingID + ": "
                    + (info == null ? "nothing" : info.length() + " floors"));
            loaded.countDown();
        });
        manager.loadTileInfo(building);
        // The result of await is ignored. After a 30-second timeout the run goes on, and the floor
        // lookup below may then find nothing.
        loaded.await(30, TimeUnit.SECONDS);

        JSONObject info = manager.tileInfoByFloor(floor);
        if (info == null) {
            System.out.println("No floor " + floor + " in " + building);
            return;
        }
        TYTiledLayer layer = new TYTiledLayer(info);
        Envelope extent = layer.getFullExtent();
        System.out.println("Floor " + floor + ": " + info.optString("identifier") + ", full extent "
                + extent.getXMin() + "," + extent.getYMin() + " to " + extent.getXMax() + "," + extent.getYMax()
                + ", " + layer.getTileInfo().getLevels() + " levels");
        showTile(layer, 0, 0, 0);
        showTile(layer, 2, 0, 3);
        // TYTiledLayerTest expects this tile to exist on the sample host, and expects 2/3/3 to be
        // absent.
        showTile(layer, 2, 1, 2);
        showTile(layer, 2, 3, 3);
        // The same per-building folder that TYTiledLayerTest checks as the tile cache.
        File cache = new File(Environment.getExternalStorageDirectory(), "mapcache/" + building);
        showCache(cache);

        // The first load saved mapcache/BLDG0001.json, so per TYTiledManagerTest this load is
        // answered from that copy on this thread.
        manager.loadTileInfo(building);
        // Empties mapcache/BLDG0001. The tile info copy sits beside that folder, not in it, so the
        // copy stays.
        layer.removeTileCache();
        System.out.println("Tile cache removed");
        showCache(cache);
        // With the cache empty, this tile is fetched from the host again and reappears in the
        // listing that follows.
        showTile(layer, 2, 1, 2);
        showCache(cache);
    }

    private static void showTile(TYTiledLayer layer, int level, int column, int row) throws Exception {
        byte[] tile = layer.getTile(level, column, row);
        System.out.println("Tile " + level + "/" + column + "/" + row + ": "
                + (tile == null ? "none" : tile.length + " bytes"));
    }

    private static void showCache(File cache) throws IOException {
        // Files.walk also yields the root and its folders, so only regular files are printed. It
        // throws if the cache folder does not exist.
        try (Stream<Path> files = Files.walk(cache.toPath())) {
            files.filter(Files::isRegularFile).forEach(path -> System.out.println(
                    "  cached " + path.toFile().length() + " bytes: " + cache.toPath().relativize(path)));
        }
    }
}
