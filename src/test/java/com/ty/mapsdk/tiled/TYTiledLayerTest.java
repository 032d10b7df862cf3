/*
 * Tests TYTiledLayer on the sample building's first floor served through SampleHost. The tests
 * check that the layer hands its tiling settings to the map base class, and that getTile downloads
 * a tile into mapcache/BLDG0001 and later answers from that file. They also check that
 * removeTileCache empties the folder so that the next call fetches again.
 */
package com.ty.mapsdk.tiled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Environment;

import com.ty.mapsdk.SampleHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TYTiledLayerTest extends SampleHost {
    /**
     * Relative path where the tests expect tile 2/1/2 to be kept, both in the cache folder and
     * under the host's /map/tile/cache/BLDG/BLDG0001.
     */
    private static final String TILE = "BLDG0001_F01/F01_02/0_0/01_01.png";
    /**
     * Bytes that no served tile has, so getting them back proves the cached file was read.
     */
    private static final byte[] STALE = {1, 2, 3};

    /** The sample building's first floor, F01. */
    static JSONObject sampleFloor() throws Exception {
        return new JSONArray(new String(sample(TILE_INFO))).getJSONObject(0);
    }

    private static byte[] sampleTile() throws Exception {
        return sample("/map/tile/cache/BLDG/BLDG0001/" + TILE);
    }

    private static File cacheDir() {
        return new File(Environment.getExternalStorageDirectory(), "mapcache/BLDG0001");
    }

    @Test
    public void layerHandsItsSettingsToTheMapLayer() throws Exception {
        TYTiledLayer layer = new TYTiledLayer(sampleFloor());
        assertEquals(3, layer.getTileInfo().getLevels());
        assertEquals(3857, layer.getDefaultSpatialReference().getID());
        assertEquals(512, layer.getFullExtent().getXMax(), 0);
        // Both extents are expected to be the very same Envelope object.
        assertSame(layer.getFullExtent(), layer.getInitialExtent());
    }

    @Test
    public void getTileDownloadsIntoTheCacheThenReadsIt() throws Exception {
        TYTiledLayer layer = new TYTiledLayer(sampleFloor());
        assertArrayEquals(sampleTile(), layer.getTile(2, 1, 2));
        File cached = new File(cacheDir(), TILE);
        assertArrayEquals(sampleTile(), Files.readAllBytes(cached.toPath()));

        // Overwrites the cached tile. The next call returning STALE shows that an existing file is
        // used without asking the host.
        Files.write(cached.toPath(), STALE);
        assertArrayEquals(STALE, layer.getTile(2, 1, 2));

        // The host has no tile at 2/3/3, which the tests expect under 03_00.png. So getTile gives
        // null and must leave no file behind.
        assertNull(layer.getTile(2, 3, 3));
        assertFalse(new File(cacheDir(), "BLDG0001_F01/F01_02/0_0/03_00.png").exists());
    }

    @Test
    public void removeTileCacheEmptiesTheFolderSoTilesAreFetchedAgain() throws Exception {
        TYTiledLayer layer = new TYTiledLayer(sampleFloor());
        layer.getTile(2, 1, 2);
        Files.write(new File(cacheDir(), TILE).toPath(), STALE);
        layer.removeTileCache();
        // The folder itself is kept but holds nothing, not even subfolders.
        assertEquals(0, cacheDir().list().length);
        assertArrayEquals(sampleTile(), layer.getTile(2, 1, 2));
    }
}
