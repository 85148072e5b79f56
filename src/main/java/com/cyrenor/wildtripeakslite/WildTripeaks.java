/*
 * Android activity that hosts the game. startGame makes the window full screen, untitled and
 * landscape, then builds a FrameLayout holding one GameView and installs it as the content view.
 * Both views sit in static fields, so other code can reach them without the activity. The options
 * menu has sound, music and quit items with ids 0, 1 and 2. Their icons follow gameView.settings,
 * and their titles are replaced from StringTable each time the menu is prepared. The menu
 * callbacks read gameView, so startGame must have run first.
 */
package com.cyrenor.wildtripeakslite;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import unnamed.ExitClickListener;
import unnamed.GameActivity;
import unnamed.GameView;
import unnamed.StringTable;

public class WildTripeaks extends GameActivity {
    public static FrameLayout rootLayout;
    public static GameView gameView;
    View.OnClickListener clickListener = new ExitClickListener(this);

    public void requestFullScreen() {
        // Setting the flag as both value and mask hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void requestNoTitle() {
        // The feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void startGame() {
        requestFullScreen();
        requestNoTitle();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Each call builds a new layout and view and replaces both static references.
        rootLayout = new FrameLayout(this);
        gameView = new GameView();
        rootLayout.addView(gameView);
        gameView.setVisibility(View.VISIBLE);
        // Set last, so the window flags, title feature and orientation above are already in effect
        // when the content appears.
        setContentView(rootLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Sound and music share the same two icon images, and the setting picks one. The English
        // titles added here are overwritten in onPrepareOptionsMenu before the menu shows.
        String soundIcon = gameView.settings.soundOn ? "soundOn.png" : "soundOff.png";
        String musicIcon = gameView.settings.musicOn ? "soundOn.png" : "soundOff.png";
        menu.add(0, 0, 0, "Toggle Sound").setIcon(new BitmapDrawable(GameView.loadBitmap(soundIcon)));
        menu.add(0, 1, 0, "Toggle Music").setIcon(new BitmapDrawable(GameView.loadBitmap(musicIcon)));
        menu.add(0, 2, 0, "Quit").setIcon(new BitmapDrawable(GameView.loadBitmap("close.png")));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case 0:
                gameView.toggleSound();
                result = true;
                break;
            case 1:
                gameView.toggleMusic();
                result = true;
                break;
            case 2:
                // Quit during a round shows the quit dialog. Anywhere else it ends the
                // process at once.
                if (gameView.isInRound()) {
                    gameView.showQuitDialog();
                } else {
                    System.exit(0);
                }
                result = true;
                break;
            // Returning false for any other id leaves that item to default handling.
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        String soundIcon = gameView.settings.soundOn ? "soundOn.png" : "soundOff.png";
        String musicIcon = gameView.settings.musicOn ? "soundOn.png" : "soundOff.png";
        // getItem works by position, which matches ids 0 to 2 because onCreateOptionsMenu adds the
        // items in that order. Running this before every display keeps the icons in step with
        // toggles made through items 0 and 1.
        menu.getItem(0).setIcon(new BitmapDrawable(GameView.loadBitmap(soundIcon)));
        menu.getItem(0).setTitle(StringTable.getString(31));
        menu.getItem(1).setIcon(new BitmapDrawable(GameView.loadBitmap(musicIcon)));
        menu.getItem(1).setTitle(StringTable.getString(33));
        menu.getItem(2).setTitle(StringTable.getString(30));
        return true;
    }
}
