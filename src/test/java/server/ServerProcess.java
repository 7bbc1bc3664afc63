/*
 * Runs server.StandInServer in a child JVM on the test classpath and blocks in launch until GET
 * service/messages returns 200, giving up after 60 seconds. A daemon thread copies the child's
 * output into the console list, which is also the monitor that otp waits on; otpRead records how
 * far OTP matches have been consumed. launch must come before otp, console or stop: as a class
 * rule, before() and after() handle this; otherwise pair start(...) with stop() or close().
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;

/**
 * Runs the stand-in server (stubs/server) in its own JVM on a local port, waits until it answers,
 * reads its console (where it prints the OTP codes it "sends") and stops it. As a class rule
 * (forClass) it runs on the app's port for all the tests of a class.
 */
public final class ServerProcess extends ExternalResource implements AutoCloseable {
    /**
     * Resolved against the test JVM's working directory, so the relative folder only exists when
     * tests run from the project root.
     */
    private static final File DATA = new File(System.getProperty("user.dir"), "stubs/server/data");

    public final int port;
    /** e.g. http://127.0.0.1:8090/ */
    public final String baseUrl;
    private final File data;
    private final String today;
    private Process process;
    private List<String> console;
    /**
     * Index of the first console line after the last returned OTP, a single index for every
     * address; launch resets it to 0.
     */
    private int otpRead;

    private ServerProcess(int port, File data, String today) {
        this.port = port;
        this.baseUrl = "http://127.0.0.1:" + port + "/";
        this.data = data;
        this.today = today;
    }

    /** For a test class: {@code @ClassRule public static final ServerProcess server = ServerProcess.forClass();} */
    public static ServerProcess forClass() {
        return forClass("");
    }

    /** The same, with the server's day fixed (yyyy-MM-dd). */
    public static ServerProcess forClass(String today) {
        return new ServerProcess(8090, DATA, today);
    }

    @Override
    protected void before() throws Throwable {
        launch();
    }

    @Override
    protected void after() {
        try {
            stop();
        } catch (InterruptedException e) {
            // after() cannot throw InterruptedException, so the interrupt flag is restored for the
            // caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server on a free local port. */
    public static ServerProcess start() throws IOException, InterruptedException {
        int port;
        // Port 0 lets the OS choose a free port; this socket is closed before the child binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        return start(port);
    }

    /** Starts the server on the given local port (8090 is the app's server_url) and waits until it answers. */
    public static ServerProcess start(int port) throws IOException, InterruptedException {
        return start(port, DATA);
    }

    /** Starts the server on the given local port with the data files of the given folder. */
    public static ServerProcess start(int port, File data) throws IOException, InterruptedException {
        return new ServerProcess(port, data, "").launch();
    }

    /** Starts the server's process (again, after stop) with a fresh console, and waits until it answers. */
    public ServerProcess launch() throws IOException, InterruptedException {
        // A fresh list per launch, so a relaunch starts with an empty console while the earlier
        // reader thread only fills its own old list.
        List<String> lines = new ArrayList<>();
        console = lines;
        otpRead = 0;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // redirectErrorStream merges stderr into stdout, so stack traces also land in the console.
        Process p = new ProcessBuilder(java, "-Dtoday=" + today, "-cp", System.getProperty("java.class.path"), "server.StandInServer",
                String.valueOf(port), data.getAbsolutePath()).redirectErrorStream(true).start();
        process = p;
        // Destroys the child if the test JVM exits without stop; every launch adds one more hook.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
                // the process ended
            }
        }, "stand-in server console");
        reader.setDaemon(true);
        reader.start();
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "service/messages").openConnection();
                c.setConnectTimeout(1000);
                c.setReadTimeout(5000);
                // Any 200 counts as ready; until the server listens, connecting throws an
                // IOException and the loop retries.
                if (c.getResponseCode() == 200) return this;
            } catch (IOException notYet) {
                // not listening yet
            }
            // A dead child ends the wait at once instead of after the full 60 seconds, and stop
            // runs before the throw so no process is left behind.
            if (!p.isAlive() || System.currentTimeMillis() > deadline) {
                stop();
                throw new IOException("stand-in server did not start: " + console());
            }
            Thread.sleep(100);
        }
    }

    /** Waits for the next OTP the server printed for this phone number or e-mail, and returns its code. */
    public String otp(String who) throws InterruptedException {
        // Quoting makes a + in a phone number literal; find allows text around the match, so "OTP
        // for +1: 12345" yields "1234".
        Pattern p = Pattern.compile("OTP for " + Pattern.quote(who) + ": (\\d{4})");
        long deadline = System.currentTimeMillis() + 10_000;
        // Held locally so a relaunch during the wait cannot swap the monitor that wait is called
        // on.
        List<String> console = this.console;
        synchronized (console) {
            while (true) {
                // Starts at otpRead, so a line already returned is never matched twice and lines
                // before it are skipped for every address.
                for (int i = otpRead; i < console.size(); i++) {
                    Matcher m = p.matcher(console.get(i));
                    if (m.find()) {
                        otpRead = i + 1;
                        return m.group(1);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) throw new IllegalStateException("no OTP for " + who + " in " + console);
                // Releases the lock until the reader adds a line or the time left runs out, then
                // rescans.
                console.wait(left);
            }
        }
    }

    /** The server's console lines so far. */
    public List<String> console() {
        List<String> console = this.console;
        synchronized (console) {
            return new ArrayList<>(console);
        }
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // Blocks until the child has exited, so the process is gone when stop returns.
        process.waitFor();
    }

    @Override
    public void close() throws InterruptedException {
        stop();
    }
}
