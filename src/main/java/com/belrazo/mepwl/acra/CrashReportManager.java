/*
 * Configures ACRA crash reporting once at startup through a lazily created single instance. The
 * report is limited to version, device, custom data and stack trace fields, is collected silently,
 * and is passed to senders from LogSenderFactory. CPU and flavor values are then attached as
 * custom data.
 */
package com.belrazo.mepwl.acra;

import android.app.Application;
import android.os.Build;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;

public class CrashReportManager {

    private static CrashReportManager instance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static  CrashReportManager getInstance() {
        if (null == instance) {
            synchronized (CrashReportManager.class) {
                if (null == instance) {
                    instance = new CrashReportManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        try {
            ConfigurationBuilder builder = new ConfigurationBuilder(application)
                    .setCustomReportContent(
                            ReportField.APP_VERSION_CODE,
                            ReportField.APP_VERSION_NAME,
                            ReportField.ANDROID_VERSION,
                            ReportField.PHONE_MODEL,
                            ReportField.CUSTOM_DATA,
                            ReportField.STACK_TRACE
                    )
                    .setReportingInteractionMode(ReportingInteractionMode.SILENT);
            // Reports are delivered through the senders that LogSenderFactory creates.
            ACRAConfiguration config = builder
                    .setReportSenderFactoryClasses(LogSenderFactory.class)
                    .build();
            ACRA.DEV_LOGGING = false;
            ACRA.init(application, config);

            //add cpu info to crash report
            putCustomData("CPU", Build.CPU_ABI2);
            putCustomData("PRODUCT_FLAVOR", "");
        } catch (ACRAConfigurationException e) {
            // If the configuration fails to build, ACRA is never initialised and the custom-data
            // calls above are skipped.
            e.printStackTrace();
        }
    }

    private void putCustomData(String key, String value) {
        ACRA.getErrorReporter().putCustomData(key, value);
    }
}
