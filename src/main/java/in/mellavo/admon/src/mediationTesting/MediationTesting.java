/*
 * Shows a debug dialog on the mediation activity's UI thread whose four entries either open the
 * mediation debugger or ask DecisionMaker to show an IT, RV or banner ad. Each show request passes
 * a fixed list of placement names from getPlacementNames together with a numeric type code.
 */
package in.mellavo.admon.src.mediationTesting;

import android.app.AlertDialog;
import android.content.DialogInterface;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DecisionMaker;

public class MediationTesting {

    private static MediationTesting mediationTestingObj;

    private MediationTesting() {
    }

    /**
     * Lazily creates one shared instance; the class holds no other state.
     */
    public static MediationTesting getInstance() {
        if (mediationTestingObj == null)
            mediationTestingObj = new MediationTesting();
        return mediationTestingObj;
    }

    public void showMediationTestingPopup() {
        // Android dialogs must be built and shown on the UI thread, so the whole builder runs
        // inside runOnUiThread.
        Mediation.getInstance().getMActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder adb = new AlertDialog.Builder(Mediation.getInstance().getMActivity());
                adb.setTitle("Mediation Testing");

                final CharSequence[] options = new CharSequence[4];
                options[0] = "Show Debugger";
                options[1] = "Show IT";
                options[2] = "Show RV";
                options[3] = "Show Banners";

                adb.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped option in the options array, so IT, RV
                        // and banners map to type codes 1, 2 and 3.
                        if (which == 0) {
                            DecisionMaker.getInstance().showMediationDebugger();
                        } else if (which == 1) {
                            DecisionMaker.getInstance().showAnyAdUnitAvailable(getPlacementNames("INTERSTITIAL"), 1);
                        } else if (which == 2) {
                            DecisionMaker.getInstance().showAnyAdUnitAvailable(getPlacementNames("VIDEO_1"), 2);
                        } else if (which == 3) {
                            DecisionMaker.getInstance().showAnyAdUnitAvailable(getPlacementNames("BANNER"), 3);
                        }
                    }
                });
                AlertDialog ad = adb.create();
                ad.show();
            }
        });
    }

    /**
     * Any value other than INTERSTITIAL or BANNER, including VIDEO_1, yields the video list, and a
     * new array is built on each call; a null argument throws from equals.
     */
    public static String[] getPlacementNames(String adType) {
        String[] arr;
        if (adType.equals("INTERSTITIAL"))
            arr = new String[] {"INTERSTITIAL","RV_BACKFILL","interstitial_0","interstitial_1","interstitial_2","interstitial_3"};
        else if (adType.equals("BANNER"))
            arr = new String[] {"BANNER","banner_0","banner_1","banner_2"};
        else arr = new String[] {"VIDEO_1","VIDEO_2","VIDEO_3"};

        return arr;
    }
}
