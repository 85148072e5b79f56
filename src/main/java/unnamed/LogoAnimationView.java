/*
 * Steps a timed logo intro and then hands frames to the game. resumeFrames starts one worker
 * thread whose run loads assets if canLoad allows, then loops: under frameLock it calls advance
 * for each intro step, or tick once the intro is over. It then posts a redraw and waits on
 * frameLock until draw has painted and called notify. draw paints intro frames through drawFrame,
 * or the listener's drawContent after the intro, and reports size changes through onSizeChanged.
 * When the last stage is reached, releaseAssets drops the bitmaps and introState becomes
 * STATE_FINISHED.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Plays the logo intro on a worker thread, one tick per drawn frame. It then hands drawing to the
 * listener's drawContent and calls tick once per frame.
 */
public abstract class LogoAnimationView extends PausableGameView implements
		Runnable, FrameListener {
	/**
	 * Last width and height seen by draw; a mismatch with the current size triggers onSizeChanged.
	 */
	private int viewHeight;

	private int viewWidth;

	/**
	 * Keeps run's loop going; set true in the constructor.
	 */
	private boolean alive;

	private Thread thread;

	/**
	 * Set by resumeFrames and cleared by pauseFrames; it gates advance and tick, not drawing.
	 */
	private boolean running;

	/**
	 * Receives drawContent after the intro; the constructor sets it to this view.
	 */
	private LogoAnimationView listener;

	/**
	 * STATE_LOADING while the intro plays; STATE_FINISHED once it ends, when canLoad returns
	 * false, or when asset loading throws.
	 */
	private int introState;

	private static final int STATE_LOADING = 0;

	private static final int STATE_FINISHED = 1;

	/**
	 * Index 0 is the bottom logo, 1 to 4 are segment images and 5 is the empty top logo that the
	 * fade starts from.
	 */
	private Bitmap[] images;

	/**
	 * Per-image offsets from the "offsets" asset, added to the top logo's corner when a segment is
	 * drawn.
	 */
	private int[] offsetX, offsetY;

	/**
	 * Rectangles stored as {x, y, width, height}, relative to the top logo's corner.
	 */
	private int[][] clipRects;

	private Object frameLock = new Object();

	/**
	 * ARGB copy of images[5]; each fade step rewrites its alpha in place.
	 */
	private int[] pixels;

	private int stage;

	/**
	 * Total intro time in ms, built up from the frame steps passed to advance.
	 */
	private int elapsed;

	private int[] stages;

	/**
	 * Ms spent so far inside the current stage; it drives the interpolation of the clip
	 * rectangles.
	 */
	private int stageProgress;

	private boolean finished;

	/**
	 * Null until the first fade step, so until then drawFrame paints only the white background.
	 */
	private Bitmap topLogo;

	private long lastFrameTime;

	private static LogoAnimationView instance;

	public abstract void drawContent(Canvas canvas);

	/**
	 * Ms that each loop pass feeds to advance or tick.
	 */
	public abstract int getFrameStep();

	public abstract void tick(int milliseconds);

	public abstract void onSizeChanged(int width, int height);

	/**
	 * Returning false skips the intro and goes straight to tick and drawContent.
	 */
	public abstract boolean canLoad();

	private boolean landscape;

	public int getScreenHeight() {
		return getHeight();
	}

	public int getScreenWidth() {
		return getWidth();
	}

	public final long getLastFrameTime() {
		return lastFrameTime;
	}

	private void loadAssets() {
		try {
			images = new Bitmap[6];
			clipRects = new int[10][];
			// duration of each animation stage
			stages = new int[] { 0, 350, 650, 200, 250, 200, 250, 2000, 99000 };

			InputStream is = null;

			is = GameActivity.getInstance().getAssets()
					.open("topLogoEmpty.png");
			images[5] = BitmapFactory.decodeStream(is);
			is.close();

			// Pixels are copied once; each fade frame reuses them with a new alpha.
			pixels = BitmapUtils.getPixels(images[5]);

			is = GameActivity.getInstance().getAssets().open("bottomLogo.png");
			images[0] = BitmapFactory.decodeStream(is);
			is.close();

			is = GameActivity.getInstance().getAssets()
					.open("largeCircleSegment01.png");
			images[1] = BitmapFactory.decodeStream(is);
			is.close();

			is = GameActivity.getInstance().getAssets()
					.open("largeCircleSegment02.png");
			images[2] = BitmapFactory.decodeStream(is);
			is.close();

			is = GameActivity.getInstance().getAssets()
					.open("smallCircleSegment01.png");
			images[3] = BitmapFactory.decodeStream(is);
			is.close();

			is = GameActivity.getInstance().getAssets()
					.open("smallCircleSegment02.png");
			images[4] = BitmapFactory.decodeStream(is);
			is.close();

			// now, very crude way to set up interpolation
			int iw = images[5].getWidth();
			int ih = images[5].getHeight();

			// clip rectangles (x, y, width, height) interpolated between stages
			clipRects[0] = new int[] { iw, 0, 0, ih >> 1 };
			clipRects[1] = new int[] { 0, 0, iw, ih >> 1 };
			clipRects[3] = new int[] { 0, 0, iw, ih };
			// Slots 4 to 5 grow a strip rightward from a third of the width across the lower half.
			clipRects[4] = new int[] { iw / 3, ih >> 1, 0, ih >> 1 };
			clipRects[5] = new int[] { iw / 3, ih >> 1, iw / 3 << 1, ih >> 1 };
			// Slots 6 to 7 grow a band downward from a fifth of the height to three fifths tall.
			clipRects[6] = new int[] { 0, ih / 5, iw, 0 };
			clipRects[7] = new int[] { 0, ih / 5, iw, ih * 3 / 5 };
			clipRects[8] = new int[] { ih / 5, 0, 0, ih };
			clipRects[9] = new int[] { images[5].getHeight() / 5, 0, iw - iw
					/ 5, ih };

			DataInputStream dis = null;
			try {
				dis = new DataInputStream(getContext().getAssets().open(
						"offsets"));
				// Expects twelve lines, an x then a y for each of six images. A short or malformed
				// file stops parsing there and leaves the remaining entries 0.
				String[] lines = IoUtils.readLines(dis);
				offsetX = new int[6];
				offsetY = new int[6];
				int idx = 0;
				for (int i = 0; i < 6; i++) {
					offsetX[i] = Integer.parseInt(lines[idx++].trim());
					offsetY[i] = Integer.parseInt(lines[idx++].trim());
				}
			} catch (Exception e) {
				// eat
			} finally {
				if (dis != null) {
					dis.close();
				}
			}

			introState = STATE_LOADING;
		} catch (Exception e) {
			// Any exception while loading skips the intro: the state is finished and partly loaded
			// assets are dropped.
			introState = STATE_FINISHED;
			releaseAssets();
		}
	}

	private void advance(int milliseconds) {
		elapsed += milliseconds;
		stageProgress = 0;
		// Finds the first stage whose cumulative end is still ahead, and measures progress from
		// that stage's start. Example: elapsed 1100 passes the ends 0, 350 and 1000 and stops
		// before 1200, so stage 3 with progress 100.
		for (int i = 0, c = 0; i < stages.length; i++) {
			c += stages[i];
			if (elapsed >= c) {
				continue;
			} else {
				stage = i;
				int zc = 0;
				for (int j = i - 1; j >= 0; j--) {
					zc += stages[j];
				}
				stageProgress = elapsed - zc;
				break;
			}
		}
		switch (stage) {
		case 1: // fading in
		{
			// Alpha rises from 0 to 255 over the stage; 175 of 350 ms gives 175*255/350 = 127. It
			// is then kept at 1 or more.
			int alpha = stageProgress * 255 / stages[stage];
			alpha = Math.max(1, alpha);
			BitmapUtils.setAlpha(alpha, pixels);
			boolean alphaAvailable = true;
			// alphaAvailable is fixed to true, so the bitmap is always ARGB_8888.
			Bitmap.Config cfg = (alphaAvailable) ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.ALPHA_8;
			// A new bitmap is built on every fade step so that it carries the new alpha.
			topLogo = Bitmap.createBitmap(pixels, images[5].getWidth(),
					images[5].getHeight(), cfg);

		}
			break;
		case 8:
			finished = true;
			break;
		}
	}

	private static final int interpolate(int a, int b, int n, int c) {
		// Linear integer step from a to b at n out of c, with c nonzero; a=0, b=100, n=1, c=3
		// gives 33.
		return ((b - a) * n / c) + a;
	}

	private static final int[] interpolateArray(int[] src, int[] dest, int ofs,
			int total) {
		int[] retVal = new int[4];
		for (int i = 0; i < 4; i++) {
			retVal[i] = interpolate(src[i], dest[i], ofs, total);
		}
		return retVal;
	}

	private void drawFrame(Canvas g) {
		g.drawColor(Color.WHITE);

		if (topLogo != null) {
			Bitmap bl = topLogo;

			// Places the top logo's bottom edge on the vertical centre, centred horizontally.
			int top = (getScreenHeight() / 2) - bl.getHeight();
			int left = (getScreenWidth() - bl.getWidth()) >> 1;
			Bitmap btm = images[0];

			Typeface plainBold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

			FontRenderer plainBoldMetrics = TextMetricsFactory
					.createTextMetrics(plainBold, 12, 0xff211184);
			int stringHeight = plainBoldMetrics.getHeight();
			// True only when the top logo fits in the upper half and half the space left beside
			// the bottom logo in the lower half holds two text lines. Height 800, bottom logo 200
			// and text 20 give (400-200)/2 = 100 >= 40.
			boolean canFitCopyright = bl.getHeight() > (getScreenHeight() / 2) ? false
					: ((getScreenHeight() / 2) - btm.getHeight()) / 2 >= (stringHeight * 2);
			// With room, the bottom logo is centred within the lower half (400+100 = 500 in the
			// example); otherwise it is centred on the whole screen.
			int cheight = (canFitCopyright) ? (getScreenHeight() / 2)
					+ (((getScreenHeight() / 2) - btm.getHeight()) >> 1)
					: (getScreenHeight() - btm.getHeight()) >> 1;
			g.drawBitmap(btm, (getScreenWidth() - btm.getWidth()) >> 1, cheight,
					null);
			if (canFitCopyright) {
				g.save();

				switch (stage) {
				case 1:
					g.drawBitmap(bl, (getScreenWidth() - bl.getWidth()) >> 1,
							top, null);
					break;
				case 2:
					if (images != null && clipRects != null) {
						g.drawBitmap(bl, left, top, null);
						// The clip reveals images[1] from the right edge leftward across the top
						// half.
						int[] rect = interpolateArray(clipRects[0],
								clipRects[1], stageProgress, stages[2]);
						g.clipRect(left + rect[0], top + rect[1], left
								+ rect[0] + rect[2], top + rect[1] + rect[3]);
						g.drawBitmap(images[1], left + offsetX[1], top
								+ offsetY[1], null);
					}
					break;
				case 3: // clipping "out"
					if (images != null && clipRects != null) {
						g.drawBitmap(bl, left, top, null);
						int[] rect = interpolateArray(clipRects[1],
								clipRects[3], stageProgress, stages[3]);
						g.clipRect(left + rect[0], top + rect[1], left
								+ rect[0] + rect[2], top + rect[1] + rect[3]);
						g.drawBitmap(images[1], left + offsetX[1], top
								+ offsetY[1], null);
					}
					break;
				case 4: {
					if (images != null && clipRects != null) {
						g.drawBitmap(bl, left, top, null);
						int[] rect = interpolateArray(clipRects[4],
								clipRects[5], stageProgress, stages[4]);
						// images[1] is drawn before clipRect, so it stays whole and only images[2]
						// is revealed.
						g.drawBitmap(images[1], left + offsetX[1], top
								+ offsetY[1], null);
						g.clipRect(left + rect[0], top + rect[1], left
								+ rect[0] + rect[2], top + rect[1] + rect[3]);
						g.drawBitmap(images[2], left + offsetX[2], top
								+ offsetY[2], null);
					}
				}
					break;
				case 5: {
					if (images != null && clipRects != null) {
						g.drawBitmap(bl, left, top, null);
						// Segments from earlier stages are drawn whole before the clip, which
						// limits only images[3].
						g.drawBitmap(images[1], left + offsetX[1], top
								+ offsetY[1], null);
						g.drawBitmap(images[2], left + offsetX[2], top
								+ offsetY[2], null);
						int[] rect = interpolateArray(clipRects[6],
								clipRects[7], stageProgress, stages[5]);
						g.clipRect(left + rect[0], top + rect[1], left
								+ rect[0] + rect[2], top + rect[1] + rect[3]);
						g.drawBitmap(images[3], left + offsetX[3], top
								+ offsetY[3], null);
					}
				}
					break;
				case 6:
				case 7: {
					if (images != null && clipRects != null) {
						g.drawBitmap(bl, left, top, null);
						g.drawBitmap(images[1], left + offsetX[1], top
								+ offsetY[1], null);
						g.drawBitmap(images[3], left + offsetX[3], top
								+ offsetY[3], null);
						g.drawBitmap(images[2], left + offsetX[2], top
								+ offsetY[2], null);
						// Stage 6 widens the clip from zero; stage 7 holds the final rectangle for
						// its 2000 ms.
						int[] rect = (stage == 6) ? interpolateArray(
								clipRects[8], clipRects[9], stageProgress,
								stages[6]) : clipRects[9];
						g.clipRect(left + rect[0], top + rect[1], left
								+ rect[0] + rect[2], top + rect[1] + rect[3]);
						g.drawBitmap(images[4], left + offsetX[4], top
								+ offsetY[4], null);
					}
				}
					break;
				case 8:
					break;
				}

				g.restore();
			}
			if (stage == 7) {

				Paint paint = new Paint();
				paint.setColor(0xff211184);
				paint.setTypeface(plainBold);
				FontRenderer metrics = TextMetricsFactory.defaultTextMetrics();
				int copyLeft = (getScreenWidth() - plainBoldMetrics
						.measure(GameActivity.getInstance().getCopyright())) >> 1;
				g.drawText(GameActivity.getInstance().getCopyright(),
						copyLeft, getScreenHeight()
								- (metrics.getHeight() * 2), paint);
			}
		}
	}

	private void releaseAssets() {
		// Nulls every asset reference; drawFrame must not run afterwards, which is why callers set
		// STATE_FINISHED with it.
		stages = null;
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i] = null;
			}
		}
		if (clipRects != null) {
			for (int i = 0; i < clipRects.length; i++) {
				clipRects[i] = null;
			}
		}

		images = null;
		clipRects = null;
		pixels = null;
		offsetX = offsetY = null;
		topLogo = null;
	}

	@Override
	public void draw(Canvas canvas) {
		// Shares frameLock with the tick loop, and notify releases the thread waiting after
		// postInvalidate.
		synchronized (frameLock) {
			super.draw(canvas);
			// Width/height might be changed (screen rotation)
			boolean processedResize = false;
			// The constructor stored the size before layout, so the first real draw and each
			// rotation both reach onSizeChanged.
			if (viewWidth != getWidth()) {
				viewWidth = getWidth();
				processedResize = true;
			}
			if (viewHeight != getHeight()) {
				viewHeight = getHeight();
				processedResize = true;
			}
			landscape = viewWidth > viewHeight;
			if (processedResize) {
				onSizeChanged(viewWidth, viewHeight);
			}
			if (introState == STATE_FINISHED) {
				if (listener != null) {
					listener.drawContent(canvas);
				}
			} else {
				drawFrame(canvas);
			}
			// Wakes the worker waiting in run, the only thread that waits on frameLock.
			frameLock.notify();
		}
	}

	@Override
	public void run() {
		if (canLoad()) {
			loadAssets();
		} else {
			introState = STATE_FINISHED;
		}
		// Baseline for getLastFrameTime, reset on every pass of the loop.
		lastFrameTime = System.currentTimeMillis();
		while (alive) {
			applyState();
			int fstep = getFrameStep();
			endFrame(fstep);
			int millis = (int) (System.currentTimeMillis() - lastFrameTime);
			lastFrameTime = System.currentTimeMillis();
			// Advancing under frameLock keeps a step from interleaving with draw.
			synchronized (frameLock) {
				if (running) {
					if (introState == STATE_FINISHED) {
						tick(fstep);
					} else {
						advance(fstep);
						if (finished) {
							// Release and the state change share the lock, so draw never sees null
							// assets while still in the intro state.
							releaseAssets();
							introState = STATE_FINISHED;
						}
					}
				}
			}
			try {
				synchronized (frameLock) {
					// Posting while holding the lock means draw cannot take it and notify until
					// wait has released it, so the wake-up is not lost.
					postInvalidate();
					frameLock.wait();
				}
			} catch (Exception e) {
				// can occur
			}
		}
	}

	public LogoAnimationView() {
		LogoAnimationView.instance = this;
		// Taken before layout; draw compares against it to detect the first real size.
		this.viewHeight = this.getHeight();
		this.viewWidth = this.getWidth();
		this.alive = true;
		// By default the view draws its own drawContent after the intro; setListener redirects
		// this.
		this.listener = this;
		this.introState = STATE_LOADING;
		addListener(this);
	}

	@Override
	public void pauseFrames() {
		// Clears running, so the loop keeps drawing but skips advance and tick.
		running = false;
	}

	public void setListener(LogoAnimationView view) {
		this.listener = view;
	}

	@Override
	public final void resumeFrames() {
		running = true;
		// The thread is created once, because it is never reset to null here; later resumes only
		// set running again.
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}
}
