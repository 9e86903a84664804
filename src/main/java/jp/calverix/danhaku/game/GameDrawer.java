/*
 * Polled by GameRunner: loaded() gates the start, doDraw() each frame.
 */
package jp.calverix.danhaku.game;

public interface GameDrawer {
	abstract public boolean loaded();

	public void doDraw();
}
