/*
 * Picks background music: RAW_IDS and STRING_IDS are parallel, so one index gives both the audio
 * resource and its display name, as MyGame uses it.
 */
package jp.calverix.danhaku;

/**
 * バックグラウンド音楽の選曲を行う
 * 
 *
 */
public class MusicPlayer {

	public static final int[] RAW_IDS = new int[]{ R.raw.back_to_fall, R.raw.cosmo_ruin2010 ,
		R.raw.niiru_kyotaiko, R.raw.ramble_temple2, R.raw.reform_fantasia, R.raw.sarada_no_gradius,
		R.raw.zero_no_hajimari2,
	};
	
	public static final int[] STRING_IDS = new int[]{ R.string.music_1, R.string.music_2 ,
		R.string.music_3, R.string.music_4, R.string.music_5, R.string.music_6,
		R.string.music_7
	};
	
	private int lastMusicId = 0;
	
	/**
	 * コンストラクタ
	 */
	public MusicPlayer(){
	}
	
	/**
	 * 前回の曲から1つまたは2つ先の曲番号を返す
	 */
	public int getNextId(){
		// Adds 1 or 2 and wraps past the seven tracks, e.g. 6 + 2 = 8 becomes 1; the first call
		// returns 1 or 2.
		lastMusicId += (int) (2.0 * Math.random()) + 1;
		if(lastMusicId >= RAW_IDS.length){
			lastMusicId -= RAW_IDS.length;
		}
		return lastMusicId;
	}

}
