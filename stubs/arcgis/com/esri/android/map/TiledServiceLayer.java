package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android's tiled layer, a map renderer that no registry
 * serves. It keeps what the layer sets so that the map side can read it back; it renders and
 * fetches nothing. The map asks a subclass for tiles through getTile.
 */
public abstract class TiledServiceLayer {
    private TileInfo tileInfo;
    private Envelope fullExtent;
    private Envelope initialExtent;
    private SpatialReference defaultSpatialReference;

    /**
     * The url is ignored in this stub. The ArcGIS layer keeps it, and getUrl returns it.
     */
    public TiledServiceLayer(String url) {
    }

    /** Tiling settings; origin and scales are taken but not kept, as nothing here draws. */
    public static class TileInfo {
        private final double[] resolutions;
        private final int levels;
        private final int dpi;
        private final int tileWidth;
        private final int tileHeight;

        public TileInfo(Point origin, double[] scales, double[] resolutions, int levels, int dpi,
                int tileWidth, int tileHeight) {
            this.resolutions = resolutions;
            this.levels = levels;
            this.dpi = dpi;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }

        public double[] getResolutions() {
            return resolutions;
        }

        public int getLevels() {
            return levels;
        }

        public int getDPI() {
            return dpi;
        }

        public int getTileWidth() {
            return tileWidth;
        }

        public int getTileHeight() {
            return tileHeight;
        }
    }

    protected abstract byte[] getTile(int level, int column, int row) throws Exception;

    protected void setTileInfo(TileInfo tileInfo) {
        this.tileInfo = tileInfo;
    }

    protected void setFullExtent(Envelope fullExtent) {
        this.fullExtent = fullExtent;
    }

    protected void setInitialExtent(Envelope initialExtent) {
        this.initialExtent = initialExtent;
    }

    protected void setDefaultSpatialReference(SpatialReference defaultSpatialReference) {
        this.defaultSpatialReference = defaultSpatialReference;
    }

    public TileInfo getTileInfo() {
        return tileInfo;
    }

    public Envelope getFullExtent() {
        return fullExtent;
    }

    public Envelope getInitialExtent() {
        return initialExtent;
    }

    public SpatialReference getDefaultSpatialReference() {
        return defaultSpatialReference;
    }

    /** No tiles are held in memory here, so there is nothing to drop. */
    protected void clearTiles() {
    }

    /** No credentials: the tile host is open. */
    protected Object getCredentials() {
        return null;
    }

    /** Nothing is drawn here, so there is nothing to start again. */
    protected void reinitializeLayer(Object credentials) {
    }
}
