package jaldevel.logic.album;

public class Magnet {
	public static final int LeftRight = 1;
	public static final int TopBottom = 2;
	
	/** constructs a magnet which is not placed by default */
	protected Magnet(int axis) {
		this.axis = axis;
		// NaN marks an unplaced magnet. validateContents drops such magnets unless they are being
		// dragged.
		position = Float.NaN;
	}
	/** constructs a magnet at a predefined position */
	protected Magnet(int axis,float position) {
		this.axis = axis;
		this.position = position;
	}
	
	private transient boolean outOfRange;
	/** sets whether this magnet is out of range of the page */
	public void setOutOfRange(boolean isOutOfRange) { outOfRange = isOutOfRange; }
	/** gets whether this magnet is out of range */
	public boolean isOutOfRange() { return outOfRange; }
	
	
	// ## DRAG OPERATION #########################################################
	
	private transient boolean isDragging;
	private transient float cancelPosition;
	
	/** gets whether the magnet is currently being dragged */
	public boolean isDragging() { return isDragging; }
	/** starts dragging the magnet */
	public final void startMove() {
		// A repeated startMove keeps the first saved position.
		if(isDragging) return;
		isDragging = true;
		cancelPosition = position;
	}
	/** cancels dragging operation; does NOT remove the magnet from the collection */
	public void cancelMove() {
		if(!isDragging) return;
		// NaN here means the magnet was unplaced when the drag started. Marking it out of range
		// lets validateContents remove it.
		if(Float.isNaN(cancelPosition)) outOfRange = true; // magnet was created while dragging - make it invisible to the UI
		else { // the magnet existed before the drag operation, reset it to its previous state
			position = cancelPosition;
		}
		isDragging = false;
	}
	/** accepts the current position, finalizing the dragging operation */
	public void acceptMove() {
		// Keeps the current position as is, even if it is still NaN.
		isDragging = false;
	}
	
	// ## POSITIONS ##############################################################
	
	private float position;
	private int axis;
	
	/** gets the current position */
	public float getPosition() { return position; }
	/** sets the position of the magnet */
	public void setPosition(float position) { this.position = position; }
	
	/** returns either LeftRight or TopBottom */
	public int getAxis() { return axis; }
	/** returns true if this magnet controls the coordinate represented by p.X,
	 * else false (it controls p.Y).
	 */
	public boolean isLeftRight() { return axis == LeftRight; }
}
