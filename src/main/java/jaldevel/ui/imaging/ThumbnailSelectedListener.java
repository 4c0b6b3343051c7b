/*
 * Declares one callback that receives a ThumbnailPanel; extending EventListener lets
 * implementations be kept in Swing's EventListenerList.
 */
package jaldevel.ui.imaging;

import java.util.EventListener;

public interface ThumbnailSelectedListener extends EventListener
{
    void thumbnailSelected(ThumbnailPanel thumbnail);
}
