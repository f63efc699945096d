package com.brimevo.browser.dialog;

/**
 * Called after the new scheme index is saved and the dialog is closed.
 */
public interface SchemeSelectDialog$OnChangeListener {
    void onChange();
}
