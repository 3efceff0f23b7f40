/*
 * Abstract base that keeps rewarded-video controller state. The interstitial inclusion list and
 * the reload switch are read from Flutter method-call arguments, while the caching flag, the
 * completion flag and the video start time are set directly. The start time is static, so every
 * instance and subclass shares it.
 */
package in.mellavo.admon.src.controller;

import io.flutter.plugin.common.MethodCall;

import androidx.annotation.NonNull;

import in.mellavo.admon.src.supplemental.MediationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

abstract class MediationRvController {
    private List<Integer> itInclusionSwitch = new ArrayList<Integer>();
    private boolean rvReloadSwitch = false;
    /**
     * Stays 0 until setVideoStartTime stores the current timestamp.
     */
    private static long videoStartedTime = 0;
    private Boolean rvCachingEnabledForUser = false;
    private boolean videoSeenCompletely = false;

    public List<Integer> getInterstitialInclusionSwitch() {
        return itInclusionSwitch;
    }

    public boolean getRewardedVideoReloadSwitch() {
        return rvReloadSwitch;
    }

    public boolean getVideoSeenCompletely() {
        return videoSeenCompletely;
    }

    public long getVideoStartTime() {
        return videoStartedTime;
    }

    public boolean isRvCachingEnabledForUser() {
        return rvCachingEnabledForUser;
    }

    public void setInterstitialInclusionSwitch(@NonNull MethodCall argumentSource) {
        // For example, "1_0_1" becomes [1, 0, 1]. A string that fails MediationUtil.isStringValid
        // keeps the previous list. A non-numeric part makes Integer.parseInt throw before the
        // field is assigned.
        String itInclusionSwitch = argumentSource.argument("itInclusionSwitch");
        if (MediationUtil.isStringValid(itInclusionSwitch)) {
            String[] arr = itInclusionSwitch.split("_");
            this.itInclusionSwitch = Arrays.stream(arr).map(Integer::parseInt).collect(Collectors.toList());
        }
    }

    public void setRewardedVideoReloadSwitch(@NonNull MethodCall argumentSource) {
        // True only when the argument equals "1"; a missing (null) argument gives false.
        this.rvReloadSwitch = Objects.equals(argumentSource.argument("rvReloadSwitch"), "1");
    }

    /**
     * A null stored here makes isRvCachingEnabledForUser throw when it unboxes the value.
     */
    public void setRvCachingEnabledForUser(Boolean canCacheRv) {
        this.rvCachingEnabledForUser = canCacheRv;
    }

    public void setVideoSeenCompletely(boolean videoSeenCompletely) {
        this.videoSeenCompletely = videoSeenCompletely;
    }

    public void setVideoStartTime() {
        videoStartedTime = MediationUtil.getCurrentTimestamp();
    }
}
