// Stand-in for Google Play games' GameHelper (a sign-in service, not rebuilt): a sign-in asked for
// succeeds at once and reports to its listener; sign-out ends it.
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GameHelperListener mListener;
    private final GoogleApiClient mClient = new GoogleApiClient();
    private boolean mConnectOnStart = true;
    private boolean mSignedIn = false;

    /**
     * The real helper is built from an Activity and client flags, and it gets its listener in
     * setup().
     */
    public GameHelper(GameHelperListener listener) {
        mListener = listener;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    void onStart() {
        if (mConnectOnStart && !mSignedIn) {
            beginUserInitiatedSignIn();
        }
    }

    public void beginUserInitiatedSignIn() {
        mSignedIn = true;
        mListener.onSignInSucceeded();
    }

    public void signOut() {
        mSignedIn = false;
    }

    public boolean isSignedIn() {
        return mSignedIn;
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }
}
