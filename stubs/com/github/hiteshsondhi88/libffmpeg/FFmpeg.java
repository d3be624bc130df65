// Stand-in for the ffmpeg wrapper library: runs the machine's own `ffmpeg` (found on the PATH)
// and reports to the handlers on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which runs the binary it installs on the device, execute starts a host
 * process, posts each output line to onProgress, then onSuccess or onFailure by exit code, then
 * onFinish.
 */
public class FFmpeg {
    private static FFmpeg instance;

    private boolean running;

    private FFmpeg() {
    }

    /**
     * The context is ignored here, while the library uses it to find the app's own files folder
     * for its binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Reports onSuccess when an executable `ffmpeg` is on the PATH, onFailure otherwise. */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Unlike the library, which copies its bundled binary into app storage and throws
        // FFmpegNotSupportedException on a CPU it does not support, this stub never throws and
        // only searches the PATH.
        final boolean found = findBinary() != null;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (found) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        });
    }

    /** Runs `ffmpeg` with exactly these arguments on a background thread. */
    public void execute(String[] args, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = true;
        }
        final List<String> command = new ArrayList<String>();
        String binary = findBinary();
        command.add(binary != null ? binary : "ffmpeg");
        if (args != null) {
            for (String arg : args) {
                command.add(arg);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder output = new StringBuilder();
                boolean ok = false;
                try {
                    ProcessBuilder builder = new ProcessBuilder(command);
                    builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
                    builder.redirectErrorStream(true);
                    Process process = builder.start();
                    Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
                    StringBuilder line = new StringBuilder();
                    int c;
                    while ((c = reader.read()) != -1) {
                        if (c == '\r' || c == '\n') {
                            flushLine(line, output, handler);
                        } else {
                            line.append((char) c);
                        }
                    }
                    flushLine(line, output, handler);
                    reader.close();
                    ok = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e.toString()).append('\n');
                }
                final boolean success = ok;
                final String result = output.toString();
                synchronized (FFmpeg.this) {
                    running = false;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(result);
                        } else {
                            handler.onFailure(result);
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }

    private void flushLine(StringBuilder line, StringBuilder output, final ExecuteBinaryResponseHandler handler) {
        if (line.length() == 0) {
            return;
        }
        final String text = line.toString();
        line.setLength(0);
        output.append(text).append('\n');
        post(new Runnable() {
            @Override
            public void run() {
                handler.onProgress(text);
            }
        });
    }

    private static String findBinary() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir.isEmpty() ? "." : dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
