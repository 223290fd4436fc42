package com.lenovo.mgc.ui.editor3.event;

/**
 * The face keyboard's delete key was pressed.
 */
public class FaceDeleteEvent {

}
