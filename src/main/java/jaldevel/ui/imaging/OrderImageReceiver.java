/*
 * Implemented by components that accept dropped images, by reference or by file.
 */
package jaldevel.ui.imaging;

import java.io.File;
import java.util.List;

public interface OrderImageReceiver
{
	boolean receiveImagesByRef(List<String> refs);
	boolean receiveImagesByFile(List<File> files);
}
