/*
 * Robolectric tests for PlayerActivity, grouped by job: start, play and stop, stream failure, no
 * network, volume, info screen, links and leaving. Audio comes from one of two loopback servers on
 * port 8024: a Station streaming tone.wav, or silentStation, which keeps the player loading.
 * Network states are set on the ConnectivityManager shadow before setup() runs the lifecycle.
 * Background results reach the screen only through the main looper, so waitFor idles it while
 * polling. Player instances are compared across getInstance() calls to check when a fresh one is
 * built.
 */
package com.obtedor.radio6tenerife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import station.Station;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static final int PORT = 8024;

    /**
     * JUnit makes a new instance for each test, so each test gets its own controller;
     * buildActivity creates the activity but runs no lifecycle until setup().
     */
    private final ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class);
    /**
     * Exists before setup(), so offline() and the network shadows can reach its system services
     * before onCreate.
     */
    private final PlayerActivity activity = controller.get();

    // Job 1: start

    @Test
    public void startOpensThePlayerAndStartsLoading() throws Exception {
        try (ServerSocket silent = silentStation()) {
            controller.setup();
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            SeekBar volume = activity.findViewById(R.id.ui_seekbar_volume);
            // The bar's range and position must mirror the music stream; here both come from the
            // stream.
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
            assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());
            assertEquals(R.drawable.ic_button_player_load, image());
            assertTrue(Player.getInstance().isLoading());
        }
        // Closing the silent socket ends the pending connection, and the test expects the
        // resulting alert before it ends.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    // Job 2: play and stop

    @Test
    public void playsTheStationThenStopsOnPress() throws Exception {
        try (Station station = new Station(PORT, Paths.get("stubs/station/tone.wav"))) {
            controller.setup();
            // Waits until the player reports playing and the button shows stop, within about 5 s.
            waitFor(() -> Player.getInstance().isPlaying() && image() == R.drawable.ic_button_player_stop);
            // A pause and resume round must keep the stop image.
            controller.pause().resume();
            assertEquals(R.drawable.ic_button_player_stop, image());

            // The play image is asserted right after the click with no idling, so the switch has
            // to happen on the click itself.
            button().performClick();
            assertEquals(R.drawable.ic_button_player_play, image());
            // The station's count drops to 0 once the player closes its connection.
            waitFor(() -> station.clients() == 0);
            controller.pause().resume();
            assertEquals(R.drawable.ic_button_player_play, image());
            assertFalse(Player.getInstance().isPlaying());
        }
    }

    @Test
    public void pressWhileLoadingIsIgnored() throws Exception {
        try (ServerSocket silent = silentStation()) {
            controller.setup();
            // Accepting proves the player has connected and is now waiting for a reply.
            try (Socket connected = silent.accept()) {
                button().performClick();
                assertEquals(R.drawable.ic_button_player_load, image());
                // A second accept that times out after 500 ms shows the press opened no new
                // connection.
                silent.setSoTimeout(500);
                assertThrows(SocketTimeoutException.class, silent::accept);
            }
        }
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    // Job 3: stream failure

    @Test
    public void streamFailureWithNetworkUpReportsSpeedAndNextPressBuildsAFreshPlayer() throws Exception {
        // No server listens here, so the stream fails; Robolectric's default network counts as up,
        // which leads to the speed message.
        Player failed = Player.getInstance();
        controller.setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.error_speed), alertMessage());
        // After the speed alert the button is disabled, unlike the no-internet case.
        assertFalse(button().isEnabled());

        // Kept so the wait can recognize a second, new alert.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        try (ServerSocket silent = silentStation()) {
            // Calls the handler directly, since the button is disabled.
            activity.player_button_pressed(button());
            assertNotSame(failed, Player.getInstance());
            assertTrue(Player.getInstance().isLoading());
            // Accepting and closing at once makes the fresh player's attempt fail as well.
            silent.accept().close();
        }
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
    }

    @Test
    public void streamFailureWithNetworkDownReportsNoInternet() throws Exception {
        // The active network is disconnected but still flagged available (the true argument).
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        controller.setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.error_internet), alertMessage());
        // With the no-internet message the button stays enabled.
        assertTrue(button().isEnabled());
    }

    // Job 4: no network

    @Test
    public void noNetworkShowsAlertAndPlaysNothing() throws Exception {
        try (ServerSocket silent = silentStation()) {
            offline().setup();
            // The alert is already showing when setup() returns, with no idling.
            assertEquals(activity.getString(R.string.error_internet), alertMessage());
            assertFalse(Player.getInstance().isLoading());
            // Nothing connects within 500 ms, so no stream was attempted.
            silent.setSoTimeout(500);
            assertThrows(SocketTimeoutException.class, silent::accept);
        }
    }

    // Job 5: volume

    @Test
    public void volumeBarAndKeysSetTheMusicStream() {
        offline().setup();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = activity.findViewById(R.id.ui_seekbar_volume);
        // Even a set made in code must reach the music stream; 3 is asserted right away.
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The key is consumed (true) and raises the stream one step, 3 to 4, and the bar follows.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, volume.getProgress());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, volume.getProgress());
    }

    // Job 6: info screen

    @Test
    public void infoButtonOpensTheInfoScreen() {
        offline().setup();
        activity.findViewById(R.id.imageButtonInfo).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
        // Builds the info screen from the very intent the button sent.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        assertEquals(R.id.info_layout, shadowOf(info).getContentView().getId());
    }

    // Job 7: links

    @Test
    public void linkButtonsSendTheirAddresses() {
        offline().setup();
        assertEquals("http://www.radio-station.example", linkOf(R.id.imageButtonWeb));
        assertEquals("mailto:contact@radio-station.example", linkOf(R.id.imageButtonEmail));
        assertEquals("http://www.ivoox.com/podcast-example-station_sq_f000000_1.html", linkOf(R.id.imageButtonPodcast));
        assertEquals("twitter://user?user_id=examplestation", linkOf(R.id.imageButtonTwitter));
        assertEquals("https://www.facebook.com/Example-Station-000000000000000", linkOf(R.id.imageButtonFacebook));

        // Once a package with this name is installed, the same button sends an app-scheme address
        // instead of the web one.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/000000000000000", linkOf(R.id.imageButtonFacebook));
    }

    // Job 8: leaving

    @Test
    public void leavingWhilePlayingStopsAndReleasesThePlayer() throws Exception {
        try (Station station = new Station(PORT, Paths.get("stubs/station/tone.wav"))) {
            controller.setup();
            Player playing = Player.getInstance();
            waitFor(playing::isPlaying);
            // Full teardown while playing; the station then sees its client hang up.
            controller.pause().stop().destroy();
            waitFor(() -> station.clients() == 0);
            assertFalse(playing.isPlaying());
            // After release, getInstance() must return a different object.
            assertNotSame(playing, Player.getInstance());
        }
    }

    @Test
    public void leavingWhileLoadingStopsTheStream() throws Exception {
        try (ServerSocket silent = silentStation()) {
            controller.setup();
            try (Socket connected = silent.accept()) {
                controller.pause().stop().destroy();
                // The reply arrives only after teardown, so a player that kept the socket would
                // still be reading it.
                connected.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nsound".getBytes(StandardCharsets.ISO_8859_1));
                // If the player keeps the socket open, readAllBytes throws after 5 s and the test
                // fails.
                connected.setSoTimeout(5000);
                // Ends only when the player hangs up.
                connected.getInputStream().readAllBytes();
            }
        }
    }

    // Helpers

    private ImageButton button() {
        return activity.findViewById(R.id.ui_button_player);
    }

    private int image() {
        // Returns the resource id the button's drawable was created from, comparable with
        // R.drawable ids.
        return shadowOf(button().getDrawable()).getCreatedFromResId();
    }

    private String alertMessage() {
        // Throws a NullPointerException if no alert was ever shown.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        return shadowOf(alert).getMessage().toString();
    }

    private String linkOf(int buttonId) {
        activity.findViewById(buttonId).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Each link button must send ACTION_VIEW; the returned data string is its address.
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        return sent.getDataString();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Neither wifi nor mobile available. */
    private ActivityController<PlayerActivity> offline() {
        // Marks both types disconnected and unavailable (the false argument); the controller comes
        // back unstarted, so setup() runs under these conditions.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity()).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        return controller;
    }

    /** Takes the station's connections and never answers, so the player stays loading. */
    private static ServerSocket silentStation() throws Exception {
        // With a backlog of 5, the system completes the player's connection before accept() is
        // called, so the player connects and then waits for a reply that never comes.
        ServerSocket silent = new ServerSocket(PORT, 5, InetAddress.getLoopbackAddress());
        // accept() throws after 5 s instead of hanging if the player never connects.
        silent.setSoTimeout(5000);
        return silent;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 polls of 25 ms, about 5 s; idling the main looper lets posted UI updates
        // land.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition that never held fails here.
        assertTrue(condition.getAsBoolean());
    }
}
