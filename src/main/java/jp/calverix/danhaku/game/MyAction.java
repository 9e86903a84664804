/*
 * Interprets BulletML commands for one bullet, frame by frame: MyBullet.move calls step once a
 * frame, and step runs commands until a wait or the end of the list. Nested actions and repeats
 * run as child MyAction objects taken from the GameRunner's pool. A fire builds a new bullet
 * through the runner and attaches its actions, while changeDirection, changeSpeed and accel only
 * set per-frame deltas and frame counts on the bullet, which MyBullet.move then applies.
 * Expressions go through a small recursive-descent parser whose cursor lives in fields, so one
 * calc must finish before another begins.
 */
package jp.calverix.danhaku.game;

import jp.gr.java_conf.abagames.bulletml.Accel;
import jp.gr.java_conf.abagames.bulletml.Action;
import jp.gr.java_conf.abagames.bulletml.ActionRef;
import jp.gr.java_conf.abagames.bulletml.Bullet;
import jp.gr.java_conf.abagames.bulletml.ChangeDirection;
import jp.gr.java_conf.abagames.bulletml.ChangeSpeed;
import jp.gr.java_conf.abagames.bulletml.Fire;
import jp.gr.java_conf.abagames.bulletml.FireRef;
import jp.gr.java_conf.abagames.bulletml.IActionElmChoice;
import jp.gr.java_conf.abagames.bulletml.Ref;
import jp.gr.java_conf.abagames.bulletml.Repeat;
import jp.gr.java_conf.abagames.bulletml.Value;
import jp.gr.java_conf.abagames.bulletml.Vanish;
import jp.gr.java_conf.abagames.bulletml.Wait;
import jp.gr.java_conf.abagames.util.DegUtil;

/**
 * Runs one action's commands for its bullet, a frame at a time. A slot of the runner's pool is
 * free while pc == -9999.
 */
public class MyAction {
	private static final int FREE = -9999;

	/** 次に実行するコマンドの位置 */
	public int pc = FREE;

	private final GameRunner gr;

	private MyBullet blt;

	private IActionElmChoice[] cmds;

	/** $1, $2 ... */
	private float[] params;

	private int waitCnt;

	/** The nested action or repeated body running now, and how many runs are left with it. */
	private MyAction child;

	private IActionElmChoice repeated;

	/**
	 * Runs of repeated still to start, counting the one now in child.
	 */
	private int repeatLeft;

	/** Direction and speed of the bullet this action fired last (sequence). */
	private float prevDir, prevSpd;

	/** The expression being read by calc, the place in it and its params. */
	private String ex;

	private int ep;

	private float[] ev;

	public MyAction(GameRunner gr) {
		this.gr = gr;
	}

	/**
	 * Readies a pooled slot for a new command list, and clears child and the counters so nothing
	 * carries over from the slot's last use. Params may be null, and then every $n reads as 0.
	 */
	void set(MyBullet blt, IActionElmChoice[] cmds, float[] params) {
		this.blt = blt;
		this.cmds = cmds;
		this.params = params;
		pc = 0;
		waitCnt = 0;
		child = null;
		repeatLeft = 0;
		prevDir = 0;
		prevSpd = 0;
	}

	/**
	 * Also frees the whole chain of nested children, returning them all to the pool; set must run
	 * before the slot is stepped again.
	 */
	void release() {
		pc = FREE;
		if (child != null) {
			child.release();
			child = null;
		}
	}

	/**
	 * Runs this frame's commands, up to a wait or the end of the list. True once the list has
	 * ended, or the bullet has vanished.
	 */
	boolean step() {
		// A wait of n resumes n frames later. With waitCnt set to 3 on frame 0, frames 1 and 2
		// count it down to 2 and 1 and return, and frame 3 reaches 0 and runs on.
		if (waitCnt > 0 && --waitCnt > 0) {
			return false;
		}
		while (true) {
			if (child != null) {
				if (!child.step()) {
					return false;
				}
				// The bullet may have vanished inside the child's commands, which has already
				// released every action of it, so this one stops too.
				if (blt.pre == null) {
					return true;
				}
				// Copying the child's last fire lets a sequence direction or speed carry on across
				// the nested action and its repeats.
				prevDir = child.prevDir;
				prevSpd = child.prevSpd;
				child.release();
				// For a repeat of 3, runs start at the Repeat command, then again at repeatLeft 2
				// and 1, and stop once it drops to 0. If the pool has no free action, start gives
				// null and the loop moves on to the next command.
				child = --repeatLeft > 0 ? start(repeated) : null;
				continue;
			}
			if (pc >= cmds.length) {
				return true;
			}
			final IActionElmChoice c = cmds[pc++];
			if (c instanceof Wait) {
				// A wait of 0 or less costs no frame, and the loop goes straight on to the next
				// command.
				waitCnt = (int) calc(((Wait) c).frames, params);
				if (waitCnt > 0) {
					return false;
				}
			} else if (c instanceof Fire) {
				fire((Fire) c, params);
			} else if (c instanceof FireRef) {
				fire(((FireRef) c).getFire(), args((FireRef) c));
			} else if (c instanceof Repeat) {
				repeated = ((Repeat) c).action;
				repeatLeft = (int) calc(((Repeat) c).times, params);
				child = repeatLeft > 0 ? start(repeated) : null;
			} else if (c instanceof Action || c instanceof ActionRef) {
				// A single nested action reuses the repeat path with one run, so the same
				// end-of-child code releases it.
				repeated = c;
				repeatLeft = 1;
				child = start(c);
			} else if (c instanceof ChangeDirection) {
				final ChangeDirection cd = (ChangeDirection) c;
				// term() gives at least 1, so the division below never divides by zero.
				blt.dirTerm = term(cd.term);
				if ("sequence".equals(cd.direction.type)) {
					// For sequence the value is the change per frame itself, not a target.
					blt.dirDelta = calc(cd.direction, params);
				} else {
					// the short way round
					final float d = value(cd.direction, blt.direction, 0) - blt.direction;
					// Java's % keeps the dividend's sign, and adding 540 lifts it so the result
					// lands in -180..180. For example, turning from 350 to 10 gives d = -340, then
					// (-340 + 540) % 360 - 180 = 20, so over a term of 20 the bullet turns 1
					// degree a frame clockwise.
					blt.dirDelta = ((d % 360 + 540) % 360 - 180) / blt.dirTerm;
				}
			} else if (c instanceof ChangeSpeed) {
				final ChangeSpeed cs = (ChangeSpeed) c;
				blt.spdTerm = term(cs.term);
				blt.spdDelta = change(cs.speed, blt.speed, blt.spdTerm);
			} else if (c instanceof Accel) {
				final Accel ac = (Accel) c;
				blt.accTerm = term(ac.term);
				blt.axDelta = change(ac.horizontal, blt.ax, blt.accTerm);
				blt.ayDelta = change(ac.vertical, blt.ay, blt.accTerm);
			} else if (c instanceof Vanish) {
				// vanish already releases this action along with the others; returning true ends
				// the step, and MyBullet.move sees the bullet unlinked and stops.
				blt.vanish();
				return true;
			}
		}
	}

	/**
	 * A nested action run by this one, with the params of its reference or else this one's.
	 */
	private MyAction start(IActionElmChoice a) {
		// An actionRef's params are evaluated now with this action's params, while an inline
		// action shares this action's array.
		final float[] p = a instanceof ActionRef ? args((ActionRef) a) : params;
		final MyAction m = gr.getActionImplInstance();
		if (m != null) {
			m.set(blt, a instanceof ActionRef ? ((ActionRef) a).getAction().content : ((Action) a).content, p);
			// The child starts from this action's last fire, so a sequence inside it continues
			// from the parent's.
			m.prevDir = prevDir;
			m.prevSpd = prevSpd;
		}
		return m;
	}

	/**
	 * A new bullet at this bullet's place. A fire without a direction takes its bullet's, and
	 * without either aims at the player; a missing speed is 1.
	 */
	private void fire(Fire f, float[] p) {
		Bullet b = f.bullet;
		float[] bp = p;
		// bp holds the params that the bullet's own direction, speed and actions are evaluated
		// with; a bulletRef's are computed from the fire's params.
		if (b == null) {
			bp = args(f.bulletRef, p);
			b = f.bulletRef.getBullet();
		}
		// The fire's own direction wins and reads the fire's params; relative counts from the
		// firing bullet's direction, and sequence from this action's last fire.
		final float dir = f.direction != null ? value(f.direction, blt.direction, prevDir, p)
				: b.direction != null ? value(b.direction, blt.direction, prevDir, bp) : aim();
		final float spd = f.speed != null ? value(f.speed, blt.speed, prevSpd, p)
				: b.speed != null ? value(b.speed, blt.speed, prevSpd, bp) : 1;
		// These are recorded even when no bullet comes back, so the next sequence still continues
		// from here.
		prevDir = dir;
		prevSpd = spd;
		final MyBullet nb = gr.getBulletImplInstance(blt, b.type);
		// A laser node that found no free laser list comes back unlinked, and stays unused.
		if (nb != null && nb.pre != null) {
			nb.set(blt.x, blt.y, dir, spd, b.color);
			// Each fired bullet gets its own actions: inline ones share bp, and referenced ones
			// get their params evaluated from bp.
			for (IActionElmChoice a : b.actions) {
				if (a instanceof ActionRef) {
					nb.addAction(((ActionRef) a).getAction().content, args((ActionRef) a, bp));
				} else {
					nb.addAction(((Action) a).content, bp);
				}
			}
		}
	}

	/** 自機への方向（度数） */
	private float aim() {
		// Uses the vector to the runner's mx, my, and scales getDeg's result by 360/256 into
		// degrees.
		return DegUtil.getDeg(gr.mx - blt.x, gr.my - blt.y) * 360f / 256f;
	}

	/**
	 * A direction, speed, horizontal or vertical value: relative counts from rel, sequence from
	 * seq, aim from the line to the player, absolute as written.
	 */
	private float value(Value v, float rel, float seq, float[] p) {
		// For example, relative with rel 90 and an expression of 15 gives 105; absolute, or any
		// other or missing type, gives 15.
		final float d = calc(v, p);
		if ("relative".equals(v.type)) {
			return rel + d;
		} else if ("sequence".equals(v.type)) {
			return seq + d;
		} else if ("aim".equals(v.type)) {
			return aim() + d;
		}
		return d;
	}

	private float value(Value v, float rel, float seq) {
		return value(v, rel, seq, params);
	}

	/** The change per frame that takes now to the value over term frames; sequence adds it every frame. */
	private float change(Value v, float now, int term) {
		if (v == null) {
			return 0;
		} else if ("sequence".equals(v.type)) {
			return calc(v, params);
		}
		// For example, an absolute speed of 3 from 1 over a term of 4 gives 0.5 a frame, and a
		// relative 2 gives (1 + 2 - 1) / 4 = 0.5 too.
		return (value(v, now, 0) - now) / term;
	}

	private int term(Value v) {
		return Math.max(1, (int) calc(v, params));
	}

	private float[] args(Ref r) {
		return args(r, params);
	}

	private float[] args(Ref r, float[] p) {
		// One value per param of the reference, each evaluated in the caller's params.
		final float[] a = new float[r.params.length];
		for (int i = 0; i < a.length; i++) {
			a[i] = calc(r.params[i], p);
		}
		return a;
	}

	/**
	 * Evaluates an expression: numbers, + - * / %, parentheses, $rand (new at each use) and the
	 * params $1, $2 ... (0 where none is given).
	 */
	private float calc(Value v, float[] p) {
		// The cursor and params live in fields and are reset here for every expression. For 2 + $1
		// * 3 with params {4}, product reads 2, sum sees +, and product reads 4 * 3, giving 14.
		ex = v.expr;
		ep = 0;
		ev = p;
		return sum();
	}

	private float sum() {
		float v = product();
		while (true) {
			// peek gives 0 at the end, so the loop returns at the end or on any other char, such
			// as a closing parenthesis.
			final char c = peek();
			if (c == '+') {
				ep++;
				v += product();
			} else if (c == '-') {
				ep++;
				v -= product();
			} else {
				return v;
			}
		}
	}

	private float product() {
		float v = unary();
		while (true) {
			final char c = peek();
			if (c == '*') {
				ep++;
				v *= unary();
			} else if (c == '/') {
				ep++;
				v /= unary();
			} else if (c == '%') {
				ep++;
				// This is Java's float remainder, which keeps the sign of the left side, so -7 % 3
				// is -1.
				v %= unary();
			} else {
				return v;
			}
		}
	}

	private float unary() {
		final char c = peek();
		if (c == '-' || c == '+') {
			ep++;
			return c == '-' ? -unary() : unary();
		} else if (c == '(') {
			ep++;
			final float v = sum();
			// Skips blanks, then steps over the char after the inner sum, which is the closing
			// parenthesis.
			peek();
			ep++;
			return v;
		}
		final int s = ep;
		if (c == '$') {
			do {
				ep++;
			} while (ep < ex.length() && Character.isLetterOrDigit(ex.charAt(ep)));
			final String name = ex.substring(s + 1, ep);
			if (name.equals("rand")) {
				// Math.random gives a value in [0, 1), drawn anew each time $rand is read.
				return (float) Math.random();
			}
			// Params are 1-based, so $1 is ev[0]; a name that is not all digits, $0, an index past
			// the end or null params all give 0.
			final int i = name.matches("[0-9]+") ? Integer.parseInt(name) - 1 : -1;
			return ev != null && i >= 0 && i < ev.length ? ev[i] : 0;
		}
		while (ep < ex.length() && (Character.isDigit(ex.charAt(ep)) || ex.charAt(ep) == '.')) {
			ep++;
		}
		// Reads digits and dots. If there are none, for example on an unexpected char, the string
		// is empty and Float.parseFloat throws NumberFormatException.
		return Float.parseFloat(ex.substring(s, ep));
	}

	private char peek() {
		// Skips spaces and every control char, since they all sort at or below ' '.
		while (ep < ex.length() && ex.charAt(ep) <= ' ') {
			ep++;
		}
		return ep < ex.length() ? ex.charAt(ep) : 0;
	}
}
