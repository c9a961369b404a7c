package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for RxFFmpeg's RxFFmpegInvoke (no registry serves RxFFmpeg). Instead of the bundled
 * native library it runs Debian's ffmpeg with the given arguments, the first being "ffmpeg", and
 * no standard input. Progress is read from ffmpeg's own "Duration:" and "time=" output; exit code
 * 0 gives onFinish, any other onError with ffmpeg's last message, and exit() stops the run, which
 * gives onCancel. Every callback arrives on the main thread.
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Process process;
    private volatile boolean cancelled;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Command runCommandRxJava(String[] command) {
        return new Command(command);
    }

    /**
     * Stops the run in progress, if any.
     */
    public void exit() {
        cancelled = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    /**
     * One ffmpeg run, started when it is subscribed to.
     */
    public class Command {
        private final String[] command;

        Command(String[] command) {
            this.command = command;
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            cancelled = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    execute(command, subscriber);
                }
            }, "ffmpeg").start();
        }
    }

    private void execute(String[] command, final RxFFmpegSubscriber subscriber) {
        String lastMessage = "";
        int exitCode;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            if (cancelled) {
                process.destroy();
            }
            process.getOutputStream().close();
            Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            long durationUs = 0;
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                // ffmpeg ends its progress lines with '\r' and the others with '\n'
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String text = line.toString().trim();
                line.setLength(0);
                if (text.isEmpty()) {
                    continue;
                }
                lastMessage = text;
                Matcher duration = DURATION.matcher(text);
                if (duration.find() && durationUs == 0) {
                    durationUs = toMicroseconds(duration);
                }
                Matcher time = TIME.matcher(text);
                if (time.find() && durationUs > 0) {
                    final long timeUs = toMicroseconds(time);
                    final int progress = (int) Math.min(100, timeUs * 100 / durationUs);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            subscriber.onProgress(progress, timeUs);
                        }
                    });
                }
            }
            if (line.length() > 0) {
                lastMessage = line.toString().trim();
            }
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            lastMessage = e.getMessage();
            exitCode = -1;
        } finally {
            process = null;
        }
        final int code = exitCode;
        final String message = lastMessage;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    subscriber.onCancel();
                } else if (code == 0) {
                    subscriber.onFinish();
                } else {
                    subscriber.onError(message);
                }
            }
        });
    }

    private static long toMicroseconds(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000000);
    }
}
