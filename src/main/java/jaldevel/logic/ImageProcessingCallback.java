package jaldevel.logic;

/**
 * Implemented by the dialog that runs an ImageProcessingTask.
 */
public interface ImageProcessingCallback {

    /**
     * True once the user has cancelled; the task checks it between images.
     */
    boolean isCancelled();

    /**
     * Reports that processed of total images are done. nextImageName is the name of the image
     * processed next, or null after the last one.
     */
    void reportProgress(int processed, int total, String nextImageName);
}
