package team.anterra.player.limits;

import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;

import team.anterra.player.limits.rules.DeviceFilter;
import team.anterra.player.limits.rules.LimitHolder;
import team.anterra.player.limits.rules.RuleSet;

/**
 * Process-wide LiveData with the limit rules that apply to this device, filled by LimitsLoader.
 */
public class DeviceLimits extends MutableLiveData<LimitHolder> {
    private static DeviceLimits instance;
    private LimitHolder current;

    public static synchronized DeviceLimits getInstance() {
        if (instance == null) {
            instance = new DeviceLimits();
        }
        return instance;
    }

    /**
     * Rules from another version replace the held ones; within one version a filter replaces them
     * only when it is at least as specific as the one they came with.
     */
    public synchronized boolean canApply(Integer version, DeviceFilter filter) {
        return current == null || current.version != version || filter.weight() >= current.filter.weight();
    }

    public synchronized void putRules(Integer version, DeviceFilter filter, RuleSet rules) {
        current = new LimitHolder(version, filter, rules);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(current);
        } else {
            postValue(current);
        }
    }

    @Override
    public synchronized LimitHolder getValue() {
        return current;
    }
}
