/*
 * Builds the list of entries an import view shows by combining the on/off states saved in the
 * "apps" SharedPreferences with several filters: page configuration, organisation tags, product,
 * device, binder, chat settings and the current user's permissions. attach either builds the list
 * at once, when there is no binder id, or creates a BinderModel and loads the binder. refresh asks
 * that model for org tags and rebuilds whether the call succeeds or fails. Once startListening has
 * registered the listener, a change to "ids-v2" also rebuilds. Each rebuild refills allEntries and
 * selectedEntries and pushes selectedEntries to the attached view; stopListening closes the model
 * and unregisters.
 */
package com.belrazo.binder.ui.apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderModel;
import com.belrazo.binder.model.api.BinderModelImpl;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.binder.ui.vo.FileEntry;
import com.belrazo.core.BelrazoCore;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileImportPresenter implements SharedPreferences.OnSharedPreferenceChangeListener, BinderModel.Listener, ImportPresenter {
    private static final String TAG = "FileImportPresenter";

    private final SharedPreferences prefs;
    private final String binderId;
    /**
     * Parsed from the constructor string; the first filter applied in isEntrySupported.
     */
    private final EntryConfig.PageConfig pageConfig;

    /**
     * Stays null when binderId is empty, and again after stopListening; binder-level and
     * special-binder checks in isEntrySupported run only while it is set.
     */
    private BinderModel binderModel;
    /**
     * Built from null tags until loadOrgTags replaces it with the "tags" map returned by the
     * server.
     */
    private EntryConfig.OrgConfig orgConfig = new EntryConfig.OrgConfig(null);

    private ImportView listener;
    /**
     * The list handed to the view: FILES first, then enabled supported entries, then MORE.
     */
    private final List<FileEntry> selectedEntries = new ArrayList<>();
    /**
     * Every supported entry with its saved state, enabled or not; FILES and MORE are never put
     * here.
     */
    private final List<FileEntry> allEntries = new ArrayList<>(20);

    public FileImportPresenter(Context context, String binderId, String pageConfig) {
        this.binderId = binderId;
        this.pageConfig = new EntryConfig.PageConfig(pageConfig);
        // EntryConfig.EntryStates.loadStates reads the saved entry states from this private "apps"
        // file on every rebuild.
        prefs = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
    }

    @Override
    public void startListening(String binderId) {
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void stopListening() {
        if (binderModel != null) {
            // Nulling the model makes loadOrgTags a no-op and drops binder checks from later
            // rebuilds.
            binderModel.close();
            binderModel = null;
        }
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void attach(ImportView listener) {
        // With no binder id the list is built now, without binder checks; otherwise it is built
        // later by refresh or a preference change, because every BinderModel.Listener callback
        // below is empty.
        this.listener = listener;
        selectedEntries.clear();
        if (TextUtils.isEmpty(binderId)) {
            updateEntries();
        } else {
            binderModel = new BinderModelImpl();
            binderModel.addListener(this);
            binderModel.load(binderId, null);
        }
    }

    @Override
    public void detach() {
        // Rebuilds still refill both lists after this, but setEntries is skipped.
        listener = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        // Changes to any other key in the file are ignored.
        if ("ids-v2".equals(key)) {
            updateEntries();
        }
    }

    @Override
    public List<FileEntry> getEntries() {
        // Returns the live list, whose contents are replaced on every rebuild.
        return allEntries;
    }

    @Override
    public void refresh(boolean top) {
        // The top flag is not used, and nothing happens before attach has created a model.
        loadOrgTags();
    }

    private void loadOrgTags() {
        if (binderModel != null) {
            binderModel.loadTags(new ApiBase.Callback() {
                @Override
                public void onCompleted(Object data) {
                    handleTags((Map) data);
                }

                public void handleTags(Map<String, Object> response) {
                    // Without a "tags" key the previous orgConfig is kept, but the list is still
                    // rebuilt.
                    if (response.containsKey("tags")) {
                        Map tags = (Map) response.get("tags");
                        orgConfig = new EntryConfig.OrgConfig(tags);
                    }
                    updateEntries();
                }

                @Override
                public void onError(int code, String reason) {
                    // Rebuilding on error still gives the view a list, filtered by the last known
                    // orgConfig.
                    updateEntries();
                }
            });
        }
    }

    private void updateEntries() {
        SparseBooleanArray states = EntryConfig.EntryStates.loadStates(prefs);
        selectedEntries.clear();
        allEntries.clear();
        // FILES is always shown unchecked and does not depend on any saved state.
        if (isEntrySupported(EntryConfig.FILES)) {
            selectedEntries.add(new FileEntry(EntryConfig.FILES, false));
        }
        // Walks the keys of EntryStates.entries in index order, so the rows come out in that
        // order.
        int size = EntryConfig.EntryStates.entries.size();
        for (int i = 0; i < size; i++) {
            int entry = EntryConfig.EntryStates.entries.keyAt(i);
            if (isEntrySupported(entry)) {
                boolean state = EntryConfig.EntryStates.isEnabled(entry, states);
                FileEntry fe = new FileEntry(entry, state);
                allEntries.add(fe);
                if (state) {
                    // For example, an entry that is disabled by default but turned on is still
                    // listed, with its switch locked so it cannot be turned off.
                    if (EntryConfig.isDisabledByDefault(entry)) {
                        // if it's disabled by default add it to list but switch
                        // will be disabled.
                        fe.setSwitchEnabled(false);
                    }
                    selectedEntries.add(fe);
                }
            }
        }
        // MORE is appended last so it always closes the list.
        if (isEntrySupported(EntryConfig.MORE)) {
            selectedEntries.add(FileEntry.ENTRY_MORE);
        }
        if (listener != null) {
            listener.setEntries(selectedEntries);
        }
    }

    /**
     * @param entry the id of the entry to check
     * @return whether the entry is supported
     */
    private boolean isEntrySupported(int entry) {
        // All four filters must pass; the && stops at the first one that fails.
        boolean isSupported = pageConfig.isEntryIncluded(entry)
                && orgConfig.isEntryAllowed(entry)
                && EntryConfig.ProductConfig.isSupported(entry)
                && EntryConfig.DeviceConfig.isSupported(entry);

        // The log line evaluates each filter again on its own so the failing one can be seen.
        Log.i("FileImportPresenterImpl-isEntrySupported", "entryId = {}, isSupported = {}, mPageConfig = {}, mOrgConfiguration = {}, ProductConfig = {}, DeviceConfig= {}", entry,
                isSupported, pageConfig.isEntryIncluded(entry),
                orgConfig.isEntryAllowed(entry),
                EntryConfig.ProductConfig.isSupported(entry),
                EntryConfig.DeviceConfig.isSupported(entry));

        if (binderModel != null) {
            // Applies only once a binder model exists, using whatever binder it currently holds.
            isSupported = isSupported && EntryConfig.BinderConfig.isSupported(binderModel.getBinder(), entry);

            Log.i("FileImportPresenterImpl-isEntrySupported", "entryId = {}, isSupported = {}, BinderConfig = {}", entry,
                    isSupported,
                    EntryConfig.BinderConfig.isSupported(binderModel.getBinder(), entry));
        }

        ChatControllerImpl chatController = (ChatControllerImpl)ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (chatController != null) {
            chatController.getMoreFilesActionListener();
            ChatConfig chatConfig = chatController.getChatConfig();
            if (chatConfig != null) {
                switch (entry) {
                    case EntryConfig.TODO:
                        isSupported &= chatConfig.isTodoEnabled();
                        break;
                    case 110:
                        isSupported &= chatConfig.isLocationEnabled();
                        break;
                }
            }
        }

        //Only a few entries are supported in a special binder
        if (isSupported && binderModel != null && BinderNameFormatter.isSpecialBinder(binderModel.getBinder())
                && entry != 20 && entry != 30
                && entry != 40 && entry != EntryConfig.NOTE
                && entry != EntryConfig.MORE) {
            isSupported = false;
        }

        // Check if the action is permitted for current user.
        if (isSupported) {
            // Reached only when still supported, so each permission result replaces true; ids not
            // listed stay true.
            switch (entry) {
                // PHOTOS, 20, 30, 40 and 130 all depend on the same upload permission.
                case EntryConfig.PHOTOS:
                case 20:
                case 30:
                case 40:
                case 130:
                    isSupported = BelrazoCore.getInstance().getBinderStateManager().canUploadFile();
                    break;
                case EntryConfig.NOTE:
                    isSupported = BelrazoCore.getInstance().getBinderStateManager().canAddNote();
                    break;
                case 100:
                    isSupported = BelrazoCore.getInstance().getBinderStateManager().canAddSketch();
                    break;
                case 110:
                    isSupported = BelrazoCore.getInstance().getBinderStateManager().canShareLocation();
                    break;
                case 60:
                    isSupported = BelrazoCore.getInstance().getBinderStateManager().canUseCamera();
                    break;
                case 70:
                    isSupported = BelrazoCore.getInstance().getBinderStateManager().canUseWhiteboard();
                default:
                    break;
            }
        }

        return isSupported;
    }

    /**
     * The model is used only through getBinder and loadTags, so its event callbacks need no
     * handling here.
     */
    @Override
    public void onItemsLoaded(List<Member> list) {

    }

    @Override
    public void onItemError(int errorCode, String message) {

    }

    @Override
    public void onStateChanged(BinderModel.State oldState) {

    }

    @Override
    public void onProgress(Member param, long position) {

    }

    @Override
    public void onFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onItemsAdded(List<Member> members) {

    }

    @Override
    public void onItemsRemoved(List<Member> members) {

    }
}
