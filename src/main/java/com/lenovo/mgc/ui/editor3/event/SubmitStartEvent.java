package com.lenovo.mgc.ui.editor3.event;

/**
 * The user asked to send.
 */
public class SubmitStartEvent {

}
