// Stand-in for FFmpegKit: runs the machine's ffmpeg (Debian package) with the same arguments and waits for it.
package com.arthenica.ffmpegkit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegKit {

    /** The ffmpeg binary that runs the commands. */
    public static String ffmpegPath = "/usr/bin/ffmpeg";

    /**
     * Runs ffmpeg with the given arguments, synchronously.
     */
    public static FFmpegSession execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add(ffmpegPath);
        command.addAll(Arrays.asList(arguments));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int code;
        try {
            // Runs an external ffmpeg, unlike FFmpegKit, which runs its bundled library
            // in-process.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            code = process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            code = ReturnCode.CANCEL;
        } catch (Exception e) {
            byte[] message = String.valueOf(e).getBytes();
            output.write(message, 0, message.length);
            code = 1;
        }
        return new FFmpegSession(arguments, new ReturnCode(code), output.toString());
    }
}
