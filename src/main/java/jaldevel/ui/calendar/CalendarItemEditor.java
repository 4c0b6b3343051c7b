package jaldevel.ui.calendar;

import jaldevel.logic.album.AlbumElement;
import jaldevel.ui.album.AlbumEditorForm;

/**
 * Editor for one kind of calendar element, hosted by CalendarEditor.
 */
public interface CalendarItemEditor {

    /**
     * The element the editor is bound to, or null while unbound.
     */
    public AlbumElement getExisting();

    /**
     * Binds the editor to a new element copied from the current one and returns it.
     */
    public AlbumElement createNew();

    /**
     * Binds the editor to the given element; null leaves it unbound.
     */
    public void bind(AlbumElement item);

    /**
     * Give the editor a reference to the main album editor form.
     */
    public void setEditorForm(AlbumEditorForm form);
}
