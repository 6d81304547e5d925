/*
 * Builds one LayerRenderer for each of the map's layers, all with the same tile renderer, view
 * size and offset, and moves them together so the layers scroll as one. The view getters read
 * layer 0 alone, which stays consistent because the setters update every layer. A map with no
 * layers would make those getters throw.
 */
package app.render;

import app.MapData;
import app.render.tile.Renderer;
import app.tilemap.Animation;
import app.tilemap.TileMap;

/**
 * The camera over a whole map: one LayerRenderer per layer, all scrolled together.
 */
public final class MapRenderer {

    private final MapData map;

    private final LayerRenderer[] layers;

    public MapRenderer(final MapData map, final Renderer renderer, final int viewWidth, final int viewHeight, final int offsetX, final int offsetY) {
        this.map = map;
        final TileMap[] grids = map.getLayers();
        this.layers = new LayerRenderer[grids.length];
        for (int i = 0; i < grids.length; i++) {
            this.layers[i] = new LayerRenderer(grids[i], map.getHeader(), renderer, viewWidth, viewHeight, offsetX, offsetY);
        }
    }

    public final LayerRenderer[] getLayers() {
        return this.layers;
    }

    public final void setViewX(final int viewX) {
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i].setPixelX(viewX);
        }
    }

    public final void setViewY(final int viewY) {
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i].setPixelY(viewY);
        }
    }

    public final int getViewX() {
        return this.layers[0].getPixelX();
    }

    public final int getViewY() {
        return this.layers[0].getPixelY();
    }

    public final int getViewWidth() {
        return this.layers[0].getViewWidth();
    }

    public final int getViewHeight() {
        return this.layers[0].getViewHeight();
    }

    /**
     * Advances the map's tile animations one step; all layers share them.
     */
    public final void refresh() {
        // Layer 0 is enough because MapReader gives every layer the same animations array;
        // advancing through each layer would step them several times per call.
        final Animation[] animations = this.map.getLayers()[0].getAnimBlocks();
        for (int i = 0; i < animations.length; i++) {
            animations[i].advance();
        }
    }
}
