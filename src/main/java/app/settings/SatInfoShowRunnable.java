/*
 * Sets the button to the visibility requested by a SatInfoVisibilityTask, run on the UI thread.
 */
package app.settings;

public class SatInfoShowRunnable implements Runnable {

    public final SatInfoVisibilityTask task;

    public SatInfoShowRunnable(SatInfoVisibilityTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.soBtn.setVisibility(task.targetState);
    }
}
