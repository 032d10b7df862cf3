/*
 * Tests TYTiledParameters.parseTileInfo on the sample floor's JSON. One test checks every parsed
 * setting. The other removes one key to show that parsing stops at the first missing key, leaving
 * the fields read before it filled and those after it at their defaults.
 */
package com.ty.mapsdk.tiled;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.esri.android.map.TiledServiceLayer.TileInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TYTiledParametersTest {

    @Test
    public void parseTileInfoFillsTheSettings() throws Exception {
        JSONObject jo = TYTiledLayerTest.sampleFloor();
        // Changing only cols shows which key feeds which size: the test expects a tile height of
        // 128, with the width still 256.
        jo.getJSONObject("tileInfo").put("cols", 128);
        TYTiledParameters tp = TYTiledParameters.parseTileInfo(jo);

        assertEquals(3857, tp.getSpatialReference().getID());
        assertEquals(-0.001, tp.getFullEnvelope().getYMin(), 1e-9);
        assertEquals(512, tp.getFullEnvelope().getXMax(), 0);
        assertEquals(512, tp.getTileOrigin().getY(), 0);
        assertEquals(3, tp.getLevels());
        assertArrayEquals(new double[] {2.0, 1.0, 0.5}, tp.getResolution(), 0);
        // Each expected scale is its resolution times 3779.5; for example, 2.0 times 3779.5 gives
        // 7559.0.
        assertArrayEquals(new double[] {7559.0, 3779.5, 1889.75}, tp.getScale(), 0);
        TileInfo ti = tp.getTileInfo();
        assertEquals(96, ti.getDPI());
        assertEquals(256, ti.getTileWidth());
        assertEquals(128, ti.getTileHeight());
        assertArrayEquals(tp.getResolution(), ti.getResolutions(), 0);
        assertEquals("BLDG0001_F01", tp.getIdentifier());
        assertEquals("BLDG0001F01", tp.getTileMatrixSet());
    }

    @Test
    public void missingKeyLeavesTheLaterFieldsUnset() throws Exception {
        JSONObject jo = TYTiledLayerTest.sampleFloor();
        // lods is read after the tile origin but before the levels, tile info, identifier and
        // matrix set. So the origin is still set, and everything after it is expected at 0 or
        // null.
        jo.getJSONObject("tileInfo").remove("lods");
        TYTiledParameters tp = TYTiledParameters.parseTileInfo(jo);

        assertEquals(512, tp.getTileOrigin().getY(), 0);
        assertEquals(0, tp.getLevels());
        assertNull(tp.getTileInfo());
        assertNull(tp.getIdentifier());
        assertNull(tp.getTileMatrixSet());
    }
}
