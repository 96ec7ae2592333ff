// Part of the stand-in server: drives it in-process for tests, with the plug-ins on the test class path.
// Lines go in as typed on the console; what the server and the plug-ins print comes back as text.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Session implements AutoCloseable {
    private final PrintStream saved = System.out;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public final StandinServer server;
    /** What enabling printed. */
    public final String started;

    /**
     * Starts a server in root with every plug-in on the class path, then sends the lines. A config that is not null
     * is written first as the named plug-in's config.yml.
     */
    public Session(File root, String plugin, String config, String... lines) throws IOException {
        if (config != null) {
            Files.createDirectories(root.toPath().resolve("plugins/" + plugin));
            Files.writeString(root.toPath().resolve("plugins/" + plugin + "/config.yml"), config);
        }
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        server = new StandinServer(root);
        server.loadClasspath(Thread.currentThread().getContextClassLoader());
        server.enable();
        for (String line : lines) {
            server.line(line);
        }
        started = take();
    }

    /** Sends console lines and returns what they printed. */
    public String send(String... lines) {
        for (String line : lines) {
            server.line(line);
        }
        return take();
    }

    private String take() {
        String text = buffer.toString(StandardCharsets.UTF_8);
        buffer.reset();
        return text;
    }

    @Override
    public void close() {
        server.stop();
        System.setOut(saved);
    }
}
