package com.lenovo.mgc.ui.editor3.event;

/**
 * The user chose not to save the edited picture.
 */
public class SaveCancelEvent {

}
