package app.render.tile;

import app.MapData;
import app.tilemap.util.ArgChecker;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws tiles from one sheet image by clipping to the tile area and shifting the whole sheet so
 * the wanted tile falls into it.
 */
public final class TileSheetRenderer 
extends ClippedRenderer {

    private final Image sheetImage;

    private final int tilesPerRow;

    /** When false, index 0 means no tile and the other indices are shifted down by one. */
    private final boolean skipZero;

    /**
     * Constructs a new <code>TileSheetRenderer</code> object.
     * @param map the map
     * @param tileSheetFileName the file name of the tile sheet image
     * @param fileTwo not used
     */
    public TileSheetRenderer(final MapData map, final String tileSheetFileName, final boolean fileTwo) throws IOException {
        super(map);

        ArgChecker.checkNotNull(tileSheetFileName, "tileSheetFileName");

        this.sheetImage = Image.createImage(tileSheetFileName);
        // Any leftover width narrower than a tile is ignored when tiles are counted per row.
        this.tilesPerRow = this.sheetImage.getWidth() / this.tileWidth;

        this.skipZero = false;
        map.setTileSheets(null);
    }

    public final void drawTile(final Object gc, int tileIndex, final int x, final int y, final int verticalOffset) {
        // skipZero is always false here, so index 0 draws nothing and index 1 is the sheet's first
        // tile.
        if (!this.skipZero) {
            if (0 == tileIndex) {
                return;
            }
            tileIndex--;
        }

        // Any other mode leaves the previous clip in place, which may be the view clip or the last
        // tile's.
        switch (verticalOffset) {
            case 0:
                ((Graphics) gc).setClip(x, y, this.tileWidth, this.tileHeight);
                break;
                
            case 1:
                ((Graphics) gc).setClip(x, y, this.halfTileWidth, this.tileHeight);
                break;
                
            case 2:
                ((Graphics) gc).setClip(x + this.halfTileWidth, y, this.halfTileWidth, this.tileHeight);
                break;
        }

        // Draw image
        ((Graphics) gc).drawImage(
                this.sheetImage,
                x - ((tileIndex % this.tilesPerRow) * this.tileWidth),
                y - ((tileIndex / this.tilesPerRow) * this.tileHeight),
                Graphics.LEFT | Graphics.TOP
        );
    }
}
