/*
 * Runs the title screen: two entries open MenuAct with a different "root" extra, the second only
 * after a warning dialog is confirmed. The ranking entry and the options menu reach the Play Games
 * leaderboard, the achievements list and PreferenceAct. Play Games sign-in is left to the user
 * through the sign-in and sign-out buttons, whose visibility is swapped by the sign-in callbacks
 * and by the sign-out click. Each successful sign-in re-checks accomplishments through the
 * SQManager and unlocks each achievement whose AccompBox flag is set.
 */
package jp.calverix.danhaku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.SignInButton;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

public class TitleAct extends BaseGameActivity implements View.OnClickListener {

    /**
     * Created in onCreate and shared by the sign-in callback and openRanking, which pass it to
     * AccompBox.checkAccomp and read the total score from it.
     */
    private SQManager sqm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sqm = new SQManager(this);

		// With auto-connect off, the game client connects only after the user presses the sign-in
		// button, so the title opens without a sign-in prompt; it is set in onCreate, before
		// BaseGameActivity's onStart would start connecting.
		getGameHelper().setConnectOnStart(false);
        setContentView(R.layout.title);
        TextView tvStart1 = (TextView)findViewById(R.id.start1);
        tvStart1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(TitleAct.this, MenuAct.class);
            	// This entry passes "bml/exhibition" as the "root" extra, while the second entry
            	// passes the parent "bml" instead.
            	intent.putExtra("root", "bml/exhibition");
                startActivity(intent);
            }
        });
        TextView tvStart2 = (TextView)findViewById(R.id.start2);
        tvStart2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The dialog warns that this area holds patterns whose difficulty is untuned and
            	// whose bugs are unfixed; it is not cancelable, so the user must choose OK to open
            	// MenuAct or Cancel to stay.
            	String msg = "ここは難易度未調整・バグ未修正な弾幕が置かれています。閲覧にはご注意ください。";
            	new AlertDialog.Builder(TitleAct.this)
            	.setTitle("注意！")
            	.setMessage(msg)
            	.setCancelable(false)
            	.setPositiveButton(android.R.string.ok,
	    			new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
			            	Intent intent = new Intent(TitleAct.this, MenuAct.class);
			            	intent.putExtra("root", "bml");
			                startActivity(intent);
		    			}
	    			})
            	.setNegativeButton(android.R.string.cancel, null)
            	.create().show();
            }
        });

        TextView tvLB = (TextView)findViewById(R.id.rankbtn);
        tvLB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             openRanking();
            }
        });
        
		// Locks the title screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Both buttons are looked up after setContentView, and the activity itself is their click
        // listener.
        mSignInButton = (SignInButton) findViewById(R.id.sign_in_button);
        mSignOutButton = (Button) findViewById(R.id.sign_out_button);
        mSignInButton.setOnClickListener(this);
        mSignOutButton.setOnClickListener(this);
	}
	
	@Override
	public void onSignInSucceeded() {
	  // Swaps the buttons so that only sign-out is offered while connected.
	  mSignInButton.setVisibility(View.GONE);
	  mSignOutButton.setVisibility(View.VISIBLE);
	  // pushAccomplishments runs after AccompBox.checkAccomp(sqm), so the flags it reads are the
	  // ones present once that call returns.
	  AccompBox.checkAccomp(sqm);
	  pushAccomplishments();
	}
	
    /**
     * Makes one unlock call for each static AccompBox flag that is true, taking the achievement id
     * from the matching string resource; false flags are skipped, and true flags are sent again on
     * every sign-in.
     */
    private void pushAccomplishments() {
        if (AccompBox.ac_c1) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_c1));
        }
        if (AccompBox.ac_c5) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_c5));
        }
        if (AccompBox.ac_c10) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_c10));
        }
        if (AccompBox.ac_c20) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_c20));
        }
        if (AccompBox.ac_c30) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_c30));
        }
        if (AccompBox.ac_c40) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_c40));
        }
        if (AccompBox.ac_c50) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_c50));
        }
        if (AccompBox.ac_c60) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_c60));
        }
        if (AccompBox.ac_c70) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_c70));
        }
        if (AccompBox.ac_s3) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_s3));
        }
        if (AccompBox.ac_p5) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_p5));
        }
        if (AccompBox.ac_p10) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_p10));
        }
        if (AccompBox.ac_p20) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_p20));
        }
        if (AccompBox.ac_p30) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_p30));
        }
        if (AccompBox.ac_p40) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_p40));
        }
        if (AccompBox.ac_p50) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_p50));
        }
        if (AccompBox.ac_p60) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_p60));
        }
        if (AccompBox.ac_p70) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_p70));
        }
        if (AccompBox.ac_s50) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_s50));
        }
        if (AccompBox.ac_anchi) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_anchi));
        }
        if (AccompBox.ac_shoken) {
            Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_shoken));
        }
    }

  @Override
  public void onSignInFailed() {
    // Restores the sign-in button so the user can retry.
    mSignInButton.setVisibility(View.VISIBLE);
    mSignOutButton.setVisibility(View.GONE);
  }
	
  private SignInButton mSignInButton;
  private Button mSignOutButton;

  @Override
  public void onClick(View view) {
    // Both buttons share this listener and are told apart by view id; any other id does nothing.
    if (view.getId() == R.id.sign_in_button) {
      beginUserInitiatedSignIn();
    } else if (view.getId() == R.id.sign_out_button) {
      signOut();
      // Mirrors onSignInFailed's visibility so that the sign-in button is offered again after
      // signing out.
      mSignInButton.setVisibility(View.VISIBLE);
      mSignOutButton.setVisibility(View.GONE);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.my_options_titlemenu, menu);
      return true;
  }

    /**
     * Submits the total score and then opens the leaderboard for the same key; when not signed in,
     * it only shows a toast. The double total is cast to int, dropping the fraction, so 1234.9 is
     * submitted as 1234.
     */
    private void openRanking() {
        if(isSignedIn()) {
            double totalScore = sqm.getTotalScore();
            String key = getResources().getString(R.string.leaderboard_total);
            Games.Leaderboards.submitScore(getApiClient(),
                    key,
                    (int) totalScore);
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), key), 0);
        } else {
            Toast.makeText(this, R.string.signin, Toast.LENGTH_SHORT).show();
        }
    }

  @Override
    public boolean onOptionsItemSelected(MenuItem mi)
    {
        // Each menu id launches its own screen; the achievements screen, like the leaderboard,
        // needs a signed-in client and otherwise falls back to the sign-in toast.
        int imid = mi.getItemId();
    	if (imid == R.id.setting) {
           Intent intent = new Intent(this, PreferenceAct.class);
           startActivity(intent);
        } else if (imid == R.id.achievement) {
            if(isSignedIn()) {
                startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 0);
            } else {
                Toast.makeText(this, R.string.signin, Toast.LENGTH_SHORT).show();
            }
        } else if (imid == R.id.leaderboard) {
            openRanking();
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(mi);
    }
}
