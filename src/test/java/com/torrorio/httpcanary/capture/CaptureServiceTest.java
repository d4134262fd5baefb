package com.torrorio.httpcanary.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Starting and stopping the capture service switches capture on and off and tells listeners. */
@RunWith(RobolectricTestRunner.class)
public class CaptureServiceTest {

    @Test
    public void startAndStopAreReported() {
        List<String> heard = new ArrayList<>();
        Capture.getInstance().addListener(new CaptureListener() {
            public void onServiceStarted() { heard.add("started"); }
            public void onServiceStopped() { heard.add("stopped"); }
            public void onServiceUnsupported() { heard.add("unsupported"); }
        });
        ServiceController<CaptureService> service = Robolectric.buildService(CaptureService.class).create().startCommand(0, 1);
        assertTrue(Capture.getInstance().state.active);
        assertEquals(4, service.get().httpInterceptors.size());
        service.destroy();
        assertFalse(Capture.getInstance().state.active);
        assertEquals(List.of("started", "stopped"), heard);
    }
}
