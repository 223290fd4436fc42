package com.lenovo.mgc.ui.editor3.event;

/**
 * An attachment was put on the topic.
 */
public class SelectAttEvent {

}
