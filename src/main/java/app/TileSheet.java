package app;

/**
 * A tile sheet of a map; the sheet renderer draws from its own image and hands none.
 */
public interface TileSheet {
}
