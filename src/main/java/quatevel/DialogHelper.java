/*
 * Builds and shows a two-button confirmation AlertDialog with caller-supplied button texts and
 * click listeners, using an optional title.
 */
package quatevel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	public static void Confirm(Context context, CharSequence title,
			CharSequence message, CharSequence okText,
			DialogInterface.OnClickListener okListener, CharSequence cancelText,
			DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = createDialog(context, title, message);

		// Ok
		builder.setPositiveButton(okText, okListener);

		// Cancel
		builder.setNegativeButton(cancelText, cancelListener);

		AlertDialog dialog = builder.create();

		// Touches outside the dialog do not dismiss it, so the user answers through one of the
		// buttons; the back key is not blocked here.
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	private static AlertDialog.Builder createDialog(Context context,
			CharSequence title, CharSequence message) {
		AlertDialog.Builder result = new AlertDialog.Builder(context);
		result.setMessage(message);
		// A null title leaves the dialog without a title, while the message is set as given.
		if (title != null) {
			result.setTitle(title);
		}
		return result;
	}

	private static AlertDialog.Builder createDialog(Context context,
			int title, int message) {
		AlertDialog.Builder result = new AlertDialog.Builder(context);
		result.setMessage(message);
		result.setTitle(title);
		return result;
	}

}
