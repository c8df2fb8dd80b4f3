package team.anterra.player.epg.works;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import team.anterra.player.AppPreferences;

/**
 * First step of the "EpgWork" chain: marks the EPG as loading until EpgDeleteTrashWork ends the
 * chain, so the settings screens hold back their own purges meanwhile.
 */
public class EpgPreWork extends Worker {

    public EpgPreWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static OneTimeWorkRequest buildRequest() {
        return new OneTimeWorkRequest.Builder(EpgPreWork.class).addTag("work_deleteonexit").addTag("EpgWork").build();
    }

    @NonNull
    @Override
    public Result doWork() {
        AppPreferences.setLoadingEpg(getApplicationContext(), true);
        return Result.success();
    }
}
