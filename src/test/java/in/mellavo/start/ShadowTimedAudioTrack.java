/*
 * A Robolectric AudioTrack shadow that bounds the playback head by elapsed play time. playedMs()
 * adds the time banked at earlier pauses to the live span since play while playingSince is set.
 * getPlaybackHeadPosition turns that time into frames at the sample rate and caps it at the parent
 * shadow's count.
 */
package in.mellavo.start;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Audio output that takes its time, as a device's does: Robolectric's AudioTrack counts every
 * frame written as played at once, so a player reaches the end of any audio instantly. Here the
 * frames played are those the track's sample rate gives for the (Robolectric) time it has been
 * playing, up to the frames written. Set for every test in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ShadowTimedAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long playedMs;
    /**
     * -1 while not playing; otherwise the uptime at which the current span began.
     */
    private long playingSince = -1;

    @Implementation
    @Override
    protected void play() {
        super.play();
        playingSince = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void pause() {
        playedMs = playedMs();
        playingSince = -1;
        Shadow.directlyOn(track, AudioTrack.class, "pause");
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        playedMs = 0;
        // Flush zeroes the played time; a playing track restarts its span from now, and a paused
        // one stays at -1.
        playingSince = playingSince < 0 ? -1 : SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        // 250 ms at 44100 Hz gives 11025 frames, reported only if the parent's count is at least
        // that high.
        return (int) Math.min(super.getPlaybackHeadPosition(), playedMs() * track.getSampleRate() / 1000);
    }

    private long playedMs() {
        return playedMs + (playingSince < 0 ? 0 : SystemClock.uptimeMillis() - playingSince);
    }
}
