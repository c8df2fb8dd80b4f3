package team.anterra.player;

import android.content.ContentValues;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import team.anterra.player.epg.EPGContentProvider;
import team.anterra.player.epg.EpgDatabase;

/**
 * The host's part in tests: the manifest's content providers, and WorkManager running each work
 * on the calling thread (Robolectric runs neither).
 */
public final class TestSupport {
    private static final String AUTHORITY = "team.halva.android.stb.tvplayerplus.release";

    /** Each test starts as a new process would: empty databases, then the providers on them. */
    public static void installProviders() {
        ReflectionHelpers.setStaticField(SourceDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(EpgDatabase.class, "instance", null);
        Robolectric.setupContentProvider(BaseContentProvider.class, AUTHORITY + ".base");
        Robolectric.setupContentProvider(EPGContentProvider.class, AUTHORITY + ".epg");
    }

    /** A fresh WorkManager for this test's application, as WorkManager.initialize would make. */
    public static void initWorkManager(Context context) {
        Executor direct = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(direct).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new TaskExecutor() {
            public void postToMainThread(Runnable runnable) { runnable.run(); }
            public Executor getMainThreadExecutor() { return direct; }
            public void executeOnBackgroundThread(Runnable runnable) { runnable.run(); }
            public Thread getBackgroundExecutorThread() { return Thread.currentThread(); }
            public Executor getBackgroundExecutor() { return direct; }
        }, true));
    }

    /** A user playlist saved as the sources screen saves it, from a local file, then loaded. */
    public static long addPlaylist(Context context, String m3u) throws IOException {
        File file = new File(context.getFilesDir(), "list.m3u");
        Files.write(file.toPath(), m3u.getBytes(StandardCharsets.UTF_8));
        long id = SourceDatabase.nextSourceId(context);
        ContentValues values = new ContentValues();
        values.put("id_source", id);
        values.put("type", "P");
        values.put("typeapi", "m3u");
        values.put("url", file.getPath());
        SourceDatabase.getInstance(context).getWritableDatabase().insert("sources", null, values);
        DbSource.loadSource(context, id).syncChannels();
        return id;
    }
}
