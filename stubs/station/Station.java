// Stand-in for the radio station's stream server, which can't be had here: serves the bytes of an
// audio file over HTTP on 127.0.0.1, in a loop at about a radio stream's pace (128 kbit/s), to each
// client until it hangs up.
package station;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

public class Station implements Closeable {

    private static final int CHUNK = 1600;
    private static final int CHUNK_MS = 100;

    private final byte[] audio;
    private final ServerSocket server = new ServerSocket();
    private final AtomicInteger clients = new AtomicInteger();

    public Station(int port, Path audioFile) throws IOException {
        audio = Files.readAllBytes(audioFile);
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        start(this::accept);
    }

    /** How many clients are being served now. */
    public int clients() {
        return clients.get();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private static void start(Runnable task) {
        Thread thread = new Thread(task, "Station");
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                start(() -> serve(socket));
            }
        } catch (IOException closed) {
            // close() ends the server.
        }
    }

    private void serve(Socket socket) {
        clients.incrementAndGet();
        try (socket) {
            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String line;
            while ((line = request.readLine()) != null && !line.isEmpty()) {
                // The request's headers are read and not needed.
            }
            OutputStream out = socket.getOutputStream();
            out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            for (int at = 0; ; at = at + CHUNK < audio.length ? at + CHUNK : 0) {
                out.write(audio, at, Math.min(CHUNK, audio.length - at));
                out.flush();
                Thread.sleep(CHUNK_MS);
            }
        } catch (IOException | InterruptedException hungUp) {
            // The client hung up.
        } finally {
            clients.decrementAndGet();
        }
    }
}
