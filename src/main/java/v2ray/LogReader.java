/*
 * A singleton that runs the logcat tool as a child process. readLogs dumps the log buffer and
 * keeps the matching lines, and clear empties the buffer. Both block until logcat exits.
 */
package v2ray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and clears the device log through the logcat tool.
 */
public final class LogReader {
    private static final LogReader INSTANCE = new LogReader();

    public static LogReader getInstance() {
        return INSTANCE;
    }

    /** The lines of `logcat -d` that name packageName; a failed read throws. */
    public List<String> readLogs(final String packageName) throws IOException, InterruptedException {
        final Process process = new ProcessBuilder("logcat", "-d").start();
        final List<String> lines = new ArrayList<>();
        // The output is read in full before waitFor, so logcat never stalls on a full pipe; the
        // reader is closed even when reading fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // A plain substring match anywhere in the line, not a parsed field.
                if (line.contains(packageName)) {
                    lines.add(line);
                }
            }
        }
        final int code = process.waitFor();
        // Lines already read are discarded when logcat exits with a failure code.
        if (code != 0) {
            throw new IOException("logcat exited with " + code);
        }
        return lines;
    }

    /** Empties the device log; true when logcat did. */
    public boolean clear() throws IOException, InterruptedException {
        return new ProcessBuilder("logcat", "-c").start().waitFor() == 0;
    }
}
