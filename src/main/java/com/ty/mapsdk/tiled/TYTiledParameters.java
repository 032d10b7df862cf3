/*
 * Holds the tiling settings parsed from one tile-description JSON object: spatial reference, full
 * extent, tile origin, per-level resolutions and scales, an Esri TileInfo built from them, and the
 * identifier and tileMatrixSet strings. parseTileInfo is the factory that fills them. TYTiledLayer
 * reads the identifier, TileInfo, envelope and spatial reference from the result. A parse error is
 * printed and the partly filled object is still returned: fields set before the failing key keep
 * their values, and later ones stay null or zero.
 */
package com.ty.mapsdk.tiled;

import com.esri.android.map.TiledServiceLayer.TileInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class TYTiledParameters {
    private SpatialReference spatialReference ;
    private Envelope fullEnvelope ;
    private Point tileOrigin ;
    private double[] resolution ;
    private double[] scale ;
    /**
     * Backs both getTileInfo and getTi; setTileInfo and setTi both write it.
     */
    private TileInfo ti ;
    private String identifier ;
    private String tileMatrixSet ;
    private int levels ;

    TileInfo tileInfo ;

    public String getIdentifier() {
        return identifier ;
    }

    public TileInfo getTileInfo() {
        return ti ;
    }

    public Envelope getFullEnvelope() {
        return fullEnvelope ;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference ;
    }

    public void setTileInfo(TileInfo info) {
        ti = info ;
    }

    public void setSpatialReference(SpatialReference reference) {
        spatialReference = reference ;
    }

    public void setFullEnvelope(Envelope envelope){
        fullEnvelope = envelope ;
    }

    public void setTileOrigin(Point org){
        tileOrigin = org ;
    }

    public Point getTileOrigin() {
        return tileOrigin;
    }

    public int getLevels() {
        return levels;
    }

    public double[] getResolution() {
        return resolution;
    }

    public double[] getScale() {
        return scale;
    }

    public TileInfo getTi() {
        return ti;
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }

    public void setResolution(double[] resolution) {
        this.resolution = resolution;
    }

    public void setScale(double[] scale) {
        this.scale = scale;
    }

    public void setTi(TileInfo ti) {
        this.ti = ti;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTileMatrixSet() {
        return tileMatrixSet;
    }

    public void setTileMatrixSet(String tileMatrixSet) {
        this.tileMatrixSet = tileMatrixSet;
    }

    public static TYTiledParameters parseTileInfo(JSONObject jo){
        TYTiledParameters tp = new TYTiledParameters();
        try {
            JSONObject initJo = jo.getJSONObject("fullExtent");
            JSONObject tileJo = jo.getJSONObject("tileInfo");

            // The wkid comes from tileInfo.spatialReference, not from fullExtent.
            int wkid = tileJo.getJSONObject("spatialReference").getInt("wkid");
            SpatialReference sr = SpatialReference.create(wkid);
            tp.setSpatialReference(sr);

            double xmin = initJo.getDouble("xmin");
            // ymin is lowered by 0.001 map units, so the envelope reaches slightly below the
            // extent given in the JSON.
            double ymin = initJo.getDouble("ymin") - 0.001;
            double xmax = initJo.getDouble("xmax");
            double ymax = initJo.getDouble("ymax");
            Envelope fullEnvelope = new Envelope(xmin,ymin,xmax,ymax);
            tp.setFullEnvelope(fullEnvelope);

            double originX = tileJo.getJSONObject("origin").getDouble("x");
            double originY = tileJo.getJSONObject("origin").getDouble("y");
            Point tileOrigin = new Point(originX, originY);
            tp.setTileOrigin(tileOrigin);

            int dpi = tileJo.getInt("dpi");
            // The "rows" value is passed as the TileInfo width and "cols" as its height.
            int tileWidth = tileJo.getInt("rows");
            int tileHeight = tileJo.getInt("cols");

            JSONArray lods = tileJo.getJSONArray("lods");
            int levels = lods.length();
            tp.setLevels(levels);

            double[] resolution = new double[levels];
            // The array is stored before the loop fills it, so a failure partway leaves a partly
            // filled resolution array while scale stays unset.
            tp.setResolution(resolution);
            double[] scale = new double[levels];

            // lods order is kept: entry i becomes level i.
            for (int i = 0; i < levels; i++) {
                JSONObject child = lods.getJSONObject(i);
                resolution[i] = child.getDouble("resolution");
                scale[i] = child.getDouble("scale");
            }
            tp.setScale(scale);
            TileInfo ti = new TileInfo(tileOrigin, scale, resolution, levels, dpi, tileWidth, tileHeight);
            tp.setTi(ti);

            String identifier = jo.optString("identifier");
            // Colons become underscores, e.g. "W0001:F1" becomes "W0001_F1", which TYTiledLayer
            // splits on "_"; optString does not throw for a missing key.
            identifier = identifier.replace(":", "_");
            tp.setIdentifier(identifier);

            // Same key that TYTiledManager.tileInfoByMapID compares with buildingID plus floor
            // name.
            String tileMatrixSet = jo.optString("tileMatrixSet");
            tp.setTileMatrixSet(tileMatrixSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tp ;
    }
}
