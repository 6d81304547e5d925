package app.tilemap;

import app.tilemap.util.ArgChecker;

/**
 * Per-block attributes with fixed sizes: 4 image layers, 7 slots, 4 flags and 4 corner flags.
 * Setters reject bad indices through ArgChecker; getters throw IllegalArgumentException
 * themselves.
 */
public final class BlockAttributes {

    /**
     * The block's background rendering information.
     */
    private int[] imageLayers = new int[4];

    /**
     * The block's slot values.
     */
    private int[] slots = new int[7];

    /**
     * The block's corner state information.
     */
    private boolean[] cornerFlags = new boolean[4];

    /**
     * The block's miscellaneous flags.
     */
    private boolean[] flags = new boolean[4];

    /**
     * Sets the image layers information for this block.
     * <p>
     * <p>The image layers hold the indices of the tile graphics that make up
     * this block when it is rendered.
     * <p>
     *
     * @param layer      the layer which is to be set
     * @param imageLayer the index of the tile graphic the block should refer to
     */
    public final void setImageLayer(int layer, int imageLayer) {
        ArgChecker.checkRange(layer, "imageLayer", 0, 3);
        // Only the layer index is limited to 0..3; the stored tile index is not checked.
        imageLayers[layer] = imageLayer;
    }

    /**
     * Returns the image layer information of this block.
     * <p>
     * <p>The image layers hold the indices of the tile graphics that make up
     * this block when it is rendered.
     * <p>
     *
     * @param layer the index to the image/tile layer information
     */
    public final int getLayerTile(int layer) {
        if ((layer >= 0) && (layer <= 3)) {
            return imageLayers[layer];
        } else
            throw (new IllegalArgumentException(
                    "Input parameter [imageLayer :: " + layer + "] was out of bounds :: 0" + " >= imageLayer =< 3"));
    }

    /**
     * Sets the value for this block of the specified {@code slot}.
     *
     * @param slot  the index of the slot, from 1 to 7
     * @param value the value at {@code slot}
     */
    public final void setSlot(int slot, int value) {
        ArgChecker.checkRange(slot, "index", 1, 7);
        // Slots are 1-based: slot 1 is stored at slots[0] and slot 7 at slots[6].
        slots[slot - 1] = value;
    }

    /**
     * Returns the value for this block at the specified {@code slot}.
     *
     * @param slot the index of the slot, from 1 to 7
     */
    public final int getSlot(int slot) {
        if ((slot >= 1) && (slot <= 7)) {
            return slots[slot - 1];
        } else
            throw (new IllegalArgumentException(
                    "Input parameter [index :: " + slot + "] was out of bounds :: 1" + " >= index =< 7"));
    }

    /**
     * Sets or unsets the specified {@code flag} to the specified
     * {@code state} for this block.
     *
     * @param flag  the index of the flag
     * @param state the value to set on the specified {@code flag}
     */
    public final void setFlag(int flag, boolean state) {
        ArgChecker.checkRange(flag, "flag", 0, 3);
        this.flags[flag] = state;
    }

    /**
     * Checks the specified {@code flag} for this block.
     *
     * @param flag the index of the flag
     */
    public final boolean hasFlag(int flag) {
        if ((flag >= 0) && (flag <= 3)) {
            return flags[flag];
        } else
            throw (new IllegalArgumentException(
                    "Input parameter [flag :: " + flag + "] was out of bounds :: 0" + " >= flag =< 3"));
    }

    /**
     * Sets or unsets the specified corner {@code flag} to the specified
     * {@code state} for this block.
     * <p>
     *
     * @param flag  the corner: 20 top-left, 24 top-right, 36 bottom-left,
     *              40 bottom-right
     * @param state the value to set for the specified {@code flag}
     */
    public final void setCornerFlag(int flag, boolean state) {
        // Corner codes map to array positions 20→0, 24→1, 36→2 and 40→3. Any other code leaves
        // index at -1 and throws.
        int index = -1;

        if (flag == 20) {
            index = 0;
        }
        if (flag == 24) {
            index = 1;
        }
        if (flag == 36) {
            index = 2;
        }
        if (flag == 40) {
            index = 3;
        }

        if (index == -1) {
            throw new IllegalArgumentException("Input parameter [flag] was out of "
                    + "bounds :: flag=[" + flag + "]");
        }

        cornerFlags[index] = state;
    }

    public final boolean isCornerFlag(int flag) {
        // Must use the same code table as setCornerFlag, or flags would be read from the wrong
        // corner.
        int index = -1;

        if (flag == 20) {
            index = 0;
        }
        if (flag == 24) {
            index = 1;
        }
        if (flag == 36) {
            index = 2;
        }
        if (flag == 40) {
            index = 3;
        }

        if (index == -1) {
            throw new IllegalArgumentException("Input parameter [flag] was out of "
                    + "bounds :: flag=[" + flag + "]");
        }

        return cornerFlags[index];
    }


}
