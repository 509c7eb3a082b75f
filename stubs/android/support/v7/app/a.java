// Stand-in for the support library's ActionBar (shrunk to the name "a" in the first commit),
// handing on to the platform's android.app.ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
	private final ActionBar bar;

	a(ActionBar bar) {
		this.bar = bar;
	}

	/** setHomeAsUpIndicator(int) */
	public void a(int resId) {
		bar.setHomeAsUpIndicator(resId);
	}

	/** setDisplayHomeAsUpEnabled(boolean) */
	public void a(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/** setHomeButtonEnabled(boolean) */
	public void b(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	/** setTitle(CharSequence) */
	public void a(CharSequence title) {
		bar.setTitle(title);
	}
}
