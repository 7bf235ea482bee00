/*
 * Splits the work across threads. doInBackground calls prepare off the main thread and returns
 * nothing, and onPostExecute then calls the listener on the main thread. As with any AsyncTask, an
 * instance can be executed only once.
 */
package mobi.caltetra.radiocore.utils;

import android.os.AsyncTask;

import mobi.caltetra.radiocore.receiver.MusicRetriever;

/**
 * Runs the retriever's media-store query in the background, then tells the listener.
 */
public class PrepareMusicRetrieverTask extends AsyncTask<Void, Void, Void> {
	private MusicRetriever mRetriever;
	private MusicRetrieverPreparedListener mListener;

	public PrepareMusicRetrieverTask(MusicRetriever retriever, MusicRetrieverPreparedListener listener) {
		mRetriever = retriever;
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		mRetriever.prepare();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mListener.onMusicRetrieverPrepared();
	}

	public interface MusicRetrieverPreparedListener {
		void onMusicRetrieverPrepared();
	}
}
