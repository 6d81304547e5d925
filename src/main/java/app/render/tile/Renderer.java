package app.render.tile;

/**
 * Draws tiles onto a graphics target within a clip that it saves and restores.
 */
public interface Renderer {

    /**
     * Each call pairs with a later restoreClip on the same target.
     */
    void setClip2(Object target, int x, int y, int width, int height);

    void restoreClip(Object target);

    void drawTile(Object target, int tileIndex, int x, int y, int verticalOffset);
}
