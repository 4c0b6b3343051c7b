package jaldevel.logic.album;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** forms a collection of magnets, with support for automatic border magnets */
public class MagnetCollection implements Iterable<Magnet> {
	private transient AlbumElement owner;
	/**
	 * borderMagnets is null until updateBorders runs. Until then the iterator yields nothing, not
	 * even user-defined magnets.
	 */
	private ArrayList<Magnet> borderMagnets,userDefined;
	
	public MagnetCollection(AlbumElement owner) {
		this.owner = owner;
	}
	
	/** updates the border magnets positions corresponding to current working size */
	public void updateBorders() {
		// Builds four new magnets each call, in the order left, top, right, bottom, at 0 and at
		// the owner's current size.
		borderMagnets = new ArrayList<Magnet>(4);
		borderMagnets.add(new Magnet(Magnet.LeftRight,0));
		borderMagnets.add(new Magnet(Magnet.TopBottom,0));
		borderMagnets.add(new Magnet(Magnet.LeftRight,owner.getWidth()));
		borderMagnets.add(new Magnet(Magnet.TopBottom,owner.getHeight()));
	}
	
	/** assigns the collection to keep the specified ArrayList reference updated. No copy is kept,
	 * and if non-null it must not be trimmed/reinitialized etc.
	 * @param userDefinedMagnets a reference to the ArrayList where magnets should be added and removed
	 * to, or null if this is not supported by this element
	 */
	protected void setReference(ArrayList<Magnet> userDefinedMagnets) {
		// A null argument leaves any earlier reference in place.
		if(userDefinedMagnets == null) return;
		this.userDefined = userDefinedMagnets;
	}
	
	/** adds a new, unplaced user-defined magnet to the collection */
	public Magnet addUserDefined(int axis) {
		if(userDefined == null) throw new RuntimeException("User defined magnets aren't supported for "+owner.getClass().getName());
		Magnet m = new Magnet(axis);
		userDefined.add(m);
		// Starts dragging with a NaN saved position, so cancelMove makes it out of range and it
		// gets removed.
		m.startMove();
		return m;
	}
	
	/** removes invalid magnets - those that will have no effect */
	public void validateContents() {
		if(userDefined == null) return;
		// go through user-defined magnets and remove obsolete ones
		for(int i=userDefined.size()-1;i >= 0;i--) {
			Magnet magnet = userDefined.get(i);
			if(magnet.isDragging()) continue;
			if(magnet.isOutOfRange() || Float.isNaN(magnet.getPosition())) {
				userDefined.remove(i);
			}
		}
	}
	
	/** returns an iterable object containing all user-defined magnets, after they are validated */
	public Iterable<Magnet> getUserDefined() {
		if(userDefined == null) return Collections.emptyList();
		validateContents();
		return userDefined;
	}

	public Iterator<Magnet> iterator() {
		return new Iterator<Magnet>() {
			// Step 1 walks borderMagnets, step 2 userDefined, and step 3 ends the iteration.
			private int step = 1,index = 0;
			private ArrayList<Magnet> getList() {
				switch(step) {
				case 1: return borderMagnets;
				case 2: return userDefined;
				default: return null;
				}
			}
			public boolean hasNext() {
				while(true) {
					ArrayList<Magnet> list = getList();
					if(list == null) return false;
					if(index < list.size()) return true;
					// Moves on to the next list, skipping empty ones.
					index = 0;
					step++;
				}
			}

			public Magnet next() {
				if(!hasNext()) throw new NoSuchElementException("MagnetCollection iterator");
				return getList().get(index++);
			}

			public void remove() {
				throw new UnsupportedOperationException("MagnetCollection+Iterator.remove() is not supported.");
			}
		};
	}
}
