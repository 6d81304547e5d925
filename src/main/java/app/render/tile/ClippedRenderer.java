package app.render.tile;

import app.MapData;
import app.tilemap.util.ArgChecker;

import javax.microedition.lcdui.Graphics;

/**
 * Renderer for javax.microedition.lcdui Graphics that keeps one saved clip; targets must be
 * Graphics or a ClassCastException follows.
 */
abstract class ClippedRenderer 
implements Renderer {

    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    protected final int tileWidth;
    protected final int tileHeight;
    protected final int halfTileWidth;
    

    /**
     * Constructs new <code>ClippedRenderer</code> object.
     * @param map the map
     */
    ClippedRenderer(final MapData map) {
        super();
        
        ArgChecker.checkNotNull(map, "map");
        
        this.tileWidth = map.getHeader().getTileWidth();
        this.tileHeight = map.getHeader().getTileHeight();
        // Integer halving: an odd width of 15 gives halves of 7, dropping one column from
        // half-tile clips.
        this.halfTileWidth = this.tileWidth / 2;
    }

    /**
     * Saves the current clip and sets a new clipping rectangle.
     * @param target the graphics context
     * @param x the left-coordinate of the clipping rectangle
     * @param y the top-coordinate of the clipping rectangle
     * @param width the width of the clipping rectangle
     * @param height the height of the clipping rectangle
     */
    public final void setClip2(final Object target, final int x, final int y, final int width, final int height) {
        final Graphics gc = (Graphics) target;
        
        // Only one clip is saved, so nested setClip2 calls overwrite it and restoreClip returns to
        // the most recent one.
        this.savedClipX = gc.getClipX();
        this.savedClipY = gc.getClipY();
        this.savedClipWidth = gc.getClipWidth();
        this.savedClipHeight = gc.getClipHeight();
        
        gc.setClip(x, y, width, height);
    }
    
    /**
     * Restore the saved clipping region from the last `setClip2` call.
     * @param target the graphics context
     */    
    public final void restoreClip(final Object target) {
        final Graphics gc = (Graphics) target;
        
        gc.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }
}
