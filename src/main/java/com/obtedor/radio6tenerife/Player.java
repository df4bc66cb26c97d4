/*
 * Wraps one shared aacdecoder MultiPlayer for a single stream URL, keeps loading and playing flags
 * for the screen, and relays decoder callbacks to one listener. A caller sets the listener and
 * then calls play. The decoder reports back through the PlayerCallback methods here, which update
 * the flags at once and post the forwarded call through a Handler, so the listener runs on the
 * thread that built this Player. release drops the shared instance, so the next getInstance builds
 * a fresh decoder and Handler.
 */
package com.obtedor.radio6tenerife;

import android.media.AudioTrack;
import android.os.Handler;

import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

public final class Player implements PlayerCallback {

    // Class Interface

    private static Player _instance = null;

    // Properties

    private PlayerCallback _playerCallback = null;
    private boolean _isLoading = false;
    private boolean _isPlaying = false;
    private String _url = "";
    private MultiPlayer _player = null;
    private Handler _handler;

    // Constructors

    private Player() {
        _player = new MultiPlayer(this);
        // A Handler made with no Looper binds to the current thread's Looper, so the first
        // getInstance call must run on a thread that has one, such as the UI thread.
        _handler = new Handler();
    }

    public static Player getInstance() {       
        if (_instance == null) {
            _instance = new Player();
        }
        return _instance;
    }

    /**
     * Only the static reference is cleared here; the activity calls stop before release.
     */
    public void release() {
        // Referencia Static Liberada
        _instance = null;
    }

    // Metodos Public

    public void setDataSource(String url) {
        _url = url;
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        _playerCallback = playerCallback;
    }

    public boolean isLoading() {
        return _isLoading;
    }

    public boolean isPlaying() {
        return _isPlaying;
    }

    public void play(String url) {
        _url = url;
        play();
    }

    public void play() {
        // Loading is set before the asynchronous start, so a repeated button press in the activity
        // sees isLoading and returns instead of opening a second connection.
        _isLoading = true;
        _isPlaying = false;
        if (_url != null && !_url.equals("")) {
            _player.playAsync(_url);
        }
    }

    public void stop() {
        _player.stop();
        _isLoading = false;
        _isPlaying = false;
    }

    // PlayerCallback


    public void playerException(final Throwable e) {
        _isLoading = false;
        _isPlaying = false;
        _handler.post(new Runnable() {
            public void run() {
                if (_playerCallback != null) {
                    _playerCallback.playerException(e);
                }
            }
        });
    }

    public void playerMetadata(final String key, final String value) {
        _handler.post(new Runnable() {
            public void run() {
                if (_playerCallback != null) {
                    _playerCallback.playerMetadata(key, value);
                }
            }
        });
    }

    public void playerAudioTrackCreated(AudioTrack audioTrack) {
        // No se usa
    }

    public void playerPCMFeedBuffer(final boolean isPlaying, final int bufSizeMs, final int bufCapacityMs) {
        // The decoder's report replaces the flag on every buffer feed, so isPlaying follows
        // whatever the decoder last said.
        _isPlaying = isPlaying;
        _handler.post(new Runnable() {
            public void run() {
                if (_playerCallback != null) {
                    _playerCallback.playerPCMFeedBuffer(isPlaying, bufSizeMs, bufCapacityMs);
                }
            }
        });
    }

    public void playerStarted() {
        _isLoading = false;
        _isPlaying = true;
        _handler.post(new Runnable() {
            public void run() {
                if (_playerCallback != null) {
                    _playerCallback.playerStarted();
                }
            }
        });
    }

    public void playerStopped(final int perf) {
        _isLoading = false;
        _isPlaying = false;
        _handler.post(new Runnable() {
            public void run() {
                if (_playerCallback != null) {
                    _playerCallback.playerStopped(perf);
                }
            }
        });
    }
}
