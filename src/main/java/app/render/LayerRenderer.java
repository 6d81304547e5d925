package app.render;

import app.tilemap.Animation;
import app.tilemap.MapHeader;
import app.tilemap.TileMap;
import app.tilemap.BlockAttributes;
import app.render.tile.Renderer;
import app.tilemap.util.ArgChecker;
import app.util.Logger;

/**
 * Draws one map layer through the shared Renderer, clipped to the viewport; tiles may stack
 * upwards into pillars when the map is looping.
 */
public final class LayerRenderer 
extends MapViewport {

    /** Logger */
    private final Logger log = Logger.getLogger(getClass());

    /** Map layer  */
    private final TileMap layer;

    /** CACHE: width of one block in pixels. */
    private final int blockWidth;

    /** CACHE: height of one block in pixels. */
    private final int blockHeight;

    /** Number of pixels per col used in overhang */
    private final int overhangX;

    /** CACHE: Number of pixels added per row in an overhang. */
    private final int overhangY;

    /** CACHE: height of tallest pillar from the map. */
    private final int tallestPillar;

    /** CACHE: map row count; rows past it are drawn empty when looping */ 
    private final int rowLimit;

    /**
     * Constructs a new <code>LayerRenderer</code> object.
     * @param layer the managed map layer
     * @param mapHeader the map header
     * @param renderer the shared tile Renderer
     * @param viewWidth the width of the view port in pixels
     * @param viewHeight the height of the view port in pixels
     * @param viewOffsetX the x-position of the view port in pixels
     * @param viewOffsetY the y-position of the view port in pixels
     */
    public LayerRenderer(final TileMap layer, final MapHeader mapHeader, final Renderer renderer, final int viewWidth, final int viewHeight, final int viewOffsetX, final int viewOffsetY) {
        super(mapHeader, renderer, viewWidth, viewHeight, viewOffsetX, viewOffsetY);
        
        ArgChecker.checkNotNull(layer, "layer");
        this.layer = layer;

        // Cache some map details
        this.blockWidth = mapHeader.getBlockWidth();
        this.blockHeight = mapHeader.getBlockHeight();

        this.overhangX = mapHeader.getOverhangX();
        this.overhangY = mapHeader.getOverhangY();

        this.rowLimit = mapHeader.getRowCount();

        int tallestPillar = 0;
        int additionalLayers;

        int colIndex = 0;

        int nextLayers;
        int pillarHeight;

        final int tileSize = this.mapHeader.getTileHeight();

        // A cell whose BlockAttributes has flag 1 continues its stack in the next block, so the
        // inner loop consumes those entries and the outer loop resumes after the stack.
        for (final BlockAttributes[] tileData = this.layer.getBlocks(); colIndex < tileData.length; colIndex++) {
            // Parse first tile
            additionalLayers = 0;
            pillarHeight = 0;

            if (tileData[colIndex].getLayerTile(0) != 0) { // 0
                pillarHeight = tileSize;
            }
            if (tileData[colIndex].getLayerTile(1) != 0) { // 1
                pillarHeight = tileSize;
            }
            if (tileData[colIndex].getLayerTile(2) != 0) { // 2
                // Height reached by the highest non-empty layer of the first entry: layers 0 and 1
                // count one tile, layer 2 two, layer 3 three.
                pillarHeight = tileSize << 1;
            }
            if (tileData[colIndex].getLayerTile(3) != 0) { // 3
                pillarHeight = tileSize * 3;
            }

            // Parse other tiles within same col
            while ((tileData[colIndex].hasFlag(1)) && (++colIndex < tileData.length)) {
                // Reset
                nextLayers = 0;

                if (tileData[colIndex].getLayerTile(0) != 0) { // 0
                    nextLayers = 1;
                }
                if (tileData[colIndex].getLayerTile(1) != 0) { // 1
                    nextLayers = 2;
                }
                if (tileData[colIndex].getLayerTile(2) != 0) { // 2
                    nextLayers = 3;
                }
                if (tileData[colIndex].getLayerTile(3) != 0) { // 3
                    nextLayers = 4;
                }

                // Each continued entry lies four layers above the previous one.
                additionalLayers += 4;

                if (nextLayers > 0) {
                    // Example: tileSize 16, second entry with layer 1 set gives additionalLayers
                    // 4, nextLayers 2, height (4+2-1)*16 = 80.
                    pillarHeight = (additionalLayers + nextLayers - 1) * tileSize;
                }
            }

            // Update with this pillar if it's the largest
            if (tallestPillar < pillarHeight) {
                tallestPillar = pillarHeight;
            }
        }

        this.log.debug("tallestPillar=[" + tallestPillar + "]");

        this.tallestPillar = tallestPillar;
    }

    /**
     * Paints the ground layer against the given graphics context.
     * @param target the graphics context
     * @param animationTick not used
     */
    public final void paint(final Object target, final boolean animationTick) {
        // Draw only the ground layer of each tile
        this.drawTiles(target, false, true, false, false, false, 0, 0, this.viewWidth, this.viewHeight);
    }

    /**
     * Paints one of the upper layers (1 to 3) against the given graphics context.
     * @param target the graphics context
     * @param layer the layer to draw
     */
    public final void paintBlockLayer(final Object target, final int layer) {
        ArgChecker.checkRange(layer, "blockLayer", 1, 3);

        // Only the chosen upper layer is drawn, and empty ground tiles are skipped.
        this.drawTiles(target, true, false, layer == 1, layer == 2, layer == 3, 0, 0, this.viewWidth, this.viewHeight);
    }

    /**
     * Returns the layer value.
     * @return a TileMap.
     */
    public final TileMap getGrid() {
        return layer;
    }

    /**
     * Iterate through a tile map drawing all visible tiles. The canvas is
     * scanned from top to bottom and left to right, starting at the `pixelX`
     * and `pixelY` coordinates. Stacked tiles are drawn upwards when the map
     * is looping, and maps with an overhang get a second, shifted pass per
     * row. Uses Renderer.drawTile to render a tile into the current canvas.
     * @param target the graphics context
     * @param isBlockLayer skip empty ground tiles
     * @param includeFirstLayer draw layer 0
     * @param includeSecondLayer draw layer 1
     * @param includeThirdLayer draw layer 2
     * @param includeFourthLayer draw layer 3
     * @param x not used
     * @param y not used
     * @param viewWidth the width of the drawn area
     * @param viewHeight the height of the drawn area
     */
    private void drawTiles(final Object target, boolean isBlockLayer, boolean includeFirstLayer, boolean includeSecondLayer, boolean includeThirdLayer, boolean includeFourthLayer, final int x, final int y, final int viewWidth, final int viewHeight) {
        int tileRow;
        int tileCol;

        // Names are swapped here: tileRow holds the x pixel and tileCol the y pixel until they are
        // reused below.
        tileRow = this.getPixelX();
        tileCol = this.getPixelY();

        // Copy row and col
        final int col = tileRow / blockWidth;
        // row changes as drawing moves down; col stays fixed and columns are reached as col +
        // tileRow.
        int row = tileCol / blockHeight;

        final int canvasF = this.viewOffsetX;
        final int canvasC = this.viewOffsetY;

        // Determine the right - bottom for looping
        int canvasB = canvasC + viewHeight;
        final int canvasX = canvasF + viewWidth;

        final int _tileSize = this.mapHeader.getTileHeight();

        //Render
        final Renderer renderer = this.renderer;

        // Set clip rectangle
        renderer.setClip2(target, this.viewOffsetX, this.viewOffsetY, this.viewWidth, this.viewHeight);

        // Display should now be scrolled to internal logical view of the map
        int tileX = canvasF - this.getPixelX() % blockWidth;
        int tileY = canvasC - this.getPixelY() % blockHeight;

        // Draw overhang
        final boolean drawOverhangRow = (this.overhangX != 0 || this.overhangY != 0);

        if (drawOverhangRow) {
            // Always draw all layers
            isBlockLayer = true;
            tileX -= this.overhangX;
            tileY -= this.overhangY;

            // Each screen row covers two map rows
            row <<= 1;
            includeFirstLayer = includeSecondLayer = includeThirdLayer = includeFourthLayer = true;
        }

        final short[][] map = this.layer.getLayerData();

        final BlockAttributes[] flags = this.layer.getBlocks();

        final Animation[] anims = this.layer.getAnimBlocks();

        int tileIndex;
        BlockAttributes info;
        int layerTile;

        // Clip mode of the ground tile
        int groundVerticalOffset = 0;
        // Clip mode of the upper layers: 0 whole tile, 1 left half, 2 right half
        int currentLayerVerticalOffset = 0;
        // Whether an empty ground tile is skipped
        boolean skipEmptyGround = isBlockLayer;

        // Vertical step between the layers of a stack
        final int offsetY = (this.looping) ? _tileSize : 0;

        final int _tallestPillar = this.tallestPillar;

        final boolean _looping = this.looping;

        final int rowLimit = this.rowLimit;

        // Pillars below the view may reach into it
        if (_looping) {
            // Stacks are drawn upwards from their base, so rows whose base is below the view still
            // need a pass while their tops can reach it.
            canvasB += _tallestPillar;
        }

        for (; tileY < canvasB; tileY += blockHeight) {
            tileRow = 0;

            for (tileX = canvasF - (this.pixelX % this.blockWidth) - this.overhangX; tileX < canvasX; tileX += this.blockWidth, tileRow++) {
                // Negative cells refer to animated tiles
                if (_looping && row >= rowLimit) {
                    tileIndex = 0;
                } else if ((tileIndex = map[row][col + tileRow]) < 0) {
                    // Cell value -1 picks animation 0, -2 animation 1, and so on.
                    tileIndex = anims[-tileIndex - 1].getCurrentFrame();
                }
                tileCol = tileY;

                // Keep drawing until this stack ends
                do {
                    info = flags[tileIndex];

                    if (_looping) {
                        // Flag 2 selects the left half and flag 3 the right half of the upper
                        // layer tiles; otherwise the whole tile.
                        currentLayerVerticalOffset = info.hasFlag(2) ? 1 : info.hasFlag(3) ? 2 : 0;

                        // Only the base of a stack honours isBlockLayer; ground tiles higher in
                        // the stack are drawn only when non-empty, using the upper layers' clip
                        // mode.
                        if (tileCol == tileY) {
                            groundVerticalOffset = 0;
                            skipEmptyGround = isBlockLayer;
                        } else {
                            groundVerticalOffset = currentLayerVerticalOffset;
                            skipEmptyGround = true;
                        }
                    }

                    if (includeFirstLayer) {
                        layerTile = info.getLayerTile(0);
                        if (!skipEmptyGround || layerTile != 0) {
                            renderer.drawTile(target, layerTile, tileX, tileCol, groundVerticalOffset);
                        }
                    }

                    // Each layer is drawn one tile higher when looping; without looping offsetY is
                    // 0 and all layers share the base position.
                    tileCol -= offsetY;

                    if (includeSecondLayer && (layerTile = info.getLayerTile(1)) != 0) {
                        renderer.drawTile(target, layerTile, tileX, tileCol, currentLayerVerticalOffset);
                    }

                    tileCol -= offsetY;

                    if (includeThirdLayer && (layerTile = info.getLayerTile(2)) != 0) {
                        renderer.drawTile(target, layerTile, tileX, tileCol, currentLayerVerticalOffset);
                    }

                    tileCol -= offsetY;

                    if (includeFourthLayer && (layerTile = info.getLayerTile(3)) != 0) {
                        renderer.drawTile(target, layerTile, tileX, tileCol, currentLayerVerticalOffset);
                    }

                    tileCol -= offsetY;
                    // Stack entries are consecutive in the blocks array, so the next entry is
                    // the next index.
                    tileIndex++;
                } while (_looping && info.hasFlag(1));
            }

            if (drawOverhangRow) {
                // Second half of the overhang: the next map row, shifted by the overhang
                row++;
                final int overhangRowY = tileY + this.overhangY;
                tileRow = 0;

                // The second pass starts without the overhang shift, so it sits overhangX to the
                // right of the first pass and overhangY below it.
                for (tileX = canvasF - (this.pixelX % this.blockWidth); tileX < canvasX; tileX += this.blockWidth, tileRow++) {
                    // Negative cells refer to animated tiles
                    if (_looping && row >= rowLimit) {
                        tileIndex = 0;
                    } else if ((tileIndex = map[row][col + tileRow]) < 0) {
                        tileIndex = anims[-tileIndex - 1].getCurrentFrame();
                    }
                    tileCol = overhangRowY;

                    // Keep drawing until this stack ends
                    do {
                        info = flags[tileIndex];

                        if (_looping) {
                            currentLayerVerticalOffset = info.hasFlag(2) ? 1 : info.hasFlag(3) ? 2 : 0;

                            if (tileCol == overhangRowY) {
                                groundVerticalOffset = 0;
                                skipEmptyGround = isBlockLayer;
                            } else {
                                groundVerticalOffset = currentLayerVerticalOffset;
                                skipEmptyGround = true;
                            }
                        }

                        if (includeFirstLayer) {
                            layerTile = info.getLayerTile(0);
                            if (!skipEmptyGround || layerTile != 0) {
                                renderer.drawTile(target, layerTile, tileX, tileCol, groundVerticalOffset);
                            }
                        }

                        tileCol -= offsetY;

                        if (includeSecondLayer && (layerTile = info.getLayerTile(1)) != 0) {
                            renderer.drawTile(target, layerTile, tileX, tileCol, currentLayerVerticalOffset);
                        }

                        tileCol -= offsetY;

                        if (includeThirdLayer && (layerTile = info.getLayerTile(2)) != 0) {
                            renderer.drawTile(target, layerTile, tileX, tileCol, currentLayerVerticalOffset);
                        }

                        tileCol -= offsetY;

                        if (includeFourthLayer && (layerTile = info.getLayerTile(3)) != 0) {
                            renderer.drawTile(target, layerTile, tileX, tileCol, currentLayerVerticalOffset);
                        }

                        tileCol -= offsetY;
                        tileIndex++;
                    } while (_looping && info.hasFlag(1));
                }

                // Puts tileY back to the first pass's row so the loop step advances by one block
                // height.
                tileY = overhangRowY - this.overhangY;
            }

            // Advance to the next map row
            row++;
        }

        // Restore clip prior to exiting this method
        this.renderer.restoreClip(target);
    }

}
