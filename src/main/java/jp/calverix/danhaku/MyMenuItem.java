/*
 * List entry for one pattern file: holds its asset path and best score, where -1 means never
 * played, and derives the row's label, stars, status text and colour from them.
 */
package jp.calverix.danhaku;

import android.graphics.Color;

public class MyMenuItem {
	private String bmlName;
	private int score;

	public MyMenuItem(String bmlName) {
		this.bmlName = bmlName;
	}
	
	public int getStars(){
		// Below 300 no stars, otherwise score/100 - 2: 300 gives 1, 450 gives 2, 500 gives 3.
		return score < MenuAct.CLEARSCORE ? 0 : score / 100 -2;
	}
	
	public void setScore(int score){
		this.score = score;
	}
	
	public int getScore(){
		return score;
	}
	
	public String getBmlName(){
		return bmlName;
	}
	
	public String getText(){
		// Text between the last slash and the first dot, e.g. "a/b/name.ext" gives "name".
		return bmlName.substring(bmlName.lastIndexOf("/")+1, bmlName.indexOf('.'));
	}
	
	@Override
	public String toString(){
		return getText();
	}
	
	public CharSequence getClearString(){
		// Perfect! needs exactly 500, and -1 shows New!.
		return score==-1?"New!" :
			(score==MenuAct.MAXSCORE?"Perfect!":(score>=MenuAct.CLEARSCORE?"Clear!":""));
	}
	
	public CharSequence getStarsString(){
		int stars = getStars();
		return stars==1?"★☆☆":
					stars==2?"★★☆":
					stars==3?"★★★":"☆☆☆";
	}
	
	public int getInfoStringColor(){
		return score==-1?Color.rgb(240, 144, 32) :
			(score==MenuAct.MAXSCORE?Color.rgb(176, 176, 240):(score>=MenuAct.CLEARSCORE?Color.rgb(176, 240, 176):Color.TRANSPARENT));
	}
}
