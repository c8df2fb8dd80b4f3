/*
 * Displays the licence layout as a plain activity with no other logic.
 */
package team.anterra.player.ui.activities;

import android.os.Bundle;

import team.halva.android.stb.tvplayerplus.release.R;

public class ActivityLicence extends android.support.v7.app.AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_licence);

    }
}
