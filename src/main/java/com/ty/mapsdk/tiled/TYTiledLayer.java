/*
 * Supplies map tiles to an Esri tiled layer from a local file cache, downloading missing tiles
 * from a tile server and saving them there. The constructor parses the JSON tile description into
 * TYTiledParameters, derives the building id and download base URL, creates the cache directory
 * and calls init to push the tiling and extent settings into the layer. getTile maps the requested
 * level, column and row to a relative tile path. It serves the cached file when one exists and
 * otherwise downloads the tile synchronously to that path. isInCacheDir is checked before each
 * tile read and before each cache clear.
 */
package com.ty.mapsdk.tiled;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.esri.android.map.TiledServiceLayer;
import com.ty.mapsdk.http.HttpHandler;
import com.ty.mapsdk.http.RequestParams;
import com.ty.mapsdk.utils.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class TYTiledLayer extends TiledServiceLayer {
    static final String TAG = TYTiledLayer.class.getSimpleName();
    final String mapServer = "http://files.tilehost.example";
    /**
     * Default cache root on external storage; setMapCache replaces it later, but the constructor
     * has already created this default directory.
     */
    String mapCache = Environment.getExternalStorageDirectory().getPath() + File.separator
            + "mapcache";
    private TYTiledParameters parameter ;
    private String buildId;
    private String urlPath = "/map/tile/cache";
    /**
     * 下载地址
     */
    private String baseUrl;

    public TYTiledLayer(JSONObject info) {
        super("");
        // A null info returns early, leaving parameter, buildId and baseUrl null and init
        // uncalled.
        if (info == null) {
            return;
        }
        parameter = TYTiledParameters.parseTileInfo(info);
        // buildId is the identifier's text before its first underscore, e.g. "W0001_F1" gives
        // "W0001" and a baseUrl ending "/map/tile/cache/W000/W0001"; the substring below needs at
        // least four characters.
        buildId = parameter.getIdentifier().split("_")[0];
        baseUrl = mapServer + urlPath + File.separator + buildId.substring(0, 4) + File.separator + buildId;
        File file = new File(mapCache);
        if (!file.exists()) {
            file.mkdirs();
        }
        init();
    }

    public void removeTileCache() {
        // Clears only this building's subfolder of the cache, then init drops in-memory tiles so
        // they are fetched again.
        final String cacheDir = mapCache + File.separator + buildId ;
        if (isInCacheDir(new File(cacheDir))) {
            FileHelper.clearCacheDir(cacheDir);
        }
        init();
    }

    private void init() {
        setTileInfo(parameter.getTileInfo());
        setFullExtent(parameter.getFullEnvelope());
        setDefaultSpatialReference(parameter.getSpatialReference());
        setInitialExtent(parameter.getFullEnvelope());

        // Clearing tiles and reinitializing with the current credentials makes the layer request
        // its tiles again through getTile.
        clearTiles();
        reinitializeLayer(getCredentials());
    }

    protected byte[] getTile(int zoomLevel, int column, int row) throws Exception {
        int level = zoomLevel;
        // Folder grouping level: zoom 0 stays 0, otherwise zoom/2+1, so zoom 3 gives 2 and zoom 4
        // gives 3; power = 2^level tiles per folder side.
        if (level == 0) {
            level = 0;
        } else {
            level = (level / 2) + 1;
        }
        // The index round trip keeps the column and flips the row: at zoom 2, column 1, row 0
        // gives index 4, then tile [1, 3].
        int index = getIndexTileKey(zoomLevel, column, row);
        int[] tile = getColumnAndRow(index, zoomLevel);
        //根据级别来计算 正式服务器中文件夹的命名规则为 现在是按照index来进行划分了
        int power = (int) Math.pow(2, level);
        // Relative path identifier/suffix_zz/folderCol_folderRow/cc_rr.png; e.g. identifier
        // "W0001_F1", zoom 2 (power 4), tile [1,3] gives "W0001_F1/F1_02/0_0/01_03.png".
        String urlpath = String.format("%s/%s_%02d/%s_%s/%02d_%02d.png",
                            parameter.getIdentifier(),
                            parameter.getIdentifier().split("_")[1],
                            zoomLevel,
                            tile[0] / power,
                            tile[1] / power,
                            tile[0],
                            tile[1]);
        String fileName = mapCache + File.separator + buildId + File.separator + urlpath;
        File file = new File(fileName);
        // A path that resolves outside the cache root yields no tile, and nothing is downloaded.
        if (!isInCacheDir(file)) {
            return null;
        }
        // 检查缓存
        if (file.exists()) {
            return getBytesFromFile(file);
        }
        // The download blocks the calling thread; the bytes are read from whatever path
        // HttpHandler.download returns.
        String path = String.format("%s/%s", baseUrl, urlpath);
        RequestParams param = new RequestParams(path);
        param.setSaveFilePath(fileName);
        String result = HttpHandler.download(param);
        return getBytesFromFile(new File(result));
    }

    private boolean isInCacheDir(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links; the trailing separator stops a
            // sibling such as "mapcache2" from matching the prefix.
            String basePath = new File(mapCache).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            // An error while resolving paths counts as outside the cache.
            return false;
        }
    }

    //计算每一块的图块信息
    private int[] getColumnAndRow(int index, int zoomLevel) {
        // Flips the row within the 2^zoom grid: row r becomes 2^zoom-1-r, so at zoom 2 row 0
        // becomes 3.
        int numOfColumns = (int) Math.pow(2, zoomLevel);
        int[] colRow = new int[2];
        int column = index / numOfColumns;
        int row = index % numOfColumns;
        colRow[0] = column;
        colRow[1] = numOfColumns - 1 - row;

        return colRow;
    }

    //计算每一块的索引信息
    private int getIndexTileKey(int zoomLevel, int column, int row) {
        // With row below 2^zoom, column*2^zoom+row is undone exactly by getColumnAndRow's divide
        // and modulo.
        int numOfColumns = (int) Math.pow(2, zoomLevel);
        return column * numOfColumns + row;
    }

    /**
     * description: 根据文件路径，返回文件的byte[]
     *
     * @param file
     * @return byte[]
     */
    private byte[] getBytesFromFile(File file) {
        if (!file.exists())
            return null;
        byte[] bytes = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from available() and filled by one read call; errors are
            // printed, not rethrown, so a file that cannot be opened yields null.
            int length = in.available();
            bytes = new byte[length];
            in.read(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * @param cache : Map 缓存路径
     */
    public void setMapCache(String cache) {
        // Only later tile paths and cache clears use the new root; the directory made in the
        // constructor is unchanged.
        this.mapCache = cache;
    }

    public void setBaseUrl(String url) {
        // Replaces the download base for tiles not yet cached; local cache paths are unaffected.
        this.baseUrl = url;
    }
}
