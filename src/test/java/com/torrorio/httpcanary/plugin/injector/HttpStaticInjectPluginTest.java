package com.torrorio.httpcanary.plugin.injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.megatronking.netbare.http.ufc7b;
import com.github.megatronking.netbare.http.ufc8c;
import com.github.megatronking.netbare.http.ufc8d;
import com.github.megatronking.netbare.ip.Protocol;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc71.ufc85;
import com.github.megatronking.netbare.ufc78.ufc71_2;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.db.HttpStaticInjector;
import com.torrorio.httpcanary.db.Regular;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;

/** A rewrite rule for a page, run by the HTTP gateway, edits the reply's header and body. */
@RunWith(RobolectricTestRunner.class)
public class HttpStaticInjectPluginTest {

    @Test
    public void matchingReplyIsRewritten() throws Exception {
        HttpStaticInjector rule = new HttpStaticInjector();
        rule.setName("rule");
        rule.setSchema("http://a.test/page");
        rule.setResHeaders(Collections.singletonList(new RewriteKeyValue("X-Served", "rewritten", RewriteKeyValue.TYPE_CUSTOM)));
        rule.setResBodyRegulars(Collections.singletonList(new Regular(null, "r", false, "world", "there!")));
        HttpStaticInjectPlugin plugin = new HttpStaticInjectPlugin("inject.1", rule);
        ufc8c gateway = new ufc8d(Collections.singletonList(() -> new ufc7b(plugin)), null)
                .ﱱ(ufc71_2.ﱰ(Protocol.TCP, "10.0.0.3", 80, "r1"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        gateway.ﱰ((ufc84) null, ByteBuffer.wrap("GET /page HTTP/1.1\r\nHost: a.test\r\n\r\n".getBytes()), b -> { });
        gateway.ﱰ((ufc85) null, ByteBuffer.wrap(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 11\r\n\r\n"
                + "hello world").getBytes()), b -> out.write(b.array(), b.position(), b.remaining()));

        assertEquals("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 12\r\nX-Served: rewritten\r\n\r\n"
                + "hello there!", out.toString());
        assertTrue(Capture.getInstance().isFlagged("r1"));
    }
}
