/*
 * Checks how the TvgidMode enum maps each mode to its label, key and icon.
 */
package team.anterra.player.mode;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import team.halva.android.stb.tvplayerplus.release.R;

/**
 * A plain Application replaces the app's own class, so the test runs without the app's startup
 * code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvgidModeTest {
    @Test
    public void eachModeHasItsOwnLabelKeyAndIcon() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.modetvgid_no), TvgidMode.no.getName(context));
        assertEquals(context.getString(R.string.modetvgid_internal), TvgidMode.internal.getName(context));
        // getInstance must turn each mode's key back into the same constant.
        assertEquals(TvgidMode.all, TvgidMode.getInstance(TvgidMode.all.getKey()));
        assertEquals(TvgidMode.internal, TvgidMode.getInstance(TvgidMode.internal.getKey()));
        assertEquals(R.drawable.ic_guideaction_source_tvgid_off, (int) TvgidMode.getIconRes(TvgidMode.no.ordinal()));
        // The names array is indexed by ordinal, so entry all.ordinal() must be the label for all,
        // whichever mode the method is called on.
        assertEquals(context.getString(R.string.modetvgid_all), TvgidMode.no.getArrNames(context)[TvgidMode.all.ordinal()]);
    }
}
