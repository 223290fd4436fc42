package com.lenovo.mgc.ui.editor3.event;

/**
 * A picture was put on the topic.
 */
public class SelectPicEvent {

}
