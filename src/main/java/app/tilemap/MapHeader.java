/*
 * Immutable sizes and flags of a map, read once from the file header and shared by every layer.
 * Block sizes are in pixels and the column and row counts are in blocks, so the pixel size is
 * their product.
 */
package app.tilemap;

/**
 * The map's header: tile and block sizes, the size in blocks, the overhang and looping.
 */
public final class MapHeader {

    private final int tileWidth;
    private final int tileHeight;
    private final int blockWidth;
    private final int blockHeight;
    /**
     * Reached only through getPixelWidth; there is no getter for it.
     */
    private final int columnCount;
    private final int rowCount;
    private final int overhangX;
    private final int overhangY;
    /**
     * MapReader sets this true for any non-zero header value.
     */
    private final boolean looping;

    public MapHeader(int tileWidth, int tileHeight, int blockWidth, int blockHeight, int columnCount,
            int rowCount, int overhangX, int overhangY, boolean looping) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.blockWidth = blockWidth;
        this.blockHeight = blockHeight;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.overhangX = overhangX;
        this.overhangY = overhangY;
        this.looping = looping;
    }

    public final int getTileWidth() {
        return this.tileWidth;
    }

    public final int getTileHeight() {
        return this.tileHeight;
    }

    public final int getBlockWidth() {
        return this.blockWidth;
    }

    public final int getBlockHeight() {
        return this.blockHeight;
    }

    public final int getRowCount() {
        return this.rowCount;
    }

    public final int getOverhangX() {
        return this.overhangX;
    }

    public final int getOverhangY() {
        return this.overhangY;
    }

    public final boolean isLooping() {
        return this.looping;
    }

    public final int getPixelWidth() {
        // For example, 6 columns of 32-px blocks give 192.
        return this.columnCount * this.blockWidth;
    }

    public final int getPixelHeight() {
        // For example, 7 rows of 32-px blocks give 224.
        return this.rowCount * this.blockHeight;
    }
}
