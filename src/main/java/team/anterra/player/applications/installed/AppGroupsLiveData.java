package team.anterra.player.applications.installed;

import android.arch.lifecycle.MutableLiveData;

import team.anterra.player.applications.recommended.AppSource;

/**
 * Carries one loaded app source to AppFilter, which it is registered with.
 */
public class AppGroupsLiveData extends MutableLiveData<AppSource> {
}
