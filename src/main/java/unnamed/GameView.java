/*
 * Runs a card-stacking solitaire and its menu inside one custom view that is driven by per-frame
 * callbacks. tick receives the frame delta, applies any pending screen change, reads touch input
 * and hands control to updateMenu or updateGame, while drawContent paints whichever screen is
 * active. During a round, updateGame steps a phase machine held in cardPhase: phase 6 reads a
 * layout from layout.dat and builds, shuffles and places the deck, phase 0 deals the board, phase
 * 1 takes taps, phases 2 and 7 flip uncovered cards, phase 3 animates a move and phase 13 posts
 * end-of-round dialogs. Card data live in parallel arrays indexed by card number, pile tops live
 * in slotCards, and motion lives in ten slider slots and eight stage timers, all shared by the
 * update and draw paths. Dialog tasks are posted through a main-looper Handler, so they run on the
 * main thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import com.cyrenor.wildtripeakslite.R;

/**
 * One view holds both the menu and the game. screenState picks the screen (1 game, 3 menu, 4
 * start, 5 splash image), and cardPhase drives the round on screen 1. Per-frame logic runs in
 * tick and drawing in drawContent.
 */
public class GameView extends LogoAnimationView implements FrameListener
{
	/**
	 * Milliseconds in the last frame. tick stores each frame's delta here, and every timer and
	 * slider advances by it.
	 */
	public static int frameTime = 30;
	
	/**
	 * Points at the most recently constructed view. The constructor sets it, and code such as the
	 * language-panel handling in tick reaches settings through it.
	 */
	static GameView instance;
	public static GameView getInstance() {
		return instance;
	}
	
	/**
	 * Bound to the main looper in the constructor. The show*Dialog methods and phase 13 post their
	 * tasks here, so the tasks run on the main thread whichever thread posts them.
	 */
	static Handler handler;
	/**
	 * Shared by the static bar-drawing helpers and created lazily on first use as a 12-point white
	 * monospace renderer.
	 */
	static FontRenderer fontRenderer;
	/**
	 * Menu images filled by loadImages: 0 pressed button, 1 idle button, 2 about, 3 play, 4 help,
	 * 5 settings, 8 and 10 the up and down arrows, 9 and 11 their pressed forms, and 6 and 7 two
	 * further images.
	 */
	static Bitmap[] bitmaps = new Bitmap[12];

	int layoutIndex;
	/**
	 * Number of base piles read from the layout. openPiles starts at this value and returns to it
	 * when extra piles are merged back.
	 */
	int pileCount;
	/**
	 * Total cards in the round, board plus deck, as computed by countDeck. Every per-card array is
	 * this long.
	 */
	int deckSize;
	/**
	 * Cards placed on the board by the layout. Indices below this value are board cards with
	 * positions, and indices from it up to deckSize form the draw deck.
	 */
	int cardCount;
	int gridWidth;
	int gridHeight;
	/**
	 * Both rule switches are read by canStackOn. Phase 6 resets each to false, so by default
	 * ace-king wrap is on and equal ranks are refused.
	 */
	boolean wrapDisabled;
	boolean sameRankAllowed;
	boolean deckFaceUp;
	int slotCount;
	/**
	 * Number of slots in play. Each slot below this value must hold a card before canStackOn is
	 * asked about it, and a face 18 card raises the value by one when it lands.
	 */
	int openPiles;
	/**
	 * Cards still to come from the deck position. resetCards sets it to deckSize, and each board
	 * deal and each deck deal lowers it, so with 52 cards and 28 on the board, 24 remain once
	 * dealing ends.
	 */
	int deckRemaining;
	boolean deckEmpty;
	/**
	 * Index of the card the deck shows next. It advances with every board deal, so after the
	 * opening deal it equals cardCount and the deck is the tail of the arrays.
	 */
	int deckIndex;
	int streak;
	int deckX;
	int deckY;
	/**
	 * Pixel size of one card. With gridDivX 8 and gridDivY 11 from phase 6, a card spans 8 by 11
	 * grid units, and a unit maps to pixels as offset + unit * cellWidth / gridDivX. With
	 * 64-pixel-wide cards, column 10 lands 80 pixels right of boardOffsetX.
	 */
	int cellWidth;
	int gridDivX;
	int cellHeight;
	int gridDivY;
	int boardOffsetX;
	int boardOffsetY;
	boolean allDone;
	boolean stuck;
	int multiplier;
	/**
	 * Slot the current move or deal targets. Slider landings write the moved card into slotCards
	 * at this index.
	 */
	int lastPileIndex;
	int prevPileIndex;
	/**
	 * Board card currently sliding to a pile, or -1. While it is set, drawPiles draws that card
	 * last along slider 0 and drawFrame skips drawSliders.
	 */
	int selectedCard;
	/**
	 * Next board card the opening deal sends out. Stage 0 stops dealing board cards when this
	 * reaches cardCount.
	 */
	int dealIndex;
	int focusedCard;
	boolean dealing;
	int nonEmptyCount;
	/**
	 * Round phase: 0 opening deal, 1 waiting for input, 2 unlock check, 3 move or deal in flight,
	 * 6 level setup, 7 flip animation, 12 final deck drain, 13 round over.
	 */
	int cardPhase;
	boolean checking;
	/**
	 * Face-up card the player tapped that has no legal pile. It is drawn with the highlight
	 * overlay and cleared to -1 by a move or a deck deal.
	 */
	int highlightedCard;
	int selectedButton;
	int pressTimer;
	boolean buttonPressed;
	boolean frameConsumed;
	boolean needsLoad;
	int lastTouchX;
	int lastTouchY;
	int bonusCounter;
	int moveCount;
	int undoCount;
	int pendingDelay;
	/**
	 * Ten animation slots held in parallel arrays: start and target positions in grid units,
	 * elapsed milliseconds in sliderProgress, total milliseconds in sliderLength, and the card in
	 * sliderCard, where -1 marks a free slot.
	 */
	int[] sliderX;
	int[] sliderY;
	int[] sliderTargetX;
	int[] sliderTargetY;
	/**
	 * Animation kind, chosen by the starter and acted on at landing by updateSliders: 0 board deal
	 * drawn face down, 1 board card to pile, 2 deck card to pile with a flip, 3 card back to the
	 * deck, 4 plain slide, and 5 merge of extra piles, which keeps its card after landing.
	 */
	int[] sliderType;
	int[] sliderProgress;
	int[] sliderCard;
	int[] sliderLength;
	/**
	 * Eight timed stages. State 1 counts stageTimer up to stageDuration, 3 means the timer expired
	 * and its action is due, and 2 means idle. Stage 0 drives dealing, stage 1 the flip, and
	 * stages 5 and 6 the merge of extra piles.
	 */
	int[] stageState;
	int[] stageTimer;
	int[] stageDuration;
	int[] nonEmptyPiles;
	byte[] cardCol;
	byte[] cardRow;
	byte[] cardFace;
	byte[] cardSuit;
	/**
	 * Per-card state: 0 not yet dealt, 2 face down on the board, 4 flipping, 1 face up and
	 * playable, and 3 gone from the board onto a pile or dealt from the deck.
	 */
	byte[] cardState;
	byte[] slotCol;
	byte[] slotRow;
	/**
	 * Index of the top card of each slot, or -1 while the slot is empty. Phase 6 sizes it to
	 * slotCount.
	 */
	int[] slotCards;
	/**
	 * Per-suit copy counts from the layout, where each copy is thirteen ranks. extraCounts holds
	 * per-kind counts of the special cards, which use suit 10.
	 */
	byte[] suitCounts;
	byte[] extraCounts;
	int score;
	private FontRenderer countFont;

	AlertDialog.Builder nextLevelDialog;
	AlertDialog.Builder restartDialog;
	AlertDialog.Builder rateDialog;
	AlertDialog.Builder lockedDialog;
	AlertDialog.Builder quitDialog;
	AlertDialog.Builder leaveRoundDialog;

	int lastDealtSuit;
	boolean roundWon;
	int buttonIndex;
	int scrollIndex;
	int lastVisibleButton;
	int animTime;
	boolean transitionActive;
	int splashTime;
	Bitmap backgroundImage;
	Bitmap hippoImage;
	/**
	 * Screen requested for the next tick, or 0 when nothing is pending. tick applies it through
	 * setScreen before dispatching.
	 */
	int pendingScreen;
	/**
	 * Flip animation progress, advanced in steps of 10 by stage 1. The flip ends once it passes
	 * 50.
	 */
	int flipProgress;

	public int screenWidth;
	public int screenHeight;
	public int boardTop;
	/**
	 * Card art by index: 0 card back, 1 board background, 2 blank front, 3 to 15 red ranks (face +
	 * 3), 16 highlight overlay, 17 to 23 suit icons (suit + 17), 24 special card art, and 25 to 37
	 * black ranks (face + 25).
	 */
	Bitmap[] cardImages = new Bitmap[38];
	/**
	 * Menu overlay shown above the buttons: 0 none, 1 about text, 2 help text, 3 layout chooser, 4
	 * language flags. While it is non-zero, tick routes input to the panel instead of updateMenu.
	 */
	private int openPanel = 0;
	private Random random;
	public SaveState settings;
	int tapX;
	int tapY;
	int touchStartX;
	int touchStartY;
	/**
	 * Current screen as listed in the class comment. After construction, only setScreen sets it.
	 */
	int screenState;
	
	final TextOverlay aboutPanel;
	final TextOverlay helpPanel;
	final BoardRenderer layoutChooser;
	final LanguageFlagsOverlay languagePanel;
	SoundManager soundManager;
	
	/**
	 * Loads saved settings, sets up language, dialogs, panels and the card sound, and leaves the
	 * view on state 4 so that the first tick opens the menu. GameActivity.getInstance() must
	 * already be set, because asset, dialog and sound setup all use it.
	 */
	public GameView()
	{			
		super();
		GameView.instance = this;
		if(random ==null){
			random = new Random(System.currentTimeMillis());
		}
		
		// Placeholder size. drawContent overwrites both values from the canvas every frame, while
		// boardTop stays fixed at 150 pixels above this first height, which is 170.
		screenWidth = 480;
		screenHeight = 320;
		boardTop = screenHeight - 150;
		
		this.settings = new SaveState();
		// A failed load only prints the error, so the game starts with whatever the new SaveState
		// holds.
		try {
			settings.load();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.setListener(this);
		
		setFocusable(true);	
        tapX = Integer.MIN_VALUE;
        tapY = Integer.MIN_VALUE;
        touchStartX = Integer.MIN_VALUE;
        touchStartY = Integer.MIN_VALUE;    
		// State 4 draws nothing, and the first tick moves on to the menu.
		screenState = 4;
        // setLanguage also loads the menu images and builds the dialogs. It skips the panel texts
        // here because aboutPanel is still null at this point.
        this.setLanguage(settings.language);
        this.createDialogs();
        
        handler = new Handler(Looper.getMainLooper());
        
        // About text made of localised string 4 followed by fixed credit lines. setLanguage
        // rebuilds the same text after a language switch.
        String str = 	
        	StringTable.getString(4) + 
        	"\n\n" +
        	"Wild Tripeaks\n\n" +  
        	"Copyright Sam Porter 2008\n\n" + 
        	"Rendered Backdrops\n\n" + 
        	"Lee Carter\n\n" + 
        	"German Localisation\n\n" +  
        	"M Brandt\n\n" +
        	"French Localisation\n\n" +  
        	"J Doyle";

        // Help text built from localised strings 3, 7, 8 and 9, separated by blank lines.
        String str2 = 	
        StringTable.getString(3) + "\n\n" +  
		StringTable.getString(7) + "\n\n" + 
		StringTable.getString(8) + "\n\n" +  
		StringTable.getString(9);

        aboutPanel = new TextOverlay(str);
        helpPanel = new TextOverlay(str2);
        layoutChooser = new BoardRenderer();
        languagePanel = new LanguageFlagsOverlay();
        soundManager = new SoundManager(GameActivity.getInstance());
        // The only sound effect, played on every deal and every move.
        soundManager.loadSound(R.raw.slide_card_04);
	}

	public static Bitmap getPlayButton(){
		return bitmaps[3];
	}
	
	public static Bitmap getMenuItemUp(){
		return bitmaps[1];
	}
	
	/**
	 * Visits every index once and swaps it with a random index. Face and suit move together, so
	 * each card keeps its pairing, while positions and states stay untouched. fillDeck must run
	 * first.
	 */
	private final void shuffleDeck()
	{
		byte sh;
		int i;
		for (i = 0; i < this.deckSize; ++i)
		{
			int k;
			k = Math.abs(random.nextInt()) % this.deckSize;
			if (i != k)
			{
				sh = this.cardSuit[i];
				byte cf = this.cardFace[i];
				this.cardSuit[i] = this.cardSuit[k];
				this.cardFace[i] = this.cardFace[k];
				this.cardSuit[k] = sh;
				this.cardFace[k] = cf;
			}
		}
		
	}
	
	/**
	 * Turns every face-down card that no later card covers into a flipping card (state 4) and
	 * reports whether any card changed. Phase 2 uses the result to choose between starting the
	 * flip stage and returning to input.
	 */
	private final boolean unlockCards()
	{
		boolean val = false;

		for (int i = 0; i < cardCount; i++)
		{
			if (cardState[i] == 2)
			{
				if (!isCovered(i))
				{
					val = true;
					this.setCardState(i, (byte)4);
				}
			}
		}
		
		return val;
	}
	
	/**
	 * Builds the six dialog builders from the current string table, so it runs again after each
	 * language switch. A null negative listener simply closes the dialog.
	 */
	private void createDialogs(){

		quitDialog = new AlertDialog.Builder(GameActivity.getInstance())
        .setTitle(StringTable.getString(22))
        .setMessage(StringTable.getString(21))
        .setNegativeButton(StringTable.getString(23), null)
        .setPositiveButton(StringTable.getString(24), new QuitDialogListener(this));
		
		leaveRoundDialog = new AlertDialog.Builder(GameActivity.getInstance())
        .setTitle(StringTable.getString(22))
        .setMessage(StringTable.getString(21))
        .setNegativeButton(StringTable.getString(23), null)
        .setPositiveButton(StringTable.getString(24), new StateDialogListener(this));

		
		restartDialog = new AlertDialog.Builder(GameActivity.getInstance())
        .setTitle(StringTable.getString(20))
        .setMessage(StringTable.getString(19))
        .setPositiveButton(StringTable.getString(13), new RestartDialogListener(this));
		
		nextLevelDialog = new AlertDialog.Builder(GameActivity.getInstance())
        .setTitle(StringTable.getString(15))
        .setMessage(StringTable.getString(14))
        .setPositiveButton(StringTable.getString(13), new NextLevelDialogListener(this));

        rateDialog = new AlertDialog.Builder(GameActivity.getInstance())
        .setTitle(StringTable.getString(18))
        .setMessage(StringTable.getString(27))
        .setNegativeButton(StringTable.getString(23), null)
        .setPositiveButton(StringTable.getString(24), new RateDialogListener(this));
		
        lockedDialog = new AlertDialog.Builder(GameActivity.getInstance())
        .setTitle(StringTable.getString(12))
        .setMessage(StringTable.getString(11))
        .setPositiveButton(StringTable.getString(13), new DialogChoiceListener(this));		
	}
	
	/**
	 * Reads a bitmap from the app assets by file name. On an IOException it prints the name and
	 * returns null.
	 */
	public static Bitmap loadBitmap(String name)
	{
		Bitmap bitmap = null;
		
		try {
			InputStream is = GameActivity.getInstance().getAssets().open(name);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("failed to open file="+ name);
		}
		
		return bitmap;
	}
	
	/**
	 * Draws a 26-pixel bar across the top: a half-transparent black fill, light gold lines of
	 * width 3 along its top and bottom edges, and the title text. 3/2 is integer division, so the
	 * bar sits 1 pixel down, and save/restore undoes that shift.
	 */
	public static void drawTitleBar(Canvas canvas, String title) {


	    // Draw title
		canvas.save();		
		canvas.translate(0, 3/2);		
		int titleBarHeight = 26;
		
        if (fontRenderer == null) {
            fontRenderer = TextMetricsFactory.createTextMetrics(Typeface.MONOSPACE, 12, Color.WHITE);
        }
        
        fontRenderer.measure( title );
     	
		Paint blackPaint = new Paint();		
		blackPaint.setColor(Color.argb(128, 0, 0, 0));
		blackPaint.setAntiAlias(true);
	    canvas.drawRect(new Rect(0, 0, canvas.getWidth(), titleBarHeight), blackPaint);

	    blackPaint.setColor(Color.argb(255, 0xCF, 0xB5, 0x2B));
	    blackPaint.setColor(Color.argb(255, 0xF9, 0xD0, 0x78));
	    blackPaint.setStrokeWidth(3);
	    
	    canvas.drawLine(0, 1, canvas.getWidth(), 1, blackPaint);
	    canvas.drawLine(0, titleBarHeight, canvas.getWidth(), titleBarHeight, blackPaint);

	    fontRenderer.draw(canvas, title, canvas.getWidth(), 6, 24);
	    
	    canvas.restore();
	}
	
	/**
	 * Draws the same bar as drawTitleBar and adds the layout number in the middle.
	 */
	public static void drawScoreBar(Canvas canvas, String title, int layoutNumber) {


	    // Draw title
		canvas.save();		
		canvas.translate(0, 3/2);		
		int titleBarHeight = 26;
		
        if (fontRenderer == null) {
            fontRenderer = TextMetricsFactory.createTextMetrics(Typeface.MONOSPACE, 12, Color.WHITE);
        }
        
        fontRenderer.measure( title );
     	
		Paint blackPaint = new Paint();		
		blackPaint.setColor(Color.argb(128, 0, 0, 0));
		blackPaint.setAntiAlias(true);
	    canvas.drawRect(new Rect(0, 0, canvas.getWidth(), titleBarHeight), blackPaint);

	    blackPaint.setColor(Color.argb(255, 0xCF, 0xB5, 0x2B));
	    blackPaint.setColor(Color.argb(255, 0xF9, 0xD0, 0x78));
	    blackPaint.setStrokeWidth(3);
	    
	    canvas.drawLine(0, 1, canvas.getWidth(), 1, blackPaint);
	    canvas.drawLine(0, titleBarHeight, canvas.getWidth(), titleBarHeight, blackPaint);

	    fontRenderer.draw(canvas, title, canvas.getWidth(), 6, 24);
	    
	    // Draws the layout number as "n : 3" in the middle of the bar.
	    fontRenderer.draw(canvas, ""+layoutNumber+" : 3", canvas.getWidth()/2, 6, 17);
	    
	    canvas.restore();
	}
	


	/**
	 * Tests a against b, where a is given by its x range ax1..ax2 and y range ay1..ay2, and b by
	 * its corner bx1, by1 and its size bx2 by by2. The result is true when b's left or right edge
	 * lies inside a's x range and b's top or bottom edge lies inside a's y range, so it detects a
	 * corner of b inside a. For a = 0..7 by 0..10 and b at (4,5) sized 7 by 10, both 4 and 5 fall
	 * inside, giving true. A b at (12,3) fails both x checks, and a b that spans a on both sides
	 * also gives false.
	 */
	public static final boolean rectsOverlap(int ax1, int ax2, int ay1, int ay2, int bx1, int by1, int bx2, int by2)
	{
		if (bx1 >= ax1 && bx1 <= ax2)
		{
			if (((by1 >= ay1 & by1 <= ay2)) ||
				((by1 + by2 >= ay1 & by1 + by2 <= ay2)))
			{
				return true;
			}
		}
		else if (bx1 + bx2 >= ax1 && bx1 + bx2 <= ax2)
		{
			if (((by1 >= ay1 & by1 < ay2)) ||
			    ((by1 + by2 >= ay1 & by1 + by2 <= ay2)))
			{				
				return true;
			}
		}
		
		return false;
	}
		
	/**
	 * Reports whether the card may go on the slot's top card. Ranks under 13 must differ by one,
	 * so 5 on 6 passes and 5 on 7 fails. Equal ranks pass only with sameRankAllowed, and ace 0
	 * meets king 12 unless wrapDisabled is set. If either face is 13 or more, meaning a special
	 * card, the move is always allowed. The slot must hold a card, because -1 from slotCards would
	 * index out of range.
	 */
	private final boolean canStackOn(int cardIdx, int slotIdx)
	{
		byte slotFace = this.cardFace[this.slotCards[slotIdx]];
		byte cardFace = this.cardFace[cardIdx];
		boolean val = true;
		
		if (slotFace < 13 && cardFace < 13)
		{
			val = Math.abs(cardFace - slotFace) == 1;
			if (sameRankAllowed && Math.abs(cardFace - slotFace) == 0)
			{
				val = true;
			}
			if (!wrapDisabled)
			{
				// ace and king connect
				if (cardFace == 0 & slotFace == 12 | slotFace == 0 & cardFace == 12)
				{
					val = true;
				}
			}
		}

		return val;
	}
	
	/**
	 * Scores the move and starts it. A move earns 10 points if it is the first since a deal and 20
	 * otherwise, doubled when the card's suit equals the last dealt suit, so the third move in a
	 * row on the dealt suit adds 40. The card slides on slider 0 as type 1 at speed 160, and phase
	 * 3 keeps input off until updateSliders lands it.
	 */
	private final void moveCardToPile(int cardIdx, int slotIdx) {
	    soundManager.playSound(R.raw.slide_card_04, 0);		
		
        int points = 10;
        this.moveCount++;
        if (this.moveCount > 1)
        {
        	points = 10*2;
        }
        // matching the suit of the last dealt card doubles the points
        this.score = (this.cardSuit[cardIdx] == this.lastDealtSuit ? points * 2 : points) + this.score;

        byte face = this.cardFace[cardIdx];
		this.lastPileIndex = slotIdx;
		this.prevPileIndex = slotIdx;
		// Face 18 opens a new pile at slot openPiles, and updateSliders grows openPiles when it
		// lands. prevPileIndex keeps the requested slot.
		if (face == 18)
		{
			this.lastPileIndex = this.openPiles;
			this.prevPileIndex = slotIdx;
		}
		this.startAnimation(0, this.cardCol[cardIdx], this.cardRow[cardIdx], this.slotCol[this.lastPileIndex], this.slotRow[this.lastPileIndex], cardIdx, 1, 160);
		this.selectedCard = cardIdx;
		this.setPhase(3);
	}
	/**
	 * A board card is covered when any later board card that is not gone (state other than 3)
	 * overlaps its 7 by 10 grid footprint. Later indices are drawn above earlier ones, and undealt
	 * cards in state 0 also count as covering. The scan stops at the first overlap.
	 */
	private boolean isCovered(int index) {
		boolean val = false;
		
		byte cardX1 = this.cardCol[index];
		byte cardY1 = this.cardRow[index];
		int cardX2 = cardX1 + 7;
		int cardY2 = cardY1 + 10;

		int i = index + 1;
	
		for (; i < cardCount && index+1 < cardCount && !val; ++i)
		{
			if (cardState[i] != 3) {
				byte cx2 = cardCol[i];
				byte cy2 = cardRow[i];
				
				val = rectsOverlap(cardX1, cardX2, cardY1, cardY2, cx2, cy2, 7, 10);
			}
		}
		
		return val;
	}

	/**
	 * Tries every open pile, including extra piles opened by face 18 cards. Each slot below
	 * openPiles must hold a card.
	 */
	private boolean hasPlayableCard(int startIdx) {
		boolean found = false;
		for(int k = 0; k < this.openPiles && !found; k++) {
			found = canStackOn(startIdx, k);
		}
		
		return found;
	}

	/**
	 * Returns the fixed 26-pixel bar height used by drawTitleBar and drawScoreBar. The font setup
	 * here only primes the shared renderer.
	 */
	public static final int getTitleBarHeight() {
		if (fontRenderer == null) {
			fontRenderer = TextMetricsFactory.createTextMetrics(Typeface.MONOSPACE, 12, Color.WHITE);
		}
		return 26;
	}
	
	@Override
	public boolean canLoad() {
		return false;
	}


	/**
	 * Posts the dialog task to the main-looper handler instead of showing the dialog from the
	 * caller.
	 */
	public void showLockedDialog() {
        handler.post(new ShowMessageDialogTask(this));
	}
	
	public void showQuitDialog() {
        handler.post(new ShowThirdDialog(this));
	}

	public void showLeaveRoundDialog(){
        handler.post(new ShowConfirmDialogTask(this));
    }
    
    /**
     * Persists settings, printing but otherwise ignoring any failure.
     */
    public void saveSettings() {
    	try {
			settings.save();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    public boolean isInRound() {
		return screenState == 1;
	}

	/**
	 * soundOn gates sound effects through setSoundEnabled.
	 */
	public void toggleSound()
	{
		settings.soundOn = !settings.soundOn;
		soundManager.setSoundEnabled(settings.soundOn);
		this.saveSettings();	
	}

	/**
	 * musicOn gates music through setMusicEnabled. The current screen's music is restarted so
	 * the change takes effect at once.
	 */
	public void toggleMusic()
	{
		settings.musicOn = !settings.musicOn;
		soundManager.setMusicEnabled(settings.musicOn);
		this.saveSettings();
		
		if (screenState == 3) 
		{
			soundManager.releaseMusicPlayer();
			soundManager.playMusic(R.raw.thunder);
			soundManager.startMusic();			
		}
		else if (screenState == 1) 
		{
			this.playLayoutMusic();
		}
	}
	
	/**
	 * The track is picked by settings.layout % 4: 0 thunder, 1 animals, 2 and 3 wind noise. A
	 * negative value matches no case, so no new track is queued before startMusic.
	 */
	public void playLayoutMusic() 
	{	
		soundManager.releaseMusicPlayer();
		
		switch(settings.layout%4)
		{
		case 0:
			soundManager.playMusic(R.raw.thunder);
			break;
			
		case 1:
			soundManager.playMusic(R.raw.animals);
			break;
			
		case 2:
			soundManager.playMusic(R.raw.wind_noise);
			break;

		case 3:
			soundManager.playMusic(R.raw.wind_noise);
			break;			
		}
	
		soundManager.startMusic();		
	}

	/**
	 * Total deck size: 13 cards per suit copy plus one per special card. For suit counts 2 and 1
	 * in the first two suits and 3 extras, this gives 26 + 13 + 3 = 42. fillDeck fills the cards
	 * in the same order and must reach the same total.
	 */
	int countDeck(byte[] suitCounts, byte[] extraCounts) {
		int seed = 0;
		for (int x = 0; x < 10; x++) {
			seed += suitCounts[x]*13;
		}
		for (int y = 0; y < 10; y++) {
			seed += extraCounts[y];
		}

		return seed;
	}
	
	/**
	 * Also silences any playing sound effects when frames stop.
	 */
	@Override
	public void pauseFrames() {
        super.pauseFrames();
        soundManager.stopAllSounds();
    }

	void setCardState(int cardIdx, byte val)
	{
		this.cardState[cardIdx] = val;
		byte cx = this.cardCol[cardIdx];
		byte cy = this.cardRow[cardIdx];
		switch (val)
		{
		case 3: 
			int dx = this.deckX;
			int dy = this.deckY;
			int num = this.openPiles;
			for (int i = 0; i < num; ++i)
			{
				byte sx = this.slotCol[i];
				byte sy = this.slotRow[i];
			}
		break;
		}
	}
	
	/**
	 * Releases what the previous screen held (music for the game and menu, the splash bitmap for
	 * screen 5), loads what the new screen needs, and only then records the new screen in
	 * screenState.
	 */
	void setScreen(int screen, int prevScreen)
	{
		switch (prevScreen)
		{
			case 1:
				soundManager.stopMusic();
				break;
			case 3:
				soundManager.stopMusic();
				break;
			case 5:
				hippoImage = null;
				break;
		}

		switch (screen)
		{
			case 1:
				// Phase 6 makes the next updateGame load the layout for settings.layout.
				this.setPhase(6);
				this.cardImages[0] = loadBitmap("cardBack2.png");
				
				if(this.cardImages[1] != null) {
					cardImages[1] = null;					
				}				
				
				// layout/2 equals layout*2/2 (that is, layout) only when layout is 0. So level 0 gets
				// Background.png and other levels get desert.png. loadLayout replaces both slots
				// again when phase 6 loads the layout.
				if (settings.layout/2 == settings.layout*2/2) {
					cardImages[1] = loadBitmap("Background.png");					
				} else {
					cardImages[1] = loadBitmap("desert.png");		
				}
				
				// The front, rank and suit images must be loaded before phase 6 runs, because
				// phase 6 sizes the board grid from image 2.
				cardImages[2] = loadBitmap("cardFront.png");  

				cardImages[3] = loadBitmap("a_red.png");
				cardImages[4] = loadBitmap("2_red.png");
				cardImages[5] = loadBitmap("3_red.png");
				cardImages[6] = loadBitmap("4_red.png");
				cardImages[7] = loadBitmap("5_red.png");
				cardImages[8] = loadBitmap("6_red.png");
				cardImages[9] = loadBitmap("7_red.png");
				cardImages[10] = loadBitmap("8_red.png");
				cardImages[11] = loadBitmap("9_red.png");
				cardImages[12] = loadBitmap("10_red.png");
				cardImages[13] = loadBitmap("j_red.png");
				cardImages[14] = loadBitmap("q_red.png");
				cardImages[15] = loadBitmap("k_red.png");
				
				cardImages[25] = loadBitmap("a_blk.png");
				cardImages[26] = loadBitmap("2_blk.png");
				cardImages[27] = loadBitmap("3_blk.png");
				cardImages[28] = loadBitmap("4_blk.png");
				cardImages[29] = loadBitmap("5_blk.png");
				cardImages[30] = loadBitmap("6_blk.png");
				cardImages[31] = loadBitmap("7_blk.png");
				cardImages[32] = loadBitmap("8_blk.png");
				cardImages[33] = loadBitmap("9_blk.png");
				cardImages[34] = loadBitmap("10_blk.png");
				cardImages[35] = loadBitmap("j_blk.png");
				cardImages[36] = loadBitmap("q_blk.png");
				cardImages[37] = loadBitmap("k_blk.png");  
				
				// standardSuits swaps the animal art for standard suit icons. Slots 21 to 23 repeat
				// the first three.
				if (settings.standardSuits) {
					cardImages[17] = loadBitmap("heart.png");
					cardImages[18] = loadBitmap("diamond.png");
					cardImages[19] = loadBitmap("club.png");
					cardImages[20] = loadBitmap("spade.png");
					
					cardImages[21] = loadBitmap("heart.png");
					cardImages[22] = loadBitmap("diamond.png");
					cardImages[23] = loadBitmap("club.png");
				} else {
					cardImages[17] = loadBitmap("fish.png");
					cardImages[18] = loadBitmap("elephant.png");
					cardImages[19] = loadBitmap("rhino2.png");
					cardImages[20] = loadBitmap("snake.png");
					
					cardImages[21] = loadBitmap("monkey.png");
					cardImages[22] = loadBitmap("giraffe.png");
					cardImages[23] = loadBitmap("roo.png");	
				}
                
                cardImages[16] = loadBitmap("highlight.png");     
                cardImages[24] = loadBitmap("meerkatcard.png");

                break;
            case 3:
					// Loads the localised menu images, which also resets the scroll, then starts
					// the menu music from the beginning.
					loadImages();
					soundManager.releaseMusicPlayer();
					soundManager.playMusic(R.raw.thunder);
					soundManager.startMusic();
					
					// showLanguagePanel makes the menu open the language panel (openPanel 4).
					// Dismissing it in tick clears the flag.
					if (settings.showLanguagePanel) {
						openPanel = 4;
					}
                break;
            case 5:
                hippoImage = loadBitmap("hippo.png");
                break;
		}

		// Set last, so when tick calls this method, the same frame goes on to run the new screen's
		// branch.
		screenState = screen;
	}
	
	/**
	 * Deals the next deck card onto a pile. The card becomes state 3, its suit becomes the bonus
	 * suit for moveCardToPile, and moveCount restarts so that the next move scores 10. With finish
	 * false, the card slides on slider 0 as type 2 at speed (slotIdx + 1) * 30, so slot 0 moves at
	 * 30 and slot 2 at 90. With finish true, the card is used up without any animation or pile
	 * update. Phase 12 follows when the board is already clear, otherwise phase 3.
	 */
	void dealNextCard(int slotIdx, boolean finish) {
		if (this.deckEmpty) return;
		soundManager.playSound(R.raw.slide_card_04, 0);
		this.moveCount = 0;
		
		this.setCardState(this.deckIndex, (byte)3);
		
		this.lastDealtSuit = this.cardSuit[this.deckIndex];
		
		if (this.cardPhase != 0 && this.cardPhase != 3) 
		{
		}
		this.deckIndex++;
		this.deckRemaining--;
		// When the count hits 0 the deck is empty. The final drain loop and drawDeck stop on this
		// flag.
		this.deckEmpty = this.deckRemaining == 0;
		this.moveCount = 0;
		this.pendingDelay = -100;

		if (!finish)
		{
			this.startAnimation(0, this.deckX, this.deckY, this.slotCol[slotIdx], this.slotRow[slotIdx], this.deckIndex - 1, 2, (slotIdx+1)*30);
			this.lastPileIndex = slotIdx;
		}

		if (this.allDone)
		{
			this.setPhase(12);
		}
		else 
		{
			this.setPhase(3);
		}
	}
	
	/**
	 * Stretches the background to the canvas. Except in phase 6, when the layout is not yet built,
	 * it then draws the piles, deck, board cards and sliders, with the score bar on top. Nothing
	 * is drawn while the background image is null.
	 */
	void drawFrame(Canvas canvas) {
		if(this.cardImages[1] != null){
			Rect src = new Rect(0, 0, cardImages[1].getWidth(), cardImages[1].getHeight());
	        Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
	        canvas.drawBitmap(cardImages[1], src, dst, null);
			
			if(this.cardPhase != 6){
				
				drawFoundation(canvas, this.boardOffsetX, this.boardOffsetY);
				drawDeck(canvas, this.boardOffsetX, this.boardOffsetY, false);
				drawPiles(canvas, this.boardOffsetX, this.boardOffsetY, this.selectedCard, false, false);
				
				if(this.selectedCard == -1) {
					drawSliders(canvas, this.boardOffsetX, this.boardOffsetY);
				}

				drawTitleBar(canvas, StringTable.getString(32) + this.score);
			}
		}
	}

	/**
	 * Draws the top card of each open slot face up and skips empty slots (-1).
	 */
	void drawFoundation(Canvas canvas, int offsetX, int offsetY)
	{
		for (int i = 0; i < openPiles; ++i)
		{
			int cardIdx = this.slotCards[i];
			if (cardIdx != -1)
			{
				int x = offsetX + this.slotCol[i] * this.cellWidth / this.gridDivX;
				int y = offsetY + this.slotRow[i] * this.cellHeight / this.gridDivY;
				this.drawCard(canvas, x, y, this.cardFace[cardIdx], this.cardSuit[cardIdx], false, false, false, false, false, 0);
			}
		}
	}
	
	/**
	 * Draws the back image with its top-left corner at x, y.
	 */
	void drawCardBack(Canvas canvas, int x, int y, float yOffset)
	{		
		Point point = new Point(0, 0);
				
		canvas.save();
		canvas.translate(x, y);

		canvas.drawBitmap(this.cardImages[0], point.x, point.y, null);
		
		canvas.restore();
	}

	/**
	 * Flip animation. Progress is clamped to 100, values up to 50 show the back and higher values
	 * show the face, so the card turns at the midpoint: 30 shows the back and 75 the face.
	 */
	void drawCardAnimated(Canvas canvas, int x, int y, int cardFace, int cardSuit, int progress) {
		if(progress > 100){
			progress = 100;
		}
		
		if(progress <= 50){
			this.drawCardBack(canvas, x, y, (progress*2)*0.8f);
		}else{
			this.drawCard(canvas, x, y, cardFace, cardSuit, false, false, false, false, false, (-80.0f + ((progress-50)*2)*0.8f));
		}
	}
	
	/**
	 * Composes a card from the blank front, a rank image centred in the top half (red for suits 0
	 * and 1, black otherwise) and the suit icon centred in the bottom half. Suit 10 instead shows
	 * image 24 centred on the whole card, and highlight adds overlay 16. Face must be 0 to 12 and
	 * suit 0 to 6 for the index offsets to reach loaded images; face 11 with suit 2 uses images 36
	 * and 19.
	 */
	void drawCard(Canvas canvas, int x, int y, int face, int suit, boolean isDeck, boolean selected, boolean dragging, boolean fade, boolean highlight, float angle) {

		int w2 = this.cardImages[2].getWidth();
		int h2 = this.cardImages[2].getHeight();
		
		int w3= this.cardImages[3].getWidth();
		int h3= this.cardImages[3].getHeight();
		
		// Every rank image is positioned using the size of image 3, so all rank images are
		// expected to share that size.
		int x2 = (w2 - w3)/2;
		int y2 = (h2/2-h3)/2;
		
		Point point = new Point(0, 0);
		Point texturePoint = new Point(x2, y2);

		canvas.save();
		canvas.translate(x, y);
		
		canvas.drawBitmap(this.cardImages[2], point.x, point.y, null);
		
		// suit 10 marks the special cards
		if (10 != suit) {
			
			canvas.save();			

			if (0 == suit || 1 == suit) {
				canvas.drawBitmap(this.cardImages[face+3], texturePoint.x, texturePoint.y, null);	
			} else {
				canvas.drawBitmap(this.cardImages[face+25], texturePoint.x, texturePoint.y, null);					
			}
			
			canvas.restore();
			
			int rw = cardImages[suit+17].getWidth();
			int rh = cardImages[suit+17].getHeight();
			int rx = (w2 - rw)/2;
			int ry = (h2/2-rh)/2 + h2/2;
			
			Point rp = new Point(rx, ry);
			// standardSuits lifts the suit icon by 4 px.
			if(settings.standardSuits) {
				rp.y -= 4;
			}
			canvas.drawBitmap(this.cardImages[suit + 17], rp.x, rp.y, null);

		} else {
			int rw = cardImages[24].getWidth();
			int rh = cardImages[24].getHeight();
			int rx = (w2 - rw)/2;
			int ry = (h2-rh)/2;
			
			canvas.drawBitmap(this.cardImages[24], rx, ry, null);		
		}
		
		if (highlight) {
			canvas.drawBitmap(this.cardImages[16], point.x, point.y, null);
		}
		
		canvas.restore();			
	}
	
	/**
	 * The card at index is skipped in the loop and drawn last along slider 0's path, so the moving
	 * card stays on top. With focusOnly false every state is drawn. With it true, only the focused
	 * face-up card and flipping cards are drawn.
	 */
	void drawPiles(Canvas canvas, int offsetX, int offsetY, int index, boolean showFocus, boolean focusOnly)
	{
		for (int i = 0; i < this.cardCount; ++i)
		{
			if (i != index)
			{
				switch (cardState[i])
				{
				    case 1:
						if (!focusOnly || (showFocus && i == this.focusedCard))
						{
							int x = offsetX + this.cardCol[i] * this.cellWidth / this.gridDivX;
							int y = offsetY + this.cardRow[i] * this.cellHeight / this.gridDivY;
							this.drawCard(canvas, x, y, this.cardFace[i], this.cardSuit[i], false, showFocus && i == this.focusedCard, false, false, highlightedCard == i, 0);
						}
						break;
				    case 2:
						if (!focusOnly)
						{
							int x = offsetX + this.cardCol[i] * this.cellWidth / this.gridDivX;
							int y = offsetY + this.cardRow[i] * this.cellHeight / this.gridDivY;
							this.drawCardBack(canvas, x, y, 0);
						}
						break;
				    case 4:
				        // flipProgress rises in steps of 10. Here 50 maps to 100 per cent, and
				        // higher values are clamped by drawCardAnimated.
				        int v = (int)(this.flipProgress * 100.0f / 50.0f);
				    	int x = offsetX + this.cardCol[i] * this.cellWidth / this.gridDivX;
						int y = offsetY + this.cardRow[i] * this.cellHeight / this.gridDivY;
						this.drawCardAnimated(canvas, x, y, this.cardFace[i], this.cardSuit[i], v);
						break;
				}
			}
		}
		
		if (index >= 0)
		{
			int i = sliderCard[0];
			// Slider 0's current position in grid units is start + progress * (target - start) /
			// length, so going from 10 to 40 at the half-way point gives 25. Slider 0 must hold
			// the selected card whenever index is 0 or more.
			int x = this.sliderX[0] + (this.sliderProgress[0] * (this.sliderTargetX[0] - this.sliderX[0])) / this.sliderLength[0];
			int y = this.sliderY[0];
			y = (this.sliderProgress[0] * (this.sliderTargetY[0] - this.sliderY[0])) / this.sliderLength[0] + y;
			x = offsetX + x * this.cellWidth / this.gridDivX;
			y = offsetY + this.cellHeight * y / this.gridDivY;
			this.drawCard(canvas, x, y, this.cardFace[i], this.cardSuit[i], false, false, false, false, false, 0);
		}
	}
	
	/**
	 * Draws the deck only while cards remain. The top card shows its face only when deckFaceUp is
	 * set, and phase 6 clears it. Extra backs offset by 1 and 2 pixels give the pile some
	 * thickness: two for more than 10 cards, one for 6 to 10, and none for 5 or fewer.
	 */
	void drawDeck(Canvas canvas, int offsetX, int offsetY, boolean flag)
	{
		if (!this.deckEmpty)
		{
			int x = offsetX + this.deckX * this.cellWidth / this.gridDivX;
			int y = offsetY + this.deckY * this.cellHeight / this.gridDivY;
			if (this.deckFaceUp) {
				this.drawCard(canvas, x, y, this.cardFace[this.deckIndex], this.cardSuit[this.deckIndex], true, flag, false, false, false, 0);
			} else {
				this.drawCardBack(canvas, x, y, 0);
			}
			
			if (this.deckRemaining > 10) {
				this.drawCardBack(canvas, x + 1, y + 2, 0);
				this.drawCardBack(canvas, x + 2, y + 4, 0);
			} else {
				if (this.deckRemaining > 5 ) {
					this.drawCardBack(canvas, x + 1, y + 2, 0);
				}				
			}
			
	        if (this.countFont == null) {
	        	this.countFont = TextMetricsFactory.createTextMetrics(Typeface.SERIF, 20, Color.WHITE);
	        }
			
			// The remaining count is centred on the top card except during the opening deal (phase
			// 0) and level setup (phase 6). The shift >> 1 halves the spare width and height.
			if(this.cardPhase != 0 && this.cardPhase != 6) {
				String str = "" + this.deckRemaining;
				int xx = x + ((this.getCardWidth() - this.countFont.measure(str)) >> 1);
				int yy = y + ((this.getCardHeight() - this.countFont.getHeight()) >> 1);
				this.countFont.draw(canvas, str, xx, yy, 20);
			}
		}
	}

	/**
	 * Swaps the face and suit of two positions. Column, row and state stay with the positions, so
	 * the card shown at a board spot changes.
	 */
	void swapCards(int i, int j)
	{
		byte sh = this.cardFace[i];
		byte suit = this.cardSuit[i];
		this.cardSuit[i] = this.cardSuit[j];
		this.cardFace[i] = this.cardFace[j];
		this.cardSuit[j] = suit;
		this.cardFace[j] = sh;
	}

	/**
	 * Fills slider animIndex. Its duration in milliseconds is the grid distance * 1000 / speed, so
	 * speed is in grid units per second. From (0,0) to (30,40) is 50 units, which at speed 160
	 * takes 50000 / 160 = 312 ms. Progress restarts at 0 and grows by the frame time in
	 * updateSliders.
	 */
	void startAnimation(int animIndex, int startX, int startY, int endX, int endY, int cardIndex, int animType, int speed)
	{
		this.sliderX[animIndex] = startX;
		this.sliderY[animIndex] = startY;
		this.sliderTargetX[animIndex] = endX;
		this.sliderTargetY[animIndex] = endY;
		this.sliderProgress[animIndex] = 0;
		this.sliderCard[animIndex] = cardIndex;
		this.sliderType[animIndex] = animType;
		
		int dx = endX - startX;
		int dy = endY - startY;
		double dist = Math.sqrt(dx * dx + dy * dy);
		this.sliderLength[animIndex] = (int)(dist * 1000) / speed;
	}

	
	@Override
	public void drawContent(Canvas canvas)
	{
		// Taken from the live canvas every frame. Phase 6 centring and the updateMenu hit tests
		// read these values.
		this.screenWidth = canvas.getWidth();
		this.screenHeight = canvas.getHeight();  
		
		canvas.save();
		
		switch(screenState)
		{			
			case 1:
			{	
				canvas.save();
				this.drawFrame(canvas);
				canvas.restore();
				break;
			}

			case 3:
			{
				Rect src = new Rect(0, 0, this.backgroundImage.getWidth(), this.backgroundImage.getHeight());
		        Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		        canvas.drawBitmap(this.backgroundImage, src, dst, null);
                
                int button_top = boardTop;
                 
                // Bobbing offset for the arrows, 0 to 5 pixels, stepping every 120 ms of animTime;
                // at 1000 ms it is 8 % 6 = 2. The up arrow adds the offset and the down arrow
                // subtracts it, so the two arrows move in opposite directions.
                int t = (animTime/120) % 6; 
                
                if(buttonIndex == 0) {
                	
                
                	Point uparrow_up_pos = new Point(this.screenWidth/2, button_top - 20 - this.bitmaps[8].getHeight()*3/2 + t);
                	
                	// The up arrow appears only when rows above are hidden, and the down arrow
                	// only while button 3 is not yet visible.
                	if(scrollIndex > 0) {
                		canvas.drawBitmap(this.bitmaps[8], uparrow_up_pos.x - this.bitmaps[8].getWidth()/2, uparrow_up_pos.y - this.bitmaps[8].getHeight()/2, null);
                	}
                	
                	Point downarrow_up_pos = new Point(this.screenWidth/2, button_top + 80 + 20 + (this.bitmaps[0].getHeight()-26)/2 - t);
                	
                	if(lastVisibleButton < 3) {
                		canvas.drawBitmap(this.bitmaps[10], downarrow_up_pos.x - this.bitmaps[10].getWidth()/2, downarrow_up_pos.y - this.bitmaps[10].getHeight()/2, null);
                	}
                
                	int row = 0;
                	
                	// lastVisibleButton is kept at scrollIndex + 1, so exactly two rows are drawn,
                	// 80 px apart.
                	for(int i = scrollIndex; i < lastVisibleButton + 1; i++) {
                		int d, s;
                		// The selected button uses the pressed image, and its label shifts 4
                		// pixels right and 4 down.
                		if(i == selectedButton) {
                			d = 4;
                			s = 4;
                		} else {
                			d = 0;
                			s = 0;
                		}
                		
                    	Point bt_up_pos = new Point(this.screenWidth/2, row*80 + button_top); 
                    	Point bt_pos = new Point(s + this.screenWidth/2, d + (row*80 + button_top)); 
                		
                		if(i == selectedButton) {
                			canvas.drawBitmap(this.bitmaps[0], bt_up_pos.x - this.bitmaps[0].getWidth()/2, bt_up_pos.y - this.bitmaps[0].getHeight()/2, null);
                
                		} else {
                			canvas.drawBitmap(this.bitmaps[1], bt_up_pos.x - this.bitmaps[1].getWidth()/2, bt_up_pos.y - this.bitmaps[1].getHeight()/2, null);
                		}

                		// Label per button index: 0 play, 1 help, 2 about, 3 settings. These match
                		// the panels updateMenu opens for the same indices.
                		switch(i)
                		{
                			case 0:
        	        			canvas.drawBitmap(this.bitmaps[3], bt_pos.x - this.bitmaps[3].getWidth()/2, bt_pos.y - this.bitmaps[3].getHeight()/2, null);
        	           	        break;
                			case 1:
        	        			canvas.drawBitmap(this.bitmaps[4], bt_pos.x - this.bitmaps[4].getWidth()/2, bt_pos.y - this.bitmaps[4].getHeight()/2, null);
        	            	    break;
                			case 2:
        	        			canvas.drawBitmap(this.bitmaps[2], bt_pos.x - this.bitmaps[2].getWidth()/2, bt_pos.y - this.bitmaps[2].getHeight()/2, null);
        	        			break;
                			case 3:
        	        			canvas.drawBitmap(this.bitmaps[5], bt_pos.x - this.bitmaps[5].getWidth()/2, bt_pos.y - this.bitmaps[5].getHeight()/2, null);	        	        		
        	        	        break;	        	        	        
                		}
                		row++;
                	}
                }

		        // The open panel is drawn over the menu, after the buttons.
		        switch(openPanel)
		        {
		        	case 1:
						aboutPanel.drawOverlay(canvas, this);
						break;
		        	case 2:
						helpPanel.drawOverlay(canvas, this);
						break;					
					case 3:
						layoutChooser.draw(canvas, this);
						break;
					case 4:
						languagePanel.draw(canvas, this);
						break;
		        }
		        break;
		        
			}
			
			case 5: 
			{
					canvas.drawBitmap(hippoImage, 0, 0, null);
		        break;
			}
		}

		canvas.restore();
	}
	/**
	 * Draws each busy slider that has a positive length at its interpolated grid position: types 4
	 * and 5 face up, types 2 and 3 mid-flip with the progress as a percentage, and types 0 and 1
	 * face down. At 150 ms of 300 the flip value is 50, which still shows the back.
	 */
	void drawSliders(Canvas canvas, int boardX, int boardY)
	{

		
		for (int i = 0; i < 10; ++i)
		{
			if (this.sliderCard[i] != -1)
			{
				int progress = this.sliderLength[i];
				if (progress > 0)
				{
					int ppX = this.sliderX[i] + (this.sliderProgress[i] * (this.sliderTargetX[i] - this.sliderX[i])) / progress;
					int ppY1 = this.sliderY[i];
					int ppY = (this.sliderProgress[i] * (this.sliderTargetY[i] - this.sliderY[i])) / progress + ppY1;
					switch (this.sliderType[i])
					{
					    case 5: case 4:
					        int cardIndex = this.sliderCard[i];
					        this.drawCard(canvas, boardX + ppX * this.cellWidth / this.gridDivX, boardY + ppY * this.cellHeight / this.gridDivY, this.cardFace[cardIndex], this.cardSuit[cardIndex], false, false, false, false, false, 0);
					        break;
					    case 3: case 2:
							int pp = this.sliderProgress[i] * 100 / this.sliderLength[i];
							int ci = this.sliderCard[i];
					        this.drawCardAnimated(canvas, boardX + ppX * this.cellWidth / this.gridDivX, boardY + ppY * this.cellHeight / this.gridDivY, this.cardFace[ci], this.cardSuit[ci], pp);
							break;
					    
						
						case 0: case 1:
							this.drawCardBack(canvas, ppX * this.cellWidth / this.gridDivX + boardX, ppY * this.cellHeight / this.gridDivY + boardY, 0);
							break;		
					}
				}
			}
		}
	}

	/**
	 * Per-frame entry point. A pendingScreen request, such as one from startLayout, is applied at
	 * the start of the next frame, so screen changes happen here and not in the caller.
	 */
	@Override
	public void tick(int delta)
	{
		GameView.frameTime = delta;		

		if (pendingScreen != 0)
		{
			setScreen(pendingScreen, screenState);
			pendingScreen = 0;
		}
		
		switch (screenState)
		{
		    case 1:
				this.readTouch();
		    	// On the game screen, key 20 asks before leaving the round and skips that frame's
		    	// game update.
		    	if (this.checkKey(20)){
		    		showLeaveRoundDialog();
		    	}
		    	else {
		    		this.updateGame();	    		
		    	}
				break;
		    case 3:
		    	switch(openPanel) {
		    	case 0:
					this.readTouch();
					if (this.checkKey(20)) {	
						// On the bare menu the same key ends the process. Inside a panel it closes
						// the panel and restarts the arrow animation.
						System.exit(0);
					} else {
						this.updateMenu();
					}
		    		break;
		    	case 1:
		    		
		    		if (this.checkKey(20)) {	
		    			openPanel = 0;
		    			transitionActive = true;
		    		}
					break;	
					
		    	case 2:
		    		
		    		if (this.checkKey(20)) {	
		    			openPanel = 0;
		    			transitionActive = true;
		    		}
		    		break;	
					
		    	case 3:
		    		if (this.checkKey(20)) { 
		    			openPanel = 0;
		    			transitionActive = true;
		    		}
					else {
						// readTouch does not run while a panel is open. The layout chooser
						// receives this view and the frame delta instead.
						layoutChooser.update(this, this, delta);	
					}
			    	
		    		break;
				case 4:				
					if(this.checkKey(20)) {
						openPanel = 0;
						// Clearing showLanguagePanel stops the language panel from opening again on
						// menu entry.
						getInstance().settings.showLanguagePanel = false;
						transitionActive = true;					
					} else {
						languagePanel.handleFlagTouch(this, this, delta);
					}
			    	break;
		    	}
				break;
		    case 4: 
		    	setScreen(3, screenState);
		        break;
		    case 5: 
		    	// The splash screen stays up for 1000 ms of accumulated frame time before the menu
		    	// appears.
		    	splashTime = splashTime + frameTime;
		    	if (splashTime >= 1000) {
		    		setScreen(3, screenState);
		    	}
		    	break;
		}
		
		frameConsumed = false;
	}

	void setPileCard(int pileIdx, int cardIdx) {
		this.slotCards[pileIdx] = cardIdx;
	}

	
	/**
	 * Reads layout.dat from the assets. After a count byte and an int, layouts follow in sequence.
	 * Each holds an id, a skipped byte, pileCount, ten suit counts, ten extra counts, a short
	 * cardCount, cardCount column-row byte pairs, the grid width and height, slotCount slot pairs,
	 * the deck position and two trailing ints. Layouts are read one after another until the id
	 * matches, so with no match the fields hold the last layout in the file. The background and
	 * card back then follow layoutIndex % 4.
	 */
	void loadLayout(int levelIndex)
	{
        InputStream is = null;
        layoutIndex = levelIndex;
        DataInputStream stream = null;	
        
        try
        {
        	is = GameActivity.getInstance().getAssets().open("layout.dat");
        	stream = new DataInputStream(is);

        	byte layoutCount = stream.readByte();
        	int dataSize = stream.readInt();

        	// read layouts until the requested one has been read
        	boolean layoutFound = false;
        	for (int layoutNum = 0; !layoutFound & layoutNum < layoutCount; layoutNum++) { 
        		byte layoutID = stream.readByte();
        		byte unused1 = stream.readByte();
        		pileCount = stream.readByte();
        		suitCounts = new byte[10];
        		extraCounts = new byte[10];
        		int totalCards = 0;

        		for (int r = 0; r < 10; r++) {
        			suitCounts[r] = stream.readByte();
        			totalCards += suitCounts[r];
        		}

        		// spread the cards over the four standard suits
        		if (settings.standardSuits) {
        			suitCounts = new byte[10];

        			// Deals round-robin over suits 0 to 3, so a total of 7 copies gives 2, 2, 2,
        			// 1. Each unit is a whole 13-card suit copy, so the deck size is unchanged.
        			while (totalCards > 0) { 
        				for(int j = 0; j < 4 && totalCards > 0; j++) {
        					suitCounts[j]++;
        					totalCards--;
        				}
        			}
        		}

        		for (int r = 0; r < 10; r++) {
        			extraCounts[r] = stream.readByte();
        		}

        		// The per-card arrays are sized for the full deck, but only the first cardCount
        		// entries get board positions. Each layout read allocates new arrays, so only the
        		// final one survives.
        		deckSize = countDeck(suitCounts, extraCounts);
        		cardCount = stream.readShort();
        		this.cardCol = new byte[deckSize]; 
        		this.cardRow = new byte[deckSize]; 
        		this.cardFace = new byte[deckSize]; 
        		this.cardSuit = new byte[deckSize]; 
        		this.cardState = new byte[deckSize]; 

        		for (int r = 0; r < cardCount; r++) {
        			this.cardCol[r] = stream.readByte();
        			this.cardRow[r] = stream.readByte();
        		}

        		gridWidth = stream.readByte();  
        		gridHeight = stream.readByte();

        		for (int r = 0; r < this.cardCount; r++) {
        			// Rows are flipped against gridHeight, so the file counts upward while the
        			// board counts downward; with gridHeight 30, file row 5 becomes 25. Slots and
        			// the deck get the same flip.
        			cardRow[r] = (byte)(gridHeight - (int)cardRow[r]);
        		}

        		slotCount = stream.readByte();
        		slotCol = new byte[slotCount];
        		slotRow = new byte[slotCount];

        		for (int r = 0; r < slotCount; r++) {
        			this.slotCol[r] = stream.readByte();
        			this.slotRow[r] = stream.readByte();
        			this.slotRow[r] = (byte)(gridHeight - (int)slotRow[r]);
        		}

        		this.deckX = stream.readByte();  
        		this.deckY = (byte)(gridHeight - stream.readByte());           

        		int mask = stream.readInt();
        		int mask2 = stream.readInt();	

        		layoutFound = layoutIndex == layoutID;
        	}
        	
        	if(this.cardImages[1] != null){
				cardImages[1] = null;					
			}
        	
        	// Four backdrop themes cycle with the layout index (0 lake, 1 desert, 2 forest, 3
        	// grass), each with its own card back.
        	if(layoutIndex % 4 == 0){
    			cardImages[1] = loadBitmap("Background.png");		
    			cardImages[0] = loadBitmap("cardback_lake.png");		

    		}else if(layoutIndex % 4 == 1){
    			cardImages[1] = loadBitmap("desert.png");
    			cardImages[0] = loadBitmap("cardback_desert.png");
    			
    		}else if(layoutIndex % 4 == 2){
    			cardImages[1] = loadBitmap("forest.png");
    			cardImages[0] = loadBitmap("cardback_forest.png");
    			
    		}else{
    			cardImages[1] = loadBitmap("grass.png");
    			cardImages[0] = loadBitmap("cardback_field.png");
    		}
        }
        catch (IOException e)
        {
            // On a read failure the message is printed, and the fields keep whatever was read
            // before the failure.
            System.out.print("IOUtil - file not found");
        }
        finally
        {
			try{
        		stream.close();
				is.close();
			}catch (Exception ex){
				ex.printStackTrace();
			}
        }
	}

	@Override
	public void onSizeChanged(int w, int h)
	{

	}
	
	/**
	 * Returns nextInt() % mul, which lies between -(mul - 1) and mul - 1, and callers apply
	 * Math.abs. For mul 10 the range is -9 to 9.
	 */
	public int randomInt(int mul)
	{
		int val = random.nextInt() % mul;

		return val;
	}

	void setPhase(int p) {
		cardPhase = p;
	}
	
	
	/**
	 * The level is stored in settings.layout. The switch to the game screen waits for the next
	 * tick.
	 */
	public void startLayout(int level)
	{
		this.settings.layout = level;
		this.saveSettings();
		pendingScreen = 1;
	}
	
	/**
	 * Loads the string table for 0 English, 1 German or 2 French; any other value loads nothing
	 * and keeps the previous table. It closes the language panel if it is open, saves the choice,
	 * and rebuilds the images, dialogs and panel texts so that everything shown uses the new
	 * language.
	 */
	public void setLanguage(int language) {
		switch(language){
		case 0:
			StringTable.load("en.txt");
			break;
		case 1:
			StringTable.load("de.txt");
			break;			
		case 2:
			StringTable.load("fr.txt");	

		} 
		
		if (openPanel == 4) {
			openPanel = 0;	
			transitionActive = true;
		}
		
		settings.language = language;


		this.saveSettings();

		this.loadImages();

		this.createDialogs();
		
        String str = "" + 	
        StringTable.getString(4) + 
        "\n\n" +
        "Wild Tripeaks\n\n" +  
        "Copyright Sam Porter 2008\n\n" + 
        "Rendered Backdrops\n\n" + 
        "Lee Carter\n\n" + 
        "German Localisation\n\n" +  
        "M Brandt\n\n" +
        "French Localisation\n\n" +  
        "J Doyle";

        String str2 = "" + 
        StringTable.getString(3) + "\n\n" +  
		StringTable.getString(7) + "\n\n" + 
		StringTable.getString(8) + "\n\n" +  
		StringTable.getString(9);
        
        // Skipped during construction, because the panels are created after this call.
        if (aboutPanel != null) { 
	        this.aboutPanel.setText(str);
	        this.helpPanel.setText(str2);
        }
	}
	
	@Override
	public int getFrameStep() {
		// Milliseconds since the last frame, measured against getLastFrameTime.
		return (int) (System.currentTimeMillis() - getLastFrameTime());
	}
	
	/**
	 * A tap sets tapX and tapY. On the game screen, a finished drag records its start point,
	 * so dragging from a card counts as touching it. Integer.MIN_VALUE means no pending touch.
	 */
	public void readTouch()
	{
		TouchTrack touch = getTouch();
		if (touch != null && touch.isTap())
		{
			tapX = touch.x;
			tapY = touch.y;
			lastTouchX = tapX;
			lastTouchY = tapY;
		} 
		else if (touch != null && !touch.active && screenState == 1) {
			touchStartX = touch.startX;
			touchStartY = touch.startY;
		}
	}
	
	/**
	 * A tap on one of the two visible rows selects button scrollIndex + i. Arrows are tested only
	 * if no button was hit. scrollIndex stays within 0 to 2, with lastVisibleButton at
	 * scrollIndex + 1.
	 */
	public void updateMenu() {
		
		// animTime drives the arrow bob in drawContent and advances only while transitionActive is
		// set.
		if (transitionActive) {
			animTime = animTime + frameTime;
		}
		
		if (buttonPressed == false) {
        	if (tapX != Integer.MIN_VALUE) {
        		
        		int t = boardTop;
            	
            	// The hit boxes match the drawn rows: centred at screenWidth / 2 and boardTop + i
            	// * 80, and sized like the idle button image. With width 480, boardTop 170 and a
            	// 200 by 60 image, row 0 spans x 140 to 340 and y 140 to 200.
            	for ( int i = 0; i < 2; i++ ) {
                	Point p = new Point(this.screenWidth/2, t + i * 80);
                	int x1 = p.x - bitmaps[1].getWidth()/2;
                	int y1 = p.y - bitmaps[1].getHeight()/2;
        			boolean hit = rectsOverlap( x1, x1 + bitmaps[1].getWidth(), y1, y1 + bitmaps[1].getHeight(), tapX, tapY, 1, 1 );
        			
        			if (hit) {
        				buttonPressed = true;
        				selectedButton = scrollIndex + i;
        				pressTimer = 0;
        			}
        		}
            	
            	
            	if (buttonPressed == false) {   		
            		
            		// The arrow hit boxes use the arrow centres from drawContent without the bob
            		// offset. The down arrow is tested with the up arrow's size.
            		Point uparrow_up_pos = new Point(this.screenWidth/2, t - 20 - this.bitmaps[8].getHeight()*3/2);
            		Point downarrow_up_pos = new Point(this.screenWidth/2, t + 80 + 20 + (this.bitmaps[0].getHeight()-26)/2);            		
            		
            		int uparrow_up_width = this.bitmaps[8].getWidth();

            		int uparrow_up_height = this.bitmaps[8].getHeight();
       		
            		int downarrow_up_y = t + 20 + uparrow_up_height*3/2;            		
            		
            		int b_down = t - 160 - 20 - (this.bitmaps[0].getHeight()-26)/2;
            		
            		boolean hit = false;
            		if (scrollIndex > 0) {
            			hit = rectsOverlap(uparrow_up_pos.x - uparrow_up_width/2, uparrow_up_pos.x + uparrow_up_width/2, uparrow_up_pos.y - uparrow_up_height/2,	uparrow_up_pos.y + uparrow_up_height/2, tapX, tapY, 1, 1);    		
                		if (hit) {
                			scrollIndex--;
                			lastVisibleButton--;
                		}
            		}    	
            		hit = false;
            		if (lastVisibleButton < 3) {
                		hit = rectsOverlap(downarrow_up_pos.x - uparrow_up_width/2, downarrow_up_pos.x + uparrow_up_width/2, downarrow_up_pos.y - uparrow_up_height/2,	downarrow_up_pos.y + uparrow_up_height/2, tapX, tapY, 1, 1);    		
                    	if (hit) {
                    		scrollIndex++;
                    		lastVisibleButton++;
                    	}            		
            		}
            	}

            	// Each tap is consumed once, whether or not it hit anything.
            	tapX = Integer.MIN_VALUE;
        	}
		} else {
			// While a press is showing, taps are discarded, and the pressed look holds for 500 ms
			// before the panel opens.
			tapX = Integer.MIN_VALUE;
			pressTimer = pressTimer + frameTime;
			
			if (pressTimer > 500) {
				transitionActive = false;

				switch (selectedButton) {
					case 0:
						openPanel = 3;
						break;

					case 1:
						openPanel = 2;					
						break;
					case 2:
						openPanel = 1;
						break;
					case 3:
					    openPanel = 4;
						break;	
				}

				selectedButton = -1;
				buttonPressed = false;
			}
		}
	}

	/**
	 * The card size comes from the blank front image, so cardImages[2] must already be loaded.
	 */
	int getCardWidth() {
		return cardImages[2].getWidth();
	}
	
	int getCardHeight() {
		return cardImages[2].getHeight();
	}
	
	/**
	 * The order must match countDeck so cardIdx ends at deckSize. Extras get face 13 + index, so
	 * index 1 gives face 14, index 5 gives 18 and index 9 gives 22.
	 */
	void fillDeck() {
		// fill the deck: thirteen faces per suit copy, then the special cards
		int cardIdx = 0;
		for (byte suit = 0; suit < 10; suit++) {
			for (byte count = 0; count < this.suitCounts[suit]; count++) {
				for (byte face = 0; face < 13; face++) {
					this.cardFace[cardIdx] = face;
					this.cardSuit[cardIdx] = suit;
					cardIdx++;
				}
			}
		}
		
		for (byte col = 0; col < 10; col++) {
			for (byte row = 0; row < this.extraCounts[col]; row++) {
				this.cardFace[cardIdx] = (byte)(13+(int)col);
				this.cardSuit[cardIdx] = 10;
				cardIdx++;
			}
		}
	}
		 

	/**
	 * Moves every special card (suit 10) out of its shuffled spot. Face 14 goes to index
	 * cardCount, which is the first card the deck deals. Any other special card is swapped with a
	 * random board position from 0 to cardCount - 2 that does not hold a special card, retrying
	 * until it finds one, so the board needs at least one such position.
	 */
	void placeSpecialCards() {

		for (int i = 0; i < this.deckSize; ++i) {
			if (this.cardSuit[i] == 10) {
				if (cardFace[i] == 14) {
					this.swapCards(i, this.cardCount);
				} else {
					int target = -1;
					
					for(boolean retry = true; retry; retry = this.cardSuit[target] == 10) {
						target = Math.abs(randomInt(this.cardCount-1));
					}
					
					this.swapCards(i, target);
				}
			}
		}
	}

	/**
	 * Marks every card undealt and puts the whole deck, board cards included, at the deck
	 * position. The opening deal then draws the board cards from it.
	 */
	void resetCards() {
		for (int i = 0; i < deckSize; i++) {
			this.cardState[i] = 0;
		}

		deckIndex = 0;
		deckRemaining = deckSize;
	}	
	
	void onLoad() {
		
	}

	/**
	 * Advances every busy slider by the frame time. On the frame a slider reaches its length, it
	 * is clamped and its type decides what happens next.
	 */
	void updateSliders()
	{
		int delta = frameTime;

		for (int i = 0; i < 10; ++i)
		{
			if (this.sliderCard[i] != -1)
			{
				sliderProgress[i] += delta;
				if (sliderProgress[i] >= sliderLength[i])
				{
					sliderProgress[i] = sliderLength[i];
					switch (sliderType[i])
					{
						case 0:
							// A dealt board card lands face down.
							this.setCardState(this.sliderCard[i], (byte)2);
							break;
						case 1:
							int z = this.sliderCard[i];
							// Face 18 opens one more slot. lastPileIndex already points at that
							// slot from moveCardToPile.
							if (this.cardFace[z] == 18)
							{
								this.openPiles++;
							}
							this.selectedCard = -1;
							this.setPileCard(this.lastPileIndex, z);
							this.setCardState(z, (byte)3);
							// Face 22 with extra slots open starts stage 5 on a 1 ms timer to
							// merge them back onto slot 0, and the phase stays 3 until stage 6
							// finishes. Otherwise phase 2 checks for uncovered cards.
							if (this.cardFace[z] == 22)
							{
								if (openPiles != pileCount ) {
									stageTimer[5] = 0;
									stageDuration[5] = 1;
									stageState[5] = 1;
								} else {
									setPhase(2);
								}
							} else {
								setPhase(2);
							}
							break;
						case 2:
							this.setPileCard(this.lastPileIndex, this.sliderCard[i]);
							this.setCardState(this.sliderCard[i], (byte)3);
							if (allDone) {

							}
							// Restarts stage 0, which after its 150 ms delay refills a pile that
							// needs a card or moves on to phase 2.
							stageTimer[0] = 0;
							stageState[0] = 1;	
							break;
						case 3:
							// A card sent back to the deck becomes the deck's top card again.
							this.deckIndex = this.sliderCard[i];
							this.deckRemaining++;
							this.deckEmpty = false;
							this.setPhase(1);
						break;
						case 4:
							this.setPhase(1);
							break;
					}
					// Merge sliders keep their card, so drawSliders keeps drawing it at slot 0
					// until stage 6 frees it.
					if (sliderType[i] != 5) {
						this.sliderCard[i] = -1;
					}
					// Any landing moves a running stage 4 to idle without its phase 4 action.
					if (this.stageState[4] == 1) {
						stageState[4] = 2;
					}
				}
				else
				{
					int type = this.sliderType[i];
				}
			}
		}
	}
	
	/**
	 * Sends board card dealIndex from the deck position to its board spot on the first free
	 * slider, as type 0 at speed 225, and advances dealIndex, deckIndex and deckRemaining
	 * together. When all ten sliders are busy it returns false and only plays the sound.
	 */
	boolean dealToEmptySlot()
	{
		soundManager.playSound(R.raw.slide_card_04, 0);		

		boolean found = false;
		int slot = 0;
		for (int i = 0; i < 10 && !found; i++)
		{
			if (sliderCard[i] == -1)
			{
				slot = i;
				found = true;
			}
		}
		if (found)
		{
			this.startAnimation(slot, this.deckX, this.deckY, this.cardCol[dealIndex], this.cardRow[dealIndex], dealIndex, 0, 225);
			dealIndex++;
			deckIndex++;
			deckRemaining--;
		}
		return found;
	}
	
	/**
	 * Runs the eight stages. A running stage adds the frame time and becomes due once it reaches
	 * its duration, but stage 7 only counts during phase 1. A due stage is set idle before its
	 * action runs, so the action must set it running or due again to repeat.
	 */
	void updateTimers()
	{
		for (int i = 0; i < 8; ++i)
		{
			switch (stageState[i])
			{
				case 1:
					if (i != 7 || (i == 7 && this.cardPhase == 1))
					{
						stageTimer[i] += frameTime;
						if (stageTimer[i] >= stageDuration[i])
						{
							stageState[i] = 3;
						}
					}
					break;
			}
			
			if (stageState[i] == 3)
			{
				stageState[i] = 2;
				switch (i)
				{       
					case 4:
					{
						setPhase(4);
						break;
					}
					
					// Waits until every slider has landed, then frees sliders 0 to slotCount-1 and
					// puts the last pile's card on top of slot 0. slotCount must not exceed ten.
					case 6:
					{
						boolean done = true;
						for (int j = 0; j < 10 && done; j++)
						{
							if (sliderCard[j] != -1)
							{
								if (sliderProgress[j] < sliderLength[j])
								{
									done = false;
								}
							}
						}
						if (done)
						{
							for (int j = 0; j < this.slotCount; j++)
							{
								this.sliderCard[j] = -1;
							}
							this.setPileCard(0, slotCards[lastPileIndex]);
							this.setPhase(2);
						} else {
							stageState[i] = 3;
						}
						break;
					}

					case 1:
					{
						// Flip step. Stage 1 restarts every 10 ms and adds 10 each time. After six
						// steps the value passes 50, every flipping card turns face up, and input
						// resumes in phase 1.
						this.flipProgress += 10;
						if (this.flipProgress > 50)
						{
							for (int cardIdx = 0; cardIdx < cardCount; cardIdx++) {
								if (this.cardState[cardIdx] == 1) {
								}
								if (this.cardState[cardIdx] == 4) {
									this.setCardState(cardIdx, (byte)1);
								}
							}

							this.setPhase(1);
						} else {
							this.stageState[1] = 1;
							this.stageTimer[1] = 0;
						}
						break;
					}

					case 5:
					{
						// move the extra piles back onto the first pile
						int i3 = 0;
						// Extra piles run from pileCount to openPiles-1, and their number must fit
						// in the ten sliders. The last-used pile gets the final slider so its card
						// ends on top.
						for (int slot = pileCount; slot < openPiles; slot++)
						{
							if (slot != lastPileIndex)
							{
								int t = slotCards[slot];
								this.startAnimation(i3, this.slotCol[slot], this.slotRow[slot], this.slotCol[0], this.slotRow[0], t, 5, 160);
								i3++;
							}
						}
						
						int t = this.slotCards[this.lastPileIndex];
						this.startAnimation(i3, this.slotCol[this.lastPileIndex], this.slotRow[this.lastPileIndex], this.slotCol[0], this.slotRow[0], t, 5, 160);
						openPiles = pileCount;
						stageTimer[6] = 0;
						stageDuration[6] = 1;
						stageState[6] = 1;
						break;
					}
					
					
					
					case 0:
					{
						// Opening deal: one board card leaves every 150 ms until dealIndex reaches
						// cardCount, so 28 cards take about 4.2 seconds. After that, once no
						// slider is busy, the first pile that is empty or whose top card is not in
						// state 3 gets a deck card. When every pile is filled, the stage ends in
						// phase 2, or in phase 4 if the board is already clear. While sliders are
						// busy, the stage stays due and checks again next frame.
						if (dealIndex == this.cardCount)
						{
							boolean done = true;
							for (int j = 0; j < 10 && done; j++)
							{
								if (sliderCard[j] != -1)
								{
									done = false;
								}
							}
							if (done)
							{
								boolean emptySlotFound = false;
								for (int j = 0; j < this.pileCount && !emptySlotFound; j++)
								{
									
							        if (this.slotCards[j] == -1 || this.cardState[this.slotCards[j]] != 3)
							        {
							    		this.dealNextCard(j, false);
							    		emptySlotFound = true;
							        }
								}
								if (!emptySlotFound)
								{
									stageState[i] = 2;
									if (this.allDone)
									{
										this.setPhase(4);
									}
									else
									{
										this.setPhase(2);
									}
								}
							}
							else
							{
								stageState[i] = 3;
							}
						}
						else
						{
							if(this.dealToEmptySlot())
							{
								stageTimer[i] = 0;
								stageState[i] = 1;
							}

						}
						
						break;
					}
				}
			}
		}
	}

	/**
	 * Per-frame game step. Touches are first converted to grid units, and then the current
	 * cardPhase decides the work.
	 */
	void updateGame() {
				// convert screen coordinates to grid coordinates
				if(tapX != Integer.MIN_VALUE && this.gridDivY != 0 ){
					// Converts pixels to grid units, then shifts back by 3 and 5 units so that the
					// hit box tap ± 3 by ± 5 catches a card whose top-left corner lies near the
					// tap. With 8 pixels per unit and zero offset, a tap at (120, 200) becomes
					// (12, 20) and hits a card at column 10, row 20. gridDivY is 0 until the first
					// phase 6, which this guard checks for.
					tapX = ((tapX - this.boardOffsetX) * this.gridDivX) / this.cellWidth - 3;
					tapY = ((tapY - this.boardOffsetY) * this.gridDivY) / this.cellHeight - 5;
				}
				if (this.touchStartX != Integer.MIN_VALUE && this.gridDivY != 0) {
					this.touchStartX = ((touchStartX - this.boardOffsetX) * this.gridDivX) / this.cellWidth - 3;
					this.touchStartY = ((touchStartY - this.boardOffsetY) * this.gridDivY) / this.cellHeight - 5;
				}
				
				switch (this.cardPhase)
				{
				// Animation phases run only the timers and sliders. If the board is already clear,
				// the rest of the deck is dealt out at once without animation and the deal stage
				// is stopped.
				case 0: case 3: case 12:
					this.updateTimers();
					this.updateSliders();
					if (allDone) {
						while (!this.deckEmpty) {
							this.dealNextCard(0, true);
						}						
						stageState[0] = 2;
					}	
					break;
							
				case 1:
					this.updateTimers();
					if (tapX != Integer.MIN_VALUE || touchStartX != Integer.MIN_VALUE)
					{
						boolean cardHit = false;
						// Every board card whose corner falls inside the tap box is tested. A
						// face-up card with a legal pile moves to pile 0, and one without a legal
						// pile gets highlighted.
						for (int i2 = 0; i2 < this.cardCount; ++i2)
						{
							byte cx = this.cardCol[i2];
							byte cy = this.cardRow[i2];								
							boolean hit = rectsOverlap(tapX - 3, tapX + 3, tapY - 5, tapY + 5, cx, cy, 0, 0) || 
										  rectsOverlap(touchStartX - 3, touchStartX + 3, touchStartY - 5, touchStartY + 5, cx, cy, 0, 0);
							if (hit) {
								if (this.cardState[i2] == 1)
								{
									boolean playable = this.hasPlayableCard(i2);
									if (playable) {
										this.moveCardToPile(i2, 0);
										this.highlightedCard = -1;
										cardHit = true;
									} else {
										this.highlightedCard = i2;
									}
								}
							}
						}
						
						// The deck takes the tap only when no card moved.
						if (!cardHit && !this.deckEmpty) {						
							int dx = this.deckX;							
							int dy = this.deckY;

							boolean hit = rectsOverlap(tapX - 3, tapX + 3, tapY - 5, tapY + 5, dx, dy, 0, 0) || 
										  rectsOverlap(touchStartX - 3, touchStartX + 3, touchStartY - 5, touchStartY + 5, dx, dy, 0, 0);
							if (hit) {
								this.dealNextCard(0, false);
								highlightedCard = -1;
							}
						}
					}
					
					// Touches are cleared on every frame of this phase, whether or not they were
					// used.
					this.touchStartY = this.tapY = Integer.MIN_VALUE;
					this.touchStartX = this.tapX = Integer.MIN_VALUE;

					// The board is clear when every board card is in state 3.
					allDone = true;
					for (int i = 0; i < this.cardCount && allDone; i++)
					{
						if (this.cardState[i] != 3) {
							allDone = false;
						}
					}
					
					// With the deck empty and slider 0 free, the round is stuck if no face-up card
					// fits any open pile.
					if (this.deckEmpty && this.sliderCard[0] == -1)
				    {
				    	boolean hasMove = false;
				    	for (int i = 0; i < this.cardCount && !hasMove; i++)
				    	{
				    		if (this.cardState[i] == 1)
				    		{	    			
				    			hasMove = this.hasPlayableCard(i);
				    		}
				    	}
				    	if (!hasMove)
				    	{
						    this.stuck = true;
				    	}
				    }
					
					// Either outcome ends the round. roundWon is the flag that lets phase 13 post
					// its dialog once.
					if (allDone || stuck)
					{
						this.roundWon = true;
						this.setPhase(13);
					}
					break;
					
				case 2:
					// Newly uncovered cards start stage 1 with 10 ms steps and move to phase 7,
					// where only the timers run until the flip completes.
					boolean changed = this.unlockCards();
					if (changed)
					{
						stageState[1] = 1;
						stageDuration[1] = 10;
						flipProgress = 0;
						setPhase(7);
					}
					else
					{
						this.setPhase(1);
					}
					break;				
					
				// Level setup. loadLayout must run first to size the arrays. The deck is then built,
				// shuffled and has its special cards placed, in that order.
				case 6:
					this.score = 0;
					this.loadLayout(this.settings.layout);
					this.playLayoutMusic();		
					
					this.tapX = Integer.MIN_VALUE;
					this.tapY = Integer.MIN_VALUE;
					this.touchStartX = Integer.MIN_VALUE;
					this.touchStartY = Integer.MIN_VALUE;
					
					this.highlightedCard = -1;
					
					// Grid units: a card is 8 by 11 units, and layout positions are given in these
					// units.
					this.cellWidth = this.getCardWidth();
					this.gridDivX = 8;
					this.cellHeight = this.getCardHeight();
					this.gridDivY = 11;

					this.openPiles = this.pileCount;

					this.deckEmpty = false;
					this.deckFaceUp = false;

					this.stuck = false;
					
					this.allDone = false;

					this.streak = 0;
					this.bonusCounter = 0;
					this.multiplier = 1;
					this.moveCount = 0;
					this.lastDealtSuit = -1;

					this.moveCount = 0;
					this.undoCount = 0;
					
					this.sliderX = new int[10];
					this.sliderY = new int[10];
					this.sliderTargetX = new int[10];
					this.sliderTargetY = new int[10];
					this.sliderType = new int[10];
					this.sliderProgress = new int[10];
					this.sliderLength = new int[10];
					this.sliderCard = new int[10];
					
					// Every slider starts free.
					for(int i = 0; i < 10; i++)
					{	
						this.sliderCard[i] = -1;
					}

					this.dealIndex = 0;					
					
					this.stageState = new int[8];
					this.stageTimer  = new int[8];
					this.stageDuration = new int[8];
					// The opening deal starts 150 ms after setup.
					this.stageState[0] = 1;
					this.stageDuration[0] = 150;
					
		            this.selectedCard = -1;
		            
		            this.nonEmptyPiles = new int[10];
		            
		            this.nonEmptyCount = 0;
		            int b;
		            // nonEmptyPiles collects the indices of suits whose copy count is above zero,
		            // so counts 2, 0, 1 give [0, 2] and nonEmptyCount 2.
		            for (b = 0; b < 10; ++b)
		            {
		                if (this.suitCounts[b] > 0)
		                {
		                    this.nonEmptyPiles[this.nonEmptyCount] = b;
		                    this.nonEmptyCount++;
		                }
		            }
		            
		            this.fillDeck();
					this.resetCards();
					this.shuffleDeck();
					this.placeSpecialCards();
					
					this.slotCards = new int[this.slotCount];
					for (int i = 0; i < slotCount; i++) {
						this.slotCards[i] = -1;
					}

					this.wrapDisabled = false;
					this.sameRankAllowed = false;

					// The board's pixel width is the grid extent plus one card; with gridWidth 60
					// and 64-pixel cards that is 480 + 64 = 544. The board is centred
					// horizontally, and the offset goes negative when the board is wider than the
					// screen.
					int gridPixels = this.gridWidth * this.cellWidth / this.gridDivX;
					
					int gw = gridPixels + this.getCardWidth();
					int gh = this.gridHeight * this.cellHeight / this.gridDivY + this.getCardHeight();
					
				    this.boardOffsetX = (this.screenWidth - gw) >> 1;
					
				    // Vertically, the board is centred in the space under the title bar when it
				    // fits, and otherwise aligned to the bottom. With height 320, bar 26 and board
				    // 250, the offset is (320 - 26 - 250) / 2 + 26 = 48.
				    if (gh < screenHeight - getTitleBarHeight())
				    {
				    	this.boardOffsetY = ((screenHeight - getTitleBarHeight() - gh) >> 1) + getTitleBarHeight();
				    }
				    else
				    {
					    this.boardOffsetY = screenHeight - gh;
				    }

					// Stage 7 counts to 4000 ms, but only during phase 1.
					this.stageState[7] = 1;
					this.stageDuration[7] = 4000;
					this.dealing = false;
					this.checking = false;					
					setPhase(0);
					if (this.needsLoad)
					{
						this.onLoad();
						this.needsLoad = false;	
					}
					break;
				
				case 7:
					this.updateTimers();
					break;

				case 13:
					// A cleared board saves a new best score for the layout, then posts one dialog
					// for layouts 0 and 1 and another for later layouts. A stuck board posts a
					// third dialog. roundWon is cleared so the dialog is posted once, while the
					// phase stays 13.
					if (this.roundWon)
					{
						if (this.allDone) {
							if(this.score > this.settings.bestScores[this.settings.layout]) {
								this.settings.bestScores[this.settings.layout] = this.score;
								this.saveSettings();
							}
							if (settings.layout < 2) {
					            handler.post(new ShowFirstDialog(this));		
							} else {
					            handler.post(new ShowSecondDialog(this));	
							}		
						} else {
							handler.post(new DialogShowRunnable(this));
						}
						
						this.roundWon = false;
					} 	
					break;

												
				}
				
		}
	
	public Bitmap getBackgroundImage() {
		return this.backgroundImage;
	}

	/**
	 * Button images follow settings.language: 0 English, 1 German, any other value French. Scroll
	 * is reset so rows 0 and 1 show.
	 */
	void loadImages() {

		this.transitionActive = true;

		// The menu background and both button states are the same for every language.
		backgroundImage = loadBitmap("defaultLite.png");
        bitmaps[1] = loadBitmap("menuItemUp.png");       
        bitmaps[0] = loadBitmap("menuItemDown.png");     
        
        String play = "";
        String about = "";
        String help = "";
        String settings_ = "";
        
        if (settings.language == 0) {
        	play = "play.png";
        	about = "about.png";
        	help = "help.png";
        	settings_ = "settings.png";
        } else if (settings.language == 1) {
        	play = "play_DE.png";
        	about = "about_DE.png";
        	help = "help_DE.png";
        	settings_ = "settings_DE.png";       
        } else {
        	play = "play_FR.png";
        	about = "about_FR.png";
        	help = "help_FR.png";
        	settings_ = "settings_FR.png";         
        }
        
        bitmaps[3] = loadBitmap(play);
        bitmaps[2] = loadBitmap(about);
    	bitmaps[4] = loadBitmap(help);
    	
    	// Arrows in idle and pressed forms; drawContent draws only the idle forms.
    	bitmaps[8] = loadBitmap("upArrowUp.png");
    	bitmaps[10] = loadBitmap("downArrowUp.png");
		
    	bitmaps[9] = loadBitmap("upArrowDown.png");
    	bitmaps[11] = loadBitmap("downArrowDown.png");
		
    	bitmaps[6] = loadBitmap("feedback.png");
        bitmaps[5] = loadBitmap(settings_);
    	bitmaps[7] = loadBitmap("highScores.png");
    	buttonPressed = false;
    	selectedButton = -1;
    	
    	scrollIndex = 0;
    	lastVisibleButton = scrollIndex + 1;
	}
}
