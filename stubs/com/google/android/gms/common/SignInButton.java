// Stand-in for Google Play services' sign-in button (a sign-in service, not rebuilt): a plain
// Button, its word given by the layout.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The real one extends FrameLayout, not Button.
 */
public class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
