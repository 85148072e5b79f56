/*
 * Base activity that, when created, goes fullscreen without a title bar, publishes itself as the
 * static instance, and attaches the SdkService singleton. It then parses "key:value" lines from
 * the buildInfo.txt asset into string fields and calls the subclass's startGame. Registered
 * LifecycleListeners get onStart after startGame. They also get onPause, onResume and onStop
 * forwarded from the matching activity callbacks, in the order they were added. The instance field
 * is set only in onCreate, so getInstance returns null before then.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base activity that reads the build information and notifies lifecycle listeners.
 */
public abstract class GameActivity extends Activity {
    /**
     * The instance field.
     */
    public static GameActivity instance;
    private static boolean inputActive = false;
    private SdkService service = null;
    /**
     * LifecycleListener objects added through addListener, notified by dispatchLifecycle in
     * insertion order.
     */
    private Vector listeners = new Vector();
    private String version;
    private String productRef;
    private String channelRef;
    private String environmentRef;
    private String profile;
    private String mobileSdk;
    private String upgradeUri;
    private String copyright;
    private String svnRevision;

    public GameActivity() {
    }

    /**
     * If opening the asset throws, the exception is only printed and a null stream is still passed
     * to IoUtils.readLines; the loop runs only while lines is non-null. Each line is trimmed and
     * matched by its prefix, and the field gets IoUtils.getValueAfterColon of the line. Lines with
     * no known prefix are ignored, and a repeated key keeps its last value.
     */
    private void readBuildInfo() {
        String[] lines = null;
        DataInputStream stream = null;

        try {
            // Goes through getInstance, so onCreate must set instance before calling
            // readBuildInfo.
            stream = new DataInputStream(getInstance().getAssets().open("buildInfo.txt"));
        } catch (Exception e) {
            System.out.println("readBuildInformation " + e.getMessage());
        }

        lines = IoUtils.readLines(stream);


        for (int index = 0; lines != null && index < lines.length; ++index) {
            lines[index] = lines[index].trim();
            if (lines[index].startsWith("version:")) {
                this.version = IoUtils.getValueAfterColon(lines[index]);
            } else if (lines[index].startsWith("productRef:")) {
                this.productRef = IoUtils.getValueAfterColon(lines[index]);
            } else if (lines[index].startsWith("channelRef:")) {
                this.channelRef = IoUtils.getValueAfterColon(lines[index]);
            } else if (lines[index].startsWith("environmentRef:")) {
                this.environmentRef = IoUtils.getValueAfterColon(lines[index]);
            } else if (lines[index].startsWith("profile:")) {
                this.profile = IoUtils.getValueAfterColon(lines[index]);
            } else if (lines[index].startsWith("mobileSDK:")) {
                this.mobileSdk = IoUtils.getValueAfterColon(lines[index]);
            } else if (lines[index].startsWith("upgradeURI:")) {
                this.upgradeUri = IoUtils.getValueAfterColon(lines[index]);
            } else if (lines[index].startsWith("copyright:")) {
                this.copyright = IoUtils.getValueAfterColon(lines[index]);
            } else if (lines[index].startsWith("svnRevision:")) {
                this.svnRevision = IoUtils.getValueAfterColon(lines[index]);
            }
        }
    }

    /**
     * Event codes are 1 start, 2 pause, 3 resume and 4 stop; any other code reaches no listener
     * method.
     */
    private void dispatchLifecycle(final int event) {
        Enumeration elements = this.listeners.elements();

        while (elements.hasMoreElements()) {
            LifecycleListener listener = (LifecycleListener) elements.nextElement();
            switch (event) {
                case 1:
                    listener.onStart();
                    break;
                case 2:
                    listener.onPause();
                    break;
                case 3:
                    listener.onResume();
                    break;
                case 4:
                    listener.onStop();
            }
        }
    }

    /**
     * Sets whether the latest input came from the touch screen.
     *
     * @param active <tt>true</tt> for touch input, <tt>false</tt> for key input.
     */
    public static void setInputActive(boolean active) {
        GameActivity.inputActive = active;
    }

    /**
     * Returns the instance.
     *
     * @return The instance.
     */
    public static final GameActivity getInstance() {
        return instance;
    }

    /**
     * Adds the specified listener.
     *
     * @param listener The Listener to add.
     */
    public synchronized void addListener(final LifecycleListener listener) {
        this.listeners.addElement(listener);
    }

    /**
     * Start Game
     */
    public abstract void startGame();

    /**
     * Returns the copyright string.
     *
     * @return The copyright string.
     */
    public String getCopyright() {
        return this.copyright;
    }

    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The feature must be requested before any content view is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Order matters here: instance is set before SdkService.attach, readBuildInfo and
        // startGame, which can reach it via getInstance. Listeners added during startGame still
        // receive the start event dispatched last.
        instance = this;
        this.service = SdkService.getInstance();
        this.service.attach(this);
        this.readBuildInfo();
        startGame();
        this.dispatchLifecycle(1);
    }

    protected void onPause() {
        super.onPause();
        this.dispatchLifecycle(2);
    }

    /**
     * Neither onRestart nor the activity's onStart dispatches anything, so a returning activity
     * only sends the resume event through onResume.
     */
    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
        this.dispatchLifecycle(3);
    }

    protected void onStop() {
        super.onStop();
        this.dispatchLifecycle(4);
    }

}
