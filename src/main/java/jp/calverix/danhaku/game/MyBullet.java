/*
 * Pooled bullet that owns a list of MyAction objects and advances one frame per move(): its
 * actions first, then any direction, speed or accel change under way, then a step along its
 * direction. It hangs in a list through pre and next, and vanish(), called on its own command or
 * when it leaves the field, unlinks it and returns its actions to the pool.
 */
package jp.calverix.danhaku.game;

import java.util.ArrayList;

import jp.gr.java_conf.abagames.bulletml.Action;
import jp.gr.java_conf.abagames.bulletml.IActionElmChoice;
import jp.gr.java_conf.abagames.util.SCTable;

/**
 * One bullet of the runner's pool. A slot is free while pre is null; a live bullet hangs in its
 * list through pre/next and runs its actions once a frame in move().
 */
public class MyBullet {
	private final GameRunner gr;

	public MyBullet pre;

	public MyBullet next;

	public float x;

	public float y;

	/** 度数，0 が上，90 が右（時計回り） */
	public float direction;

	public float speed;

	/** 毎フレーム x, y に足す速度（accel） */
	public float ax, ay;

	public int clrIdx;

	private final ArrayList<MyAction> actions = new ArrayList<MyAction>();

	/** changeDirection, changeSpeed, accel: the change per frame and the frames left */
	float dirDelta, spdDelta, axDelta, ayDelta;

	int dirTerm, spdTerm, accTerm;

	public MyBullet(GameRunner gr) {
		this.gr = gr;
	}

	/**
	 * The bullet that runs the pattern's top actions.
	 */
	public void set(IActionElmChoice[] topAction, float x, float y, int clrIdx) {
		set(x, y, 0, 0, clrIdx);
		for (IActionElmChoice a : topAction) {
			// Top actions run with null params, so any $n in them reads 0; BMLReader hands over
			// only Action objects here.
			addAction(((Action) a).content, null);
		}
	}

	void set(float x, float y, float direction, float speed, int clrIdx) {
		this.x = x;
		this.y = y;
		this.direction = direction;
		this.speed = speed;
		this.clrIdx = clrIdx;
		ax = ay = 0;
		// Clears what the slot's last bullet left behind; the deltas remain but do nothing while
		// the terms are 0.
		dirTerm = spdTerm = accTerm = 0;
	}

	void addAction(IActionElmChoice[] content, float[] params) {
		MyAction a = gr.getActionImplInstance();
		// When the action pool is exhausted the action is dropped, and the bullet runs without it.
		if (a != null) {
			a.set(this, content, params);
			actions.add(a);
		}
	}

	/**
	 * One frame: the actions, then the changes under way, then the move. False once the bullet
	 * has vanished, by its own command or by leaving the field.
	 */
	public boolean move() {
		for (int i = 0; i < actions.size(); i++) {
			MyAction a = actions.get(i);
			boolean end = a.step();
			// A step may vanish this bullet, which has already released and cleared the actions,
			// so the loop must stop here.
			if (pre == null) {
				return false;
			}
			if (end) {
				a.release();
				// The i-- keeps the next action from being skipped after the removal.
				actions.remove(i--);
			}
		}
		if (dirTerm > 0) {
			dirTerm--;
			direction += dirDelta;
		}
		if (spdTerm > 0) {
			spdTerm--;
			speed += spdDelta;
		}
		if (accTerm > 0) {
			accTerm--;
			ax += axDelta;
			ay += ayDelta;
		}
		// The tables hold twice the sine and cosine.
		final int d = (int) (direction * SCTable.DEGREE_MAX_360) & (SCTable.DEGREE_MAX - 1);
		x += SCTable.sintbl[d] * speed / 2 + ax;
		// y grows downward, so the minus makes direction 0 move up.
		y += -SCTable.costbl[d] * speed / 2 + ay;
		// Leaving the rectangle from 0 to gameWidth by 0 to gameHeight ends the bullet.
		if (x < 0 || x > GameRunner.gameWidth || y < 0 || y > GameRunner.gameHeight) {
			vanish();
			return false;
		}
		return true;
	}

	/**
	 * Unlinks the bullet and frees its actions. next is left as it is, so a walk over the list
	 * that reaches this bullet goes on.
	 */
	public void vanish() {
		if (pre != null) {
			pre.next = next;
			if (next != null) {
				next.pre = pre;
			}
			pre = null;
		}
		for (MyAction a : actions) {
			a.release();
		}
		actions.clear();
	}

	public boolean isAllActionFinished() {
		return actions.isEmpty();
	}
}
