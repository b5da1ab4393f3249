package com.belrazo.mepwl.acra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belrazo.testing.AppStart;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A crash of the app, caught by the crash reporting that the app sets up at its start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashIsWrittenWithTheLogAsTheLastCrash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ACRA sets itself up once a process, and the tests run their apps in one: set it up again
        // for this app, as its start (WLApp) does.
        Field setUp = ACRA.class.getDeclaredField("mApplication");
        setUp.setAccessible(true);
        setUp.set(null, null);
        CrashReportManager.getInstance().init(app);
        AppStart.launch();
        File log = new File(app.getFilesDir(), "log.txt");
        Files.write(log.toPath(), "before the crash".getBytes(StandardCharsets.UTF_8));

        ProcessEnd end = new ProcessEnd();
        System.setSecurityManager(end);
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            assertTrue("the process is ended", end.requested.await(10, TimeUnit.SECONDS));
        } finally {
            System.setSecurityManager(null);
        }

        // Silent: the report goes out at once, asking no one.
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(SenderService.class.getName(), send.getComponent().getClassName());
        Robolectric.buildIntentService(SenderService.class, send).create().handleIntent();
        String crash = new String(Files.readAllBytes(new File(app.getFilesDir(), "binder.data/lastcrash.exception").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(crash, crash.contains("IllegalStateException: boom"));
        assertTrue(crash, crash.endsWith("before the crash"));
        assertEquals(0, log.length());
    }

    /** Stands in for the system ending the app's process after a crash: the thread asking stops there. */
    private static final class ProcessEnd extends SecurityManager {
        final CountDownLatch requested = new CountDownLatch(1);

        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            requested.countDown();
            while (true) {
                LockSupport.park(this);
            }
        }
    }
}
