/*
 * Names the four sides of a rectangle, classifies each by axis and by lesser or greater end, and
 * pairs each side with its counterpart on the other axis.
 */
package jaldevel.logic.calendar;

public enum Border {
	Left, Right, Top, Bottom;

	boolean isXAxis() {
		return this == Left || this == Right;
	}

	boolean isYAxis() {
		return this == Top || this == Bottom;
	}

	boolean isLesser() {
		return this == Left || this == Top;
	}

	boolean isGreater() {
		return this == Right || this == Bottom;
	}

	Border getAnotherAxis() {
		switch (this) {
		case Left:
			return Top;
		case Top:
			return Left;
		case Bottom:
			return Right;
		case Right:
			return Bottom;
		default:
			return null;
		}
	}
}
