/*
 * Runs ResourceDownloadService against an HTTP server on the loopback address, whose URL reaches
 * the service through a system property. The server records every file id it is asked for, in
 * order. It answers each with "file <id>" bytes, or with a bodiless 404 while failing is set.
 * Results come back through a broadcast PendingIntent to a receiver that records each result code
 * and intent. Tests compare the request count, the bytes written to the fonts or sticker folders,
 * and the order of the reports.
 */
package com.briderio.videoandimageeditor.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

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
    /**
     * Volatile because the handler reads it on the server's own thread while the test thread sets
     * it.
     */
    private volatile boolean failing;
    /** The result codes the service reported, in order, and their intents. */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below. A backlog of 0 leaves
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", exchange -> {
            // The query is expected to be exactly "id=<value>", so everything after the prefix is
            // taken as the id.
            String id = exchange.getRequestURI().getQuery().substring("id=".length());
            // Locked because the handler runs on the server's thread, not the test thread.
            synchronized (requested) {
                requested.add(id);
            }
            byte[] body = content(id);
            // A length of -1 sends the 404 with no body, so nothing is written while failing.
            exchange.sendResponseHeaders(failing ? 404 : 200, failing ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!failing) out.write(body);
            }
        });
        server.start();
        // The %s is where the service puts each file id. The port comes from the running server,
        // since it was chosen at bind time.
        System.setProperty("resource.download.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/file?id=%s");
    }

    @After
    public void stopServer() {
        // Cleared so a later test never picks up a URL for a server that has already stopped.
        System.clearProperty("resource.download.url");
        server.stop(0);
    }

    /** What the test server hands out for a file id. */
    private static byte[] content(String id) {
        // The body is derived from the id, so any saved file can be matched to the request that
        // produced it.
        return ("file " + id).getBytes(StandardCharsets.UTF_8);
    }

    /** Runs one request through the service, with its results sent back as the caller's PendingIntent sends them. */
    private void download(String groupId) {
        Application app = RuntimeEnvironment.getApplication();
        // A new receiver is registered on every call and before the service runs, so even the
        // first "service-started" report is recorded.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(getResultCode());
                results.add(intent);
            }
        }, new IntentFilter("download-result"), Context.RECEIVER_NOT_EXPORTED);
        // setPackage keeps the broadcast within the app. FLAG_MUTABLE lets the service attach its
        // result code and extras when it sends.
        PendingIntent result = PendingIntent.getBroadcast(app, 0,
                new Intent("download-result").setPackage(app.getPackageName()), PendingIntent.FLAG_MUTABLE);
        Intent request = new Intent(app, ResourceDownloadService.class)
                .putExtra("pending_result", result)
                .putExtra("stickerGroupId", groupId);
        // onHandleWork runs on the test thread. The idle that follows then delivers the queued
        // result broadcasts to the receiver.
        Robolectric.setupService(ResourceDownloadService.class).onHandleWork(request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fontPackLandsInTheFontsFolder() throws Exception {
        download("92");

        assertEquals(23, requested.size());
        File fonts = new File(AppUtils.getFontsDirectory());
        // The first and last requests land in Fancy.ttf and Elegant.ttf, which shows the files are
        // saved in the order they were fetched.
        assertArrayEquals(content(requested.get(0)), Files.readAllBytes(new File(fonts, "Fancy.ttf").toPath()));
        assertArrayEquals(content(requested.get(22)), Files.readAllBytes(new File(fonts, "Elegant.ttf").toPath()));
        assertEquals(23, fonts.list((dir, name) -> name.endsWith(".ttf")).length);
        // Two reports in order: code 3 carrying "service-started", then code 1 carrying
        // "download-success" with the group id.
        assertEquals(List.of(3, 1), codes);
        assertEquals("service-started", results.get(0).getStringExtra("RESULT"));
        assertEquals("download-success", results.get(1).getStringExtra("RESULT"));
        assertEquals("92", results.get(1).getStringExtra("stickerGroupId"));
    }

    @Test
    public void stickerPackLandsInItsGroupFolder() throws Exception {
        download("1");

        File group = new File(AppUtils.getStickersDirectory(), "1");
        // 45 stickers are saved as 1.png to 45.png, and the nth request becomes n.png, as checked
        // at both ends.
        assertEquals(45, group.list().length);
        assertArrayEquals(content(requested.get(0)), Files.readAllBytes(new File(group, "1.png").toPath()));
        assertArrayEquals(content(requested.get(44)), Files.readAllBytes(new File(group, "45.png").toPath()));
        assertEquals(List.of(3, 1), codes);
        assertEquals("download-success", results.get(1).getStringExtra("RESULT"));
    }

    @Test
    public void failedFontReportsTheFailure() throws Exception {
        failing = true;
        download("92");

        // The download stops at the first failed file, so only one request is made.
        assertEquals(1, requested.size());
        assertEquals(List.of(3, 2), codes);
        // The failure report, code 2, carries no RESULT extra, and no partial font file is left
        // behind.
        assertNull(results.get(1).getStringExtra("RESULT"));
        assertFalse(new File(AppUtils.getFontsDirectory(), "Fancy.ttf").exists());
    }
}
