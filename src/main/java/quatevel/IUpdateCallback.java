/*
 * Callbacks through which an update check and download report progress, cancellation, completion
 * and results.
 */
package quatevel;

public interface IUpdateCallback {

	void downloadProgressChanged(int progress);

	void downloadCanceled();

	void downloadCompleted(Boolean success, CharSequence error);

	void checkUpdateCompleted(Boolean hasUpdates, CharSequence changesOrError);

}
