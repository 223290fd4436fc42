package com.jeremyfeinstein.slidingmenu.lib;

/**
 * Replacement for the SlidingMenu library's CustomViewBehind (the library is not served): only its
 * callback of how far the menu behind is open.
 */
public class CustomViewBehind {

	public interface BehindScrollChanged {
		void onBehindScrollChanged(int l, int t, int oldl, int oldt, float percentOpen);
	}
}
