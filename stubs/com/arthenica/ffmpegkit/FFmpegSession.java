// Stand-in for FFmpegKit's FFmpegSession: the finished run's arguments, exit status and console output.
package com.arthenica.ffmpegkit;

public class FFmpegSession {

    private final String[] arguments;
    private final ReturnCode returnCode;
    private final String output;

    FFmpegSession(String[] arguments, ReturnCode returnCode, String output) {
        this.arguments = arguments;
        this.returnCode = returnCode;
        this.output = output;
    }

    public String[] getArguments() {
        return arguments;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** ffmpeg's console output (stdout and stderr). */
    public String getOutput() {
        return output;
    }
}
