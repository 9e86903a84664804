// Stand-in for Google Play games' BaseGameActivity (a sign-in service, not rebuilt): an Activity
// that owns a GameHelper and passes its calls on to it.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The real class also passes onStop and onActivityResult on to its helper.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
    private final GameHelper mHelper = new GameHelper(this);

    public GameHelper getGameHelper() {
        return mHelper;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHelper.onStart();
    }

    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    protected void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        mHelper.signOut();
    }
}
