package com.belrazo.mepwl.acra;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.ui.util.LogFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * An ACRA sender that keeps only the most recent crash, written to "lastcrash.exception" in the
 * crash directory.
 */
public class LastCrashReportSender implements ReportSender {

    private static final String TAG = LastCrashReportSender.class.getSimpleName();

    /**
     * Store for the application's context.
     */
    private final Context appContext;

    /**
     * Store for the folder path where reports should be stored.
     */
    private String crashDirPath;

    /**
     * Default constructor.
     *
     * @param context used by default
     */
    public LastCrashReportSender(Context context) {
        this(context, null);
    }

    /**
     * Default constructor.
     *
     * @param context used by default
     * @param crashDirPath where crash reports should be stored
     *
     */
    public LastCrashReportSender(Context context, String crashDirPath) {
        this.appContext = context;
        this.crashDirPath = crashDirPath;
        // With a null path, the crash directory falls back to filesDir/binder.data.
        if (this.crashDirPath == null) {
            this.crashDirPath = getCrashDirectory(context);
        }
    }

    private String getCrashDirectory(Context context) {
        // The directory is created here if it is missing, so later writes into it have a parent.
        File crashDirectory = new File(context.getFilesDir(), "binder.data");
        if (!crashDirectory.exists()) {
            crashDirectory.mkdirs();
        }
        return crashDirectory.getAbsolutePath();
    }

    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
        // A null report is ignored and nothing is written.
        if (errorContent == null) {
            return;
        }

        if (!TextUtils.isEmpty(crashDirPath)) {
            File dir = new File(crashDirPath);
            File crashFile = new File(dir, "lastcrash.exception");
            String msg = errorContent.toString();
            File logFile = new File(context.getFilesDir(), "log.txt");
            try {
                if (!StringUtils.isBlank(msg)) {
                    // The write does not append, so each crash replaces the previous report. A
                    // blank report skips this write, but the log may still be appended below.
                    FileUtils.writeStringToFile(crashFile, msg + "\r\n", "utf-8");
                }
                // After the crash text, the contents of log.txt are appended to the same file when it
                // exists; the log is cleared once copied.
                if (logFile.exists()) {
                    copyLogToCrashReport(logFile, crashFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void copyLogToCrashReport(File srcFile, File crashFile) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcFile);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            // The final true appends to crashFile instead of overwriting the crash text.
            FileUtils.writeByteArrayToFile(crashFile, buffer ,true);
            LogFileUtil.clear(srcFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }
}
