// Stand-in for the aacdecoder library's MultiPlayer, which no registry serves. It opens and reads
// the stream on a thread of its own and reports to its callback, but stands in for the decoder and
// the sound device: it neither decodes nor plays sound.
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MultiPlayer {

    private final PlayerCallback callback;
    private Stream current;

    public MultiPlayer(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(String url) {
        current = new Stream(url);
        new Thread(current, "MultiPlayer").start();
    }

    /** Ends the reading and closes the connection; the callback then hears playerStopped. */
    public void stop() {
        if (current != null) {
            current.stop();
        }
    }

    private class Stream implements Runnable {

        private final String url;
        private volatile boolean stopped;
        private volatile InputStream input;

        Stream(String url) {
            this.url = url;
        }

        void stop() {
            stopped = true;
            close();
        }

        private void close() {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
        }

        public void run() {
            try {
                input = new URL(url).openStream();
                if (stopped) {
                    close();
                }
                byte[] buffer = new byte[4096];
                boolean started = false;
                // Unlike the library's MultiPlayer, this stub never calls playerPCMFeedBuffer,
                // playerMetadata or playerAudioTrackCreated.
                while (input.read(buffer) != -1) {
                    if (!started) {
                        started = true;
                        callback.playerStarted();
                    }
                }
            } catch (IOException e) {
                if (!stopped) {
                    callback.playerException(e);
                    return;
                }
            } finally {
                close();
            }
            // perf is the decoder's load; nothing is decoded here, so it is 0.
            callback.playerStopped(0);
        }
    }
}
