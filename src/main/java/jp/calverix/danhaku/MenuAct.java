/*
 * Menu screen that lists the pattern files in an asset folder, shows the saved record for the
 * chosen one and runs a live preview of it in the embedded game view. Choosing a list entry stores
 * its path in bmlFileName and refreshes the record labels. It then waits for the old preview
 * thread to exit and starts a background thread that runs startView, which loads the file into the
 * shared GameRunner and starts a new game thread. The start button passes the chosen path and a
 * music index to MyGame; on return, onResume reloads scores from SQManager and restarts the
 * preview.
 */
package jp.calverix.danhaku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.gr.java_conf.abagames.bulletml.UJAXP;
import jp.calverix.danhaku.game.CustomAdapter;
import jp.calverix.danhaku.game.GameRunner;

public class MenuAct extends Activity {
	private SQManager sqm;
	private CustomAdapter list_adapter;
	private TextView tvTotalScore;
	private TextView tvHighScore;
	private TextView tvPlayCount;
	private TextView tvAveScore;
	private TextView tvName;

	/** ロード処理用のスレッド */
	private Thread thLoading = null;
	
	/** メインビュー */
	private SVGameMain sv;
	/** 選択しているBMLファイル */
	private String bmlFileName = null;
	/** ゲーム処理を行なうクラス */
	private GameRunner gr;
	
	/**
	 * Thread running the preview GameRunner; startView joins it before starting a replacement, so
	 * previews do not overlap.
	 */
	private Thread thGame = null;

	/**
	 * Raised while a new selection waits for the old preview to stop; startView returns early when
	 * it sees it, so a load begun for an earlier selection does not start a game.
	 */
	private boolean forceStop = false;
	
	private MusicPlayer mplayer = new MusicPlayer();
	/**
	 * Maps each listed file's full asset path to its list item, so a single row can have its score
	 * refreshed after a game or a delete.
	 */
	private Map<String, MyMenuItem> miMap = new HashMap<String, MyMenuItem>();
	/**
	 * Play count is shown without decimals, high and average scores with two, e.g. 420 shows as
	 * 420.00.
	 */
	private DecimalFormat dfInt = new DecimalFormat("####");
	private DecimalFormat dfScore = new DecimalFormat("###0.00");
	private DecimalFormat dfTotalScore = new DecimalFormat("#####0.00");
	/** パーフェクト */
	public static final int MAXSCORE = 500;
	/** グッド判定 */
	public static final int GOODSCORE = 400;
	/** クリア判定 */
	public static final int CLEARSCORE = 300;
	/**
	 * Asset folder passed by the launching Intent under "root"; entries are listed from it, and it
	 * decides whether the total score is shown.
	 */
	private String bmlRoot = "";

	
	/*
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// bmlの格納先を取得
		Intent it = getIntent();
		bmlRoot = it.getStringExtra("root");
		sqm = new SQManager(this);

		// 静的リソースのアセットの取得
		AssetManager as = this.getResources().getAssets();

		// インポートされるDTDを設定する．
		try{
			// Done before the first gr.load below; if the asset cannot be opened the error is only
			// printed and setup continues.
			UJAXP.setDtdInputSource(as.open("hbml.dtd"));
		}catch(IOException e){
			e.printStackTrace();
		}

		// ResourceManagerのメンバ初期化
		ResourceManager.loadImages(this);
		// レイアウトの読み込み
		setContentView(R.layout.main);
		tvTotalScore = (TextView) getWindow().getDecorView().findViewById(R.id.TextView01);
		tvHighScore = (TextView) getWindow().getDecorView().findViewById(R.id.textView1);
		tvPlayCount = (TextView) getWindow().getDecorView().findViewById(R.id.textView2);
		tvAveScore = (TextView) getWindow().getDecorView().findViewById(R.id.textView3);
		tvName = (TextView) getWindow().getDecorView().findViewById(R.id.textView4);

		// 縦向きに変更
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// ゲーム処理の作成
		gr = new GameRunner(30, 2, 0);
		gr.load(null);

		sv = (SVGameMain) getWindow().getDecorView()
				.findViewById(R.id.sVGameMain1);
		sv.setGameRunner(gr, false);

		ListView lv = (ListView) getWindow().getDecorView().findViewById(
				R.id.listView1);

		// リストビューの設定．BMLファイル名からリストビューを選んで選択したら，
		// BMLファイルごとのスコアデータをスコアDBから検索して，結果を
		// updateInfoへ送る
		try{
			String[] fs = as.list(bmlRoot);
			List<MyMenuItem> items = new ArrayList<MyMenuItem>();
			for(String s : fs){
				// lvに追加. Robolectric's list also gives the files of subfolders, with their path.
				if(s.contains(".") && !s.contains("/")){
					// The full path, root plus "/" plus the name, is both the map key and the path
					// Utility.read later opens.
					String bmlName = bmlRoot + "/" + s;
					MyMenuItem mmi = new MyMenuItem(bmlName);
					// Loads the saved high score, or -1 when never played, so the row can show its
					// stars or "New!".
					resetMyMenuItem(mmi);
					items.add(mmi);
					miMap.put(bmlName, mmi);
				}
			}
			list_adapter = new CustomAdapter(this,
					android.R.layout.simple_list_item_single_choice, items);
			lv.setAdapter(list_adapter);
		}catch(IOException e){
			e.printStackTrace();
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Runs on the UI thread and blocks it: isAttached is cleared and forceStop raised,
			// then thGame is polled every 50 ms until it has exited. This synchronized locks the
			// listener object, not the activity.
			public synchronized void onItemClick(AdapterView<?> adapter,
					View v, int position, long id) {

				MyMenuItem mmi = (MyMenuItem) adapter
						.getItemAtPosition(position);
				bmlFileName = mmi.getBmlName();
				updateInfo();
				// 実行中のゲームスレッドの終了を待つ
				forceStop = true;
				gr.isAttached = false;
				if (thGame != null) {
					while (thGame.isAlive()) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Cleared before the new load starts so startView does not take it for a
				// cancellation; the load itself runs off the UI thread.
				forceStop = false;
				thLoading = new Thread(new Runnable() {
					@Override
					public void run() {
						startView();
					}
				});
				thLoading.start();
			}
		});

		// ボタンの設定
		Button b = (Button) getWindow().findViewById(R.id.button1);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until an entry is picked. The preview is detached first, and
				// since getNextId steps by 1 or 2 through seven tracks, consecutive games get
				// different music.
				if (bmlFileName != null) {
					gr.isAttached = false;
					Intent intent = new Intent(MenuAct.this, MyGame.class);
					intent.putExtra("bml", bmlFileName);
					intent.putExtra("music", mplayer.getNextId());
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Scores are reread from the database before the labels are drawn, so a result just saved
		// by MyGame shows up.
		AccompBox.checkAccomp(sqm);
		updateTotalInfo();
		// With no selection miMap.get(null) yields null, which resetMyMenuItem ignores.
		resetMyMenuItem(miMap.get(bmlFileName));
		if (list_adapter != null) {
			list_adapter.notifyDataSetChanged();
		}
		updateInfo();
		// Restarts the preview on return from MyGame or the settings. On first start there is no
		// selection, so only the bullets are reset.
		startView();
		// Ad SDK calls follow the lifecycle: started here, stopped in onPause, released in
		// onDestroy.
		ImobileSdkAd.startAll();
	}
	
	@Override
	protected void onDestroy() {
		ImobileSdkAd.activityDestory();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		ImobileSdkAd.stopAll();
		super.onPause();
	}

	/**
	 * ゲームスレッドを開始する
	 */
	private synchronized void startView() {
		// One game thread at a time: a preview still running is stopped first.
		gr.isAttached = false;
		// join blocks until the previous preview thread ends; the method is synchronized on the
		// activity, so onResume and the loading thread cannot run it at the same time.
		if (thGame != null) {
			try {
				thGame.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Bullets are cleared even when nothing is selected, leaving an empty preview.
		gr.resetBullets();
		// ゲーム画面の作成
		if (bmlFileName != null) {
			// bmlファイルの読み込み
			String bml = Utility.read(this, bmlFileName);
			// forceStop is checked after each slow step, so a newer selection cancels this load; a
			// load it comes too late for is stopped at the start of the newer one.
			if (bml == null || bml.length() == 0 || forceStop) {
				return;
			}
			// A pattern that fails to load leaves no game thread running.
			boolean success = gr.load(bml);
			if (!success || forceStop) {
				return;
			}
			thGame = new Thread(gr);
			// isAttached is set before start(), while the new thread is already stored in thGame
			// for the next join.
			gr.isAttached = true;
			thGame.start();
		}
	}
	
	private void resetMyMenuItem(MyMenuItem mi){
		if(mi != null){
			// In the record array, index 1 is the high score and index 3 the play count; the score
			// is truncated to int and replaced by -1 when the count is 0.
			double[] scores = sqm.getScores(mi.getBmlName());
			int score = (int)scores[1];
			// 未プレイの場合は -1
			if(scores[3] == 0){
				score = -1;
			}
			mi.setScore(score);
		}
	}

	/**
	 * 選択中のBMLファイルの記録表示を更新する 選択中のBMLファイルがある場合のみ
	 */
	private void updateInfo() {
		// Stars and colour follow the high score: 500 or more gives three stars in pale blue, 400
		// two and 300 one in yellow, lower plain white; e.g. 420 shows "★★☆ 420.00". Index 2 is
		// the average, index 3 the play count.
		if (bmlFileName != null) {
			double[] records = sqm.getScores(bmlFileName);
			double hs = records[1];
			if (hs >= MenuAct.MAXSCORE) {
				this.tvHighScore.setTextColor(Color.rgb(196,196,255));
				this.tvHighScore.setText("★★★ "+dfScore.format(records[1]));
			} else if (hs >= MenuAct.GOODSCORE) {
				this.tvHighScore.setTextColor(Color.YELLOW);
				this.tvHighScore.setText("★★☆ "+dfScore.format(records[1]));
			}else if (hs >= MenuAct.CLEARSCORE) {
				this.tvHighScore.setTextColor(Color.YELLOW);
				this.tvHighScore.setText("★☆☆ "+dfScore.format(records[1]));
			}else{
				this.tvHighScore.setTextColor(Color.WHITE);
				this.tvHighScore.setText(dfScore
						.format(records[1]));
			}
			this.tvPlayCount.setText(dfInt.format(records[3]));
			this.tvAveScore.setText(dfScore
					.format(records[2]));
			// Drops the first four and last four characters of the path, e.g.
			// "bml/exhibition/abcd.ext" becomes "exhibition/abcd".
			String bmlfn = bmlFileName.substring(4);
			this.tvName.setText(bmlfn.substring(0, bmlfn.length()-4));
		}
	}

	private void updateTotalInfo() {
		// The summed total is shown only for the bml/exhibition root; other roots show "-".
		if (bmlRoot.equals("bml/exhibition")) {
			double total = sqm.getTotalScore();
			this.tvTotalScore.setText(dfTotalScore.format(total));
		} else {
			this.tvTotalScore.setText("-");
		}
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// ↓メニューファイル生成（スーパークラス不要）
		getMenuInflater().inflate(R.menu.my_options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		int imid = mi.getItemId();
		if (imid == R.id.setting) {
			Intent intent = new Intent(this, PreferenceAct.class);
			startActivity(intent);
		} else if (imid == R.id.deleteall) {
			// Clearing everything asks first; on OK every listed item is rescored, then the list,
			// total and current record are redrawn.
			new AlertDialog.Builder(this)
					.setTitle(R.string.deleteall)
					.setMessage(R.string.confirmdelete)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sqm.clear();
									for (MyMenuItem mmi : miMap.values()) {
										resetMyMenuItem(mmi);
									}
									list_adapter.notifyDataSetChanged();
									updateTotalInfo();
									updateInfo();
								}
							}).setNegativeButton(android.R.string.cancel, null)
					.show();
		} else if (imid == R.id.delete) {
			// Deleting one record needs a selection; only that file's scores are cleared and its
			// row refreshed.
			if (bmlFileName != null) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.delete)
						.setMessage(R.string.confirmdelete)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										sqm.clear(bmlFileName);
										resetMyMenuItem(miMap.get(bmlFileName));
										list_adapter.notifyDataSetChanged();
										updateTotalInfo();
										updateInfo();
									}
								}).setNegativeButton(android.R.string.cancel,
								null).show();
			}
		}
		return super.onOptionsItemSelected(mi);
	}
}
