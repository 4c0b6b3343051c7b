package jaldevel.logic.calendar;

/**
 * Zeichenrichtung für ein einzelnes Kalender-Element
 */
public enum DrawDirection
{
	/**
	 * Waagerechtes Zeichnen von links nach rechts
	 */
	Horizontal,
	/**
	 * Senkrechtes Zeichnen von oben nach unten
	 */
	Vertical;
}
