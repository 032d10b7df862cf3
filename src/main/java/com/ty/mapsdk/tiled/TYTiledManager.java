/*
 * Loads the JSON array of per-floor tile descriptions for a building and looks up entries by floor
 * name or map id. loadTileInfo builds the download URL and a cache path. tileInfoByUrl then either
 * parses the cached file at once or downloads it on ThreadPool and parses it on the pool thread.
 * Either way it stores the array in allTileInfo and notifies the listener. The listener field is
 * static, so one listener is shared by every manager instance. tileInfoByFloor normalizes a floor
 * label, tries buildingID plus that name and, if no entry matches, tries again with a leading zero
 * added or removed.
 */
package com.ty.mapsdk.tiled;

import android.os.Environment;

import com.ty.mapsdk.http.HttpType;
import com.ty.mapsdk.http.RequestParams;
import com.ty.mapsdk.http.ThreadPool;
import com.ty.mapsdk.utils.FileHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TYTiledManager {

    public JSONArray allTileInfo ;
    private static String domain = "http://files.tilehost.example";
    private String buildingID;

    final String dir = Environment.getExternalStorageDirectory().getPath() + File.separator
            + "mapcache";

    public interface TYTiledManagerListener {
        void onTileInfoLoad(String buildingID, JSONArray info);
    }

    private static TYTiledManagerListener listener ;

    /**
     * Null before the first load, false while loading, and true only after a file parses as a JSON
     * array.
     */
    public Boolean isLoaded ;

    public void loadTileInfo(String buildingID){
        isLoaded =  false;
        this.buildingID = buildingID ;
        String url = domain + "/map.base/files-upload/data/Tile/json/TileInfo-" + buildingID + ".json";
        tileInfoByUrl(url, dir + File.separator + buildingID + ".json");
    }

    private String formatFloorName(String floorName) {
        // Toggles the zero pad: "F01" becomes "F1" and "B02" becomes "B2", while "F1" becomes
        // "F01" and "B1" becomes "B01".
        if ((floorName.startsWith("F0")) || (floorName.startsWith("B0"))) {
            floorName = floorName.replaceFirst("F0", "F");
            floorName = floorName.replaceFirst("B0", "B");
        } else if (floorName.startsWith("F") || floorName.startsWith("B")) {
            floorName = floorName.replaceFirst("F", "F0");
            floorName = floorName.replaceFirst("B", "B0");
        }
        return floorName;
    }

    private static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public JSONObject tileInfoByFloor(String floor){
        String floorName = floor ;
        JSONObject info = null ;
        // Examples: "-1" becomes "B1", "2" becomes "F2" and "f1" becomes "F1"; the "-" check comes
        // first because "-1" also parses as an integer.
        if (floorName.startsWith("-")) {
            floorName = floorName.replaceFirst("-", "B");
        } else if (isInteger(floorName)) {
            floorName =  String.format("F%s", floorName);
        }
        floorName = floorName.toUpperCase();
        info = tileInfoByMapID(buildingID + floorName);
        if (info == null) {
            floorName = formatFloorName(floorName);
            info = tileInfoByMapID(buildingID + floorName);
        }
        return info;
    }

    public JSONObject tileInfoByMapID(String mapID){
        // Returns null until a non-empty array is loaded; otherwise returns the first entry whose
        // tileMatrixSet equals mapID exactly.
        if (allTileInfo == null || allTileInfo.length() == 0) {
            return null ;
        }
        try {
            for (int idx = 0; idx < allTileInfo.length(); idx ++) {
                JSONObject jo = allTileInfo.getJSONObject(idx);
                String tileMatrixSet = jo.optString("tileMatrixSet") ;
                if (tileMatrixSet.equals(mapID)) {
                    return jo ;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null ;
    }

    public void tileInfoByUrl(String url, String toPath){
        // A cached file is reused with no freshness check, and in that case the listener is called
        // on the caller's thread before this method returns.
        if (toPath != null && FileHelper.fileExists(toPath)) {
            allTileInfo = tileInfoByPath(toPath);
            if (listener != null) {
                listener.onTileInfoLoad(buildingID, allTileInfo);
            }
        } else {
            RequestParams param = new RequestParams(url);
            if (toPath == null) {
                // Without a target path, the file is saved under the cache root, named from the
                // URL text after its last slash.
                toPath = Environment.getExternalStorageDirectory().getPath() + File.separator
                        + "mapcache" + File.separator + url.substring(url.lastIndexOf("/"));
            }
            param.setSaveFilePath(toPath);
            // Kept for the callback, as a later loadTileInfo may change buildingID meanwhile.
            final String loadingID = buildingID ;
            ThreadPool.getInstance().execute(param, HttpType.DOWNLOAD, new ThreadPool.ThreadCallback<String>() {
                @Override
                public void onResult(String path) {
                    // path is whatever HttpHandler.download returned; allTileInfo is replaced from
                    // the pool thread.
                    allTileInfo = tileInfoByPath(path);
                    if (listener != null) {
                        listener.onTileInfoLoad(loadingID, allTileInfo);
                    }
                }
            });
        }
    }

    public JSONArray tileInfoByPath(String path){
        String buffer = FileHelper.readFile(path) ;
        JSONArray jsonArray = null ;
        try {
            // If parsing fails, null is returned and isLoaded stays false, so allTileInfo becomes
            // null.
            jsonArray = new JSONArray(buffer) ;
            isLoaded = true ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  jsonArray;
    }

    public void setOnLoadListener(TYTiledManagerListener ls){
        // The listener is static, so this replaces it for all managers.
        listener = ls ;
    }
}
