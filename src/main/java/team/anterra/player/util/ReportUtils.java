package team.anterra.player.util;

import android.app.Activity;
import android.content.Context;

import io.sentry.Attachment;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import team.anterra.player.AppConfig;
import team.anterra.player.AppPreferences;
import team.anterra.player.ApplicationBase;
import team.anterra.player.FileStorage;
import team.halva.android.stb.tvplayerplus.release.R;

/**
 * Reports from the device: through Sentry when it runs, else by e-mail (MailSender) to the log
 * recipient, each with an id the user can quote. Also dumps the logcat and zips logs and databases.
 */
public class ReportUtils {

    /**
     * Sends the message, with the file attached when there is one, and returns the report's id,
     * which is kept with the time as the last report (AppPreferences.getCrashReportText).
     */
    public static String sendReport(final boolean isError, final String message, final File attachment) {
        final Context context = ApplicationBase.getAppContext();
        final String email = AppPreferences.getStringPref(context, "email", "");
        final String[] id = new String[1];
        if (Sentry.isEnabled()) {
            Sentry.withScope(scope -> {
                scope.setTag("email", email);
                if (attachment != null) {
                    scope.addAttachment(new Attachment(attachment.getAbsolutePath()));
                }
                id[0] = Sentry.captureMessage(message, isError ? SentryLevel.ERROR : SentryLevel.INFO).toString();
            });
        } else {
            id[0] = Long.toString(ApplicationBase.getCurrentTime() / 1000, 36).toUpperCase();
            MailSender.sendMailAsync(AppConfig.getLogSender(), new String[]{AppConfig.getLogRecipient()},
                    "#" + id[0] + (isError ? " error: " : " report: ") + message,
                    message + "\n\n" + email + "\n\n" + DeviceInfo.getSystemInfoText(), attachment, null);
        }
        AppPreferences.setCrashReport(context, ApplicationBase.getCurrentTime(), id[0]);
        return id[0];
    }

    /**
     * Writes the current logcat to the logcat folder and zips it.
     */
    public static File dumpLogcat(Activity activity, boolean show) {
        File zip = FileStorage.getLogcatZipFile();
        File text = writeLogcat(activity);
        boolean done = text != null && zip(zip, text);
        if (show) {
            if (done) {
                ToastUtils.showWarning(activity, activity.getString(R.string.toast_log_saved) + "\n" + zip.getAbsolutePath());
            } else {
                ToastUtils.showError(activity, R.string.toast_logcat_zip_error);
            }
        }
        return done ? zip : null;
    }

    /**
     * A fresh logcat dump and the engine logs in one zip; null when it can't be made.
     */
    public static File exportLogcatZip(Context context) {
        File zip = FileStorage.getEngineLogZipFile();
        writeLogcat(context);
        File[] logs = FileStorage.getEngineLogsDir().listFiles();
        File[] logcat = FileStorage.getLogcatDir().listFiles();
        File[] all = concat(logcat, logs);
        return zip(zip, all) ? zip : null;
    }

    public static File exportDatabases(Context context) {
        File zip = FileStorage.getDbExportZipFile();
        File folder = context.getDatabasePath("sources.db").getParentFile();
        return folder != null && zip(zip, folder.listFiles()) ? zip : null;
    }

    private static File writeLogcat(Context context) {
        File file = new File(FileStorage.getLogcatDir(), "logcat.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ApplicationBase.readLogcat(context).getBytes("UTF-8"));
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File[] concat(File[] first, File[] second) {
        File[] a = first != null ? first : new File[0];
        File[] b = second != null ? second : new File[0];
        File[] all = new File[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * Zips the plain files given, the zip itself and other zips left out. False when there was
     * nothing to zip or writing failed.
     */
    private static boolean zip(File zip, File... files) {
        int count = 0;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            byte[] buffer = new byte[65536];
            for (File file : files != null ? files : new File[0]) {
                if (file == null || !file.isFile() || file.getName().endsWith(".zip")) continue;
                out.putNextEntry(new ZipEntry(file.getName()));
                try (FileInputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    in.close();
                }
                out.closeEntry();
                count++;
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            zip.delete();
            return false;
        }
        if (count == 0) zip.delete();
        return count > 0;
    }
}
