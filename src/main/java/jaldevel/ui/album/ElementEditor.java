package jaldevel.ui.album;

import jaldevel.logic.album.AlbumElement;

/**
 * Interface providing methods for actually editing the album elements.
 * This interface lets the album editor form show and hide editors in a
 * generic way.
 */
public interface ElementEditor {

    /**
     * Initialize a new album element based on the data
     * in this editor.
     */
    public AlbumElement createElement();
    
    /**
     * Set the action mode of the editor.
     */
    public void setActionMode(boolean browse);

    /**
     * Whether the editor is in action mode.
     */
    public boolean isActionMode();

    /**
     * Release the bindings of this editor.
     */
    public void unbind();

    /**
     * Give the editor a reference to the main album editor form.
     */
    public void setEditorForm(AlbumEditorForm albumEditor);
}
