package com.lenovo.mgc.ui.editor3.event;

import com.lenovo.legc.protocolv3.topic.PComment;

/**
 * A comment was sent; the server's copy of it.
 */
public class SubmitCommentFinishEvent {

	private PComment comment;

	public SubmitCommentFinishEvent(PComment comment) {
		this.comment = comment;
	}

	public PComment getComment() {
		return comment;
	}
}
