package team.anterra.player.epg.works;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import team.anterra.player.ApplicationBase;
import team.anterra.player.AppPreferences;
import team.anterra.player.channels.controllers.ChannelListLiveData2;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.works.loader.LoaderRegistry;

/**
 * Last step of the "EpgWork" chain: drops programmes past the archive depth and the data of
 * unused sources, ends the loading mark and tells the channel list to reload its EPG.
 */
public class EpgDeleteTrashWork extends Worker {

    public EpgDeleteTrashWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static OneTimeWorkRequest buildRequest() {
        return new OneTimeWorkRequest.Builder(EpgDeleteTrashWork.class).addTag("work_deleteonexit").addTag("EpgWork").build();
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        try {
            EpgDatabase.purgeOldPrograms(context, ApplicationBase.getCurrentTime());
            EpgDatabase.removeUnusedSources(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPreferences.setLoadingEpg(context, false);
        ChannelListLiveData2.getInstance().notifyChanged();
        LoaderRegistry.getInstance().clear();
        return Result.success();
    }
}
