/*
 * View that turns activity lifecycle events into pause and resume calls on registered
 * FrameListeners. It registers itself with the GameActivity instance. onStart and onResume mark
 * the state active and apply it at once. onPause and onStop only mark it paused, so listeners are
 * paused only when applyState next runs. The paused flag ensures each transition notifies
 * listeners once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class PausableGameView extends GameInputView implements LifecycleListener {

    private Object stateLock = new Object();
    /**
     * FrameListener objects, called in the order added.
     */
    protected Vector listeners = new Vector();
    /**
     * 1 means paused and 2 means active. It is guarded by stateLock.
     */
    protected int state = 1;
    /**
     * applyState calls resumeListeners only when state is 2 and this is true, and pauseListeners
     * only when state is 1 and this is false. Each call flips it, so listeners run once per
     * transition.
     */
    private boolean paused = true;

    public PausableGameView() {
        // Relies on GameActivity's instance being set, as the superclass constructor does too.
        GameActivity.getInstance().addListener(this);
    }

    private void pauseListeners() {
        this.paused = true;
        Enumeration elements = this.listeners.elements();

        while (elements.hasMoreElements()) {
            ((FrameListener) elements.nextElement()).pauseFrames();
        }

    }

    private void resumeListeners() {
        this.paused = false;
        Enumeration elements = this.listeners.elements();

        while (elements.hasMoreElements()) {
            ((FrameListener) elements.nextElement()).resumeFrames();
        }

    }

    public void addListener(FrameListener listener) {
        this.listeners.addElement(listener);
    }

    public void onStart() {
        this.setStateActive();
        this.applyState();
    }

    public void onPause() {
        this.setStatePaused();
    }

    public void onResume() {
        this.setStateActive();
        this.applyState();
    }

    public void onStop() {
        this.setStatePaused();
    }

    protected void setStatePaused() {
        synchronized (this.stateLock) {
            this.state = 1;
        }

    }

    protected void setStateActive() {
        synchronized (this.stateLock) {
            this.state = 2;
        }

    }

    protected void applyState() {
        synchronized (this.stateLock) {
            switch (this.state) {
                case 1:
                    if (!this.paused) {
                        this.pauseListeners();
                    }
                    break;
                case 2:
                    if (this.paused) {
                        this.resumeListeners();
                    }
            }

        }
    }

}
