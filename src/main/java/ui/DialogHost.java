package ui;

/**
 * The owner of a dialog, as NetResponseCallback's (DialogHost, AlertDialog) constructor keeps it.
 * Its only user stores it by this type and calls nothing on it.
 */
public interface DialogHost {
}
