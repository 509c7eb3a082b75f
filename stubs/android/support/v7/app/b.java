// Stand-in for the support library's AlertDialog (shrunk to the name "b" in the first commit)
// and its Builder "b.a", handing on to the platform's android.app.AlertDialog.Builder.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class b {
	public static class a {
		private final AlertDialog.Builder builder;

		public a(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		/** setIcon(int) */
		public a a(int iconId) {
			builder.setIcon(iconId);
			return this;
		}

		/** setTitle(CharSequence) */
		public a a(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		/** setMessage(CharSequence) */
		public a b(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		/** setPositiveButton(CharSequence, listener) */
		public a a(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		/** setNegativeButton(CharSequence, listener) */
		public a b(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		/** show() */
		public AlertDialog c() {
			return builder.show();
		}
	}
}
