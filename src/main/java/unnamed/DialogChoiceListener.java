/*
 * Dialog click listener that moves the owning GameView to phase 6 whichever dialog button was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Implements the listener for dialog choices.
 */
class DialogChoiceListener
  implements DialogInterface.OnClickListener
{
    final GameView owner;
  
    DialogChoiceListener(GameView owner)
    {
      this.owner = owner;
    }
  
    public void onClick(DialogInterface dialog, int which)
    {
      this.owner.setPhase(6);
    }
}
