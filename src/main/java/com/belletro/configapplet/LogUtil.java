/*
 * Writes text log lines to a file named from a path and prefix, or given outright, and echoes
 * every message to standard output. Either constructor stores the path in a static field and
 * creates missing parent folders, so all instances share the file set most recently. InitializeLog
 * truncates the file with the current date, while the other writes append one line each, opening
 * and closing the file on every call.
 */
package com.belletro.configapplet;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    private static final String EOL = System.getProperty("line.separator");
    /**
     * Static, so constructing another LogUtil redirects writes from every existing instance.
     */
    private static String fileName;

    public LogUtil(String path, String prefix) {
        // create the log
        DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date now = new Date();
        String dateFormatted = df.format(now);
        String filename = prefix + "_" + dateFormatted + ".txt";
        // path is joined without a separator, so it must end with one; e.g. "logs/" and "app" give
        // logs/app_yyyyMMdd_HHmmss.txt.
        String absoluteFilename = path + filename;

        Init(absoluteFilename);
    }

    public LogUtil(String absoluteFilename) {
        Init(absoluteFilename);
    }

    private static void Init(String absoluteFilename) {
        fileName = absoluteFilename;
        try {
            // make sure the folder exists
            File f = new File(fileName);
            File parent_directory = f.getParentFile();
            if (parent_directory != null && !parent_directory.exists()) {
                parent_directory.mkdirs();
            }
        } catch (Exception ex) {
            System.out.println("Failed to create log directory.");
        }
    }

    public void InitializeLog() {
        WriteToLog(new Date().toString(), false);
    }

    public void WriteToLog(String message) {
        WriteToLog(message, true);
    }

    public void WriteToLog(String message, boolean append) {
        try (FileWriter writer = new FileWriter(fileName, append)) {
            writer.write(message + EOL);
        } catch (Exception ex) {
            System.out.println("Failed to write to log.");
        }
        // The echo still happens when the file write fails.
        System.out.println(message);
    }

    public void WriteToLog(String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            WriteToLog(lines[i]);
        }
    }

    public void WriteToLog(StackTraceElement[] trace) {
        for (int i = 0; i < trace.length; i++) {
            WriteToLog(trace[i].toString());
        }
    }
}
