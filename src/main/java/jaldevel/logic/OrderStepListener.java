/*
 * Callback that is handed an EditingController whose order step should be shown.
 */
package jaldevel.logic;

public interface OrderStepListener {
    void showOrderStep(EditingController controller);
}
