package app.render;

import app.tilemap.MapHeader;
import app.render.tile.Renderer;
import app.tilemap.util.ArgChecker;

/**
 * Scrollable window onto a map: the view is placed at viewOffset on the canvas and shows map
 * pixels starting at pixelX, pixelY.
 */
public abstract class MapViewport {

    // Tile renderer
    protected final Renderer renderer;

    // Map header
    protected final MapHeader mapHeader;

    protected int viewWidth;
    protected int viewHeight;

    // View port offset into canvas
    protected int viewOffsetX;
    protected int viewOffsetY;

    protected int pixelX;
    protected int pixelY;

    protected boolean looping;

    /**
     * Constructs basic view port object.
     * @param mapHeader the map header
     * @param renderer the Renderer
     * @param viewWidth the view width
     * @param viewHeight the view height
     * @param viewOffsetX the view offset width
     * @param viewOffsetY the view offset height
     */
    public MapViewport(final MapHeader mapHeader, final Renderer renderer, int viewWidth, int viewHeight, int viewOffsetX, int viewOffsetY) {
        super();

        ArgChecker.checkNotNull(mapHeader, "mapHeader");
        ArgChecker.checkNotNull(renderer, "renderer");

        this.mapHeader = mapHeader;
        this.renderer = renderer;

        // Size setters check against the map header, so mapHeader must be assigned before this
        // call; a view wider or taller than the map throws.
        this.setViewWidth(viewWidth);
        
        this.setViewHeight(viewHeight);

        ArgChecker.checkMin(viewOffsetX, "viewOffsetX", 0);
        this.viewOffsetX = viewOffsetX;
        ArgChecker.checkMin(viewOffsetY, "viewOffsetY", 0);
        this.viewOffsetY = viewOffsetY;

        // Looping is read once here; later changes to the header are not seen by this viewport.
        this.looping = mapHeader.isLooping();
    }

    /**
     * Returns the viewWidth value.
     * @return a int.
     */
    public final int getViewWidth() {
        return viewWidth;
    }

    private void setViewWidth(final int viewWidth) {
        ArgChecker.checkRange(viewWidth, "viewWidth", 1, this.mapHeader.getPixelWidth());
        this.viewWidth = viewWidth;
    }

    /**
     * Returns the viewHeight value.
     * @return a int.
     */
    public final int getViewHeight() {
        return viewHeight;
    }

    private void setViewHeight(final int viewHeight) {
        ArgChecker.checkRange(viewHeight, "viewHeight", 1, this.mapHeader.getPixelHeight());
        this.viewHeight = viewHeight;
    }

    /**
     * Returns the pixelX value.
     * @return a int.
     */
    public final int getPixelX() {
        return pixelX;
    }

    /**
     * Sets the pixelX value.
     * @param pixelX a int.
     */
    public void setPixelX(int pixelX) {
        // Upper bound keeps the view inside the map: map width 640 and view width 176 allow pixelX
        // 0 to 464.
        ArgChecker.checkRange(pixelX, "pixelX", 0, this.mapHeader.getPixelWidth() - this.viewWidth);
        this.pixelX = pixelX;
    }

    /**
     * Returns the pixelY value.
     * @return a int.
     */
    public final int getPixelY() {
        return pixelY;
    }

    /**
     * Sets the pixelY value.
     * @param pixelY a int.
     */
    public void setPixelY(int pixelY) {
        // Same bound vertically: the view's bottom edge may not pass the map's last pixel row.
        ArgChecker.checkRange(pixelY, "pixelY", 0, this.mapHeader.getPixelHeight() - this.viewHeight);
        this.pixelY = pixelY;
    }

}
