/*
 * The screen keeps one current folder and, while a zip is open, the archive item whose TreeNode
 * tree is being browsed. openFolder sets these, and reload starts a ListTask whose onResult
 * refills the list, sorted by the folder's stored view option. Row taps go through openItem, which
 * descends into a folder, loads an archive on a worker thread, or starts FileViewActivity. Menu
 * items add task fragments under fixed tags, and those fragments call back here. Copy, move,
 * compress, extract and delete are then queued as TransferJob objects on the bound
 * FileOperationService, whose listener callbacks drive the status line and a reload.
 */
package jp.norrilor.brits.android.filer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.norrilor.brits.android.filer.app.R;
import jp.norrilor.brits.android.filer.model.Bookmark;
import jp.norrilor.brits.android.filer.model.Label;
import jp.norrilor.brits.android.filer.model.LabeledItem;
import jp.norrilor.brits.android.filer.model.ViewOption;
import jp.norrilor.brits.android.filer.model.file.DocumentFile;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.TreeNode;
import jp.norrilor.brits.android.filer.service.AppSettings;
import jp.norrilor.brits.android.filer.service.ArchiveLoader;
import jp.norrilor.brits.android.filer.service.BookmarkStore;
import jp.norrilor.brits.android.filer.service.FileOperationService;
import jp.norrilor.brits.android.filer.service.StorageHolder;
import jp.norrilor.brits.android.filer.service.ViewOptionStore;
import jp.norrilor.brits.android.filer.service.image.ImageLoaders;
import jp.norrilor.brits.android.filer.service.sort.ComparatorFactory;
import jp.norrilor.brits.android.filer.service.task.TaskError;
import jp.norrilor.brits.android.filer.service.task.TaskMessages;
import jp.norrilor.brits.android.filer.service.task.TransferJob;
import jp.norrilor.brits.android.filer.task.BookmarkTaskFragment;
import jp.norrilor.brits.android.filer.task.CompressTaskFragment;
import jp.norrilor.brits.android.filer.task.CopyTaskFragment;
import jp.norrilor.brits.android.filer.task.DeleteTaskFragment;
import jp.norrilor.brits.android.filer.task.ExtractTaskFragment;
import jp.norrilor.brits.android.filer.task.ListTask;
import jp.norrilor.brits.android.filer.task.NewFolderTaskFragment;
import jp.norrilor.brits.android.filer.ui.dialog.FileDetailDialog;
import jp.norrilor.brits.android.filer.ui.dialog.NameDialogFragment;

/**
 * The app's start: lists the current folder, or the entries of an opened zip, and runs every
 * operation on it.
 */
public class FileListActivity extends BaseActivity implements ListTask.Callback,
        NewFolderTaskFragment.Callback, BookmarkTaskFragment.Callback, CopyTaskFragment.Callback,
        CompressTaskFragment.Callback, ExtractTaskFragment.Callback,
        DeleteTaskFragment.DeleteCallback, FileOperationService.OperationListener,
        NameDialogFragment.Listener {

    private AppSettings settings;
    /**
     * The folder or tree node being listed. openFolder is the only method that assigns it, and
     * reload, onBackPressed and the menus all read it.
     */
    private FileItem current;
    /**
     * The zip whose entries are shown, or null in a folder.
     */
    private FileItem archive;
    /**
     * The name being searched for under current, or null for a plain listing. openFolder clears it
     * and onNameEntered sets it.
     */
    private Label searchTag;
    /**
     * The latest ListTask. onResult drops results from any other task, and reload and onDestroy
     * cancel its search.
     */
    private ListTask listTask;
    /**
     * The adapter's backing list. Positions from click and context-menu events index straight into
     * it.
     */
    private final List<FileItem> items = new ArrayList<>();
    private ArrayAdapter<FileItem> adapter;
    private TextView statusView;
    /**
     * This is null until onServiceConnected and again after onServiceDisconnected, so each use
     * below checks it first.
     */
    private FileOperationService service;

    /**
     * The service is taken only from a LocalBinder, and this screen registers for its progress
     * callbacks. onDestroy removes the listener before unbinding.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof FileOperationService.LocalBinder) {
                service = ((FileOperationService.LocalBinder) binder).getService();
                service.addListener(FileListActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        settings = AppSettings.load(this);
        BookmarkStore.getInstance().getItems();
        statusView = findViewById(R.id.status);

        // ArrayAdapter inflates or reuses the row and fills the name view with toString, so
        // getView then overwrites the name with getDisplayName and sets the icon.
        adapter = new ArrayAdapter<FileItem>(this, R.layout.item_file, R.id.name, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                FileItem item = getItem(position);
                ((TextView) view.findViewById(R.id.name)).setText(item.getDisplayName());
                showIcon((ImageView) view.findViewById(R.id.icon), item);
                return view;
            }
        };
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(items.get(position));
            }
        });
        registerForContextMenu(listView);

        // The binding completes asynchronously, so service is still null when openFolder runs just
        // below.
        bindService(new Intent(this, FileOperationService.class), connection,
                Context.BIND_AUTO_CREATE);
        // If getHomeDirectory gives null, openFolder returns at once and the list stays empty.
        openFolder(settings.getHomeDirectory());
    }

    private void showIcon(ImageView icon, FileItem item) {
        // Rows are reused, so any Glide load still pending for this view is cleared before the
        // default icon is set. Without this, an earlier item's thumbnail could arrive on this row.
        ImageLoaders.getGlide(this).clear(icon);
        icon.setImageResource(item.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
        // Tree nodes never get thumbnails, since their getUri and openInputStream both give null.
        if (!settings.isShowThumbnail() || item instanceof TreeNode) {
            return;
        }
        // An apk decodes from its item, a pdf from its uri; a failed load keeps the file icon.
        // Glide is given the drawable itself: its resource id path needs appcompat.
        Drawable file = getDrawable(R.drawable.ic_file);
        if (item.getType() == 70) {
            ImageLoaders.getGlide(this).asBitmap().load(item)
                    .placeholder(file).error(file).into(icon);
        } else if (item.getType() == 60) {
            ImageLoaders.getGlide(this).asBitmap().load(item.getUri(this))
                    .placeholder(file).error(file).into(icon);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (service != null) {
            // While the screen is visible the service is kept out of the foreground.
            service.demoteFromForeground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // It is promoted only when a job is still running as the screen leaves view.
        if (service != null && service.isRunning()) {
            service.promoteToForeground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (service != null) {
            service.removeListener(this);
        }
        // Unbinding pairs with the bindService call in onCreate, whether or not the connection has
        // delivered the service yet.
        unbindService(connection);
        if (listTask != null) {
            listTask.cancelSearch();
        }
    }

    private void openFolder(FileItem folder) {
        if (folder == null) {
            return;
        }
        // Entering a tree node keeps archive set, so moving inside an open zip stays in archive
        // mode, while any other item leaves it.
        if (!(folder instanceof TreeNode)) {
            archive = null;
        }
        current = folder;
        searchTag = null;
        // The status line is cleared only when no job runs, so the service's progress text
        // survives a change of folder.
        if (service == null || !service.isRunning()) {
            showStatus(null);
        }
        reload();
    }

    private void reload() {
        if (listTask != null) {
            listTask.cancelSearch();
        }
        // The title shows the search name while searching, and the folder's own name otherwise.
        setTitle(searchTag != null ? getString(R.string.search_title, searchTag.getName())
                : current.getDisplayName());
        // A new task replaces the old one, so a late result from the cancelled task fails the
        // check in onResult.
        listTask = new ListTask(this, settings.isShowHidden(), 0);
        listTask.execute(new LabeledItem(current, searchTag));
        // This reruns onPrepareOptionsMenu, so the menu follows archive and the copy buffer.
        invalidateOptionsMenu();
    }

    /**
     * Any folder, including a tree-node folder, opens in place. A type-50 item outside a tree is
     * loaded as an archive, and other files outside a tree go to the viewer with request code 1. A
     * file entry inside a tree does nothing.
     */
    private void openItem(FileItem item) {
        if (item.isDirectory()) {
            openFolder(item);
        } else if (item.getType() == 50 && !(item instanceof TreeNode)) {
            openArchive(item);
        } else if (!(item instanceof TreeNode)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, item.getUri(this), this,
                    FileViewActivity.class);
            // Write permission is added only when the item can be written; otherwise the viewer
            // gets read access alone.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | (item.canWrite() ? Intent.FLAG_GRANT_WRITE_URI_PERMISSION : 0));
            startActivityForResult(intent, 1);
        }
    }

    private void openArchive(final FileItem zip) {
        // The encoding is read here on the UI thread; the loader then runs on a plain thread, and
        // its result is applied back on the UI thread.
        final String charset = settings.getZipEncoding();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TreeNode root = new ArchiveLoader().load(FileListActivity.this, zip, charset);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null root means the load failed. If the screen was destroyed
                        // meanwhile, the result is dropped.
                        if (root == null) {
                            Toast.makeText(FileListActivity.this, R.string.fail,
                                    Toast.LENGTH_SHORT).show();
                        } else if (!isDestroyed()) {
                            openFolder(root);
                            // openFolder leaves archive alone for a TreeNode, so it is set here to
                            // the zip item, which onBackPressed later uses to leave the tree.
                            archive = zip;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        FileItem parent;
        // Back first ends a search by relisting current. At the root of an open tree, which has no
        // parent, it goes to the folder holding the zip. Otherwise it climbs to the parent, and
        // with no parent the screen closes.
        if (searchTag != null) {
            parent = current;
        } else if (archive != null && current.getParent() == null) {
            parent = archive.getParent();
        } else {
            parent = current.getParent();
        }
        if (parent != null) {
            openFolder(parent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the viewer, and the list reloads only when the viewer's result intent
        // carries the refresh action.
        if (requestCode == 1 && data != null
                && "jp.norrilor.brits.android.filer.ACTION_REFRESH".equals(data.getAction())) {
            reload();
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri tree = data.getData();
            getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            openFolder(new DocumentFile(tree, DocumentsContract.getTreeDocumentId(tree)));
        }
    }

    // the list
    @Override
    public void onResult(ListTask task, List<FileItem> result) {
        // Results from a task replaced by a later reload are ignored.
        if (task != listTask) {
            return;
        }
        items.clear();
        // A null result leaves the list empty.
        if (result != null) {
            // The sort follows the view option stored for current, so each folder keeps its own
            // order.
            ViewOption option = ViewOptionStore.getInstance().getViewOption(this, current);
            items.addAll(result);
            Collections.sort(items, ComparatorFactory.forSortMode(option.getSortItem(),
                    option.getSortDirection()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCount(int count, boolean fromItems, boolean reachedLimit) {
        // With reachedLimit true, the found_limit message is shown instead of the plain count.
        showStatus(getString(reachedLimit ? R.string.found_limit : R.string.found, count));
    }

    private void showStatus(String text) {
        statusView.setText(text);
        // Null text hides the status line completely rather than leaving a blank row.
        statusView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    // the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        CopyTaskFragment copy = (CopyTaskFragment) findTask("CopyTaskFragment");
        boolean inFolder = archive == null;
        // Paste needs a CopyTaskFragment that still holds items; findTask gives null if none was
        // added.
        menu.findItem(R.id.action_paste).setVisible(inFolder && copy != null && copy.hasItems());
        menu.findItem(R.id.action_new_folder).setVisible(inFolder);
        menu.findItem(R.id.action_add_bookmark).setVisible(inFolder);
        menu.findItem(R.id.action_set_home).setVisible(inFolder);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Paste hands current as the destination to the CopyTaskFragment stored by the copy or
        // move item.
        if (id == R.id.action_paste) {
            ((CopyTaskFragment) findTask("CopyTaskFragment")).start(current);
        } else if (id == R.id.action_new_folder) {
            addTask(new NewFolderTaskFragment(), "NewFolderTaskFragment")
                    .start(new LabeledItem(current, null));
        } else if (id == R.id.action_search) {
            // The entered name comes back through onNameEntered, which starts the search.
            NameDialogFragment.newInstance(getString(R.string.search),
                    getString(R.string.search_name), getString(R.string.search), "", "search")
                    .show(getFragmentManager(), "SearchNameDialogFragment");
        } else if (id == R.id.action_sort_name) {
            sortBy(10);
        } else if (id == R.id.action_sort_date) {
            sortBy(20);
        } else if (id == R.id.action_sort_size) {
            sortBy(30);
        } else if (id == R.id.action_sort_extension) {
            sortBy(40);
        } else if (id == R.id.action_sort_default) {
            // This resets the stored option for current.
            ViewOptionStore store = ViewOptionStore.getInstance();
            store.resetViewOption(this, store.getViewOption(this, current));
        } else if (id == R.id.action_add_bookmark) {
            // The bookmark editor opens on the record built from current.
            addTask(new BookmarkTaskFragment(), "BookmarkTaskFragment").edit(current.toRecord());
        } else if (id == R.id.action_bookmarks) {
            showBookmarks();
        } else if (id == R.id.action_set_home) {
            settings.setHome(this, current.getId(), current.toRecord().getExtra1());
        } else if (id == R.id.action_home) {
            openFolder(settings.getHomeDirectory());
        } else if (id == R.id.action_storage) {
            showStorage();
        } else if (id == R.id.action_open_storage) {
            // The chosen tree comes back in onActivityResult under request code 2.
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 2);
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * A new ViewOption is built from the stored one and given the sort item and the direction
     * ComparatorFactory gives for it. It is stored for current, and reload follows so that
     * onResult sorts with it.
     */
    private void sortBy(int sortItem) {
        ViewOptionStore store = ViewOptionStore.getInstance();
        ViewOption option = new ViewOption(store.getViewOption(this, current));
        option.setSortItem(sortItem);
        option.setSortDirection(ComparatorFactory.directionOf(sortItem));
        store.updateViewOption(this, current, option);
        reload();
    }

    private void showBookmarks() {
        // The dialog's index which picks from this same list, so it maps to the entry that named
        // the row.
        final List<Bookmark> bookmarks = new ArrayList<>(BookmarkStore.getInstance().getItems());
        String[] names = new String[bookmarks.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = bookmarks.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle(R.string.bookmarks)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showBookmarkActions(bookmarks.get(which));
                    }
                }).show();
    }

    private void showBookmarkActions(final Bookmark bookmark) {
        String[] actions = {getString(R.string.open), getString(R.string.rename),
                getString(R.string.remove)};
        new AlertDialog.Builder(this).setTitle(bookmark.getName())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 opens the bookmark, 1 renames it through the bookmark editor,
                        // and any other index removes it.
                        if (which == 0) {
                            openFolder(bookmark.createItem());
                        } else if (which == 1) {
                            addTask(new BookmarkTaskFragment(), "BookmarkTaskFragment")
                                    .edit(bookmark);
                        } else {
                            BookmarkStore.getInstance()
                                    .removeAll(Collections.singletonList(bookmark));
                        }
                    }
                }).show();
    }

    private void showStorage() {
        StorageHolder holder = StorageHolder.getInstance(this);
        List<String> lines = new ArrayList<>();
        // Each volume gets one line with free and total space, and "?" is shown for both when
        // getSpace gives null.
        for (StorageVolume volume : holder.getVolumes()) {
            StorageHolder.SpaceInfo space = holder.getSpace(this, volume.getUuid());
            lines.add(getString(R.string.storage_space, volume.getDescription(this),
                    space == null ? "?" : Formatter.formatFileSize(this, space.freeBytes),
                    space == null ? "?" : Formatter.formatFileSize(this, space.totalBytes)));
        }
        new AlertDialog.Builder(this).setTitle(R.string.storage)
                .setItems(lines.toArray(new String[0]), null).show();
    }

    // the row's context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        FileItem item = items.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        getMenuInflater().inflate(R.menu.file_context, menu);
        // Inside an archive every action is hidden except details, and extract also needs a
        // type-50 row.
        boolean inFolder = archive == null;
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(inFolder);
        }
        menu.findItem(R.id.action_extract).setVisible(inFolder && item.getType() == 50);
        menu.findItem(R.id.action_details).setVisible(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        FileItem item = items.get(
                ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
        // Each action takes a list, so the single row is wrapped in a new ArrayList.
        List<FileItem> selected = new ArrayList<>(Collections.singletonList(item));
        int id = menuItem.getItemId();
        if (id == R.id.action_copy || id == R.id.action_move) {
            // setItems gets mode 1 for copy and 2 for move, and invalidateOptionsMenu then lets
            // paste appear.
            addTask(new CopyTaskFragment(), "CopyTaskFragment")
                    .setItems(selected, id == R.id.action_copy ? 1 : 2);
            invalidateOptionsMenu();
        } else if (id == R.id.action_delete) {
            addTask(new DeleteTaskFragment(), "DeleteTaskFragment")
                    .confirm(selected, getString(R.string.confirm_delete));
        } else if (id == R.id.action_compress) {
            addTask(new CompressTaskFragment(), "CompressTaskFragment").start(current, selected);
        } else if (id == R.id.action_extract) {
            addTask(new ExtractTaskFragment(), "ExtractTaskFragment").start(item);
        } else if (id == R.id.action_details) {
            FileDetailDialog.newInstance(selected).show(getFragmentManager(), "FileDetailDialog");
        } else {
            return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    private Fragment findTask(String tag) {
        return getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Adds the task fragment under its tag, replacing an earlier one, and attaches it at once so
     * that it can show its dialogs.
     */
    private <T extends Fragment> T addTask(T task, String tag) {
        FragmentManager fm = getFragmentManager();
        Fragment old = fm.findFragmentByTag(tag);
        if (old != null) {
            // The earlier fragment is removed in its own committed transaction before the add, so
            // the tag ends up naming only the new one.
            fm.beginTransaction().remove(old).commit();
        }
        fm.beginTransaction().add(task, tag).commit();
        fm.executePendingTransactions();
        return task;
    }

    // the task fragments' callbacks
    @Override
    public boolean onNameEntered(NameDialogFragment dialog, String tag, String result) {
        // An empty name starts no search and returns false. A non-empty name becomes a new Label,
        // and reload lists under current with it and titles the screen by it.
        if (result.isEmpty()) {
            return false;
        }
        searchTag = new Label();
        searchTag.setName(result);
        reload();
        return true;
    }

    @Override
    public void onNameCancelled() {
    }

    @Override
    public void onCreated() {
        // The list is reloaded so that a newly created item shows.
        reload();
    }

    @Override
    public void onFinished() {
    }

    private void enqueue(int index, List<FileItem> files, FileItem destination, String charset,
                         boolean overwrite) {
        // With no bound service nothing is queued, and a failure toast is shown instead.
        if (service == null) {
            Toast.makeText(this, R.string.fail, Toast.LENGTH_SHORT).show();
            return;
        }
        TransferJob job = new TransferJob();
        // The index picks the operation: onCopy passes its mode through, compress uses 3, extract
        // 4 and delete 0. TaskMessages maps the same index to the status text.
        job.index = index;
        job.files = files;
        job.destination = destination;
        job.charset = charset;
        job.overwrite = overwrite;
        service.enqueueOperation(job);
    }

    @Override
    public void onCopy(int mode, FileItem destination, List<FileItem> sources, boolean overwrite) {
        // Copy and move carry no charset.
        enqueue(mode, sources, destination, null, overwrite);
    }

    @Override
    public void onCompress(FileItem destination, List<FileItem> items) {
        // Compression always overwrites and uses the zip encoding from the settings.
        enqueue(3, items, destination, settings.getZipEncoding(), true);
    }

    @Override
    public void onExtract(FileItem archive, FileItem destination, boolean overwrite) {
        // Extraction also uses the zip encoding from the settings, with the one archive as the
        // only source.
        enqueue(4, Collections.singletonList(archive), destination, settings.getZipEncoding(),
                overwrite);
    }

    @Override
    public void onDelete(List<FileItem> items) {
        // Delete passes current as the destination, with overwrite true.
        enqueue(0, items, current, null, true);
    }

    // the service's progress and results
    @Override
    public void onCancelled() {
        showStatus(null);
    }

    @Override
    public void onOperationUpdated(TransferJob job) {
        // The status line names the job's operation, and onProgress adds the progress number to
        // that text.
        showStatus(getString(TaskMessages.getMessageId(job.index)));
    }

    @Override
    public void onProgress(TransferJob job, int progress) {
        showStatus(getString(R.string.progress, getString(TaskMessages.getMessageId(job.index)),
                progress));
    }

    @Override
    public void onOperationResult(TransferJob job, TaskError error) {
        // A nonzero error code shows as a long toast. The list reloads in both cases, since the
        // job may have changed the folder.
        if (error.getCode() != 0) {
            Toast.makeText(this, error.getMessage(this), Toast.LENGTH_LONG).show();
        }
        reload();
    }
}
