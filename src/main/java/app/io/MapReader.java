/*
 * Parses a map from a stream of signed decimal integers in a fixed order: ten header values, the
 * block table, the animation table, then every layer's cells. Each count is read just before the
 * entries it sizes. Frame and cell values are range-checked against the tables read earlier, so
 * the sections must come in this order. Range failures and negative counts are turned into
 * IOException, so callers see one exception type for any bad file.
 */
package app.io;

import app.MapData;
import app.tilemap.Animation;
import app.tilemap.BlockAttributes;
import app.tilemap.MapHeader;
import app.tilemap.TileMap;
import app.tilemap.util.ArgChecker;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a map from the .fma text format: whitespace-separated integers giving the header, the
 * blocks, the animations and then each layer's cells row by row.
 */
public final class MapReader {

    /**
     * Keys passed to setCornerFlag for the four corner values of each block, in file order.
     */
    private static final int[] CORNERS = {20, 24, 36, 40};

    private MapReader() {
    }

    /**
     * @param input the map file
     * @return the map
     * @throws IOException when the stream is missing or the file is malformed
     */
    public static MapData read(final InputStream input) throws IOException {
        if (input == null) {
            throw new IOException("Map stream is missing");
        }
        try {
            final int[] head = new int[10];
            for (int i = 0; i < head.length; i++) {
                head[i] = next(input);
            }
            final MapHeader header = new MapHeader(head[0], head[1], head[2], head[3], head[4], head[5],
                    head[6], head[7], head[8] != 0);
            // Header order: tile width and height, block width and height, columns, rows, the two
            // overhangs, a looping flag where non-zero is true, and the layer count.
            final int columns = head[4];
            final int rows = head[5];
            final int layerCount = head[9];

            final BlockAttributes[] blocks = new BlockAttributes[next(input)];
            for (int i = 0; i < blocks.length; i++) {
                blocks[i] = new BlockAttributes();
                // Each block takes 19 integers: 4 image layers, slots 1 to 7, 4 flags and 4 corner
                // flags.
                for (int layer = 0; layer < 4; layer++) {
                    blocks[i].setImageLayer(layer, next(input));
                }
                for (int slot = 1; slot <= 7; slot++) {
                    blocks[i].setSlot(slot, next(input));
                }
                for (int flag = 0; flag < 4; flag++) {
                    blocks[i].setFlag(flag, next(input) != 0);
                }
                for (int corner = 0; corner < 4; corner++) {
                    blocks[i].setCornerFlag(CORNERS[corner], next(input) != 0);
                }
            }

            final Animation[] animations = new Animation[next(input)];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = new Animation();
                animations[i].setType(next(input));
                animations[i].setDelay(next(input));
                final int[] frames = new int[next(input)];
                for (int f = 0; f < frames.length; f++) {
                    frames[f] = next(input);
                    // Frames are block indexes, so they must lie within the block table.
                    ArgChecker.checkRange(frames[f], "frame", 0, blocks.length - 1);
                }
                animations[i].setFrames(frames);
            }

            final TileMap[] layers = new TileMap[layerCount];
            for (int layer = 0; layer < layerCount; layer++) {
                final short[][] cells = new short[rows][columns];
                for (int row = 0; row < rows; row++) {
                    for (int col = 0; col < columns; col++) {
                        final int cell = next(input);
                        // Negative cells refer to animations, down to -animations.length. With one
                        // animation and four blocks, values from -1 to 3 pass.
                        ArgChecker.checkRange(cell, "cell", -animations.length, blocks.length - 1);
                        cells[row][col] = (short) cell;
                    }
                }
                // Every layer gets the same header, blocks and animations arrays; only the cells
                // differ.
                layers[layer] = new TileMap(header, cells, blocks, animations);
            }
            return new MapData(header, layers);
        } catch (IllegalArgumentException e) {
            throw new IOException("Malformed map: " + e.getMessage());
        } catch (NegativeArraySizeException e) {
            throw new IOException("Malformed map: negative count");
        }
    }

    /** Reads the next integer, skipping white space. */
    private static int next(final InputStream input) throws IOException {
        int c = input.read();
        while (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
            c = input.read();
        }
        if (c == -1) {
            throw new IOException("Malformed map: truncated");
        }
        final boolean negative = (c == '-');
        if (negative) {
            c = input.read();
        }
        int value = 0;
        int digits = 0;
        while (c >= '0' && c <= '9') {
            value = value * 10 + (c - '0');
            digits++;
            c = input.read();
        }
        // The number must end at whitespace or at the end of the stream, so 4x or a lone minus
        // sign is refused. The separator after the number is consumed.
        if (digits == 0 || (c != -1 && c != ' ' && c != '\t' && c != '\r' && c != '\n')) {
            throw new IOException("Malformed map: not a number");
        }
        return negative ? -value : value;
    }
}
