package com.belrazo.mepwl.acra;

import android.content.Context;
import android.support.annotation.NonNull;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

/**
 * Makes ACRA's sender: crashes go to the last-crash file on the device, nowhere else.
 */
public class LogSenderFactory implements ReportSenderFactory {

    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull ACRAConfiguration config) {
        return new LastCrashReportSender(context);
    }
}
