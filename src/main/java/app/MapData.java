package app;

import app.tilemap.MapHeader;
import app.tilemap.TileMap;

/**
 * A whole map: its header, its layers and the tile sheets they are drawn from.
 */
public final class MapData {

    private final MapHeader header;
    private final TileMap[] layers;
    /**
     * Stays null until setTileSheets is called.
     */
    private TileSheet[] tileSheets;

    public MapData(MapHeader header, TileMap[] layers) {
        this.header = header;
        this.layers = layers;
    }

    public final MapHeader getHeader() {
        return this.header;
    }

    public final TileMap[] getLayers() {
        // Returns the array itself, so changes to it show in every holder.
        return this.layers;
    }

    public final void setTileSheets(TileSheet[] tileSheets) {
        this.tileSheets = tileSheets;
    }
}
