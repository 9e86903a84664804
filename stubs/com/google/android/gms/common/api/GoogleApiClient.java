// Stand-in for Google Play services' API client (a sign-in service, not rebuilt): it keeps the
// achievements unlocked and the scores submitted through it, so they can be read back.
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The real client is abstract and must connect.
 */
public class GoogleApiClient {
    public final Set<String> unlocked = new LinkedHashSet<String>();
    public final Map<String, Long> scores = new HashMap<String, Long>();
}
