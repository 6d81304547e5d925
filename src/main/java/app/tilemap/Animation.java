package app.tilemap;

import app.tilemap.util.ArgChecker;

/**
 * This is a Class Data repository for the runtime's perspective of the
 * information representing an animation across one or more frames or tiles on a
 * map screen.
 *
 */
public final class Animation {


    /**
     * Determines the animation pattern to use when animating along the frames
     * (0 and 9 static, 1 loop forward, 2 loop backward, 3 forward once,
     * 4 forward and stay on the last frame, 5/6 and 7/8 ping-pong pairs).
     */
    private int type;
    /**
     * The number of game state transitions to wait before advancing to the next
     * animation frame.
     */
    private int delay;

    /**
     * A countdown of game state transitions until the animation should advance
     * to the next frame.
     */
    private int count;

    /**
     * The index of the current frame within the animation sequence.
     */
    private int currentFrameIndex;

    /**
     * The block indices of the animation frames.
     */
    private int[] frames = new int[0];


    /**
     * Values outside 0..9 are rejected. Type 9 also marks a play-once animation that has finished.
     */
    public final void setType(int type) {
        ArgChecker.checkRange(type, "type", 0, 9);
        this.type = type;
    }

    public final void setDelay(int delay) {
        ArgChecker.checkMin(delay, "delay", 0);
        this.delay = delay;
    }

    public final void setCount(int count) {
        ArgChecker.checkMin(count, "count", 0);
        this.count = count;
    }

    /**
     * The allowed range uses the current frames array, so setFrames must be called first.
     */
    public final void setCurrentFrameIndex(int currentFrameIndex) {
        ArgChecker.checkRange(currentFrameIndex, "currentFrameIndex", 0, frames.length - 1);
        this.currentFrameIndex = currentFrameIndex;
    }

    /**
     * An out-of-range index, including any index into an empty array, yields 0 rather than
     * throwing.
     */
    public final int getCurrentFrame() {
        if (currentFrameIndex < 0 || currentFrameIndex > frames.length - 1) {
            return 0;
        }
        return frames[currentFrameIndex];
    }

    /**
     * Keeps the given array and leaves currentFrameIndex as it is; getCurrentFrame covers an index
     * past a shorter array.
     */
    public final void setFrames(int[] frames) {
        ArgChecker.checkNotNull(frames, "frames");
        this.frames = frames;
    }

    /**
     * Advances the frame state on this object according to the set animation
     * {@code type}. This method should be invoked according to the desired
     * frame rate to be effective.
     * <p>
     * <p>If a {@link #delay delay} is set, this method skips that many calls
     * before advancing the frame again.
     * <p>
     *
     * @see #setType(int)
     */
    public final void advance() {
        // count is decremented before the test, so a delay of d advances once every d + 1 calls.
        // Delay 2 advances on every third call; delay 0 advances on every call.
        count--;
        if (count >= 0) {
            return;
        }
        count = delay;
        switch (type) {
            case 0:
                return;
            case 1:
                currentFrameIndex++;
                if (currentFrameIndex >= frames.length) {
                    currentFrameIndex = 0;
                }
                break;
            case 2:
                currentFrameIndex--;
                if (currentFrameIndex < 0) {
                    currentFrameIndex = frames.length - 1;
                }
                break;
            case 3:
                currentFrameIndex++;
                if (currentFrameIndex >= frames.length) {
                    currentFrameIndex = 0;
                    // After the last frame the index returns to 0, and type 9 freezes it there.
                    type = 9;
                }
                break;
            case 4:
                if (currentFrameIndex < frames.length - 1) {
                    currentFrameIndex++;
                }
                break;
            case 5:
                currentFrameIndex++;
                if (currentFrameIndex >= frames.length) {
                    // Ping-pong: with 4 frames the indices run 0,1,2,3,2,1,0,1 and so on. Stepping
                    // past an end goes back two and flips the type, so the end frames are not
                    // repeated.
                    currentFrameIndex -= 2;
                    type = 6;
                }
                break;
            case 6:
                currentFrameIndex--;
                if (currentFrameIndex < 0) {
                    currentFrameIndex += 2;
                    type = 5;
                }
                break;
            case 7:
                // Same ping-pong as types 5 and 6, but starting backward.
                currentFrameIndex--;
                if (currentFrameIndex < 0) {
                    currentFrameIndex += 2;
                    type = 8;
                }
                break;
            case 8:
                currentFrameIndex++;
                if (currentFrameIndex >= frames.length) {
                    currentFrameIndex -= 2;
                    type = 7;
                }
                break;
            case 9:
                return;
            default:
                break;
        }
    }
}
