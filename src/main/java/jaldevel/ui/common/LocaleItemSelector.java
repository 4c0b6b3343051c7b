/*
 * Finds a locale's index in a list: exact equality first, then the same language and country, then
 * the same language alone, and -1 when nothing matches.
 */
package jaldevel.ui.common;

import java.util.List;
import java.util.Locale;

public class LocaleItemSelector implements ComboBoxEx.ItemSelector {

	@Override
	public int getItemIndex(List<Object> allItems, Object value) {
		int idx = allItems.indexOf(value);
		if (idx < 0) {
			Locale item = (Locale) value;
			for (int i = 0; i < allItems.size(); i++) {
				Locale loc = (Locale) allItems.get(i);
				if (item.getLanguage().equals(loc.getLanguage()) &&
								item.getCountry().equals(loc.getCountry())) {
					idx = i;
					break;
				}
			}
			// For example, de_AT with only de_DE listed reaches this pass and gets de_DE's index.
			if (idx < 0) {
				for (int i = 0; i < allItems.size(); i++) {
					Locale loc = (Locale) allItems.get(i);
					if (item.getLanguage().equals(loc.getLanguage())) {
						idx = i;
						break;
					}
				}
			}
		}
		return idx;
	}
}
