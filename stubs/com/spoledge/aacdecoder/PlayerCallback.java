// Stand-in for the aacdecoder library's PlayerCallback, which no registry serves: the events that
// MultiPlayer reports to its listener.
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

public interface PlayerCallback {

    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable e);

    void playerMetadata(String key, String value);

    void playerAudioTrackCreated(AudioTrack audioTrack);
}
