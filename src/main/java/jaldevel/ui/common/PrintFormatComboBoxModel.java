/*
 * Builds the combo-box model for a set of print formats, optionally keeping only those whose
 * isAcceptable accepts the given filter, and puts free and custom formats after all the others.
 */
package jaldevel.ui.common;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import jaldevel.logic.PrintFormat;

public class PrintFormatComboBoxModel extends DefaultComboBoxModel {

	public PrintFormatComboBoxModel(PrintFormat[] allFormats) {
		super(ReorderFreeFormat(allFormats, null));
	}

	public PrintFormatComboBoxModel(PrintFormat[] allFormats, PrintFormat.OptionRequest filter) {
		super(ReorderFreeFormat(allFormats, filter));
	}

	/**
	 * For input [A, free B, C] and a null filter the result is [A, C, B], because a null filter
	 * skips the isAcceptable test and each group keeps its input order.
	 */
	private static Vector<PrintFormat> ReorderFreeFormat(PrintFormat[] allFormats, PrintFormat.OptionRequest filter) {
		Vector<PrintFormat> result = new Vector<PrintFormat>(allFormats.length);

		// Free and custom formats are moved to the end
		Vector<PrintFormat> placeLast = new Vector<PrintFormat>();
		for (PrintFormat fmt : allFormats) {
			if (filter == null || fmt.isAcceptable(filter)) {
				if (fmt.isFree() || fmt.isCustom()) {
					placeLast.add(fmt);
				} else {
					result.add(fmt);
				}
			}
		}
		for (PrintFormat fmt : placeLast) {
			result.add(fmt);
		}
		return result;
	}
}
