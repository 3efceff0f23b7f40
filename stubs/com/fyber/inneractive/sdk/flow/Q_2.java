/* Stand-in for the Fyber Marketplace (DT Exchange) SDK's full-screen unit-controller base, kept under the name the app's code uses (com.fyber.inneractive.sdk.flow.Q_2): a plain local replacement written from this app's calls; no network. */
package com.fyber.inneractive.sdk.flow;

import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

import java.util.ArrayList;
import java.util.List;

public abstract class Q_2 extends InneractiveUnitController {
    private final List<InneractiveFullscreenVideoContentController> contentControllers = new ArrayList<>();

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        if (controller != null) contentControllers.add(controller);
    }
}
