/*
 * Screen for reordering and deleting the pages of one document and saving the result under a new
 * name. The document comes from the "vo" argument, and its page list is kept as the baseline that
 * Finish compares against. Pages are shown in a two-column drag grid through RearrangeAdapter with
 * select mode on, and both a data observer and the holder's selection callback refresh the
 * selected count, the delete button and the Finish button. Finish opens a rename dialog when the
 * pages changed; the typed name goes through a presenter existence check, and depending on the
 * answer the file is created or the dialog reopens.
 */
package com.belrazo.binder.ui.rearrange;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.util.FileNames;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.DialogCallback;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.util.FileUtil;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.FileVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;
import com.wonshinhyo.dragrecyclerview.DragRecyclerView;
import com.wonshinhyo.dragrecyclerview.OnItemDragListener;

import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.parceler.Parcels;

public class RearrangeFragment extends BaseFragment<RearrangeContract.RearrangePresenter> implements View.OnClickListener,
        DialogCallback, RearrangeAdapter.ItemClickListener, RearrangeContract.RearrangeView {

    private ActionBarView actionBar;
    private DragRecyclerView pageList;
    private RearrangeAdapter adapter;
    private TextView selectedText;
    private ImageView deleteButton;
    private List<FileItem> originalPages;
    private Document document;

    /**
     * Fires after every notifyDataSetChanged on the adapter, so deletions, select-mode changes and
     * drag moves all refresh the buttons and count through here.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateDeleteButton();
            refreshSelectionState();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // originalPages is assigned only here, so later edits are measured against the pages the
        // document had on entry. Both fields stay null when the argument is missing.
        document = readDocumentArgument();
        if (document != null) {
            originalPages = document.getPages();
        }

        // The presenter is created and given the document, which may be null, before any view
        // exists.
        presenter = new RearrangeContract.RearrangePresenter();
        presenter.init(document);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_rearrange_file, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectedText = (TextView) view.findViewById(R.id.tv_selected_items);
        pageList = (DragRecyclerView) view.findViewById(R.id.rv_pages);

        // Two columns; each item fills its column width, with the height set by the adapter.
        GridLayoutManager gridManager = new GridLayoutManager(getContext(), 2);
        pageList.setLayoutManager(gridManager);

        deleteButton = (ImageView) view.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);

        // Called last so the list and delete button are in place before the presenter receives the
        // view.
        presenter.onViewCreate(this);
    }

    @Override
    public void onDestroyView() {
        // Only the view link is dropped here; the presenter itself is released in onDestroy.
        if (presenter != null) {
            presenter.onViewDestroy();
        }

        if (adapter != null) {
            // unregister the observer before it is destroyed
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(View v, int position, long id) {

    }

    /**
     * Keeps the count label and delete button in step with selection changes made by tapping a
     * page.
     */
    @Override
    public void onItemSelectionChanged(View v, int position, long id, boolean isSelected) {
        refreshSelectionState();
        updateDeleteButton();
    }

    @Override
    public void showPages(List<FileItem> pages) {
        adapter = new RearrangeAdapter(getContext(), this, pages);
        // A move changes which page sits at each position, while selection is kept by position, so
        // selections are dropped. The notify redraws the borders and, through the observer, resets
        // the count and delete button.
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onMove(int from, int to) {
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSwiped(int layoutPosition) {

            }
        });

        // register the observer for detecting changes
        adapter.registerAdapterDataObserver(adapterObserver);
        pageList.setAdapter(adapter);

        // Pages are dragged by long press only; drag handles and swipe are off, which is why
        // onSwiped is empty.
        adapter.setLongPressDragEnabled(true);
        adapter.setHandleDragEnabled(false);
        adapter.setSwipeEnabled(false);

        // If the manager was not yet selectable this notifies, which runs the observer for the
        // first refresh of the count and buttons.
        adapter.setSelectMode(true);
    }

    /**
     * Shows the rearrange tip message and closes the screen at once.
     */
    @Override
    public void showTip() {
        ViewUtils2.showMessage(getContext(), R.string.rearrange_pages_tip);
        ViewUtils2.finishActivity(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isLandscape) {
        // The action bar view is kept so refreshSelectionState can enable or disable the Finish
        // button.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView config) {
                actionBar = config;

                config.setTitle(R.string.rearrange_pages);
                config.setLeftButtonText(R.string.Cancel);
                config.setRightButtonText(R.string.Finish);
            }
        };
    }

    /**
     * Finish asks for a name only when isPagesChanged reports a change; with no change the screen
     * closes and nothing is saved. Delete removes the selected pages at once, without a prompt.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_left_text) {
            ViewUtils2.finishActivity(getActivity());

        } else if (i == R.id.btn_file_delete) {
            deleteSelectedPages();

        } else if (i == R.id.btn_right_text) {
            if (isPagesChanged()) {
                showRenameDialog(null, false);
            } else {
                ViewUtils2.finishActivity(getActivity());
            }

        }
    }

    @Override
    public void onClickPositive(CommonDialogFragment caller) {
        // Dialog callbacks are matched by the tag given in showRenameDialog.
        if ("rename_dlg".equals(caller.getTag())) {
            final EditText editText = (EditText) caller.getDialog().findViewById(R.id.editText);
            ViewUtils2.hideSoftInput((Context) getActivity(), (View) editText);
            String newName = editText.getText().toString();
            // A name of only spaces counts as empty and reopens the dialog with the original base
            // name.
            if (TextUtils.isEmpty(newName.trim())) {
                // try again
                showRenameDialog(null, false);

            } else {
                Bundle args = caller.getArguments();
                if (args != null) {
                    // The entity argument exists only when showRenameDialog had a document, so
                    // without one the positive button does nothing more.
                    Object obj = Parcels.unwrap(args.getParcelable("entity"));
                    if (obj instanceof FileVo) {

                        Document doc = new Document();

                        FileVo fileVo = (FileVo) obj;
                        doc.setObjectId(fileVo.getObjectId());
                        doc.setId(fileVo.getId());

                        // Surrounding spaces are trimmed: "  Q3 notes " is passed on as "Q3
                        // notes".
                        performFinish(newName.trim());
                    }
                }
            }

        }
    }

    @Override
    public void onClickNegative(CommonDialogFragment caller) {
        // Cancel only hides the keyboard; no state changes here.
        if ("rename_dlg".equals(caller.getTag())) {
            final View editText = caller.getDialog().findViewById(R.id.editText);
            KeyboardUtil.hideKeyboard(getContext(), editText);
        }
    }

    @Override
    public View getView(CommonDialogFragment caller) {
        // Supplies the single-line edit field for the rename dialog, prefilled from defaultText;
        // other dialogs get no custom view.
        if ("rename_dlg".equals(caller.getTag())) {
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);

            final EditText editText = (EditText) view.findViewById(R.id.editText);
            editText.setSingleLine();

            Bundle args = caller.getArguments();
            if (args != null) {
                editText.setText(args.getString("defaultText", ""));
            }

            return view;
        }
        return null;
    }

    private void performFinish(final String fileName) {
        // A deleted document ends the screen without saving; with no document at all the code goes
        // on to the name and existence check.
        if (document != null) {
            if (document.isDeleted()) {
                // the original file is already deleted
                Log.w("RearrangeFileFragment", "performFinish: the original file is deleted!");
                ViewUtils2.finishActivity(getActivity());
                return;
            }
        }

        final String originalName = FileUtil.getFileName(document);

        // The original extension is kept: "report.pdf" with the name "new" gives "new.pdf". With
        // no original name or extension, "new" gives "new.pdf".
        final String newName;
        String extension = FilenameUtils.getExtension(originalName);
        if (!TextUtils.isEmpty(extension)) {
            newName = String.format("%s.%s", fileName, extension);

        } else {
            newName = String.format("%s.pdf", fileName);
        }

        // The existence check uses the name with its extension, while createFile below receives
        // the name as typed.
        presenter.checkFileExists(newName, new ApiBase.Callback() {
            @Override
            public void onCompleted(Object result) {
                checkFileExists((Boolean) result);
            }

            // When the result is false and there is at least one page, the file is created from
            // the adapter's current order; true reopens the dialog with the conflict message and
            // the typed name filled in. An empty page list only logs a warning.
            public void checkFileExists(Boolean result) {
                Log.i("RearrangeFileFragment", "checkFileExists: {}", result);
                if (adapter != null && !result) {
                    List<FileItem> pages = adapter.getData();
                    if (pages != null && pages.size() > 0) {
                        presenter.createFile(pages, fileName);
                    } else {
                        // no pages exists
                        Log.w("RearrangeFileFragment", "performFinish: cannot create a file with empty pages!");
                    }

                } else if (result) {
                    // file name already exists
                    showRenameDialog(fileName, true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Only error code 404 reopens the dialog with the original base name; any other
                // error leaves the screen unchanged.
                if (errorCode == 404) {
                    showRenameDialog(null, false);
                }
            }
        });
    }

    /**
     * Reports a change only when both lists exist and the current one is non-empty. A size
     * difference counts as a change; otherwise List.equals compares element by element in order,
     * so [A, B, C] against [B, A, C] counts as a change.
     */
    private boolean isPagesChanged() {
        boolean ischanged = false;
        if (adapter != null) {

            List<FileItem> pages = adapter.getData();
            boolean hasItems = (pages != null && pages.size() > 0);
            if (hasItems && originalPages != null) {
                ischanged = (originalPages.size() != pages.size());
                if (!ischanged) {
                    ischanged = !(originalPages.equals(pages));
                }
            }
        }
        return ischanged;
    }

    /**
     * nameExists chooses the mode. After a conflict, the typed name is prefilled with the conflict
     * message, which is left out when the name is empty. Otherwise the prompt text is shown with
     * the original file's base name.
     */
    private void showRenameDialog(final String fileName, boolean nameExists) {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(getActivity());
        builder.setPositiveButton(R.string.Save, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle args = new Bundle();
        if (document != null) {
            // The FileVo carries the id, object id and signature-file flag; onClickPositive needs
            // it present before it finishes.
            FileVo fileVo = new FileVo();
            fileVo.setId(document.getId());
            fileVo.setObjectId(document.getObjectId());
            fileVo.setSignatureFile(document instanceof SignatureFile);

            args.putParcelable("entity", Parcels.wrap(fileVo));
        }

        String originalName = FileUtil.getFileName(document);
        if (nameExists) {
            if (!TextUtils.isEmpty(fileName)) {
                builder.setMessage(AppConfig.formatString(R.string.file_name_conflict, new Object[]{fileName}));
            }

            args.putString("defaultText", fileName);

        } else {
            builder.setMessageResId(R.string.rearrange_rename_dlg_content);
            args.putString("defaultText", FileNames.getBaseName(originalName));
        }

        String extension = FilenameUtils.getExtension(originalName);
        args.putString("extension", extension);

        builder.setArguments(args);
        builder.setCallback(this);
        builder.setTitle(R.string.rearrange_rename_dlg_title);
        super.showDialog(builder.create(), "rename_dlg");
    }

    private void deleteSelectedPages() {
        if (adapter != null) {
            adapter.removeSelectedPages();
        }
    }

    /**
     * Returns null when there are no arguments or no "vo" parcel. Otherwise the parcel must hold a
     * FileVo, which yields either its signature file or its document depending on its flag.
     */
    private Document readDocumentArgument() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }

        Object obj = Parcels.unwrap(args.getParcelable("vo"));
        if (obj == null) {
            return null;
        }

        FileVo vo = (FileVo) obj;
        if (vo != null) {
            return vo.isSignatureFile() ? vo.getSignatureFile() : vo.getDocument();
        }

        return null;
    }

    /**
     * The label is the count followed by the SELECTED string. Finish is enabled whenever the list
     * has at least one page, whether or not anything is selected.
     */
    private void refreshSelectionState() {
        int count = (adapter != null) ? adapter.getSelectedCount() : 0;

        if (selectedText != null) {
            selectedText.setText(String.format("%d %s", count, AppConfig.getString(R.string.SELECTED)));
        }

        if (actionBar != null) {
            actionBar.setRightButtonEnabled(adapter != null && adapter.getItemCount() > 0);
        }
    }

    /**
     * Enabled only when some but not all pages are selected: with 5 pages, 1 to 4 selected enables
     * it and 0 or 5 disables it, so delete can never empty the list.
     */
    private void updateDeleteButton() {
        int count = (adapter != null) ? adapter.getSelectedCount() : 0;
        boolean enabled = (count > 0) && (count != adapter.getItemCount());

        if (deleteButton != null) {
            deleteButton.setEnabled(enabled);
        }
    }

}
