/*
 * Builds a HeartbeatController over a store for "app-id", one heartbeat source, an executor that
 * runs each task on the calling thread and a user agent fixed at "editor/1.0". decode undoes the
 * header's encoding: URL-safe base64 without padding or line breaks, then gzip, then UTF-8 JSON.
 * Two flushes on the same day give one entry with today's UTC date. A second header read comes
 * back with no heartbeats.
 */
package app.heartbeat;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.tasks.Task;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.useragent.UserAgentSource;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatControllerTest {

    private static JSONObject decode(Task task) throws Exception {
        // getResult can be read at once because the executor runs each task before the call
        // returns.
        byte[] gzip = Base64.decode((String) task.getResult(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void flushedHeartbeatIsEncodedInHeaderOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserAgentSource agent = () -> "editor/1.0";
        HeartbeatController controller = new HeartbeatController(
                () -> new HeartbeatStore(context, "app-id"),
                Set.of(new HeartbeatSource() { }),
                Runnable::run,
                () -> agent,
                context);

        controller.flushHeartbeats();
        // The second flush on the same day adds no second date, so the header holds one entry with
        // one date.
        controller.flushHeartbeats();
        JSONObject header = decode(controller.getHeartbeatsHeader());

        // The expected date is formatted in UTC with the same day pattern as the header.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2", header.getString("version"));
        assertEquals(1, header.getJSONArray("heartbeats").length());
        JSONObject entry = header.getJSONArray("heartbeats").getJSONObject(0);
        assertEquals("editor/1.0", entry.getString("agent"));
        assertEquals("[\"" + day.format(new Date()) + "\"]", entry.getJSONArray("dates").toString());
        // Reading the header took the stored heartbeats, so a second read has none.
        assertEquals(0, decode(controller.getHeartbeatsHeader()).getJSONArray("heartbeats").length());
    }
}
