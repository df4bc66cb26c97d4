/*
 * Drives the radio screen: one button toggles the stream, a seek bar and the hardware volume keys
 * set the music stream volume, and other buttons open outside pages through view intents. The play
 * button goes through player_button_pressed, which lazily binds the shared Player with this
 * activity as its callback and then starts or stops it. The Player's callbacks come back here and
 * swap the button between the play image, the spinning load image and the stop image. A playback
 * error releases the Player and clears _player, so the next press rebuilds it through initPlayer.
 */
package com.obtedor.radio6tenerife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class PlayerActivity extends Activity implements PlayerCallback {

    // Properties

    private Player _player = null;
    private ImageButton _button;
    private Drawable _play_image;
    private Drawable _stop_image;
    private Drawable _load_image;
    private SeekBar _volumeSeekbar;

    // OnCreate & OnDestroy

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);

        Resources res = getResources();

        // _player is null on a new instance, so this block runs on each creation. Ending with a
        // simulated button press starts playback as soon as the screen opens.
        if (_player == null) {

            _button = findViewById(R.id.ui_button_player);
            _stop_image = res.getDrawable(R.drawable.ic_button_player_stop);
            _play_image = res.getDrawable(R.drawable.ic_button_player_play);
            _load_image = res.getDrawable(R.drawable.ic_button_player_load);

            _volumeSeekbar = findViewById(R.id.ui_seekbar_volume);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            checkVolumeSeek();

            player_button_pressed(_button);
        }
    }

    /**
     * Playback is stopped before release, because release only clears the shared reference; the
     * next screen then gets a fresh Player.
     */
    @Override
    protected void onDestroy() {
        if (_player != null) {
            stopPlayer();
            _player.release();
        }
        super.onDestroy();
    }

    // Superclass

    @Override
    public void onResume() {
        super.onResume();
        // The button image is rebuilt from the Player's flags on each resume. For example,
        // isPlaying false and isLoading true restarts the spinning load image.
        if (_player == null) {
            _button.clearAnimation();
            _button.setImageDrawable(_play_image);
        } else if (_player.isPlaying()) {
            _button.clearAnimation();
            _button.setImageDrawable(_stop_image);
        } else if (_player.isLoading()) {
            startLoadingAnimation();
        } else {
            _button.clearAnimation();
            _button.setImageDrawable(_play_image);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Si se pulsaron los botones de volumen desde la activity
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Obtenemos el AudioManager del sistema
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            // Obtenemos el nuevo valor de volumen para el stream de audio
            int newVolumeValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Each key press moves the volume index by one step, for example from 7 to 6 on volume
            // down, and checkVolumeSeek then moves the seek bar to match.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                newVolumeValue--;
            } else {
                newVolumeValue++;
            }
            // Fijamos el nuevo valor de volumen
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeValue, 0);
            checkVolumeSeek();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        } 
    }

    private void checkVolumeSeek() {
        try {
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            // The seek bar's maximum equals the stream's maximum index, so its progress maps one
            // to one onto the volume index, and the listener can pass progress straight to
            // setStreamVolume.
            _volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            _volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            _volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Vacio
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    AudioManager audioManager = (AudioManager) PlayerActivity.this.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // Metodos Internos

    public void player_button_pressed(View v) {
        if (_player == null) {
            initPlayer();
        }
        try {
            // A press during connection is ignored; otherwise the press toggles playback. Any
            // exception from starting or stopping goes to the same handler the decoder uses for
            // errors.
            if (_player.isLoading()) return;
            if (_player.isPlaying()) {
                stopPlayer();
            } else {
                startPlayer();
            }
        } catch (Exception e) {
            playerException(e);
        }
    }

    public void info_button_pressed(View v) {
        Intent infoIntent = new Intent(getBaseContext(), InfoActivity.class);
        startActivity(infoIntent);
    }

    public void web_button_pressed(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.radio-station.example"));
        startActivity(intent);
    }

    public void email_button_pressed(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:contact@radio-station.example"));
        startActivity(intent);
    }

    public void podcast_button_pressed(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ivoox.com/podcast-example-station_sq_f000000_1.html"));
        startActivity(intent);
    }

    public void twitter_button_pressed(View v) {
        Intent intent = null;
        try {
            // get the Twitter app if possible
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=examplestation"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // startActivity throws when no installed app handles the app scheme, which sends
            // control to the catch and opens the web page instead.
            startActivity(intent);
        } catch (Exception e) {
            // no Twitter app, revert to browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplestation"));
            startActivity(intent);
        }
    }

    public void facebook_button_pressed(View v) {

        Intent intent = null;

        try {
            // getPackageInfo throws when the named package is not installed, so the catch picks
            // the web page. Here the target is chosen before the single startActivity call.
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/Example-Station-000000000000000"));
        }

        startActivity(intent);
    }

    private void initPlayer() {
        if (_player != null) {
            // Only a player that is already bound needs stopping. getInstance returns the shared
            // Player, and registering this activity routes its posted callbacks here.
            stopPlayer();
        }
        _player = Player.getInstance();
        _player.setPlayerCallback(this);
        _button.clearAnimation();
        _button.setImageDrawable(_play_image);
    }

    private void startLoadingAnimation() {
        _button.setImageDrawable(_load_image);
        // Inicializamos un giro en un imageView
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The rotation pivots on the button's centre (0.5 of its own width and height) and turns
        // 360 degrees every 1500 ms at constant speed until clearAnimation; fill-after keeps the
        // last frame.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        _button.startAnimation(anim);
    }

    private void stopPlayer() {
        // The button always returns to the play image, but stop is sent only while the Player
        // still reports activity, so a call after the Player has stopped itself changes nothing
        // more.
        _button.clearAnimation();
        _button.setImageDrawable(_play_image);
        if (_player != null) {
            if (_player.isPlaying() || _player.isLoading()) {
                _player.stop();
            }           
        }
    }

    private void startPlayer() {
        // The loading animation starts first, so the button shows progress even when the check
        // below ends in the no-network dialog.
        startLoadingAnimation();

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        try {
            // A URL stream handler factory can be set only once per JVM, and any later call throws
            // an Error. The empty catch absorbs it, so each later start keeps the first factory,
            // which serves the icy protocol and leaves other protocols to the default handlers.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                public URLStreamHandler createURLStreamHandler(String protocol) {

                    return "icy".equals(protocol)? new IcyURLStreamHandler(): null;
                }
            });
        } catch (Throwable e) {
        }

        // Wi-Fi and mobile availability both lead to the same stream address. With neither
        // available, the UI is reset and a dialog reports no connection, with a button that only
        // closes it.
        if (mWifi.isAvailable()) {
            _player.play("http://ns5.emisionlocal.com:8024");
        } else if (mMobile != null && mMobile.isAvailable()) {
            _player.play("http://ns5.emisionlocal.com:8024");
        } else {
            stopPlayer();
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.error_internet));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {                       
                }
            });
            alert.show();
        }
    }

    // Player Callback

    public void playerException(Throwable e) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        // If a network is still connected or connecting, the failure is reported as a speed
        // problem and the play button is disabled; otherwise it is reported as no connection.
        if (Network.getInstance().checkNetwork(this)) {
            alert.setMessage(getString(R.string.error_speed));
            _button.setEnabled(false);
        } else {
            alert.setMessage(getString(R.string.error_internet));
        }

        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Stopping, releasing and clearing _player together make the next player_button_pressed
        // call go through initPlayer and build a fresh Player.
        stopPlayer();
        _player.release();
        _player = null;
        alert.show();
    }

    public void playerMetadata(String key, String value) {
    }

    public void playerAudioTrackCreated(AudioTrack audioTrack) {
    }

    public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs) {

    }

    public void playerStarted() {
        // Playback has begun, so the spinning load image is swapped for the stop image.
        _button.clearAnimation();
        _button.setImageDrawable(_stop_image);
    }

    public void playerStopped(int perf) {
        // Player.playerStopped clears both flags before posting this call, so stopPlayer only
        // resets the button here and does not call stop again.
        stopPlayer();
    }
}
