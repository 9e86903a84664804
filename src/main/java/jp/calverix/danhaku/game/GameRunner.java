/*
 * Runs one BulletML pattern on its own thread. load parses a script into top actions. run waits
 * until every registered drawer reports loaded, then steps the game at a fixed tick rate until
 * lives run out, the pattern clears or the score cap is reached. Bullets and actions come from
 * fixed pools: live bullets of each type hang in a doubly linked list headed by a topDummy
 * sentinel, and lasers get one list per parent under topLaser. Each tick spawns the top bullet,
 * moves every listed bullet and tests the player position (mx, my) against them by squared
 * distance, and the result goes to the GameListener.
 */
package jp.calverix.danhaku.game;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import jp.gr.java_conf.abagames.bulletml.IActionElmChoice;
import jp.calverix.danhaku.Utility;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class GameRunner implements Runnable {
	
	protected IActionElmChoice[] topAction;

	public float mx;

	public float my;

	private MyBullet topBullet;

	/**
	 * Milliseconds per tick; the constructor replaces it with 1000 / fps in integer division, so
	 * 60 fps gives 16.
	 */
	private int INTERVAL = 16;

	/**
	 * Multiplies the ticks simulated in each loop pass, so one drawn frame can advance several
	 * game ticks.
	 */
	private int frameGain = 1;

	private long fpsCounter = 0;

	public int life = 0;

	public float hx;

	public float hy;

	public static final int gameWidth = 320;

	public static final int gameHeight = 374;

	/**
	 * run ends the game at this score; one point per tick makes it 30 seconds at 60 ticks per
	 * second.
	 */
	private static final int SCORE_MAX = 1800;

	public static final int BULLET_MAX = 2048;

	/**
	 * たまの種類数（3: レーザー）
	 */
	public static final int BULLET_TYPES = 4;

	/**
	 * あたりはんてい距離（二乗）リスト
	 */
	private static final int[] BULLET_SIZE = {
			9 * 4,
			17 * 2,
			18 * 18,
			17 * 2, // (laser)
			17 * 2
	};
	
	/**
	 * レーザーマスター数。同時に64本まで。
	 */
	public static final int LASER_MAX = 64;
	
	/**
	 * レーザー
	 */
	private static final int TYPE_LASER = 3;

	public int printDrawFps;

	public int printGameFps;

	/**
	 * Every bullet object is created up front; a slot counts as free while its pre is null.
	 */
	public final MyBullet[][] bullet = new MyBullet[BULLET_TYPES][BULLET_MAX];

	/**
	 * Per-type round-robin cursor, so each search starts after the slot handed out last.
	 */
	private final int[] bltIdx = new int[BULLET_TYPES];

	/**
	 * List heads only: moveBullets and check start from their next, so the heads themselves are
	 * never moved or tested.
	 */
	public final MyBullet[] topDummy = new MyBullet[BULLET_TYPES];

	/**
	 * レーザーマスター並び替えバッファ。添え字は topLaser の添え字と同じ
	 */
	public final MyBullet[] laserParents = new MyBullet[LASER_MAX];

	/**
	 * A head whose next is null is free and can be claimed by a new laser parent.
	 */
	public final MyBullet[] topLaser = new MyBullet[LASER_MAX];

	/**
	 * Action pool; an entry is free while its pc is -9999.
	 */
	private final MyAction[] action = new MyAction[ACTION_MAX];

	private static final int ACTION_MAX = 4096;

	private int actIdx = 0;

	/**
	 * Set once the top bullet is placed, so the next idle period in addBullets means the pattern
	 * has ended.
	 */
	private boolean topPut = false;

	private int shotCnt = 0;

	/**
	 * run's main loop exits as soon as this is false, so it must be true when the thread starts
	 * for any tick to run.
	 */
	public boolean isAttached;

	private int gameFps;

	private int drawFps;

	private long prvTickCount;

	private List<GameDrawer> gds = new ArrayList<GameDrawer>();

	private boolean gameStop = false;

	public boolean gameCancel = false;

	public final static int HIT_COUNT_MAX = 80;

	/**
	 * Seconds since run started, excluding paused time.
	 */
	public float elapsedTime = 0;

	public int score;

	/**
	 * Ticks of invulnerability left after a hit; while positive, check is skipped and the loop
	 * keeps going even at zero lives.
	 */
	public int hitCount = 0;

	private GameListener gameListener = null;

	/**
	 * A player count of 0 makes run treat the game as unclearable, so a cleared pattern is
	 * replayed instead of ending the game.
	 */
	public GameRunner(int fps, int frameGain, int player) {
		initBullets();
		INTERVAL = 1000 / fps;
		this.frameGain = frameGain;
		life = player;

		for (int i = 0; i < BULLET_TYPES; i++) {
			topDummy[i] = new MyBullet(this);
		}
		for (int i = 0; i < LASER_MAX; i++) {
			topLaser[i] = new MyBullet(this);
		}
	}

	/**
	 * Clears all bullets before parsing. A null bml or any parse failure leaves topAction null,
	 * and the false return reports it.
	 */
	public boolean load(String bml) {
		resetBullets();
		topAction = null;

		if (bml != null) {
			try {
				final StringBuilder console = new StringBuilder();
				// Messages pile up in console, so each report prints every message so far.
				final ErrorHandler errorHandler = new ErrorHandler() {

					@Override
					public void error(SAXParseException e) {
						console.append("error : ");
						console.append(e.getMessage());
						console.append("\n");
						System.err.println(console);
					}

					@Override
					public void fatalError(SAXParseException e) {
						console.append("fatal error : ");
						console.append(e.getMessage());
						console.append("\n");
						System.err.println(console);
					}

					@Override
					public void warning(SAXParseException e) {
						console.append("warning : ");
						console.append(e.getMessage());
						console.append("\n");
						System.err.println(console);
					}
				};

				topAction = BMLReader.loadBulletML(errorHandler, bml);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		}
		return hasTopAction();
	}

	public boolean hasTopAction() {
		return topAction != null;
	}

	public void addGameDrawer(GameDrawer gd) {
		gds.add(gd);
	}

	private void initBullets() {
		for (int j = 0; j < BULLET_TYPES; j++) {
			for (int i = 0; i < bullet[j].length; i++) {
				bullet[j][i] = new MyBullet(this);
			}
		}
		for (int i = 0; i < action.length; i++) {
			action[i] = new MyAction(this);
		}
	}

	public void resetBullets() {
		for (int k = 0; k < BULLET_TYPES; k++) {
			topDummy[k].next = null;
		}
		for (int i = 0; i < LASER_MAX; i++) {
			topLaser[i].next = null;
		}
		for (int j = 0; j < BULLET_TYPES; j++) {
			for (int i = 0; i < BULLET_MAX; i++) {
				bullet[j][i].vanish();
			}
		}
	}

	/**
	 * With exactly three lives the score starts at -180, and run spends those ticks only counting
	 * it back to 0, a three-second lead-in at 60 ticks per second. The player starts at (160,
	 * 370.26).
	 */
	protected void init() {
		score = 0;
		if (life == 3) {
			score = -3 * 60;
		}
		for (int k = 0; k < BULLET_TYPES; k++) {
			topDummy[k].next = null;
		}
		for (int i = 0; i < LASER_MAX; i++) {
			topLaser[i].next = null;
		}
		my = 370.26f;
		mx = 0.50f * gameWidth;

		prvTickCount = System.currentTimeMillis();
		fpsCounter = prvTickCount;
		gameStop = false;
	}

	public void gameStop() {
		gameStop = true;
	}

	public void gameResume() {
		gameStop = false;
	}

	@Override
	public void run() {
		init();

		long start = prvTickCount;

		// Caps catch-up: a stall longer than five intervals runs only five ticks and
		// resynchronises instead of simulating the whole gap.
		final int INTERVAL5 = INTERVAL * 5;
		boolean clearable = life != 0;
		boolean gameClear = false;

		topPut = false;

		boolean wait = true;

		// 全描画側の読み込み完了を待つ
		while (wait) {
			boolean b = true;
			for (GameDrawer gd : gds) {
				if (!gd.loaded()) {
					b = false;
				}
			}
			if (b) {
				wait = false;
			} else {
				wait = true;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (gameListener != null) {
			gameListener.gameStarted();
		}

		try {
			while (isAttached) {
				// Out of lives ends the game only after the hit countdown has run out, so the hit
				// can still be drawn.
				if (clearable && life == 0 && hitCount <= 0) {
					break;
				}

				if (clearable && gameClear && hitCount <= 0) {
					break;
				}

				// Unclearable mode: a cleared pattern is reset and played again.
				if (!clearable && gameClear) {
					resetBullets();
					init();
					topPut = false;
					gameClear = false;
				}

				final long nowTick = System.currentTimeMillis();

				elapsedTime = (nowTick - start) * 0.001f;
				if (nowTick > fpsCounter) {
					fpsCounter += 1000L;
					printGameFps = gameFps;
					printDrawFps = drawFps;
					gameFps = 0;
					drawFps = 0;
				}
				final long delay = nowTick - prvTickCount;

				int frame;
				// With INTERVAL 16: a delay of 5 sleeps 11 ms and runs 1 tick; a delay of 40 runs
				// 40 / 16 = 2 ticks and advances prvTickCount by 32, carrying 8 ms; a delay of 100
				// exceeds 80, so 5 ticks run and the clock jumps to now.
				if (delay <= INTERVAL) {
					frame = 1;
					prvTickCount += INTERVAL;
					try {
						final long ms = INTERVAL - delay;
						if (ms > 0) {
							Thread.sleep(ms);
						}
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
				} else if (delay > INTERVAL5) {
					frame = 5;
					prvTickCount = nowTick;
				} else {
					frame = (int) (delay / INTERVAL);
					prvTickCount += INTERVAL * frame;
				}

				frame *= frameGain;

				// Lead-in: a negative score only counts up, with no spawning, moving or hits.
				if (score < 0) {
					for (int i = 0; i < frame; i++) {
						score++;
						gameFps++;
					}
				} else {
					for (int i = 0; i < frame; i++) {
						gameFps++;
						if (gameClear) {
							if (hitCount > 0) {
								hitCount--;
							}
						} else {
							gameClear |= addBullets();
							// If any bullet's move returns true in the same tick, this drops the
							// clear that addBullets reported. Once gameClear holds, later ticks
							// only run down hitCount.
							gameClear &= moveBullets();

							if (life > 0) {
								if (hitCount <= 0) {
									// A hit stores the player position in hx, hy for the drawers
									// and starts the invulnerability countdown.
									final boolean hit = check();
									if (hit) {
										hx = mx;
										hy = my;
										hitCount = HIT_COUNT_MAX;
										life--;
									}
								} else {
									hitCount--;
								}
								score++;
								if (score >= SCORE_MAX) {
									// Leaves only the tick loop; the check after drawing ends the
									// game.
									break;
								}
							} else {
								if (hitCount > 0) {
									hitCount--;
								}
							}
						}
					}
				}
				for (GameDrawer gd : gds) {
					gd.doDraw();
				}
				drawFps++;
				if (score >= SCORE_MAX) {
					break;
				}
				if (gameStop) {
					// While paused, prvTickCount follows the clock so no catch-up ticks run on
					// resume, and start shifts by the pause length so elapsedTime leaves it out.
					final long pauseStart = System.currentTimeMillis();
					while (gameStop) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						prvTickCount = System.currentTimeMillis();
					}
					start += prvTickCount - pauseStart;
				}
			}
		} catch (Exception exp) {
			// Any exception ends the loop but still reaches the gameEnd report below.
			handle(exp);
		}

		if (!gameCancel) {
			if (gameListener != null) {
				// Example: score 1800 with 3 lives gives 300 + 200 = 500; one life or none gives
				// no life bonus.
				int score_bonus = score / 6;
				int life_bonus = Math.max(0, (life - 1) * 100);
				gameListener.gameEnd(score_bonus, life_bonus, score_bonus
						+ life_bonus);
			}
		}
	}

	protected void handle(Exception exp) {
		Utility.stack2string(exp);
		exp.printStackTrace();
	}

	public void setGameListener(GameListener gl) {
		gameListener = gl;

	}

	/**
	 * Spawns the top bullet once, 60 frames after no top bullet is active. topPut blocks a respawn
	 * until run() resets it; the same wait after the top actions have ended reports a clear.
	 */
	protected boolean addBullets() {
		boolean shtFlag = false;
		if (topBullet == null) {
			shtFlag = true;
		} else if (topBullet.pre == null) {
			shtFlag = true;
		} else if (topBullet.isAllActionFinished()) {
			shtFlag = true;
		}

		if (!shtFlag) {
			return false;
		}

		shotCnt--;

		if (shotCnt > 0) {
			return false;
		}
		shotCnt = 60;

		if (!topPut) {
			topBullet = getBulletImplInstance(null, 0);
			if (topBullet != null) {
				topBullet.set(topAction, gameWidth / 2.0f, 95, 0);
				topBullet.speed = 0;
				topBullet.direction = 0;
				topPut = true;
			}
		} else {
			// The pattern is over: the top bullet goes, and run() clears once no bullet moves.
			topBullet.vanish();
			return true;
		}

		return false;
	}

	/**
	 * Hit when the squared distance to a live bullet is below its type's BULLET_SIZE entry: 36
	 * (radius 6) for type 0, 34 for type 1, 324 (radius 18) for type 2. Lasers are tested list by
	 * list under topLaser.
	 */
	private boolean check() {
		// TODO ヒットチェックを高速化しましょう

		for (int j = 0; j < BULLET_TYPES; j++) {
			if (j == TYPE_LASER) {
				// レーザーチェックは後回し
				continue;
			}
			final int LEN = BULLET_SIZE[j];
			for (MyBullet blt = topDummy[j].next; blt != null; blt = blt.next) {
				final float dx = blt.x - mx;
				final float dy = blt.y - my;
				if (dx * dx + dy * dy < LEN) {
					return true;
				}
			}
		}
		
		// レーザーチェック
		for (int i = 0; i < LASER_MAX; i++) {
			final int LEN = BULLET_SIZE[TYPE_LASER];
			for (MyBullet blt = topLaser[i].next; blt != null; blt = blt.next) {
				final float dx = blt.x - mx;
				final float dy = blt.y - my;
				if (dx * dx + dy * dy < LEN) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * True only if no bullet's move returned true this tick; with no live bullets it is true.
	 */
	protected boolean moveBullets() {
		boolean clear = true;
		for (int j = 0; j < BULLET_TYPES; j++) {
			if (j == TYPE_LASER) {
				// レーザーは後回し
				continue;
			}
			for (MyBullet blt = topDummy[j].next; blt != null; blt = blt.next) {
				if (blt.move()) {
					clear = false;
				}
			}
		}
		
		// レーザー
		for (int i = 0; i < LASER_MAX; i++) {
			for (MyBullet blt = topLaser[i].next; blt != null; blt = blt.next) {
				if (blt.move()) {
					clear = false;
				}
			}
		}
		
		return clear;
	}

	/**
	 * Scans the type's pool round-robin for a slot whose pre is null and links it just after its
	 * list head. A laser joins its parent's existing topLaser list, or else claims the last free
	 * head seen. When no laser head is free, the slot is returned unlinked. null means all
	 * BULLET_MAX slots are in use.
	 */
	public MyBullet getBulletImplInstance(MyBullet parent, int type) {
		MyBullet top = null;
		for (int i = 0; i < BULLET_MAX; i++) {
			bltIdx[type]++;
			if (bltIdx[type] >= BULLET_MAX) {
				bltIdx[type] = 0;
			}
			if (bullet[type][bltIdx[type]].pre == null) {
				if (type == TYPE_LASER) {
					// レーザーは親ごとに topLaser のリストを割り当てる
					int idx = -1, voidIdx = -1;
					for (int j=0; j<laserParents.length; j++) {
						// A free head is skipped before the parent test, so a stale laserParents
						// entry on an emptied list never matches.
						if (topLaser[j].next == null) { // 使っていない・まだ add されていない。
							voidIdx = j;
							continue;
						}
						if (laserParents[j] == parent) {
							idx = j;
							break;
						}
					}
					if (idx == -1 && voidIdx != -1 ){
						laserParents[voidIdx] = parent;
						idx = voidIdx;
					}
					if (idx != -1) {
						top = topLaser[idx];
					}
				} else {
					top = topDummy[type];
				}
				if (top != null) {
					bullet[type][bltIdx[type]].pre = top;
					bullet[type][bltIdx[type]].next = top.next;
					top.next = bullet[type][bltIdx[type]];
					if (bullet[type][bltIdx[type]].next != null) {
						bullet[type][bltIdx[type]].next.pre = bullet[type][bltIdx[type]];
					}
				}
				return bullet[type][bltIdx[type]];
			}
		}
		return null;
	}
	
	/**
	 * Same round-robin scan as for bullets; null means all 4096 actions are busy.
	 */
	public MyAction getActionImplInstance() {
		for (int i = 0; i < ACTION_MAX; i++) {
			actIdx++;
			if (actIdx >= ACTION_MAX) {
				actIdx = 0;
			}
			if (action[actIdx].pc == -9999) {
				return action[actIdx];
			}
		}
		return null;
	}

	public boolean hasPlayer() {
		return life > 0;
	}
	
}
