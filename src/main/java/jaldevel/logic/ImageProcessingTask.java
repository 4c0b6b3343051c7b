package jaldevel.logic;

/**
 * A batch operation on images, run by a progress dialog.
 */
public interface ImageProcessingTask {

    /**
     * Called before processImages, with the object that receives progress and reports
     * cancellation.
     */
    void setCallback(ImageProcessingCallback callback);

    /**
     * Does the work; runs on a worker thread. The result is passed to onCompleted.
     */
    Object processImages();

    /**
     * Runs on the event thread after processImages has returned.
     */
    void onCompleted(Object result);

    int getTotalImages();

    String getFirstImageName();
}
