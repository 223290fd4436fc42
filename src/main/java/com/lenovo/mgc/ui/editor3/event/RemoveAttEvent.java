package com.lenovo.mgc.ui.editor3.event;

/**
 * An attachment was taken off the topic.
 */
public class RemoveAttEvent {

}
