/*
 * Full-screen game activity that plays the pattern file named in the Intent. onCreate reads the
 * preferences, prepares optional music, loads the pattern into a GameRunner, lays out the scaled
 * game view above an info view and starts the runner on its own thread. Finger drags move the
 * runner's mx/my relative to where the touch began, scaled by the sensitivity setting. When the
 * runner reports the end, the result is stored through SQManager and shown in a dialog whose OK
 * closes the activity; the back key or leaving the activity pauses the runner and asks whether to
 * quit.
 */
package jp.calverix.danhaku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.text.DecimalFormat;

import jp.calverix.danhaku.game.GameListener;
import jp.calverix.danhaku.game.GameRunner;
import jp.calverix.danhaku.gl.CustomGLSurfaceView;

public class MyGame extends Activity {
	/**
	 * Created with the activity on the UI thread, so runnables posted to it from the game listener
	 * run there.
	 */
	private Handler handler = new Handler();

	/** メインビュー */
	private SVGameMain svMain;
	private CustomGLSurfaceView glView;
	private GameRunner gr;
	private RelativeLayout topView;
	private MediaPlayer mp;
	
	private SQManager sqm;

	/**
	 * Set while the quit dialog is open so a second back press or pause does not open another one.
	 */
	private boolean paused = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		boolean drawBg = sharedPref.getBoolean("key_pref_bg", true);	// trueは表示する。
		// Sensitivity in percent, limited to 50..200 with 100 as default; the touch handler scales
		// finger motion by it.
		float sens = getFloat(sharedPref.getString("key_pref_sens", "100"), 50f, 200f, 100f); // 感度
		 
		
		// ステータスバーを消す処理
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 縦向きに変更
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		sqm = new SQManager(this);
		// 音楽，メインビューの設定
		String bmlFileName = getIntent().getStringExtra("bml");
		String bml = Utility.read(this, bmlFileName);

		String bgmText = "";
		if(sharedPref.getBoolean("key_pref_bgm", true)){
			// The index picks both the track and its name from MusicPlayer's parallel arrays.
			int musicId = getIntent().getIntExtra("music",R.raw.back_to_fall);
			mp = MediaPlayer.create(this, MusicPlayer.RAW_IDS[musicId]);
			// bgmの音量設定
			float volume = getFloat(sharedPref.getString("key_pref_bgm_volume", "50"), 0f, 100f, 50f);
			// 設定値を対数で補正して音量にする
			float log1 = (float) (Math.log(100f - volume) / Math.log(100d));
			// A setting of 0 gives log(100)/log(100) = 1 and so volume 0; 50 gives about 0.85 and
			// so about 0.15; 90 gives 0.5; 99 gives full volume.
			mp.setVolume(1f-log1, 1f-log1);
			// Plays once, started from gameStarted.
			mp.setLooping(false);
			Resources res = getResources();
			bgmText = res.getString(R.string.musicbgmheader) + res.getString(MusicPlayer.STRING_IDS[musicId]);
		}else{
			mp = null;
		}

		// 弾幕メインクラス作成
		gr = new GameRunner(60, 1, 3);
		gr.load(bml);
		gr.setGameListener(new GameListener(){
			private DecimalFormat df = new DecimalFormat("###");

			@Override
			public void gameEnd(int score, int bonus, int total){
				// スコアDB書き込みする
				boolean hiScore = sqm.add(bmlFileName, total, total);
				String title;
				// The title uses the base score while the stars use the total with bonus; e.g.
				// score 280 and bonus 30 give total 310: the title says ended but one star shows.
				if (score >= MenuAct.CLEARSCORE) {
					title = "-- 弾幕クリア --";
				} else {
					title = "-- 弾幕終了 --";
				}
				final StringBuilder sb = new StringBuilder();
				sb.append("SCORE     : "+df.format(score) + "\r\n");
				sb.append("BONUS     : "+df.format(bonus) + "\r\n");
				sb.append("TOTAL     : "+df.format(total));
				if (total >= MenuAct.MAXSCORE) {
				    // full
					sb.append(" ★★★");
				} else if (total >= MenuAct.GOODSCORE) {
					// 星2つ
					sb.append(" ★★☆");
				} else if (total >= MenuAct.CLEARSCORE) {
					// 星1つ
					sb.append(" ★☆☆");
				} else {
					// 星無し
					sb.append(" ☆☆☆");
				}
				if(hiScore){
					sb.append("\r\n!! HIGH SCORE !!");
				}
				final String msg = sb.toString();
				// The dialog is built inside a runnable posted to handler, so it is created on the
				// UI thread.
				handler.post(new Runnable(){
					@Override
					public void run() {
						new AlertDialog.Builder(MyGame.this)
						.setTitle(title)
						.setMessage(msg)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id) {
								// OK stops the music, detaches the runner and closes the activity;
								// the dialog cannot be cancelled, so this is its only way out.
								if(mp!=null){
									mp.stop();
								}
								gr.isAttached = false;
								finish();
							}
						})
						.create()
						.show();
					}
				});
			}

			@Override
			public void gameStarted() {
				// Music starts when the runner reports the game has begun, not when the activity
				// opens.
				if(mp!=null){
					mp.start();
				}
			}
		});
		
		// すべてが完了してからViewを作る
		
     	// 画面幅・高さの取得
		Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();
		
		setContentView(R.layout.gamemain);
		topView =  (RelativeLayout) getWindow().findViewById(R.id.rl);
		// 描写領域の拡大率を算出
		float gameRate = Math.min(width /320f, (height-200)/374f);
		float xOffset = (width - 320f * gameRate) / 2f;
		float yOffset = 0 ;
		svMain = new SVGameMain(this, null);
		svMain.setBgmText(bgmText);
		svMain.setId(1);
		// Transparent and on top, so the window beneath shows through pixels the game view does
		// not draw.
		svMain.getHolder().setFormat(PixelFormat.TRANSPARENT);
		svMain.setZOrderOnTop(true);
		svMain.setGameRunner(gr, drawBg);
		LayoutParams lp = new LayoutParams((int)Math.ceil(320f*gameRate), (int)Math.ceil(374f*gameRate));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP , RelativeLayout.TRUE);
		lp.setMargins((int)xOffset, (int)yOffset, (int)xOffset, 0);
		topView.addView(svMain, lp);
		
		
		// The info view is anchored below the game view by this id and fills the rest down to the
		// bottom.
		final int id = svMain.getId();
		VGameInfo vInfo = new VGameInfo(this, null);
		vInfo.setGameRunner(gr);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.BELOW, id);
		topView.addView(vInfo, lp1);
		
		topView.setOnTouchListener(new View.OnTouchListener(){
			private float tdx;
			private float tdy;
			private float tdmx;
			private float tdmy;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					// New position is the position at touch-down plus the finger's travel
					// converted to game units by svMain.gameRate and scaled by sensitivity; e.g.
					// rate 2 and sensitivity 150 turn a 40 px drag into 30 units.
					float mx = tdmx + (event.getX() - tdx)/svMain.gameRate * sens/100f;
					float my = tdmy + (event.getY() - tdy)/svMain.gameRate * sens/100f;
					// At an edge the position is clamped and the touch anchor moved, so at
					// sensitivity 100 dragging back moves the position at once instead of first
					// covering the overshoot.
					if(mx<0f){
						mx = 0f;
						tdx = event.getX() + tdmx * svMain.gameRate; 
					}else if(mx>320f){
						mx = 320f;
						tdx = (tdmx - mx) * svMain.gameRate + event.getX();
					}
					if(my<0f){
						my = 0f;
						tdy = event.getY() + tdmy * svMain.gameRate; 
					}else if(my>374f){
						my = 374f;
						tdy = (tdmy - my) * svMain.gameRate + event.getY();
					}
					gr.mx = mx;
					gr.my = my;
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					tdx = event.getX();
					tdy = event.getY();
					tdmx = gr.mx;
					tdmy = gr.my;
					return true;
				}
				return false;
			}});

		// ゲーム処理スレッドの開始
		Thread thGame = new Thread(gr);
		gr.isAttached = true;
		thGame.start();
	}
	
	/**
	 * Parses a preference string and clamps it to min..max; any failure returns the given default,
	 * e.g. "250" with 50..200 gives 200 and "abc" gives the default.
	 */
	private float getFloat(String txt, float min, float max, float defValue){
		try{
			float valf = Float.parseFloat(txt);
			valf = Math.max(min, valf);
			defValue = Math.min(max, valf);
		}catch(Throwable e){
		}
		return defValue;
	}
	
	protected void onResume() {
		super.onResume();
		if (glView != null) {
			glView.onResume();
		}
	}

	protected void onPause() {
		super.onPause();
		if (glView != null) {
			glView.onPause();
		}
		// Leaving the activity pauses the game through the same quit dialog as the back key.
		pauseGame();
	}

	@Override
	protected void onDestroy() {
		if(mp!=null){
			// The player is released only here; it is null when music is off.
			mp.release();
		}
		super.onDestroy();
	}

	/**
	 * ゲームを一時停止して終了確認ダイアログを表示する
	 */
	private synchronized void pauseGame() {
		// Does nothing if a dialog is already open, the game was cancelled or the runner is
		// detached, as after the end dialog's OK.
		if (!paused && !gr.gameCancel && gr.isAttached) {
			paused = true;
			if(mp!=null){
				mp.pause();
			}
			gr.gameStop();
			new AlertDialog.Builder(this)
			.setMessage("弾幕を終了しますか?")
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							// Quit sets gameCancel before gameResume is called, then closes the
							// activity.
							if(mp!=null){
								mp.stop();
							}
							gr.isAttached = false;
							gr.gameCancel = true;
							gr.gameResume();
							paused = false;
							finish();
						}
					})
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							// Cancel restarts music and the runner and clears paused so the dialog
							// can open again.
							if(mp!=null){
								mp.start();
							}
							gr.gameResume();
							paused = false;
						}
					}).create().show();
		}
	}

	/**
	 * ハードウェアのキーが押されたとき呼ばれる 戻るボタンはここでフックする
	 * 
	 * @see android.app.Activity#dispatchKeyEvent
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = false;

		// 戻るボタンを押したとき，確認プロンプトを表示する
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the press is consumed; the release and every other key go to the default
			// dispatch.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				pauseGame();
				consumed = true;
			}
		}
		if (!consumed) {
			consumed = super.dispatchKeyEvent(event);
		}
		return consumed;
	}
}
