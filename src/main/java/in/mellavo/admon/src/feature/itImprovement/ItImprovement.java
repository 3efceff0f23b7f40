/*
 * Holds the per-user IT gating state: an on flag, two impression flags and a cool-down in minutes.
 * setItImprovementParameters fills the state from string arguments of a Flutter MethodCall and
 * then notifies the game. canShowITForITImpsPerDau reads the state back to decide whether an IT
 * may be shown.
 */
package in.mellavo.admon.src.feature.itImprovement;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.admon.src.controller.Mediation;

public class ItImprovement {

    /**
     * Only ever set to true, by setIsItImpsPerDauOn, and nothing here turns it off again.
     */
    private boolean isITImpsPerDauOn = false;
    private boolean itImprovementImpression = false;
    private boolean isItImprovementCurrentImpression = false;
    private int itImprovementsCoolDownTime = 0;

    public void setIsItImpsPerDauOn(){
        isITImpsPerDauOn = true;
    }

    /**
     * The current-impression flag must be set, and the elapsed minutes must be strictly greater
     * than the cool-down; with a cool-down of 30, 30 gives false and 31 gives true.
     */
    public boolean canShowITForITImpsPerDau(int timeSinceItShowInMin) {
        if (!getItImprovementCurrentImpression()) {
            return false;
        }

        return timeSinceItShowInMin > getItImprovementsCoolDownTime();
    }

    public boolean getIsITImpsPerDauOn(){
        return isITImpsPerDauOn;
    }

    public boolean getItImprovementCurrentImpression(){
        return isItImprovementCurrentImpression;
    }

    public boolean getItImprovementImpression(){
        return itImprovementImpression;
    }

    public int getItImprovementsCoolDownTime(){
        return itImprovementsCoolDownTime;
    }

    public void setItImprovementCurrentImpression(boolean value){
        isItImprovementCurrentImpression = value;
    }

    public void setItImprovementImpression(boolean value){
        itImprovementImpression = value;
    }

    public void setItImprovementParameters(MethodCall call) {
        // A missing argument gives false, and Boolean.parseBoolean is true only for the text
        // "true" in any letter case.
        boolean toShowImpression = (call.argument("toShowImpression") != null) && Boolean.parseBoolean((String) call.argument("toShowImpression"));

        boolean toShowCurrentImpression = (call.argument("toShowCurrentImpression") != null) && Boolean.parseBoolean((String) call.argument("toShowCurrentImpression"));

        // A missing minTime gives 0, while non-numeric text throws here, before any field has
        // changed.
        int minTime = call.argument("minTime")!= null ? Integer.parseInt((String)call.argument("minTime")) : 0;

        setIsItImpsPerDauOn();
        setItImprovementImpression(toShowImpression);
        setItImprovementCurrentImpression(toShowCurrentImpression);
        setItImprovementsCoolDownTime(minTime);

        // The game is notified only after all four fields hold their new values.
        Mediation.getInstance().gameSpecificAdmonCallback.makeGameCall("mediationObj", "setIsITImpsPerDauFeatureOnForUser",
                "");
    }

    public void setItImprovementsCoolDownTime(int value){
        itImprovementsCoolDownTime = value;
    }
}
