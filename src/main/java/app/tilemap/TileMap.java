package app.tilemap;

import app.tilemap.util.ArgChecker;

/**
 * This class defines the runtime representation of a map/stage indexed tile
 * element layers.
 */
public final class TileMap {

    /**
     * This class' header definition.
     */
    private final MapHeader header;

    /**
     * The map's block index data. Represented as [v][h], where the rows (first
     * dimension) are the vertical component and the columns (second
     * dimension) are the horizontal values. Negative values refer to
     * animations.
     */
    private final short[][] layerData;

    /**
     * The block information repository associated to this map.
     */
    private final BlockAttributes[] blocks;

    /**
     * The animation information repository associated to this map.
     */
    private final Animation[] animBlocks;

    /**
     * The calculated number of columns (horizontal) from the map data.
     */
    private final int columns;

    /**
     * The calculated number of rows (vertical) from the map data.
     */
    private final int rows;

    /**
     * The width of the map data in pixels.
     */
    private final int pixelWidth;

    /**
     * The height of the map data in pixels.
     */
    private final int pixelHeight;

    //------------------------- Constructors --------------------------------

    /**
     * Constructs and initialises a new {@code TileMap} instance from the
     * specified {@code MapHeader}, layer data, blocks and animations.
     *
     * @param mapHeader  this class' header information
     * @param layerData  the map data as an array of tile-based layer data [row, col]
     * @param blocks     this class' blocks
     * @param animBlocks the block animations
     */
    public TileMap(MapHeader mapHeader, short[][] layerData, BlockAttributes[] blocks, Animation[] animBlocks) {
        ArgChecker.checkNotNull(mapHeader, "mapHeader");
        ArgChecker.checkNotNull(layerData, "layerData");
        ArgChecker.checkNotNull(blocks, "blocks");
        ArgChecker.checkNotNull(animBlocks, "animBlocks");

        this.header = mapHeader;
        this.layerData = layerData;
        this.blocks = blocks;
        this.animBlocks = animBlocks;

        // Columns come from row 0 alone, so every row is expected to have that length. An empty
        // array gives 0 rows and 0 columns.
        if (layerData.length > 0) {
            this.columns = layerData[0].length;
        } else {
            this.columns = 0;
        }

        this.rows = layerData.length;

        // Pixel size comes from the header, not from rows and columns, and the two are not
        // cross-checked.
        this.pixelWidth = mapHeader.getPixelWidth();
        this.pixelHeight = mapHeader.getPixelHeight();
    }

    //------------------------ Getters and setters -------------------------

    /**
     * Returns the number of columns (horizontal) in this map.
     * <p>
     * <p>This number is calculated from the map data array and not from any
     * parsed header information.
     * <p>
     *
     * @return the calculated number of columns (horizontal) in this map
     */
    public final int getColumns() {
        return this.columns;
    }

    /**
     * Returns the number of rows (vertical) in this map.
     * <p>
     * <p>This number is calculated from the map data array and not from any
     * parsed header information.
     * <p>
     *
     * @return the calculated number of rows (vertical) in this map
     */
    public final int getRows() {
        return this.rows;
    }

    /**
     * Returns the width in pixels of this map, as given by the map header.
     *
     * @return the map's width in pixels
     */
    public final int getPixelWidth() {
        return this.pixelWidth;
    }

    /**
     * Returns the height in pixels of this map, as given by the map header.
     *
     * @return the map's height in pixels
     */
    public final int getPixelHeight() {
        return this.pixelHeight;
    }

    /**
     * Returns the two-dimensional map grid data.
     * @return the map grid
     */
    public final short[][] getLayerData() {
        // Returns the array held by this map itself, so writes through it change the map.
        return this.layerData;
    }

    /**
     * Returns the map's blocks.
     * @return the blocks on this map
     */
    public final BlockAttributes[] getBlocks() {
        return this.blocks;
    }

    /**
     * Returns the map animations for the static animations of the tile
     * elements on this map.
     * @return the map's animations
     */
    public final Animation[] getAnimBlocks() {
        return this.animBlocks;
    }

    /**
     * Returns the block located at specified horizontal and vertical
     * coordinates in this map.
     * <p>
     * <p>A negative value stored within the map array at the specified
     * coordinates refers to an animation; in such case the animation's
     * current frame selects the block.
     * <p>
     *
     * @param blockX the horizontal block index
     * @param blockY the vertical block index
     * @return the block at the specified coordinates
     */
    public final BlockAttributes getBlock(int blockX, int blockY) {
        ArgChecker.checkRange(blockX, "blockX", 0, this.columns - 1);
        ArgChecker.checkRange(blockY, "blockY", 0, this.rows - 1);

        // A negative cell value -n selects animBlocks[n - 1], so -1 selects animBlocks[0]. That
        // animation's current frame value is then used as the block index.
        int blockIndex = this.layerData[blockY][blockX];
        if (blockIndex < 0) {
            Animation anim = this.animBlocks[-blockIndex - 1];
            blockIndex = anim.getCurrentFrame();
        }
        // The animation's frame value is range-checked too, since it may lie outside blocks.
        ArgChecker.checkRange(blockIndex, "blockIndex", 0, this.blocks.length - 1);

        return this.blocks[blockIndex];
    }

    /**
     * Scans the cells covered by the specified area row by row from the top
     * and checks the blocks' corner flags.
     *
     * @param pixelX horizontal position in pixels of the area
     * @param pixelY vertical position in pixels of the area
     * @param width  the width of the area
     * @param height the height of the area
     * @return the vertical pixel position of the first blocking cell found;
     * {@code -1} if no cell blocks
     */
    public final int castDown(int pixelX, int pixelY,
                              int width, int height) {
        // The area must lie within the map's pixel size, and width and height must be at least 1.
        // Block width and height from the header must be non-zero for the divisions below.
        ArgChecker.checkRange(pixelX, "pixelX", 0,
                this.pixelWidth - width);
        ArgChecker.checkRange(pixelY, "pixelY", 0,
                this.pixelHeight - height);
        ArgChecker.checkMin(width, "width", 1);
        ArgChecker.checkMin(height, "height", 1);

        BlockAttributes block;

        final int cellWidth = this.header.getBlockWidth();
        final int cellHeight = this.header.getBlockHeight();

        // Each cell is split at its centre into four quarters matching the corner flags. Halves
        // round down, so a 15-pixel cell splits at 7.
        final int halfX = cellWidth / 2;
        final int halfY = cellHeight / 2;

        final int lastX = pixelX + width;
        final int lastY = pixelY + height;

        // colEnd and rowEnd come from the exclusive right and bottom edges, so an area ending
        // exactly on a cell boundary also scans the next cell. With 16-pixel cells, pixelX 22 and
        // width 10 give lastX 32 and colEnd 2.
        // At the map's right and bottom edges there is no next cell: the scan ends at the last
        // column and row.
        int colStart = pixelX / cellWidth;
        int rowStart = pixelY / cellHeight;
        final int colEnd = Math.min(lastX / cellWidth, this.columns - 1);
        final int rowEnd = Math.min(lastY / cellHeight, this.rows - 1);

        // cellY is the centre line of the current row: row 2 of 16-pixel cells gives 40.
        int cellY = (rowStart * cellHeight) + halfY;
        int cellX;
        int blockIndex;

        for (int row = rowStart; row <= rowEnd; row++) {
            int checkY = -1;
            cellX = (colStart * cellWidth) + halfX;
            for (int col = colStart; col <= colEnd; col++) {
                blockIndex = this.layerData[row][col];
                if (blockIndex < 0) {
                    Animation anim = this.animBlocks[-blockIndex - 1];
                    blockIndex = anim.getCurrentFrame();
                }

                block = this.blocks[blockIndex];

                // 20 top-left, 24 top-right, 36 bottom-left, 40 bottom-right
                if (pixelY < cellY) {
                    // When the area starts above the row's centre line, a solid top quarter under
                    // its left or right part returns the cell's top edge at once (40 - 8 = 32 in
                    // the example above).
                    if ((pixelX < cellX)
                            && (block.isCornerFlag(20))) {
                        return cellY - halfY;
                    }
                    if ((lastX > cellX)
                            && (block.isCornerFlag(24))) {
                        return cellY - halfY;
                    }
                }

                // A bottom-quarter hit only records the centre line, and the rest of the row is
                // still scanned. A top-quarter hit in a later column of the same row therefore
                // wins, and checkY keeps the first bottom hit.
                if ((checkY == -1) && (lastY > cellY)) {
                    if ((pixelX < cellX)
                            && (block.isCornerFlag(36))) {
                        checkY = cellY;
                    }
                    if ((lastX > cellX)
                            && (block.isCornerFlag(40))) {
                        checkY = cellY;
                    }
                }

                cellX += cellWidth;
            }
            // Rows are searched top down, and the first row with any hit ends the scan.
            if (checkY == -1) {
                cellY += cellHeight;
            } else {
                return checkY;
            }
        }

        return -1;
    }

    /**
     * Scans the cells covered by the specified area column by column from the
     * right and checks the blocks' corner flags.
     *
     * @param pixelX horizontal position in pixels of the area
     * @param pixelY vertical position in pixels of the area
     * @param width  the width of the area
     * @param height the height of the area
     * @return the horizontal pixel position of the first blocking cell found;
     * {@code -1} if no cell blocks
     */
    public final int castLeft(int pixelX, int pixelY,
                              int width, int height) {
        ArgChecker.checkRange(pixelX, "pixelX", 0,
                this.pixelWidth - width);
        ArgChecker.checkRange(pixelY, "pixelY", 0,
                this.pixelHeight - height);
        ArgChecker.checkMin(width, "width", 1);
        ArgChecker.checkMin(height, "height", 1);

        BlockAttributes block;

        final int cellWidth = this.header.getBlockWidth();
        final int cellHeight = this.header.getBlockHeight();

        final int halfX = cellWidth / 2;
        final int halfY = cellHeight / 2;

        final int lastX = pixelX + width;
        final int lastY = pixelY + height;

        int colStart = pixelX / cellWidth;
        int rowStart = pixelY / cellHeight;
        final int colEnd = Math.min(lastX / cellWidth, this.columns - 1);
        final int rowEnd = Math.min(lastY / cellHeight, this.rows - 1);

        int cellX = (colEnd * cellWidth) + halfX;
        int cellY;
        int blockIndex;

        // Columns are walked from the rightmost leftward. Right quarters (24, 40) under any part
        // of the area right of the centre return the cell's right edge; left quarters (20, 36)
        // only record the centre line.
        for (int col = colEnd; col >= colStart; col--) {
            int checkX = -1;
            cellY = (rowStart * cellHeight) + halfY;
            for (int row = rowStart; row <= rowEnd; row++) {
                blockIndex = this.layerData[row][col];
                if (blockIndex < 0) {
                    Animation anim = this.animBlocks[-blockIndex - 1];
                    blockIndex = anim.getCurrentFrame();
                }

                block = this.blocks[blockIndex];

                if (lastX > cellX) {
                    if ((pixelY < cellY)
                            && (block.isCornerFlag(24))) {
                        return cellX + halfX;
                    }
                    if ((lastY > cellY)
                            && (block.isCornerFlag(40))) {
                        return cellX + halfX;
                    }
                }

                // checkX keeps the first left-quarter hit in this column; a right-quarter hit
                // later in the same column still returns first.
                if ((checkX == -1) && (pixelX < cellX)) {
                    if ((pixelY < cellY)
                            && (block.isCornerFlag(20))) {
                        checkX = cellX;
                    }
                    if ((lastY > cellY)
                            && (block.isCornerFlag(36))) {
                        checkX = cellX;
                    }
                }

                cellY += cellHeight;
            }
            if (checkX == -1) {
                cellX -= cellWidth;
            } else {
                return checkX;
            }
        }

        return -1;
    }

    /**
     * Scans the cells covered by the specified area column by column from the
     * left and checks the blocks' corner flags.
     *
     * @param pixelX horizontal position in pixels of the area
     * @param pixelY vertical position in pixels of the area
     * @param width  the width of the area
     * @param height the height of the area
     * @return the horizontal pixel position of the first blocking cell found;
     * {@code -1} if no cell blocks
     */
    public final int castRight(int pixelX, int pixelY,
                               int width, int height) {
        ArgChecker.checkRange(pixelX, "pixelX", 0,
                this.pixelWidth - width);
        ArgChecker.checkRange(pixelY, "pixelY", 0,
                this.pixelHeight - height);
        ArgChecker.checkMin(width, "width", 1);
        ArgChecker.checkMin(height, "height", 1);

        BlockAttributes block;

        final int cellWidth = this.header.getBlockWidth();
        final int cellHeight = this.header.getBlockHeight();

        final int halfX = cellWidth / 2;
        final int halfY = cellHeight / 2;

        final int lastX = pixelX + width;
        final int lastY = pixelY + height;

        int colStart = pixelX / cellWidth;
        int rowStart = pixelY / cellHeight;
        final int colEnd = Math.min(lastX / cellWidth, this.columns - 1);
        final int rowEnd = Math.min(lastY / cellHeight, this.rows - 1);

        int cellX = (colStart * cellWidth) + halfX;
        int cellY;
        int blockIndex;

        // Mirrors castLeft: columns run from the leftmost rightward. Left quarters (20, 36) return
        // the cell's left edge; right quarters (24, 40) only record the centre line.
        for (int col = colStart; col <= colEnd; col++) {
            int checkX = -1;
            cellY = (rowStart * cellHeight) + halfY;
            for (int row = rowStart; row <= rowEnd; row++) {
                blockIndex = this.layerData[row][col];
                if (blockIndex < 0) {
                    Animation anim = this.animBlocks[-blockIndex - 1];
                    blockIndex = anim.getCurrentFrame();
                }

                block = this.blocks[blockIndex];

                if (pixelX < cellX) {
                    if ((pixelY < cellY)
                            && (block.isCornerFlag(20))) {
                        return cellX - halfX;
                    }
                    if ((lastY > cellY)
                            && (block.isCornerFlag(36))) {
                        return cellX - halfX;
                    }
                }

                if ((checkX == -1) && (lastX > cellX)) {
                    if ((pixelY < cellY)
                            && (block.isCornerFlag(24))) {
                        checkX = cellX;
                    }
                    if ((lastY > cellY)
                            && (block.isCornerFlag(40))) {
                        checkX = cellX;
                    }
                }

                cellY += cellHeight;
            }
            if (checkX == -1) {
                cellX += cellWidth;
            } else {
                return checkX;
            }
        }

        return -1;
    }
}
