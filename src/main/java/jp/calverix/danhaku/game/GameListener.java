package jp.calverix.danhaku.game;

public interface GameListener {
	abstract public void gameStarted();

	/**
	 * total is always score + bonus, and this is not called when gameCancel is set.
	 */
	abstract public void gameEnd(int score, int bonus, int total);
}
