/*
 * Abstract panel for image detail views: a subclass stores an ImageInfo through bind and then uses
 * these helpers to build quality and frame-ratio texts and to refresh a format combo from the
 * order's formats.
 */
package jaldevel.ui.common;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import jaldevel.logic.PrintFormat;
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.Strings;

public abstract class BaseImageDetails extends JPanel {
	
	protected ImageInfo images;
	
	public abstract void bind(ImageInfo images);
	
	/**
	 * Empty for unknown quality; otherwise the quality, followed by " - 300 dpi" when a DPI of 300
	 * is known.
	 */
	protected String getQualityString() {
		if (images.getQuality() == OrderImage.ImageQuality.Unknown)
			return "";
		
		return images.getDPI() != null
				? String.format("%1$s - %2$d dpi", images.getQuality(), images.getDPI())
				: String.format("%1$s", images.getQuality());
	}
	
	protected String getFrameString() {
		// Empty when support or compliance is unknown or the image is unsupported; otherwise the
		// OK or Bad ratio text.
		if (images.isFormatCompliant() == null || images.isSupported() == null)
			return "";
		
		return images.isSupported()
				? (images.isFormatCompliant()
					? Strings.get("Image_Ratio_OK")
					: Strings.get("Image_Ratio_Bad"))
				: "";
	}
	
	/**
	 * Rebuilds the format list without an option request and reselects the previous format.
	 */
	protected void onSurfaceChanged(JComboBox cbFormat) {
		PrintFormat oldFormat = (PrintFormat)cbFormat.getSelectedItem();
    	cbFormat.setModel(new PrintFormatComboBoxModel(images.getOrder().getOrderProperties().getFormats()));
    	cbFormat.setSelectedItem(oldFormat);
	}
}
