package jp.calverix.danhaku.game;

public interface GameListener {
	abstract public void gameStarted();

	/**
	 * total_bonus is always score_bonus + life_bonus, and this is not called when gameCancel is
	 * set.
	 */
	abstract public void gameEnd(int score_bonus, int life_bonus, int total_bonus);
}
