package com.briderio.videoandimageeditor.services.mediaprocessing;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.app.JobIntentService;

import com.briderio.videoandimageeditor.activities.MediaProcessingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.constants.EditFile;
import app.constants.MediaUnit;
import app.constants.MediaUnitsEdit;
import app.project.model.ClipEditSettings;
import app.util.AppUtils;
import media.MediaInfo;

/**
 * Test helper: clips made with ffmpeg, models built as the editor builds them, and an export run
 * the way the app runs it. The export screen is started with the model; the job it enqueued is then
 * run on a worker thread, as JobScheduler would. Robolectric gives no PendingIntent for
 * createPendingResult, so the results go through a broadcast PendingIntent and are handed to the
 * screen's onActivityResult(987, code, data). On API 29+ the export moves its file into MediaStore,
 * which is here a folder of files.
 */
public class ExportRun {
    static final String RESULT_ACTION = "test.export.result";

    MediaProcessingActivity activity;
    JobInfo job;
    BaseVideoProcessor service;
    final List<Integer> codes = new ArrayList<>();
    final List<Intent> results = new ArrayList<>();
    private Thread worker;

    static File ffmpeg(File out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getAbsolutePath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new AssertionError(log);
        return out;
    }

    /** A 320x240 test picture with a tone. */
    static File clip(File dir, String name, int seconds, int rate) throws Exception {
        return ffmpeg(new File(dir, name), "-f", "lavfi", "-i", "testsrc=size=320x240:rate=" + rate,
                "-f", "lavfi", "-i", "sine", "-t", String.valueOf(seconds), "-shortest", "-pix_fmt", "yuv420p");
    }

    /** ffprobe's value(s) of entries for the first stream of kind ("v" or "a"), comma separated. */
    public static String probe(File file, String kind, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", kind + ":0", "-show_entries", entries,
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    public static double duration(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                file.getAbsolutePath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return Double.parseDouble(out);
    }

    /** The part of width w and height h at (x, y) of the frame at t seconds, as rgb24. */
    public static byte[] frame(File file, double t, int x, int y, int w, int h) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(t), "-i", file.getAbsolutePath(), "-frames:v", "1",
                "-vf", "format=rgb24,crop=" + w + ":" + h + ":" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] out = p.getInputStream().readAllBytes();
        p.waitFor();
        return out;
    }

    /** The red, green and blue of the output frame at t seconds, at the pixel (x, y). */
    public static int[] rgb(File file, double t, int x, int y) throws Exception {
        byte[] out = frame(file, t, x, y, 1, 1);
        return new int[]{out[0] & 255, out[1] & 255, out[2] & 255};
    }

    /**
     * The box {left, top, right, bottom} of the rows and columns of the frame's left half, top three
     * fifths, with two or more pixels that differ between the times t1 and t2 (testsrc's moving
     * parts lie outside it; a lone pixel is the encoder's), or null.
     */
    public static int[] changes(File file, double t1, double t2) throws Exception {
        String[] size = probe(file, "v", "stream=width,height").split(",");
        int w = Integer.parseInt(size[0]) / 2, h = Integer.parseInt(size[1]) * 3 / 5;
        byte[] a = frame(file, t1, 0, 0, w, h), b = frame(file, t2, 0, 0, w, h);
        int[] rows = new int[h], columns = new int[w];
        for (int i = 0; i < w * h; i++) {
            int d = 0;
            for (int c = 3 * i; c < 3 * i + 3; c++) d += Math.abs((a[c] & 255) - (b[c] & 255));
            if (d > 150) {
                rows[i / w]++;
                columns[i % w]++;
            }
        }
        int[] box = {-1, -1, -1, -1};
        for (int x = 0; x < w; x++) {
            if (columns[x] > 1) {
                box[0] = box[0] < 0 ? x : box[0];
                box[2] = x;
            }
        }
        for (int y = 0; y < h; y++) {
            if (rows[y] > 1) {
                box[1] = box[1] < 0 ? y : box[1];
                box[3] = y;
            }
        }
        return box[0] < 0 ? null : box;
    }

    /** The mean volume in dB of the sound from t seconds on for length seconds, through the audio filter. */
    public static double volume(File file, double t, double length, String filter) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-ss", String.valueOf(t), "-t", String.valueOf(length), "-i", file.getAbsolutePath(),
                "-af", filter + ",volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return Double.parseDouble(log.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1"));
    }

    /** A clip as the gallery lists it (MediaInfo) with fresh edit settings. */
    static MediaUnit unit(File file, int type, int width, int height, long durationMs) {
        MediaInfo info = new MediaInfo(file.getName(), file.getAbsolutePath(), 1, type);
        info.width = width;
        info.height = height;
        info.duration = durationMs;
        info.hasAudio = true;
        info.fileSize = file.length();
        info.bitrate = durationMs > 0 ? file.length() * 8000 / durationMs : 0;
        MediaUnit unit = new MediaUnit();
        unit.media = info;
        unit.editInfo = new ClipEditSettings(info);
        return unit;
    }

    /** The model EditMediaActivity hands to the export screen on Save. */
    static MediaUnitsEdit model(int type, MediaUnit... units) {
        MediaUnitsEdit model = new MediaUnitsEdit();
        model.index = type;
        for (MediaUnit unit : units)
            model.addUnit(unit);
        EditFile source = new EditFile(units[0].media.path);
        source.ensurePrefixedName();
        model.label = new File(AppUtils.getDirectoryForType(type), source.getFileName()).getAbsolutePath();
        return model;
    }

    /** The device's MediaStore for the test: each row is a file, so the exported copy can be probed. */
    public static class MediaStoreFiles extends ContentProvider {
        static File dir;
        private int rows;

        static File file(Uri uri) {
            return new File(dir, uri.getLastPathSegment());
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++rows); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 1; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }
    }

    public ExportRun start(MediaUnitsEdit model) throws Exception {
        // JobIntentService keeps each service's enqueuer, with the JobScheduler of its day, in a static map
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        MediaStoreFiles.dir = java.nio.file.Files.createTempDirectory("mediastore").toFile();
        Robolectric.buildContentProvider(MediaStoreFiles.class).create(MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MediaProcessingActivity.class,
                new Intent().putExtra("IntentData_Video_salon", model)).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        job = jobs.get(jobs.size() - 1);
        @SuppressWarnings("unchecked")
        Class<? extends BaseVideoProcessor> type = (Class<? extends BaseVideoProcessor>) Class.forName(job.getService().getClassName());
        service = Robolectric.buildService(type).create().get();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(getResultCode());
                results.add(intent);
                shadowOf(activity).callOnActivityResult(BaseVideoProcessor.requestCode, getResultCode(), intent);
            }
        }, new IntentFilter(RESULT_ACTION), Context.RECEIVER_NOT_EXPORTED);
        PendingIntent result = PendingIntent.getBroadcast(app, BaseVideoProcessor.requestCode,
                new Intent(RESULT_ACTION).setPackage(app.getPackageName()), PendingIntent.FLAG_MUTABLE);
        Intent work = new Intent().putExtra("IntentData_Video_salon", model).putExtra("pending_result", result);
        worker = new Thread(() -> service.onHandleWork(work));
        worker.start();
        return this;
    }

    /** Idles the main looper (results, the stop receiver) until the job is done or until stop. */
    ExportRun runUntil(java.util.function.BooleanSupplier stop) throws Exception {
        while (worker.isAlive() && !stop.getAsBoolean()) {
            shadowOf(getMainLooper()).idle();
            worker.join(20);
        }
        shadowOf(getMainLooper()).idle();
        return this;
    }

    public ExportRun finish() throws Exception {
        return runUntil(() -> false);
    }

    /** The name part of the code 0 result: "!a@" + the MediaStore uri when the file went there. */
    String resultName() {
        return results.get(codes.indexOf(0)).getStringExtra("RESULT").split("\\|\\|##")[0];
    }

    /** The file of the code 0 result "name||##path||##type": the MediaStore copy when the name is "!a@" + its uri. */
    public File output() {
        int i = codes.indexOf(0);
        if (i < 0) throw new AssertionError("no result 0, codes " + codes);
        String[] parts = results.get(i).getStringExtra("RESULT").split("\\|\\|##");
        return parts[0].startsWith("!a@") ? MediaStoreFiles.file(Uri.parse(parts[0].substring(3))) : new File(parts[1]);
    }
}
