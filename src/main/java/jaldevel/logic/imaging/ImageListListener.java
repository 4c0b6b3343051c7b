package jaldevel.logic.imaging;

public interface ImageListListener {

    /**
     * Kind of change passed with each updateImage call.
     */
    public enum ListAction {

        Ignore, Add, Remove, Update
    }

    /**
     * @param img image to notify change, if applicable
     * @param action kind of change
     */
    void updateImage(OrderImage img, ListAction action);

    void beginBulkUpdate();

    void updateCompleted();
}
