package jaldevel.logic.album;

/** controls the behavior of a element when it is resized */
public enum ResizeMode {
	/** do not resize the element at all */
	Fixed,
	/** resize bigger and smaller in all directions until the contents fit */
	ContentAware,
	/** always resizes the element completely, with possible drastically shaped result */
	Free
}
