/*
 * Event with no data of its own; only its type tells listeners what happened.
 */
package com.lenovo.mgc.ui.editor3.event;

public class SubmitFinishEvent 
{

	public SubmitFinishEvent()
	{
		super();
	}
}
