/*
 * Keeps a browsable list of directory and file entries for a storage picker. With no current
 * directory the list is the set of storage roots built by loadDefaultDirs. Otherwise listDirectory
 * rebuilds it from the current directory, puts root and parent entries on top, and sorts it.
 * onEntryClicked moves between directories, tells the Listener about path changes and file picks,
 * and relists. The constructor and resetState leave currentDir null and the root set empty, so
 * loadDefaultDirs followed by listDirectory is needed before the first list shows anything.
 */
package team.anterra.player.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import team.halva.android.stb.tvplayerplus.release.R;

public class FileBrowser {
    private File currentDir;
    private ArrayList<Entry> entries;
    /**
     * Storage roots shown while currentDir is null. Each is a TYPE_DIR entry whose name holds the
     * full path and whose path slot holds the label, as addDefaultEntry builds them.
     */
    private ArrayList<Entry> defaultEntries;
    /**
     * Allowed file extensions without the dot, matched case-sensitively; when empty, every
     * readable non-hidden file is listed.
     */
    private HashSet<String> extensionFilter;
    private Context context;
    private Listener listener;
    private Integer directoryIcon;
    private Integer rootIcon;
    private Integer parentIcon;
    private Integer sdcardIcon;
    private Integer usbIcon;
    private Integer fileIcon;


    /**
     * Picks the USB icon when the path contains "usb" or "/udis", e.g. "/mnt/usb/sda1", and the SD
     * card icon for anything else, such as "/storage/emulated/0".
     */
    private int iconForPath(String path) {

        return path.contains("usb") || path.contains("/udis") ? usbIcon :sdcardIcon;

    }

    public interface Listener {
        void onFileSelected(File dir, FileBrowser.Entry e);
        void onPathChanged(File dir, FileBrowser.Entry e);
    }

    /**
     * Orders entries by type number first, so root (1), parent (2), directories (3) and files (4)
     * appear in that order. Within a type it orders by name, case-sensitively, so "Zeta" sorts
     * before "alpha".
     */
    Comparator entryComparator = new Comparator<FileBrowser.Entry>() {
        @Override
        public int compare(FileBrowser.Entry entry1, FileBrowser.Entry entry2) {
            if ((entry1 == null) || (entry2 == null)) return 0;
            if (entry2.getType()!=entry1.getType())
                return entry1.getType().compareTo(entry2.getType());
            else
                return entry1.getName().compareTo(entry2.getName());
        }
    };

    public FileBrowser(Context context, int tempImageId) {
        this.context = context;
        resetState();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Splits on "|" and adds each trimmed part, so "mp4| mkv" allows "mp4" and "mkv". It adds to
     * the existing set rather than replacing it, and null or empty input changes nothing.
     */
    public void setExtensionFilter(String filter) {
        if (!TextUtils.isEmpty(filter)) {
            String[] s = filter.split("\\|");
            if (s!=null) {
                for (String f:s) {
                    addExtension(f);
                }
            }
        }
    }


    /**
     * Ignores paths that do not exist; for an existing file it opens the containing directory, so
     * "/sdcard/a.mp4" lists "/sdcard".
     */
    public void setPath(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            currentDir = dir.isFile() ? dir.getParentFile():dir;
            listDirectory();
        }
    }

    public int getEntryCount() {
        return this.entries.size();
    }

    /**
     * Also drops the listener and the extension filter, so setListener and setExtensionFilter have
     * to be called again after a reset. fileIcon stays null, so file entries carry no icon.
     */
    public void resetState() {
        entries = new ArrayList<Entry>();
        defaultEntries = new ArrayList<Entry>();
        extensionFilter = new HashSet<String>();
        currentDir = null;
        listener = null;

        directoryIcon = R.drawable.ic_filebrowser_directory;
        rootIcon = R.drawable.ic_filebrowser_root;
        parentIcon = R.drawable.ic_filebrowser_parent;
        sdcardIcon = R.drawable.ic_filebrowser_sdcard;
        usbIcon = R.drawable.ic_filebrowser_usb;
        fileIcon =  null;

    }

    /**
     * Rebuilds only the root set; the visible entries change on the next listDirectory while
     * currentDir is null. Each directory from StorageUtils becomes a root with a label and an
     * icon, and when it returns none the fixed roots from addStorageRoots are used instead.
     */
    public void loadDefaultDirs() {
            defaultEntries.clear();

            ArrayList<String> d = StorageUtils.getStorageDirectories(context);
            if (d.size()>0) {
                for (String dir : d) {
                    addDefaultEntry(dir, displayName(dir), null, iconForPath(dir));
                }
            } else {
                addStorageRoots();
            }


            Log.w("setDefaultInitialDirs", d.toString());

    }

/**
 * Returns the text after the last dot, so "clip.tar.gz" gives "gz", "name." gives "" and a name
 * with no dot gives "".
 */
private String getExtension(String fileName) {
    String ext = "";
    int pos = fileName.lastIndexOf('.');
    if (pos>-1) {
        ext=fileName.substring(pos+1);
    }
    return ext;
}

    public void addExtension(String e) {
        extensionFilter.add(e.trim());
    }

    /**
     * /mnt is always added; each SD card root is added only when StorageUtils has a path for it.
     */
    public void addStorageRoots() {
               addDefaultEntry("/mnt", context.getResources().getString(R.string.filebrowser_mounteddirs), null, directoryIcon);
               if (StorageUtils.primarySdCardPath!=null)
                addDefaultEntry(StorageUtils.primarySdCardPath, context.getResources().getString(R.string.filebrowser_primarysdcard), null, sdcardIcon);
               if (StorageUtils.secondarySdCardPath!=null)
                addDefaultEntry(StorageUtils.secondarySdCardPath, context.getResources().getString(R.string.filebrowser_secondarysdcard), null, sdcardIcon);

    }

    /**
     * Returns the live list, which listDirectory clears and refills in place, so anyone holding it
     * sees it change.
     */
    public ArrayList<Entry> getEntries() {
        return this.entries;
    }

    /**
     * The root set is copied in unsorted and keeps its order; a real directory gets root and
     * parent entries plus its children, then is sorted.
     */
    public void listDirectory() {
        entries.clear();

        if (currentDir==null) {
            entries.addAll(defaultEntries);
        } else {
            entries.add(new Entry(Entry.TYPE_ROOT, context.getResources().getString(R.string.filebrowser_root), null,null,rootIcon));
            entries.add(new Entry(Entry.TYPE_PARENT, context.getResources().getString(R.string.filebrowser_parent), null,null,parentIcon));

        // listFiles gives null when the directory cannot be read, which leaves only the root and
        // parent entries.
        File[] archs = currentDir.listFiles();
        if (archs!=null) for (File a:archs) {
            // Unreadable entries and names starting with a dot are skipped.
            if (!a.canRead()) continue;
            if (a.getName().startsWith(".")) continue;
            if (a.isDirectory()) {
                entries.add(new Entry(Entry.TYPE_DIR, a.getName(),null,null,directoryIcon));
            } else {
                // With a filter, "movie.MKV" is left out when only "mkv" is in the set, because
                // the match is exact.
                if (extensionFilter.size()==0) {
                    entries.add(new Entry(Entry.TYPE_FILE, a.getName(), null, StringUtils.formatBytes(a.length()), fileIcon));
                } else
                if ((extensionFilter.size()>0) && (extensionFilter.contains(getExtension(a.getName())))) {
                    entries.add(new Entry(Entry.TYPE_FILE, a.getName(), null, StringUtils.formatBytes(a.length()), fileIcon));
                }
            }
        }
        }
        if (currentDir!=null)
        Collections.sort(entries, entryComparator);
    }

    public File getCurrentDir() {
        return currentDir;
    }

    /**
     * The full path goes into the entry's name and the label into its path slot; onEntryClicked
     * and isDefaultDir rely on the name being the full path.
     */
    public void addDefaultEntry(String dir, String displayname, String dummy, Integer iconId) {
        defaultEntries.add(new Entry(Entry.TYPE_DIR, dir, displayname, dummy, iconId));
    }

    /**
     * Returns true when the current directory changed and the list was rebuilt, and false for a
     * file pick, which leaves the list as it is. onPathChanged fires before listDirectory, so the
     * listener sees the new directory while entries still hold the old list.
     */
    public boolean onEntryClicked(FileBrowser.Entry entry) {
        int type = entry.getType();
        switch (type) {
            case Entry.TYPE_ROOT: currentDir = null;
                break;
            case Entry.TYPE_PARENT:
                // Leaving a storage root returns to the root set instead of climbing above it;
                // getParentFile gives null at "/", which also shows the root set.
                if (isDefaultDir(currentDir)) {
                   currentDir = null;
                } else {
                    currentDir = currentDir.getParentFile();
                }
                break;
            case Entry.TYPE_DIR:
                if (currentDir!=null) {
                    Log.w("!!!", currentDir.getPath()+" | "+currentDir.getAbsolutePath());
                }
                // From the root set the entry name is already the full path; otherwise the name is
                // appended, so "/mnt/usb" plus "Movies" gives "/mnt/usb/Movies".
                currentDir = new File(((currentDir==null) ? "" : currentDir.getPath()+ File.separator) +entry.getName());

                break;
            case Entry.TYPE_FILE:
                if (listener!=null) listener.onFileSelected(currentDir, entry);
                return false;
        }
        if (listener!=null) listener.onPathChanged(currentDir, entry);
        listDirectory();

        return true;
    }

    /**
     * The external storage path gets the localized internal storage label; any other directory is
     * labelled with its own path.
     */
    private String displayName(String dir) {
        return dir.equals(Environment.getExternalStorageDirectory().getPath()) ? context.getResources().getString(R.string.filebrowser_internalstorage) : dir;
    }

    /**
     * Matches the path string exactly against the root names, which are full paths.
     */
    private boolean isDefaultDir(File dir) {
        String path = dir.getPath();
        for (FileBrowser.Entry entry : defaultEntries) {
            if (entry.getName().equals(path)) {
                return true;
            }
        }
        return false;
    }


    public FileBrowser.Entry getEntry(int position) {
        return entries.get(position);
    }


    /**
     * Inner class, so entries are created through a FileBrowser instance. type is one of the TYPE_
     * constants and is also the first sort key; size is a formatted string for files and null
     * otherwise.
     */
    public class Entry {
        private Integer icon;
        private String name;
        private String path;
        private String size;
        private Integer type;
        public static final int TYPE_ROOT = 1;
        public static final int TYPE_PARENT = 2;
        public static final int TYPE_DIR = 3;
        public static final int TYPE_FILE = 4;

        public Entry(int type, String name, String path, String size, Integer icon) {
            this.type = type;
            this.name = name;
            this.path = path;
            this.size = size;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public Integer getIcon() {
            return icon;
        }

        public String getSize() {
            return size;
        }

        public String getPath() {
            return path;
        }

        public Integer getType() {
            return type;
        }

        public boolean isDirectory() {
            return (type == TYPE_FILE);
        }
    }

}
