package com.lenovo.mgc.ui.editor3.event;

/**
 * The user has begun to edit a picture.
 */
public class EditBeginEvent {

}
