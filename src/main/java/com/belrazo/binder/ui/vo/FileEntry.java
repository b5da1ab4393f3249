package com.belrazo.binder.ui.vo;
import com.belrazo.binder.ui.apps.EntryConfig;

/**
 * One entry of the file import menu (camera, gallery, a file app, ...) by its id, whether the user
 * has it switched on and whether that switch may be changed.
 */
public class FileEntry {
    /** The "more" entry that opens the full list. */
    public static final FileEntry ENTRY_MORE = new FileEntry(EntryConfig.MORE, false);

    private final int id;
    private boolean checked;
    private boolean switchEnabled = true;

    public FileEntry(int id, boolean checked) {
        this.id = id;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSwitchEnabled(boolean enabled) {
        this.switchEnabled = enabled;
    }

    public boolean isSwitchEnabled() {
        return switchEnabled;
    }

    /** Built-in entries draw their icon tinted; the "more" entry keeps its own colours. */
    public boolean hasColorFilter() {
        return id != ENTRY_MORE.id;
    }
}
