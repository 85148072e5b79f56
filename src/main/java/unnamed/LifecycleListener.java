package unnamed;

/**
 * Interface to be implement by clients interested in being notified of
 * lifecycle events such as onStart.
 */
public interface LifecycleListener {

    /**
     * GameActivity calls each registered listener in registration order.
     */
    void onStart();

    void onPause();

    void onResume();

    void onStop();
}
