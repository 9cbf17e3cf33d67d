/*
 * Gives each Robolectric test a running MockWebServer, a remote config file naming its two paths,
 * and cleared statics, then stops the server afterwards. Subclasses queue replies on server and
 * use waitFor to let asynchronous work reach the main looper.
 */
package com.free.camera.translator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.view.fragment.main.HistoryFragment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Each test starts as a new install: mockwebserver stands for both services, named by the remote config file. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MockWebServer server;

    @Before
    public void startServices() throws IOException {
        server = new MockWebServer();
        server.start();
        File config = File.createTempFile("remote_config", ".properties");
        try (FileWriter out = new FileWriter(config)) {
            // Colons are escaped with backslashes as the properties format allows; the translate
            // URL keeps its query so TranslateAsync can append "&sl=...".
            out.write("TRANSLATE_GOOGLE=" + server.url("/translate?client=gtx").toString().replace(":", "\\:") + "\n");
            out.write("getDataParam=" + server.url("/annotate").toString().replace(":", "\\:") + "\n");
        }
        System.setProperty("remote.config", config.getPath());
        // Clearing the URLs makes every test fetch the config again instead of reusing the last
        // test's.
        Const.TRANSLATE_GOOGLE = null;
        Const.getDataParam = null;
        // Static singletons would outlive the test's application and its database, so they are
        // reset.
        ReflectionHelpers.setStaticField(HistoryHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(HistoryFragment.class, "instance", null);
    }

    @After
    public void stopServices() throws IOException {
        server.shutdown();
        System.clearProperty("remote.config");
    }

    protected static MockResponse translation(String trans) {
        // The reply shape TranslateAsync parses: one sentence whose trans is the given text.
        return new MockResponse().setBody("{\"sentences\":[{\"trans\":\"" + trans + "\"}]}");
    }

    /** Runs the main looper until the condition holds, as answers come from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of 10 ms, about five seconds, before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met");
    }
}
