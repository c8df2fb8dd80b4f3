/*
 * Shows a directory listing as leanback guided actions and passes picked entries to a
 * FileListener. On first use, buildFileActions creates the FileBrowser from the fragment
 * arguments. It then turns the current directory and entries into a wide header row plus one row
 * per entry, whose id is the entry index plus one. onGuidedActionClicked maps a clicked id back to
 * its entry, lets the browser handle it, and rebuilds the rows when the browser reports a move.
 * While the fragment is resumed, storage mount and unmount broadcasts schedule a delayed reload
 * through refreshHandler. The stylist field must be set by onCreateActionsStylist before any
 * rebuild, because each rebuild writes wide-row ids into it.
 */
package team.anterra.player.settings2;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v17.leanback.widget.DiffCallback;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import team.anterra.player.drawing.TvActionsStylist;
import team.anterra.player.util.FileBrowser;
import team.anterra.player.util.UrlUtils;
import team.halva.android.stb.tvplayerplus.release.R;

public class FileBrowserFragment extends SettingsGuidedFragment {

    /**
     * Null until buildFileActions runs with an attached activity; after that it keeps the current
     * directory, entries and extension filter across every rebuild.
     */
    FileBrowser browser;

    /**
     * May stay null, in which case browser callbacks are dropped.
     */
    FileListener listener;

    /**
     * Created in onCreateActionsStylist; each rebuild clears its wide-id set and refills it.
     */
    TvActionsStylist stylist;

    // Debounces storage mount/unmount events before re-reading the directories
    BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each event cancels any pending reload and restarts the 3000 ms wait, so a burst of
            // mount events gives one reload three seconds after the last one.
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessageDelayed(1, 3000L);
        }
    };

    /**
     * Reloads the default directories before listing, so storage that was just mounted or removed
     * shows up; msg.what is not checked.
     */
    Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (browser != null) {
                browser.loadDefaultDirs();
                browser.listDirectory();
                setActions(buildFileActions());
            }
            return false;
        }
    });

    /**
     * Both checks return false, so while this callback is installed every row counts as a new item
     * and is rebound instead of being matched to an old one.
     */
    DiffCallback diffCallback = new DiffCallback<GuidedAction>() {

        @Override
        public boolean areItemsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull GuidedAction oldItem, @NonNull GuidedAction newItem) {
            return false;
        }
    };

    /**
     * Rebuilds the full row list from the browser's state; on the first call with an activity it
     * also creates and configures the browser.
     */
    private List<GuidedAction> buildFileActions() {
        FragmentActivity context = getActivity();

        if (browser == null) {
            if (context != null) {
                requestStoragePermission();

                int choiceMode = 1;

                browser = new FileBrowser(context, choiceMode);
                browser.loadDefaultDirs();
                // The filter is set before the first listing so that listing already applies it.
                browser.setExtensionFilter(getArguments().getString("param_ext"));

                String path = getArguments().getString("param_path");
                // A valid path from the arguments becomes the start directory through setPath;
                // otherwise listDirectory runs on the defaults just loaded.
                if (UrlUtils.isValidPath(path)) {
                    browser.setPath(path);
                } else {
                    browser.listDirectory();
                }

                // Browser onFileSelected is forwarded to listener.onEntryClicked and onPathChanged
                // to onEntryChosen; keep these pairs in mind when changing either side.
                browser.setListener(new FileBrowser.Listener() {
                    @Override
                    public void onFileSelected(File file, FileBrowser.Entry entry) {
                        if (listener != null) {
                            listener.onEntryClicked(file, entry);
                        }
                    }

                    @Override
                    public void onPathChanged(File file, FileBrowser.Entry entry) {
                        if (listener != null) {
                            listener.onEntryChosen(file, entry);
                        }
                    }
                });

            }
        }

        List<GuidedAction> actions = new ArrayList<>();

        // Header row showing the current directory
        if ((browser.getCurrentDir() != null) && (context != null)) {
            // Header id Long.MIN_VALUE + 1 cannot collide with entry ids, which start at 1, and
            // onGuidedActionClicked ignores it because it is not positive.
            actions.add(new GuidedAction.Builder(context).id(Long.MIN_VALUE + 1).description(browser.getCurrentDir().toString()).editable(false).build());

        }

        ArrayList<FileBrowser.Entry> fileEntries = browser.getEntries();

        int id = 1;
        // Clearing on every rebuild stops ids from the previous directory from keeping rows wide;
        // the header id is added back straight after.
        stylist.clearActionIds();
        stylist.addWideActionIds(new Long[]{Long.MIN_VALUE + 1});
        for (FileBrowser.Entry fileEntry : fileEntries) {
            if (context != null) {

                StringBuilder description = new StringBuilder();
                // Path and size are appended with no separator, and either is skipped when empty,
                // so an entry with neither gets an empty description.
                if (!TextUtils.isEmpty(fileEntry.getPath())) {
                    description.append(fileEntry.getPath());
                }
                if (!TextUtils.isEmpty(fileEntry.getSize())) {
                    description.append(fileEntry.getSize());
                }

                Drawable icon = null;
                if (fileEntry.getIcon() != null) {
                    icon = AppCompatResources.getDrawable(context, fileEntry.getIcon());
                }
                actions.add(new GuidedAction.Builder(context)
                        .id(id).title(fileEntry.getName())
                        .description(description.toString())
                        .icon(icon).editable(false)
                        .hasNext(!fileEntry.isDirectory())
                        .build());

                // Entries of type 1 or 2 keep normal width; every other type is marked wide by its
                // id.
                if ((fileEntry.getType() != 1) && (fileEntry.getType() != 2)) {
                    stylist.addWideActionIds(new Long[]{(long) id});
                }
            }
            // The id advances even when a row is skipped, so id minus one stays equal to the entry
            // index; for example, the third entry gets id 3 and maps back to index 2.
            id++;
        }

        return actions;
    }


    /**
     * On API 23 and later it asks for write storage with request code 0 when not granted. It does
     * not wait, so the browser is built and listed before the user answers.
     */
    public void requestStoragePermission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildFileActions());
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        stylist = new TvActionsStylist();
        return stylist;
    }


    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getArguments().getString("param_title");
        String description = getArguments().getString("param_titledesc");
        String overTitle = getArguments().getString("param_overtitle");
        Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_settings_filebrowser);
        return new GuidanceStylist.Guidance(title, description, overTitle, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Converts id back to index, so id 1 is entry 0. Ids below 1, such as the header row, are ignored.
        int index = (int) action.getId() - 1;
        // Example: id 4 gives index 3, which is used only when the browser holds at least four
        // entries.
        if (action.getId() > 0 && index < browser.getEntryCount()) {
            boolean moved = browser.onEntryClicked(browser.getEntry(index));
            if (moved) {
                // The callback is set only around this setActions; the reload from refreshHandler
                // runs with a null callback.
                setActionsDiffCallback(diffCallback);
                setActions(buildFileActions());
                setActionsDiffCallback(null);
            }
        }
    }

    @Override
    public void onPause() {
        // Must pair with the registration in onResume on the same application context;
        // unregistering a receiver that is not registered throws.
        getActivity().getApplicationContext().unregisterReceiver(mediaReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Mount broadcasts carry a file: data URI, and a filter with no data scheme would not
        // match them.
        filter.addDataScheme("file");
        getActivity().getApplicationContext().registerReceiver(mediaReceiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Content description text comes from the arguments each time the fragment starts.
        setDescriptionPlain(getArguments().getString("param_contentdesc"));
    }

    /**
     * These argument keys are read back in buildFileActions, onCreateGuidance and onStart.
     */
    public static FileBrowserFragment newInstance(String overtitle, String title, String titleDesc, String contentDesc, String ext, String path) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putString("param_ext", ext);
        args.putString("param_path", path);
        args.putString("param_overtitle", overtitle);
        args.putString("param_title", title);
        args.putString("param_titledesc", titleDesc);
        args.putString("param_contentdesc", contentDesc);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(FileListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks forwarded from the FileBrowser listener set in buildFileActions.
     */
    public interface FileListener {

        void onEntryClicked(File file, FileBrowser.Entry entry);

        void onEntryChosen(File file, FileBrowser.Entry entry);
    }
}
