/*
 * Holds the view-fail retry switches and retry counts for two ad kinds, prefixed "it" and "rv".
 * setViewFailRetryParameters fills the switches from a Flutter MethodCall, while the counts change
 * only through their setters.
 */
package in.mellavo.admon.src.feature.ViewFailRetry;

import io.flutter.plugin.common.MethodCall;

import androidx.annotation.NonNull;

import java.util.Objects;

public class ViewFailRetry {
    private boolean viewFailItRetrySwitch = false;
    private boolean viewFailRvRetrySwitch = false;
    private int itRetryCount = 0;
    private int rvRetryCount = 0;

    public int getItRetryCount() {
        return itRetryCount;
    }

    public int getRvRetryCount() {
        return rvRetryCount;
    }

    public boolean getViewFailItRetrySwitch() {
        return viewFailItRetrySwitch;
    }

    public boolean getViewFailRvRetrySwitch() {
        return viewFailRvRetrySwitch;
    }

    public void setItRetryCount(int itRetryCount) {
        this.itRetryCount = itRetryCount;
    }

    public void setRvRetryCount(int rvRetryCount) {
        this.rvRetryCount = rvRetryCount;
    }

    public void setViewFailItRetrySwitch(boolean viewFailItRetrySwitch) {
        this.viewFailItRetrySwitch = viewFailItRetrySwitch;
    }

    /**
     * A switch turns on only when its argument equals the String "1". A missing argument, null,
     * "0" or an Integer 1 all leave it false, and each call overwrites both switches.
     */
    public void setViewFailRetryParameters(@NonNull MethodCall argumentSource) {
        this.setViewFailItRetrySwitch(Objects.equals(argumentSource.argument("itRetrySwitch"), "1"));
        this.setViewFailRvRetrySwitch(Objects.equals(argumentSource.argument("rvRetrySwitch"), "1"));
    }

    public void setViewFailRvRetrySwitch(boolean viewFailRvRetrySwitch) {
        this.viewFailRvRetrySwitch = viewFailRvRetrySwitch;
    }
}
