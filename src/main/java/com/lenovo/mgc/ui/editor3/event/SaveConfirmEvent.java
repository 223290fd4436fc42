package com.lenovo.mgc.ui.editor3.event;

/**
 * The user chose to save the edited picture.
 */
public class SaveConfirmEvent {

}
