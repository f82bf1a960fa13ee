/*
 * Checks where ConfigManager's settings come from. init applies a configuration cached in the
 * config file. requestConfig replaces it with the server's answer, updating the cache file, the
 * prefs, AdConfigHolder and DspConfigStore. A not-OK answer leaves the version in prefs and in the
 * file as they were.
 */
package com.bririvan.sdk.reporting;

import com.bririvan.sdk.ServerTest;
import com.bririvan.sdk.adconfig.AdConfigHolder;
import com.bririvan.sdk.common.proto.Config;
import com.bririvan.sdk.common.proto.Configuration;
import com.bririvan.sdk.dsp.DspConfigStore;
import com.bririvan.sdk.helper.Logger;
import com.bririvan.sdk.prefs.AdReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest extends ServerTest {

    @Test
    public void cachedConfigIsAppliedThenTheRemoteOneReplacesItUnlessTheAnswerIsNotOk() throws Exception {
        File cache = Logger.getConfigFile(context);
        // The cache is written before init with one close-button entry under key 103, so its
        // arrival in dislikeMap proves the cached configuration was applied.
        Files.write(cache.toPath(), Configuration.ConfigurationResponse.newBuilder()
                .setConfiguration(Config.Configuration.newBuilder().putCloseButtons(103, "缓存")).build().toByteArray());
        ConfigManager manager = ConfigManager.InstanceHolder.INSTANCE;
        manager.init(context);
        assertEquals("缓存", AdConfigHolder.dislikeMap.get(103));

        manager.requestConfig();
        // The file may be rewritten while it is polled, so its length and parsed version are
        // checked together; parse yields the default instance for unreadable bytes instead of
        // throwing.
        await(() -> cache.length() > 0 && "1.0.1".equals(parse(cache).getConfiguration().getVersion()));
        assertEquals("1.0.1", AdReporter.getString(context, "DM_SDK_COMMON_CONFIG_VERSION", ""));
        assertEquals("wx-stand-in", AdReporter.getString(context, "DM_SDK_COMMON_THIRD_WX_APP_ID", ""));
        assertEquals("dm-reward-1", AdConfigHolder.mediaOptions.get(0).getAdpId());
        assertEquals("dm-app-1", DspConfigStore.dspOptions.get(0).getUnionAppid());

        // With the server's configuration cleared, the next answer is not OK; the test waits for
        // the ERROR status in the log before checking nothing changed.
        server.configuration = null;
        manager.requestConfig();
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("StatusCode = ERROR")));
        assertEquals("1.0.1", AdReporter.getString(context, "DM_SDK_COMMON_CONFIG_VERSION", ""));
        assertEquals("1.0.1", parse(cache).getConfiguration().getVersion());
    }

    private static Configuration.ConfigurationResponse parse(File file) {
        try {
            return Configuration.ConfigurationResponse.parseFrom(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return Configuration.ConfigurationResponse.getDefaultInstance();
        }
    }
}
