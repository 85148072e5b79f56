package unnamed;

/***************************************************************************************************
 * Encapsulates all aspects of a touch event that need to persist across multiple frames. <br />
 * A touch event starts with a call to {@link #TouchTrack(int, int)}. Thereafter, calls to
 * {@link #update(int, int, long)} modifies state variables that include the length of time for
 * which it has been active (see {@link #elapsed}). <br />
 * A call to {@link #finish(int, int, long)} makes {@link GameInputView#getTouch()} return
 * <tt><b>null</b></tt> for subsequent frames.
 * <p>
 * If the user has moved more than 25 pixels from the original starting point, this object is
 * considered to be dragging (see {@link #dragging}).
 */
public class TouchTrack {

    public boolean active = false;
    public boolean dragging = false;
    public boolean pressed = false;

    public int startX = -1;
    public int startY = -1;
    public int x = -1;
    public int y = -1;
    public int dx = 0;
    public int dy = 0;
    public long elapsed = 0;
    public int velocityX = 0;
    public int velocityY = 0;

    public int[] historyX = new int[3];
    public int[] historyY = new int[3];

    private int historyIndex = 0;

    public TouchTrack() {
        // Starts at 0,0 and active. This is the form used as a copyTo target.
        this(0, 0);
    }

    /**
     * Constructor.
     *
     * @param x The x coordinate state variable.
     * @param y The y coordinate state variable.
     */
    public TouchTrack(int x, int y) {
        this.startX = x;
        this.startY = y;
        this.x = x;
        this.y = y;
        this.active = true;
    }

    private int sum(int[] values) {
        int total = 0;

        for (int index = 0; index < values.length; index++) {
            total += values[index];
        }

        return total;
    }

    /**
     * Updates state using new x and y coordinates.
     *
     * @param x The new x coordinate.
     * @param y The new y coordinate.
     * @param elapsed elapsed time.
     */
    public void update(int x, int y, long elapsed) {
        this.elapsed += elapsed;
        this.dx = x - this.x;
        this.dy = y - this.y;
        this.x = x;
        this.y = y;
        // Velocity is the sum of the last three deltas, taken before this delta is stored, clamped
        // to ±50. History 20, 30, 10 sums to 60, which gives 50.
        this.velocityX = Math.abs(this.sum(historyX)) > 50 ? this.sum(this.historyX) > 0 ? 50 : -50 : (int) this.sum(this.historyX);
        this.velocityY = Math.abs(this.sum(historyY)) > 50 ? this.sum(this.historyY) > 0 ? 50 : -50 : (int) this.sum(this.historyY);
        // History is a ring of three entries.
        if (this.historyIndex == 3) {
            this.historyIndex = 0;
        }

        this.historyX[this.historyIndex] = this.dx;
        this.historyY[this.historyIndex] = this.dy;
        this.historyIndex++;
        // Dragging latches once either axis moves more than 25 px. update never clears it.
        if (Math.abs(this.startX - this.x) > 25 || Math.abs(this.startY - this.y) > 25) {
            this.setDragging(true);
        }

    }

    /**
     * Copies state variables from this object to another.
     *
     * @param other The other object.
     */
    public void copyTo(TouchTrack other) {
        // dx and dy are copied after setDragging, so a false flag does not leave them zeroed on
        // the copy.
        other.setDragging(this.dragging);
        other.x = this.x;
        other.y = this.y;
        other.dx = this.dx;
        other.dy = this.dy;
        other.elapsed = this.elapsed;
        other.active = this.active;
        other.startX = this.startX;
        other.startY = this.startY;
        other.velocityX = this.velocityX;
        other.velocityY = this.velocityY;
        // historyIndex is not copied, so the copy keeps its own ring position.
        System.arraycopy(this.historyX, 0, other.historyX, 0, this.historyX.length);
        System.arraycopy(this.historyY, 0, other.historyY, 0, this.historyY.length);
    }

    /**
     * Sets the dragging flag. If it is <tt>false</tt>, <tt>dx</tt> and <tt>dy</tt> are reset
     * to zero.
     *
     * @param dragging Whether the current event is dragging.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        if (!this.dragging) {
            this.dx = 0;
            this.dy = 0;
        }

    }

    /**
     * The event is considered to be a tap if it is no longer active, less than 0.5 seconds went
     * by and it stayed less than 25 pixels from the original position.
     *
     * @return <tt>true</tt> if the event is a tap, otherwise <tt>false</tt>.
     */
    public boolean isTap() {
        // Distance must be strictly under 25 px, while dragging needs over 25. A 25 px move is
        // neither a tap nor a drag.
        return this.elapsed < 500L && (!this.active && Math.abs(this.startX - this.x) < 25 && Math.abs(this.startY - this.y) < 25);
    }

    /**
     * Deactivates the track and update state variables.
     *
     * @param x The new x coordinate.
     * @param y The new y coordinate.
     * @param elapsed Current elapsed time.
     */
    public void finish(int x, int y, long elapsed) {
        // The final position counts as an update, so elapsed and dragging include it.
        this.update(x, y, elapsed);
        this.active = false;
    }
}
