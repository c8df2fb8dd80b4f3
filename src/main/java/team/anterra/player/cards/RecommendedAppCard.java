/*
 * Card for a recommended app, showing a remote icon, an optional favicon, the title and an
 * optional badge. A download icon appears when the package is not installed, and a progress view
 * appears while AppInstaller reports a download for the app's URL. Focus styling comes from
 * InfoCard and is wired in initViews, with the title's parent as the info area.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.anterra.player.applications.installed.AppInstaller;
import team.anterra.player.drawing.Badge;
import team.anterra.player.util.FontHelper;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.util.PackageUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class RecommendedAppCard extends InfoCard {
    /**
     * Multiplied with the half card height to get logoHeight, the size handed to Badge rendering.
     */
    private float aspectRatio = 1.61f;

    public RecommendedAppCard(Context context) {
        super(context);
        initViews();
        setFocusable(true);

        // Default icons for the favicon slot: the operator icon for enabled apps and the user icon
        // otherwise.
        operatorIcon = AppCompatResources.getDrawable(context, R.drawable.ic_menu_apps_operator);
        userIcon = AppCompatResources.getDrawable(context, R.drawable.ic_menu_apps_user);
        logoHeight = (int) (context.getResources().getDimensionPixelSize(R.dimen.card_app_height_half) * aspectRatio);
    }

    private ImageView logoView;
    private ImageView favicon;
    private Drawable operatorIcon;
    private Drawable userIcon;
    private TextView titleView;
    private View progressDownload;
    private ViewGroup badgeContainer;
    private int logoHeight;
    private View downloadIcon;


    public void bindApp(final ActionItem item) {
        final Context context = getContext();

        // The default icon is set first so the slot has content until the favicon loads. Without a
        // favicon URL the slot is hidden.
        favicon.setImageDrawable(item.app.enabled ? operatorIcon : userIcon);
        if (!TextUtils.isEmpty(item.app.faviconUrl)) {
            favicon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(favicon, item.app.faviconUrl);
        } else {
            favicon.setVisibility(View.GONE);
        }

        // Clearing the logo first keeps a recycled card from showing the previous app's icon while
        // the new one loads.
        logoView.setImageDrawable(null);
        ImageLoader.getInstance().load(logoView, item.app.iconUrl);
        titleView.setText(item.app.title);

        // Without a badge the container is emptied, so a recycled card loses the previous app's
        // badge.
        if (!TextUtils.isEmpty(item.app.badge)) {
            new Badge(item.app.badge).renderInto(context, logoHeight, badgeContainer);
        } else {
            badgeContainer.removeAllViews();
        }


        downloadIcon.setVisibility(PackageUtils.hasPackage(context, item.app.packageName)? View.GONE : View.VISIBLE);
        progressDownload.setVisibility(AppInstaller.isDownloading(item.app.downloadUrl)? View.VISIBLE : View.GONE);
    }

    public void initViews() {
        setCardType(CARD_TYPE_INFO_UNDER);

        setInfoVisibility(CARD_REGION_VISIBLE_ALWAYS);

        LayoutInflater.from(getContext()).inflate(R.layout.card_app_recomended, this);

        logoView = findViewById(androidx.work.R.id.icon);
        favicon = findViewById(R.id.favicon);
        titleView = findViewById(androidx.work.R.id.title);
        badgeContainer = findViewById(R.id.badge_container);
        downloadIcon = findViewById(R.id.download);
        progressDownload = findViewById(R.id.progress_download);
        progressDownload.setVisibility(View.GONE);
        FontHelper.applyRegularCaps(titleView);

        // The title's parent serves as the info area whose color InfoCard swaps on focus.
        View infoContainer = (View) titleView.getParent();
        setTitleView(titleView, infoContainer);
        initFocusHandling();
    }
}
