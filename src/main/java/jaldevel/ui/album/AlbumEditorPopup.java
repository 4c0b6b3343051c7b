/*
 * Builds the right-click menu for an album page, choosing its items from the clicked element, or
 * offering only paste when no element was hit. The constructor stores the editor, page, element
 * and click point in fields that the inner item classes read twice: while they are built, for
 * labels and enabled state, and later when clicked, to call back into the editor, the element or
 * the shared SimpleClipboard. Items come in groups split by separators, and a stray separator at
 * either end is dropped once the menu is complete.
 */
package jaldevel.ui.album;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jaldevel.logic.album.AlbumContainer;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumFrame;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.album.SimpleClipboard;
import jaldevel.utils.ResMan;
import jaldevel.utils.Strings;

public class AlbumEditorPopup extends JPopupMenu {
    private AlbumEditor editor;
    private AlbumPage albumPage;
    /**
     * The element under the click, or null when the click hit empty page space; every item except
     * paste and child selection dereferences it.
     */
    private AlbumElement pageElement;
    /**
     * Click position, used both to find the elements stacked there and as the paste location.
     */
    private Point2D pagePoint;
    
    /**
     * Base for the clickable items: subclasses only supply actionPerformed, because the
     * constructor registers the item as its own listener and adds a second listener that repaints
     * the component the popup was shown on, which assumes the popup was opened with an invoker.
     */
    private abstract class AlbumActionMenuItem extends JMenuItem implements ActionListener {
        protected AlbumActionMenuItem(String text) {
            super(text);
            this.addActionListener(this);
            this.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // repaint the invoker after every action
                    AlbumEditorPopup.this.getInvoker().repaint();
                }
            });
        }
    }

    private class SendToBackMenuItem extends AlbumActionMenuItem {
        public SendToBackMenuItem() {
            super(Strings.get("Send_To_Back"));
            this.setIcon(ResMan.loadIcon("back16.png"));
        }
        public void actionPerformed(ActionEvent e) {
            pageElement.sendToBack();
            editor.applyEdit();
        }
    }
    private class BringToFrontMenuItem extends AlbumActionMenuItem {
        public BringToFrontMenuItem() {
            super(Strings.get("Bring_To_Front"));
            this.setIcon(ResMan.loadIcon("front16.png"));
        }
        public void actionPerformed(ActionEvent e) {
            pageElement.bringToFront();
            editor.applyEdit();
        }
    }
    private class RemoveFromPageMenuItem extends AlbumActionMenuItem {
        public RemoveFromPageMenuItem() {
            super(Strings.get("Item_Remove"));
            this.setIcon(ResMan.loadIcon("delete16.png"));
        }
        public void actionPerformed(ActionEvent e) {
            editor.deleteElement(pageElement);
        }
    }

    private class ResetContainerMenuItem extends AlbumActionMenuItem {
        public ResetContainerMenuItem() {
            super(Strings.get("Content_Remove"));
            this.setIcon(ResMan.loadIcon("delete16.png"));
        }
        public void actionPerformed(ActionEvent e) {
            // Empties a container by deleting its first active child; the constructor only offers
            // this when the container has at least one, so get(0) always has an element.
            editor.deleteElement(pageElement.getActiveChildren().get(0));
        }
    }
    private class SetDefaultSizeMenuItem extends AlbumActionMenuItem {
        public SetDefaultSizeMenuItem() {
            super(Strings.get("Restore_Size"));
            this.setIcon(ResMan.loadIcon("frame16.png"));
        }
        public void actionPerformed(ActionEvent e) {
            pageElement.restoreDefaultSize();
            // frames are not marked as changed by the user here
            if (!(pageElement instanceof AlbumFrame))
                pageElement.changedByUser();
            editor.applyEdit();
        }
    }
    private class LockUnlockMenuItem extends AlbumActionMenuItem {
        public LockUnlockMenuItem() {
            // Label and icon are fixed from the lock state at construction: a locked element shows
            // Unlock, an unlocked one Lock; the action then flips the state.
            super(Strings.get(pageElement.isLocked() ? "Unlock" : "Lock"));
            this.setIcon(ResMan.loadIcon(pageElement.isLocked() ? "unlock16.png" : "lock16.png"));
        }
        public void actionPerformed(ActionEvent e) {
            pageElement.setLocked(!pageElement.isLocked());
            pageElement.changedByUser();
            editor.applyEdit();
        }
    }
    private class SelectChildSubMenu extends JMenu {
        public SelectChildSubMenu() {
            super(Strings.get("Select_Child"));
            this.setIcon(ResMan.loadIcon("select16.png"));
        }
    }
    private class SelectChildMenuItem extends AlbumActionMenuItem {
        private AlbumElement child;
        public SelectChildMenuItem(final AlbumElement child) {
            super(child.getDisplayName());
            // The child's image rendered at size 60 becomes the icon; when rendering yields null
            // the item stays text-only.
            BufferedImage renderedIcon = child.renderAsImage(60);
            if (renderedIcon != null)
                this.setIcon(new ImageIcon(renderedIcon));
            this.child = child;
            // Arming the item, as when the pointer moves over it, makes the editor highlight that
            // child.
            this.getModel().addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (isArmed())
                        editor.setHighlight(child);
                }                
            });
        }
        public void actionPerformed(ActionEvent e) {
            // a container with children has to allow child selection first
            if (pageElement != null && pageElement.getActiveChildrenCount() != 0)
                pageElement.allowChildSelect();
            editor.changeSelection(child);
        }
    }

    private class CopyMenuItem extends AlbumActionMenuItem{
        public CopyMenuItem(){
            super(Strings.get("Menu_Copy"));
            this.setIcon(ResMan.loadIcon("menu_copy16.png"));
            // Stays visible but disabled when the element cannot be copied.
            this.setEnabled(pageElement.canBeCopied());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Copy only places the element in the shared clipboard; nothing on the page changes.
            SimpleClipboard.Instance.setContents(pageElement);
        }
    }

    private class PasteMenuItem extends AlbumActionMenuItem{
        public PasteMenuItem(){
            super(Strings.get("Menu_Paste"));
            this.setIcon(ResMan.loadIcon("menu_paste16.png"));
            // Enabled only when the clipboard holds something for this page's product.
            this.setEnabled(SimpleClipboard.Instance.hasContentFor(albumPage.getProduct()));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Pastes at the clicked point rather than at a fixed page position.
            editor.pasteElement(SimpleClipboard.Instance.getContents(), pagePoint);
        }
    }

    public AlbumEditorPopup(AlbumEditor editor, AlbumPage page, AlbumElement element, Point2D point){
        super();
        this.editor=editor;
        albumPage = page;
        pageElement = element;
        pagePoint = point;

        // Empty space: only paste is offered; its trailing separator is removed below, leaving a
        // single item.
        if(pageElement == null){
            add(new PasteMenuItem());
            addSeparator();
        }
        else{
            // A container with active children lists those children for selection; otherwise the
            // list is built from every element stacked under the click.
            if (pageElement.getActiveChildrenCount() != 0) {
                JMenuItem selectChild = new SelectChildSubMenu();
                for (AlbumElement e : pageElement.getActiveChildren())
                    selectChild.add(new SelectChildMenuItem(e));
                // The submenu is added only when filling it produced sub-elements.
                if (selectChild.getSubElements().length != 0) {
                    add(selectChild);
                    addSeparator();
                }
            }
            else {
                List<AlbumElement> selectable = page.getElementListAt(point);
                // More than one hit means other elements overlap here; for example clicked element
                // A lying above element B yields a submenu holding only B, since the clicked
                // element is skipped.
                if (selectable.size() > 1) {
                    JMenuItem selectMenu = new SelectChildSubMenu();
                    for (AlbumElement e: selectable)
                        if (e != pageElement)
                            selectMenu.add(new SelectChildMenuItem(e));
                    add(selectMenu);
                    addSeparator();
                }
            }

            add(new CopyMenuItem());
            add(new PasteMenuItem());
            addSeparator();

            // Each following group is added only if the element supports it, and each group ends
            // with its own separator.
            if (pageElement.canAdjustZOrder()) {
                add(new BringToFrontMenuItem());
                add(new SendToBackMenuItem());
                addSeparator();
            }
            if (pageElement.canBeLocked()) {
                add(new LockUnlockMenuItem());
                addSeparator();
            }
            // Locked elements keep copy, paste, z-order and lock entries but lose resize, empty
            // and remove.
            if (!pageElement.isLocked()) {
                if (pageElement.canRestoreDefaultSize()) {
                    add(new SetDefaultSizeMenuItem());
                    addSeparator();
                }
                if (pageElement instanceof AlbumContainer && pageElement.getActiveChildrenCount() != 0)
                    add(new ResetContainerMenuItem());
                // An element without a parent gets no remove entry, so only child elements can be
                // removed here.
                if (pageElement.getParent() != null) {
                    add(new RemoveFromPageMenuItem());
                    addSeparator();
                }
            }
        }

        // drop leading and trailing separators
        if (getComponentCount()>0){
            // Each separator directly follows an item, so there are never two in a row and one
            // removal per end is enough.
            if (getComponent(0) instanceof JSeparator)
                remove(0);
            if (getComponent(getComponentCount() - 1) instanceof JSeparator)
                remove(getComponentCount()-1);
        }
    }

}
