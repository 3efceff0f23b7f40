// Stands in for the IAB Open Measurement SDK's ad session (partner build, obfuscated member
// names as the SDK's code calls them): a() finishes the session, a(View) registers a friendly
// obstruction, b(View) removes one. It measures nothing; it keeps what it is told.
package com.iab.omid.library.jungroup.adsession;

import android.view.View;
import java.util.ArrayList;
import java.util.List;

public final class AdSession {
    private final List<View> obstructions = new ArrayList<>();
    private boolean finished;

    public AdSession(View adView) {
    }

    public void a() {
        finished = true;
        obstructions.clear();
    }

    public void a(View obstruction) {
        if (obstruction == null) throw new IllegalArgumentException("FriendlyObstruction is null");
        if (!finished && !obstructions.contains(obstruction)) obstructions.add(obstruction);
    }

    public void b(View obstruction) {
        obstructions.remove(obstruction);
    }
}
