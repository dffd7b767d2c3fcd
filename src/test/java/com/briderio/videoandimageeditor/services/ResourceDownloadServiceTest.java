package com.briderio.videoandimageeditor.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/**
 * The font pack and a sticker pack, downloaded by the service from a server on this machine (the
 * "resource.download.url" setting) into the app's .fonts and .stickers/<group> folders.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadServiceTest {

    private HttpServer server;
    /** The file ids asked for, in order. */
    private final List<String> requested = new ArrayList<>();
    private volatile boolean failing;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", exchange -> {
            String id = exchange.getRequestURI().getQuery().substring("id=".length());
            synchronized (requested) {
                requested.add(id);
            }
            byte[] body = content(id);
            exchange.sendResponseHeaders(failing ? 404 : 200, failing ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!failing) out.write(body);
            }
        });
        server.start();
        System.setProperty("resource.download.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/file?id=%s");
    }

    @After
    public void stopServer() {
        System.clearProperty("resource.download.url");
        server.stop(0);
    }

    /** What the test server hands out for a file id. */
    private static byte[] content(String id) {
        return ("file " + id).getBytes(StandardCharsets.UTF_8);
    }

    /** Runs one request through the service and returns the results it reported, in order. */
    private List<Intent> download(String groupId) {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent result = PendingIntent.getBroadcast(app, 0, new Intent("download-result"), PendingIntent.FLAG_MUTABLE);
        Intent request = new Intent(app, ResourceDownloadService.class)
                .putExtra("pending_result", result)
                .putExtra("stickerGroupId", groupId);
        Robolectric.setupService(ResourceDownloadService.class).onHandleWork(request);
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void fontPackLandsInTheFontsFolder() throws Exception {
        List<Intent> results = download("92");

        assertEquals(23, requested.size());
        File fonts = new File(AppUtils.getFontsDirectory());
        assertArrayEquals(content(requested.get(0)), Files.readAllBytes(new File(fonts, "Fancy.ttf").toPath()));
        assertArrayEquals(content(requested.get(22)), Files.readAllBytes(new File(fonts, "Elegant.ttf").toPath()));
        assertEquals(23, fonts.list((dir, name) -> name.endsWith(".ttf")).length);
        assertEquals("service-started", results.get(0).getStringExtra("RESULT"));
        assertEquals("download-success", results.get(1).getStringExtra("RESULT"));
        assertEquals("92", results.get(1).getStringExtra("stickerGroupId"));
    }

    @Test
    public void stickerPackLandsInItsGroupFolder() throws Exception {
        List<Intent> results = download("1");

        File group = new File(AppUtils.getStickersDirectory(), "1");
        assertEquals(45, group.list().length);
        assertArrayEquals(content(requested.get(0)), Files.readAllBytes(new File(group, "1.png").toPath()));
        assertArrayEquals(content(requested.get(44)), Files.readAllBytes(new File(group, "45.png").toPath()));
        assertEquals("download-success", results.get(1).getStringExtra("RESULT"));
    }

    @Test
    public void failedFontReportsTheFailure() throws Exception {
        failing = true;
        List<Intent> results = download("92");

        assertEquals(1, requested.size());
        assertEquals(2, results.size());
        assertNull(results.get(1).getStringExtra("RESULT"));
        assertFalse(new File(AppUtils.getFontsDirectory(), "Fancy.ttf").exists());
    }
}
