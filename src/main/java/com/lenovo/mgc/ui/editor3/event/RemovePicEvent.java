package com.lenovo.mgc.ui.editor3.event;

/**
 * A picture was taken off the topic.
 */
public class RemovePicEvent {

}
