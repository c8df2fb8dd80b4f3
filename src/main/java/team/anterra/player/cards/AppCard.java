/*
 * Leanback card for an installed app, filled by bindApp from the app's PackageInfo. When
 * PackageUtils finds a banner, the banner covers the whole card and the title and icon are hidden.
 * Otherwise the card shows the app label and icon over a color that colorFor picks from the
 * package-name hash, so a package gets the same color on every bind. initViews runs from the
 * constructor and has to run before bindApp, which uses the views it looks up.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.widget.BaseCardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.anterra.player.util.FontHelper;
import team.anterra.player.util.PackageUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class AppCard extends BaseCardView {
    public AppCard(Context context) {
        super(context);
        initViews();
        setFocusable(true);
    }

    /**
     * Background colors for apps without a banner. colorFor indexes this array by hash modulo its
     * length, so entries can be added or removed without other changes.
     */
    static int[] palette = new int[]{
            R.color.app_1,
            R.color.app_2,
            R.color.app_3,
            R.color.app_4,
            R.color.app_5,
            R.color.app_6,
            R.color.app_7,
            R.color.app_8,
    };

    LinearLayout rootLayout;
    TextView titleView;
    ImageView iconView;

    public void initViews() {
        setCardType(CARD_TYPE_MAIN_ONLY);

        LayoutInflater.from(getContext()).inflate(R.layout.card_app, this);
        rootLayout = findViewById(R.id.root);
        titleView = findViewById(androidx.work.R.id.title);
        iconView = findViewById(androidx.work.R.id.icon);
        FontHelper.applyRegularCaps(titleView);
    }

    public void bindApp(AppInfo app) {
        Context context = getContext();
        PackageInfo packageInfo = app.getPackageInfo();
        Drawable banner = PackageUtils.getPackageBanner(context, packageInfo);
        if (banner != null) {
            rootLayout.setBackground(banner);
            titleView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else {
            String label = PackageUtils.getAppLabel(context, packageInfo);
            Drawable icon = PackageUtils.getAppIcon(context, packageInfo);
            // Clearing the drawable first removes a banner left from an earlier bind of this
            // recycled card before the plain color is applied.
            rootLayout.setBackground(null);
            rootLayout.setBackgroundColor(colorFor(packageInfo.packageName));
            titleView.setText(label);
            iconView.setImageDrawable(icon);

            // Both views are shown again because the banner branch may have hidden them in a
            // previous bind.
            titleView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public int colorFor(String packageName) {
        // The remainder can be negative, and Math.abs brings it into 0..7. For example, a hash of
        // -15 gives -15 % 8 = -7, which becomes index 7.
        int intHash = packageName.hashCode() % palette.length;
        int colorIndex = Math.abs(intHash);
        return getContext().getResources().getColor(palette[colorIndex]);
    }

}
