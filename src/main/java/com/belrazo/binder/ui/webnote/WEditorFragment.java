/*
 * Hosts an HTML note editor in a WebView: it loads the note HTML from its arguments, injects the
 * editor.js asset after each page load and then calls mx_editor.init. Toolbar buttons map to
 * editor command strings that are run through evaluateJavascript. The page calls back through the
 * HtmlEditor JavaScript interface to report active command states, ask for the keyboard and hand
 * back the current HTML. That HTML is kept in content, which onResume reloads into the WebView, as
 * does setContent after a requested save. A click on btn_right_text sets saveAndExit and asks the
 * page for its HTML; a changed note is then written to a cache file and returned as a result
 * Intent, while an unchanged one finishes with RESULT_CANCELED.
 */
package com.belrazo.binder.ui.webnote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.base.DialogCallback;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.FileNameUtils;
import com.belrazo.binder.ui.util.FileProviderUtils;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.parceler.Parcels;

import yuku.ambilwarna.AmbilWarnaDialog;

public class WEditorFragment extends BaseFragment<WEditorPresenter> implements View.OnClickListener, DialogCallback,
        WEditorView {
    private static final String TAG = WEditorFragment.class.getSimpleName();
    /**
     * Toolbar buttons set up in onCreateView; each one also needs a branch in the command chain
     * there, or commandsById has no command for it.
     */
    private static final int[] BUTTON_IDS = new int[]{R.id.cw_btn_h1, R.id.cw_btn_h2, R.id.cw_btn_unordered_list,
            R.id.cw_btn_ordered_list, R.id.cw_btn_fg_color, R.id.cw_btn_bg_color, R.id.cw_btn_bold, R.id.cw_btn_italic,
            R.id.cw_btn_strike_through, R.id.cw_btn_underline, R.id.cw_btn_hr, R.id.cw_btn_left_align,
            R.id.cw_btn_center_align, R.id.cw_btn_right_align, R.id.cw_btn_full_align, R.id.cw_btn_indent,
            R.id.cw_btn_outdent, R.id.cw_btn_link, };

    private WEditorPresenter presenter;
    /**
     * Last colors picked in the color dialog; 0 means none yet, so showColorPicker opens at black
     * for text or white for highlight.
     */
    private int foreColor, backColor;
    /**
     * Id of the last clicked view, read later by the color dialog callback and by updateKeyboard,
     * so it must be set before either runs.
     */
    private int clickedButtonId;
    /**
     * Set by the Done click and read in saveHtml to decide whether to write the file and finish;
     * saveWebDoc clears it.
     */
    private boolean saveAndExit = false;
    private BinderFolder binderFolder;

    /**
     * Written by saveHtml on the JavaScript bridge thread and polled by saveHtmlSync, so it is
     * volatile to make the loop see the change.
     */
    private volatile boolean syncingHtml = false;
    private String content;
    private MXWebView webView;

    /**
     * With a multiply value whose RGB channels are zero, each icon pixel becomes the add color
     * with its own alpha, giving a flat tint; disabledFilter greys out the heading buttons.
     */
    private LightingColorFilter enabledFilter = new LightingColorFilter(0xff000000, 0x000d6fc7);
    private LightingColorFilter disabledFilter = new LightingColorFilter(0xff000000, 0x00888888);
    /**
     * buttonsByCommand leaves out the two list buttons, so a reported list state never highlights
     * them and only disables the headings.
     */
    private Map<Integer, ImageButton> buttonsById = new HashMap<Integer, ImageButton>();
    private Map<Integer, String> commandsById = new HashMap<Integer, String>();
    private Map<String, ImageButton> buttonsByCommand = new HashMap<String, ImageButton>();
    /**
     * States in this list never get the highlight background, even when the page reports them as
     * active.
     */
    private static List<String> FORMAT_COMMANDS = Arrays.asList("h1", "h2", "justifyLeft", "justifyCenter",
            "justifyRight", "justifyFull");

    /**
     * Set by requestSaveHtml so that the next setContent reloads the WebView with the returned
     * HTML.
     */
    private boolean reloadPending = false;
    /**
     * Resolved in onCreateView; updateButtonStates uses it to reset every highlighted button.
     */
    TypedValue selectableBackground;

    /**
     * saveHtml only ever sets this to true, so once the body differs from the stored content it
     * stays true for the life of the fragment.
     */
    public boolean htmlChanged = false;

    /**
     * Loads content each time the fragment resumes; that load ends in onPageFinished, which
     * injects editor.js and calls mx_editor.init again.
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        webView.loadData(getContent(), "text/html; charset=UTF-8", "UTF-8");
        super.onResume();
    }

    /**
     * Asks the page for its HTML without waiting; the HTML arrives later in saveHtml, which stores
     * it and, with reloadPending set, may reload the WebView.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        requestSaveHtml();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtil.hideSoftKeyboard(getActivity(), webView);
    }

    /**
     * Reads the arguments the start methods put in the Bundle, so getArguments must not be null
     * here. Missing content becomes "", and the presenter is created now but attached to the view
     * only in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String html = super.getArguments().getString("action_content");
        setContent(html == null ? "" : html);

        BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(
                super.getArguments().getParcelable("BinderFolderVO"));
        if (binderFolderVO != null) {
            binderFolder = binderFolderVO.getBinderFolder();
        }

        UserBinderVO userBinderVO = (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        UserBinder userBinder = null;
        if (userBinderVO != null) {
            userBinder = userBinderVO.getUserBinder();
        }
        this.presenter = new WEditorPresenterImpl();
        this.presenter.setUserBinder(userBinder);
    }

    /**
     * Builds the toolbar and WebView. Each button width is 40dp turned into pixels; on a density
     * of 2.0 that is 80 px.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_editor, container, false);
        webView = (MXWebView) view.findViewById(R.id.cw_wv_editor);

        for (int buttonId : BUTTON_IDS) {
            ImageButton button = (ImageButton) view.findViewById(buttonId);
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            button.setColorFilter(enabledFilter);
            button.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics());
            button.requestLayout();
            button.setOnClickListener(this);
            buttonsById.put(buttonId, button);

            // The link button maps to "insertHtml", but onClick opens the link dialog instead of
            // running this string; the entry still lets the button be highlighted when that state
            // is reported.
            if (buttonId == R.id.cw_btn_h1) {
                commandsById.put(buttonId, "h1");
            } else if (buttonId == R.id.cw_btn_h2) {
                commandsById.put(buttonId, "h2");
            } else if (buttonId == R.id.cw_btn_unordered_list) {
                commandsById.put(buttonId, "insertUnorderedList");
            } else if (buttonId == R.id.cw_btn_ordered_list) {
                commandsById.put(buttonId, "insertOrderedList");
            } else if (buttonId == R.id.cw_btn_fg_color) {
                commandsById.put(buttonId, "foreColor");
            } else if (buttonId == R.id.cw_btn_bg_color) {
                commandsById.put(buttonId, "hiliteColor");
            } else if (buttonId == R.id.cw_btn_bold) {
                commandsById.put(buttonId, "bold");
            } else if (buttonId == R.id.cw_btn_italic) {
                commandsById.put(buttonId, "italic");
            } else if (buttonId == R.id.cw_btn_strike_through) {
                commandsById.put(buttonId, "strikeThrough");
            } else if (buttonId == R.id.cw_btn_underline) {
                commandsById.put(buttonId, "underline");
            } else if (buttonId == R.id.cw_btn_hr) {
                commandsById.put(buttonId, "insertHorizontalRule");
            } else if (buttonId == R.id.cw_btn_left_align) {
                commandsById.put(buttonId, "justifyLeft");
            } else if (buttonId == R.id.cw_btn_center_align) {
                commandsById.put(buttonId, "justifyCenter");
            } else if (buttonId == R.id.cw_btn_right_align) {
                commandsById.put(buttonId, "justifyRight");
            } else if (buttonId == R.id.cw_btn_full_align) {
                commandsById.put(buttonId, "justifyFull");
            } else if (buttonId == R.id.cw_btn_indent) {
                commandsById.put(buttonId, "indent");
            } else if (buttonId == R.id.cw_btn_outdent) {
                commandsById.put(buttonId, "outdent");
            } else if (buttonId == R.id.cw_btn_link) {
                commandsById.put(buttonId, "insertHtml");
            }
        }

        // Reverse map used to highlight buttons from reported state names; list buttons are
        // skipped on purpose (see updateButtonStates).
        for (int buttonId : commandsById.keySet()) {
            if (buttonId == R.id.cw_btn_ordered_list || buttonId == R.id.cw_btn_unordered_list) {
                continue;
            }
            buttonsByCommand.put(commandsById.get(buttonId), buttonsById.get(buttonId));
        }

        final WebSettings ws = webView.getSettings();
        // The editor script, the injected javascript: URLs and the HtmlEditor bridge all need
        // JavaScript enabled.
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setLightTouchEnabled(true);

        // Page scripts reach the bridge methods as window.HtmlEditor.
        webView.addJavascriptInterface(new CWJavaScriptInterface(getActivity()), "HtmlEditor");
        webView.setWebViewClient(new EditorWebViewClient());

        selectableBackground = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        // Attached only after the view is built, since the presenter may call back into this view.
        this.presenter.attachView(this);
        return view;
    }

    /**
     * Rebuilds the whole document as '<html>' plus the root innerHTML and passes it to the
     * bridge's saveHtml. The HTML itself reaches CWJavaScriptInterface.saveHtml; this callback
     * only gets the script's result and just logs. reloadPending is set first so the arriving HTML
     * reloads the editor.
     */
    public void requestSaveHtml() {
        reloadPending = true;
        evaluateJavascript(
                "window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');",
                new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object o) {
                        logSaveDone((String) o);
                    }

                    public void logSaveDone(String value) {
                        Log.d(TAG, "saveHtml done.");
                    }
                });
    }

    /**
     * Same request as requestSaveHtml but blocks the caller, checking every 50 ms until saveHtml
     * clears syncingHtml. There is no timeout; only the bridge callback or an interrupt ends the
     * wait, and it does not set reloadPending.
     */
    public void saveHtmlSync() {
        syncingHtml = true;
        String js = "window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');";
        evaluateJavascript(js, null);

        while (syncingHtml) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                syncingHtml = false;
                Log.e(TAG, "updateModelSync", e);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void evaluateJavascript(final String js) {
        evaluateJavascript(js, null);
    }

    /**
     * On KitKat and later the script runs through WebView.evaluateJavascript with the callback; on
     * older versions it is loaded as a javascript: URL and the callback is never called.
     */
    @SuppressWarnings("deprecation")
    private void evaluateJavascript(final String js, ValueCallback<String> valueCallback) {
        Log.d(TAG, "runJavascriptCode: {}", js);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, valueCallback);
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }

    /**
     * Focuses the WebView first, then shows the soft keyboard 200 ms later on the view's queue.
     */
    private void showKeyboard() {
        webView.requestFocusFromTouch();
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showSoftKeyboard(getActivity(), webView);
            }
        }, 200);
    }

    /**
     * show=true always shows the keyboard. For show=false, KitKat and later show it only when the
     * last click was a color button, so the dialog does not leave it hidden; older versions always
     * show it.
     */
    private void updateKeyboard(boolean show) {
        if (show) {
            showKeyboard();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (clickedButtonId == R.id.cw_btn_fg_color || clickedButtonId == R.id.cw_btn_bg_color) {
                    showKeyboard();
                }
            } else {
                showKeyboard();
            }
        }
    }

    /**
     * Color and link buttons open dialogs; Done starts the save-and-exit path. Any other button
     * runs its mapped command, for example bold gives mx_editor.execCommand('bold');.
     */
    @Override
    public void onClick(View v) {
        clickedButtonId = v.getId();
        if (clickedButtonId == R.id.cw_btn_fg_color) {
            showColorPicker();
        } else if (clickedButtonId == R.id.cw_btn_bg_color) {
            showColorPicker();
        } else if (clickedButtonId == R.id.cw_btn_link) {
            showLinkDialog();
        } else if (clickedButtonId == R.id.btn_right_text) {
            saveAndExit = true;
            requestSaveHtml();
        } else {
            evaluateJavascript("mx_editor.execCommand('" + commandsById.get(clickedButtonId) + "');");
        }
    }

    /**
     * Opens the dialog at the last color chosen for that button. On OK the alpha is masked off, so
     * 0xFF336699 becomes "#336699" for foreColor or hiliteColor.
     */
    private void showColorPicker() {
        int color = 0;
        if (clickedButtonId == R.id.cw_btn_bg_color) {
            color = backColor == 0 ? Color.WHITE : backColor;
        } else if (clickedButtonId == R.id.cw_btn_fg_color) {
            color = foreColor == 0 ? Color.BLACK : foreColor;
        }

        new AmbilWarnaDialog(getActivity(), color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                String hexColor = String.format("#%06X", (0xFFFFFF & color));
                if (clickedButtonId == R.id.cw_btn_fg_color) {
                    foreColor = color;
                    evaluateJavascript("mx_editor.execCommand('foreColor', '" + hexColor + "');");
                } else if (clickedButtonId == R.id.cw_btn_bg_color) {
                    backColor = color;
                    evaluateJavascript("mx_editor.execCommand('hiliteColor', '" + hexColor + "');");
                }
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        }).show();
    }

    /**
     * Inserts an anchor through insertHTML, using the URL as the link text when the text is empty.
     * Both values pass through escapeForScript because they sit inside a single-quoted script
     * string.
     */
    public void insertLink(String url, String text) {
        evaluateJavascript("mx_editor.execCommand('insertHTML', '<a href=\"" + escapeForScript(url) + "\">"
                + escapeForScript(TextUtils.isEmpty(text) ? url : text) + "</a>');");
    }

    // HTML-encodes the value and escapes it for a single-quoted script string.
    private static String escapeForScript(String value) {
        if (value == null) {
            return null;
        }
        // htmlEncode runs first and turns quotes and angle brackets into entities; backslashes are
        // doubled before newlines become \n, so those new escapes are not doubled again. Example:
        // a\b becomes a\\b.
        return TextUtils.htmlEncode(value).replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Passes this fragment to the dialog so the entered link can be sent back here.
     */
    private void showLinkDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        LinkEditDialog.newInstance(this).show(ft, "link_edit_dialog");
    }

    /**
     * commandState is a comma-separated list of active states, e.g. "bold,insertUnorderedList".
     * Every button is reset first, then bold is highlighted while the list state greys out h1 and
     * h2 and highlights nothing. An empty string yields one empty state that matches nothing, so
     * all buttons end up reset.
     */
    private void updateButtonStates(String commandState) {
        Log.d(TAG, commandState);

        String[] states = commandState.split(",");
        for (ImageButton button : buttonsByCommand.values()) {
            button.setBackgroundResource(selectableBackground.resourceId);
        }

        // Headings are re-enabled before the loop so they stay disabled only while a list state is
        // reported.
        buttonsById.get(R.id.cw_btn_h1).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h2).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h1).setColorFilter(enabledFilter);
        buttonsById.get(R.id.cw_btn_h2).setColorFilter(enabledFilter);

        for (String state : states) {
            if (state.equals(commandsById.get(R.id.cw_btn_ordered_list))
                    || state.equals(commandsById.get(R.id.cw_btn_unordered_list))) {
                buttonsById.get(R.id.cw_btn_h1).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h2).setEnabled(false);

                // Also grey out the heading buttons
                buttonsById.get(R.id.cw_btn_h1).setColorFilter(disabledFilter);
                buttonsById.get(R.id.cw_btn_h2).setColorFilter(disabledFilter);
            }

            // Alignment and heading states are skipped here, so those buttons never show the
            // highlight background.
            if (!FORMAT_COMMANDS.contains(state)) {
                ImageButton button = buttonsByCommand.get(state);
                if (button != null) {
                    button.setBackgroundResource(R.drawable.we_round_corner_bg);
                }
            }
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean html) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                String title = getTitleArgument();
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.Note);
                }
                actionBarView.setRightButtonText(R.string.Done);
                actionBarView.showRightButton();
                actionBarView.setTitle(title);
            }
        };
    }

    /**
     * Injects the editor script after each load and keeps the WebView from following links.
     */
    class EditorWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(view.getContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Reads editor.js line by line, joins the lines with newlines and runs the result as one
         * javascript: URL. mx_editor.init is called even when reading fails, and this runs after
         * every load, including each reload from onResume or setContent.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            StringBuilder builder = new StringBuilder();
            InputStream stream = null;
            BufferedReader reader = null;

            try {
                stream = view.getContext().getAssets().open("editor.js");
                reader = new BufferedReader(new InputStreamReader(stream));
                String read = reader.readLine();
                while (read != null) {
                    builder.append(read);
                    builder.append("\n");
                    read = reader.readLine();
                }
                view.loadUrl("javascript:" + builder.toString());
            } catch (IOException e) {
                Log.e(TAG, "Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onPageFinished()", e);
                }
            }

            view.loadUrl("javascript:mx_editor.init();");
            super.onPageFinished(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keep the web view from navigating to any link
            return true;
        }

    }

    /**
     * Methods exposed to page scripts as window.HtmlEditor. JavaScript interface methods are
     * called on a background bridge thread, so UI work is moved to the UI thread.
     */
    class CWJavaScriptInterface {

        private Context context;

        /**
         * Instantiate the interface and set the context
         */
        CWJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Called by the editor script to bring up the input method.
         */
        @JavascriptInterface
        public void showIME(final boolean show) {
            // Skips the call once the fragment has no activity, since the page can still call in
            // after detach.
            final Activity activity = getActivity();
            if (isDetached() || activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateKeyboard(show);
                }
            });
        }

        /**
         * Save the HTML content returned by Javascript side.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void saveHtml(String html) {
            //check if html changed
            if (!htmlChanged
                    && html != null &&  !Jsoup.parse(html).body().html().equals(Jsoup.parse(getContent()).body().html())) {
                // Compares only the body HTML as parsed by Jsoup, so differences outside the body
                // do not count as a change.
                htmlChanged = true;
            }

            Log.d(TAG, "set html: {}", html);
            // Stores the HTML; if requestSaveHtml set reloadPending, this also reloads the editor.
            setContent(html);
            // Releases a waiting saveHtmlSync.
            syncingHtml = false;

            // On the Done path a changed note is written and returned, while an unchanged one
            // finishes with RESULT_CANCELED.
            if(saveAndExit){
                if(htmlChanged) {
                    saveWebDoc();
                }else{
                    finishWithResult(null);
                }
            }
        }


        /**
         * Update the button status according to the executed command status.
         */
        @JavascriptInterface
        public void updateButtonStatus(final String states, final int position) {
            // Same detach guard as showIME; updateButtonStates touches views, so it runs on the UI
            // thread.
            final Activity activity = getActivity();
            if (isDetached() || activity == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateButtonStates(states);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        checkCursor(position);
                    }
                }
            });
        }

        /**
         * Used only below KitKat. When the native editable's caret is collapsed and behind the
         * script's position, it is moved to the end of the editable: with length 12, caret 3 and
         * script position 7, the caret becomes 12.
         */
        private void checkCursor(int jsCursorPosition) {
            if (webView == null || webView.inputConnection == null
                    || webView.inputConnection.getEditable() == null) {
                return;
            }

            int editorCursorPos = webView.inputConnection.getEditable().length();
            int cursorPos = Selection.getSelectionStart(webView.inputConnection.getEditable());
            int cursorEnd = Selection.getSelectionEnd(webView.inputConnection.getEditable());

            if (cursorPos == cursorEnd && cursorPos < jsCursorPosition) {
                Log.d(TAG, "Adjust the position from {} to {}", cursorPos, editorCursorPos);
                webView.inputConnection.setSelection(editorCursorPos, editorCursorPos);
            }
        }
    }

    /**
     * Puts the marker comment at the front unless it already appears anywhere in the HTML, so
     * saving twice never adds it twice.
     */
    private String addEditorMarker(String html) {
        String marker = "<!--WEBDOCFORMOXTRA-->";
        int indexOf = html.indexOf(marker);
        if (indexOf == -1) {
            return marker + html;
        }

        return html;
    }

    private String extractText(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * Uses the title argument, adding ".html" unless it already ends in it ignoring case, so
     * "Plan" becomes "Plan.html". With no title, the first body node with non-blank text gives a
     * trimmed name of at most 50 characters, passed through toValidFileName. If none is found the
     * name is "Note" plus a 14-digit local timestamp to the second.
     */
    private String buildFileName(String html) {
        String title = getTitleArgument();
        if (!TextUtils.isEmpty(title)) {
            if (title.toLowerCase().endsWith(".html")) {
                return title;
            } else {
                return title + ".html";
            }
        } else {
            for (org.jsoup.nodes.Node node : Jsoup.parse(html).body().childNodes()) {
                if (TextUtils.isEmpty(node.toString())) {
                    continue;
                }
                String nodeText = extractText(node.toString());
                if (nodeText == null || TextUtils.isEmpty(nodeText.trim())) {
                    continue;
                }

                title = nodeText.trim();
                if (title.length() > 50) {
                    title = title.substring(0, 50);
                }
                break;
            }

            if (TextUtils.isEmpty(title)) {
                String format = "yyyyMMddHHmmss";
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                title = "Note" + sdf.format(new Date());
                return title + ".html";
            }

            return FileNameUtils.toValidFileName(title) + ".html";
        }
    }

    /**
     * Writes the stored HTML, with contenteditable removed from the body tag and the marker added,
     * to a cache file, using the platform default charset. If writing fails it returns without
     * finishing; saveAndExit is already cleared, so the next Done click starts over.
     */
    private void saveWebDoc() {
        String html = getContent();

        saveAndExit = false;

        // Save to file
        FileOutputStream fileOS = null;
        File file = new File(AppConfig.getInstance().getCacheDir(), buildFileName(html));
        boolean written = false;
        try {
            // Create the file for URI
            fileOS = new FileOutputStream(file);
            // Write the HTML content
            fileOS.write(addEditorMarker(removeBodyEditable(getContent())).getBytes());
            written = true;

        } catch (IOException e) {
            Log.e(TAG, "Error when saveWebDoc", e);
        } finally {
            if (fileOS != null) {
                try {
                    fileOS.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error when saveWebDoc - finally", e);
                }
            }

            if (!written) {
                return;
            }

            Intent intent = new Intent();
            // Update mode returns all the original arguments; create mode also queues a message so
            // the handler calls presenter.createWebNote after this method returns. Other action
            // types only set the action.
            String actionType = getActionType();
            if (!TextUtils.isEmpty(actionType)) {
                if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(actionType)) {
                    intent.putExtras(super.getArguments());
                } else if ("com.belrazo.action.CREATE_WEB_NOTE".equals(actionType)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("path", file.getAbsolutePath());
                    bundle.putString("file_name", FilenameUtils.getBaseName(file.getName()));
                    bundle.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE");
                    Message msg = new Message();
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }

                intent.setAction(actionType);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // The file goes back as a FileProviderUtils URI plus its base name, and a non-null
            // intent means RESULT_OK.
            intent.setData(FileProviderUtils.getUriForFile(getActivity(), file));
            intent.putExtra("file_name", FilenameUtils.getBaseName(file.getName()));
            finishWithResult(intent);
        }
    }

    /**
     * Matches only this exact tag text; a body tag with other attributes or spacing is left as it
     * is.
     */
    private String removeBodyEditable(String html) {
        return html.replace("<body contenteditable=\"true\">", "<body>");
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the fragment. It runs CREATE_WEB_NOTE messages from saveWebDoc and the reload posted
     * by setContent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            String action = bundle.getString("action_type");
            String path = bundle.getString("path");
            String fileName = bundle.getString("file_name");
            if ("com.belrazo.action.CREATE_WEB_NOTE".equals(action)) {
                if (WEditorFragment.this.presenter != null) {
                    WEditorFragment.this.presenter.createWebNote(binderFolder, path, fileName, 0, 0, null);
                }
            }
        }
    };

    /**
     * Returns the original arguments with the update action but with RESULT_CANCELED.
     */
    public void updateWebNote() {
        Intent intent = new Intent();
        intent.putExtras(super.getArguments());
        intent.setAction("com.belrazo.action.UPDATE_WEB_NOTE");

        ViewUtils2.setResultAndFinish(getActivity(), Activity.RESULT_CANCELED, intent);
    }

    /**
     * Same Bundle as startCreate apart from the action type; saveWebDoc only sets that action on
     * the result and never calls the presenter for it.
     */
    public static void startCreateForFlow(Context context, Fragment targetFragment, int requestCode,
                                          BinderFolder binderFolder, UserBinder userBinder) {
        Bundle bundle = new Bundle();
        bundle.putString("action_content", "");
        bundle.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW");

        if (binderFolder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.setBinderFolder(binderFolder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }

        if (userBinder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.setUserBinder(userBinder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }

        ViewUtils2.showFragmentForResult(context, targetFragment, requestCode, ActivityRouter.getContainerActivity(10),
                WEditorFragment.class.getName(), bundle, TAG);
    }

    /**
     * Like startCreateForFlow, differing only in the action type put in the Bundle.
     */
    public static void startCreateForLiveMeet(Context context, Fragment targetFragment, int requestCode,
                                          BinderFolder binderFolder, UserBinder userBinder) {
        Bundle bundle = new Bundle();
        bundle.putString("action_content", "");
        bundle.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET");

        if (binderFolder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.setBinderFolder(binderFolder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }

        if (userBinder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.setUserBinder(userBinder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }

        ViewUtils2.showFragmentForResult(context, targetFragment, requestCode, ActivityRouter.getContainerActivity(10),
                WEditorFragment.class.getName(), bundle, TAG);
    }

    public static void startCreate(Context context, Fragment targetFragment, int requestCode, BinderFolder binderFolder,
                                   UserBinder userBinder) {
        Bundle bundle = new Bundle();
        bundle.putString("action_content", "");
        bundle.putString("action_type", "com.belrazo.action.CREATE_WEB_NOTE");

        if (binderFolder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.setBinderFolder(binderFolder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }

        if (userBinder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.setUserBinder(userBinder);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }

        ViewUtils2.showFragmentForResult(context, targetFragment, requestCode, ActivityRouter.getContainerActivity(10),
                WEditorFragment.class.getName(), bundle, TAG);
    }

    /**
     * Does nothing when content is empty; otherwise opens the editor with the given HTML, the
     * title used as the file name, and the optional entity.
     */
    public static void startUpdate(Context context, Fragment targetFragment, int requestCode, String title,
                                   String content, EntityVO entityVO) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("action_type", "com.belrazo.action.UPDATE_WEB_NOTE");
        bundle.putString("title", title);
        bundle.putString("action_content", content);
        if (entityVO != null) {
            bundle.putParcelable("entity", Parcels.wrap(entityVO));
        }

        ViewUtils2.showFragmentForResult(context, targetFragment, requestCode, ActivityRouter.getContainerActivity(10),
                WEditorFragment.class.getName(), bundle, TAG);
    }

    /**
     * Returns null when there are no arguments, which saveWebDoc treats as no action.
     */
    private String getActionType() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("action_type");
    }

    private String getTitleArgument() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString("title");
    }

    /**
     * Never returns null, so callers such as onResume and the Jsoup comparison need no null check.
     */
    public String getContent() {
        return content == null ? "" : content;
    }

    /**
     * Stores the HTML and, only after a requested save, clears reloadPending and posts a reload to
     * the handler. The flag is cleared even when the WebView is not shown, so that reload is
     * skipped and not retried.
     */
    private void setContent(String content) {
        this.content = content;

        if (reloadPending) {
            reloadPending = false;

            // Reload the editor with the saved HTML.
            if (webView != null && webView.isShown()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadData(getContent(), "text/html; charset=UTF-8", "UTF-8");
                        }
                    }
                });
            }
        }
    }

    /**
     * A null intent gives RESULT_CANCELED, anything else RESULT_OK.
     */
    private void finishWithResult(Intent intent) {
        int resultCode = intent == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        ViewUtils2.setResultAndFinish(getActivity(), resultCode, intent);
    }

}
