/*
 * Declares a single callback that receives a JSON array result.
 */
package com.ty.mapsdk.tiled;

import org.json.JSONArray;

public interface TileInfoCallBack {
    void onResult(JSONArray array);
}
