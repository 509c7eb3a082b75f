// Stand-in for the support library's activity base class (AppCompatActivity, shrunk to the name
// "c" in the first commit), which no served package holds. It hands on to android.app.Activity.
package android.support.v7.app;

import android.app.Activity;

public class c extends Activity {
	/** The action bar, as getSupportActionBar(). */
	public a g() {
		return new a(getActionBar());
	}
}
