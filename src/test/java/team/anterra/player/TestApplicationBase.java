package team.anterra.player;

import androidx.work.impl.WorkManagerImpl;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application as Robolectric makes it for each test (it takes "Test" + the manifest's class
 * name when there is one): the app's own, started in a new process, where WorkManager is not
 * yet initialized. Robolectric keeps the statics from the test before.
 */
public class TestApplicationBase extends ApplicationBase {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        super.onCreate();
    }
}
