package com.lenovo.mgc.ui.editor3.event;

/**
 * The user left the editor without sending.
 */
public class SubmitCancleEvent {

}
