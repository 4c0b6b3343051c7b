/*
 * Callbacks an album editor uses to report selection and page changes, create typed elements and
 * delegate clicks.
 */
package jaldevel.ui.album;

import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumPage;

public interface AlbumEditorContainer {
    void selectedItemChanged(AlbumElement element);
    void pagePropertyChanged(AlbumPage page);
    AlbumElement createElement(Class type);
    boolean processRightClick();
    boolean processDoubleClick();    
}
