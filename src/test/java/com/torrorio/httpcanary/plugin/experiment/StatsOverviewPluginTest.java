package com.torrorio.httpcanary.plugin.experiment;

import static org.junit.Assert.assertEquals;

import com.github.megatronking.netbare.http.ufc8c;
import com.github.megatronking.netbare.http.ufc8d;
import com.github.megatronking.netbare.ip.Protocol;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc78.ufc71_2;
import com.torrorio.httpcanary.Wait;
import com.torrorio.httpcanary.capture.CaptureService;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.db.Plugin;
import com.torrorio.httpcanary.model.ExperimentPlugin;
import com.torrorio.httpcanary.plugin.PluginInterceptorFactory;
import com.torrorio.httpcanary.plugin.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import jxl.Sheet;
import jxl.Workbook;

/** The statistics plugin writes a row per exchange seen to a sheet when capture stops. */
@RunWith(RobolectricTestRunner.class)
public class StatsOverviewPluginTest {

    /** Whether the plugin's background job is still writing (jxl cannot read half a file). */
    private static boolean writing() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(StatsOverviewPlugin.class.getName()));
    }

    @Test
    public void sheetIsWrittenWhenCaptureStops() throws Exception {
        ExperimentPlugin info = new ExperimentPlugin();
        info.id = info.name = "experiment.stats";
        info.implementation = StatsOverviewPlugin.class.getName();
        PluginManager.Holder.get().add(Plugin.createExperimentPlugin(info));
        ServiceController<CaptureService> service = Robolectric.buildService(CaptureService.class).create().startCommand(0, 1);

        ufc8c gateway = new ufc8d(Collections.singletonList(PluginInterceptorFactory.createFactory()), null)
                .ﱱ(ufc71_2.ﱰ(Protocol.TCP, "127.0.0.1", 80, "s1"));
        gateway.ﱰ((ufc84) null, ByteBuffer.wrap("GET /s HTTP/1.1\r\nHost: h\r\n\r\n".getBytes()), b -> { });
        gateway.ﱰ((ufc85) null, ByteBuffer.wrap("HTTP/1.1 404 No\r\nContent-Length: 0\r\n\r\n".getBytes()), b -> { });
        gateway.ﱰ((ufc85) null);
        service.destroy();

        File dir = new File(AppConfig.STORAGE_DIR, "plugins/StatsOverview");
        Wait.until(() -> dir.list() != null && dir.list().length == 1 && !writing());
        Sheet sheet = Workbook.getWorkbook(dir.listFiles()[0]).getSheet(0);
        assertEquals("URL", sheet.getCell(0, 0).getContents());
        assertEquals("http://h/s", sheet.getCell(0, 1).getContents());
        assertEquals("GET", sheet.getCell(3, 1).getContents());
        assertEquals("404", sheet.getCell(4, 1).getContents());
    }
}
