/*
 * Keeps a registry that maps each icon URL to the guided actions showing it, loads those URLs
 * through the shared ImageLoader, and when a bitmap arrives sets it as the icon of every
 * registered action that still exists. Actions whose ids are not in selectedIds get the unselected
 * variant of the icon. bindActionIcon registers and loads in one step while the fragment is added,
 * whereas registerIcon only records, so refreshIcons must run later to load every recorded URL.
 */
package team.anterra.player.settings2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import team.anterra.player.drawing.ImageRequestRegistry;
import team.anterra.player.util.BitmapUtils;
import team.anterra.player.util.ImageLoader;
import team.halva.android.stb.tvplayerplus.release.R;

public class BaseGuidedFragment extends GuidedStepSupportFragment {
    /**
     * Iterated as URL to set of action ids, so one URL can feed several actions and a single load
     * updates all of them.
     */
    ImageRequestRegistry imageRequests = new ImageRequestRegistry();
    /**
     * Ids of actions registered as selected; onLoadComplete checks it.
     */
    HashSet<Long> selectedIds = new HashSet<>();

    /**
     * Places the fragment into the R.id.content container and returns whatever
     * GuidedStepSupportFragment.add returns.
     */
    public static int add(FragmentManager fragmentManager, GuidedStepSupportFragment fragment) {
        return GuidedStepSupportFragment.add(fragmentManager, fragment, R.id.content);
    }

    public void bindActionIcon(final Long actionId, String url, boolean isSelected) {
        // Does nothing while detached, for an empty url or for a null id; isSelected also removes
        // the id, so a later call with false clears an earlier selected flag.
        if (isAdded() && !TextUtils.isEmpty(url) && actionId != null) {
            imageRequests.register(url, actionId);

            if (isSelected) {
                selectedIds.add(actionId);
            } else {
                selectedIds.remove(actionId);
            }

            loadIcon(url);
        }
    }

    /**
     * Same bookkeeping as bindActionIcon but without the isAdded check and without loading, so it
     * can run before the fragment is attached.
     */
    public void registerIcon(final Long actionId, String url, boolean isSelected) {
        if (!TextUtils.isEmpty(url) && actionId != null) {
            imageRequests.register(url, actionId);

            if (isSelected) {
                selectedIds.add(actionId);
            } else {
                selectedIds.remove(actionId);
            }
        }
    }

    public void refreshIcons() {
        if (isAdded()) {
            // One load per distinct URL rather than per action, because the registry is keyed by
            // URL.
            for (Map.Entry<String, LinkedHashSet<Long>> entry : imageRequests.entrySet()) {
                String uri = entry.getKey();

                loadIcon(uri);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops all URL-to-action mappings once the fragment is destroyed.
        imageRequests.clear();
    }

    public String getIconUrl(Long actionId) {
        if (imageRequests != null) {
            return imageRequests.getUrl(actionId);
        }

        return null;
    }

    private void loadIcon(String uri) {
        ImageLoader.getInstance().load(uri, new ImageLoader.ImageLoadListener() {

            @Override
            public void onLoadStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadComplete(String uri, View view, Bitmap bitmap) {
                try {
                    // The callback may arrive after the fragment has been detached, so actions are
                    // only looked up and rebound while it is still added.
                    if (isAdded()) {
                        LinkedHashSet<Long> actionIds = imageRequests.getActionIds(uri);
                        if (actionIds != null) {
                            for (Long imageActionId : actionIds) {
                                Action action = findActionById(imageActionId);

                                if (action != null) {
                                    Drawable icon = BitmapUtils.toDrawable(bitmap);

                                    // Ids not marked selected get the BitmapUtils.toUnselectedIcon
                                    // version of the same bitmap.
                                    if (!selectedIds.contains(imageActionId)) {
                                        action.setIcon(BitmapUtils.toUnselectedIcon(icon));
                                    } else {
                                        action.setIcon(icon);
                                    }

                                    // Rebinds just this action's row so the new icon is drawn.
                                    notifyActionChanged(findActionPositionById(imageActionId));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception is printed and swallowed, which also stops the loop, so the
                    // remaining ids for this URL keep their old icons.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(String imageUri, View view) {

            }
        });
    }
}
