/*
 * Defers Runnables until the fragment can reach the UI thread: runWhenAttached runs one at once
 * through the activity or the view's queue, or else stores it, and onActivityCreated sends the
 * stored ones the same way. Both methods lock on the fragment, so adds and the drain never
 * interleave.
 */
package app.brarovio;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;

public class PendingRunnableFragment extends Fragment {

	private final ArrayList pendingRunnables = new ArrayList();

	public synchronized void runWhenAttached(Runnable runnable) {
		if (this.isAdded() && this.getActivity() != null) {
			this.getActivity().runOnUiThread(runnable);
		} else if (this.getView() != null) {
			this.getView().post(runnable);
		} else {
			pendingRunnables.add(runnable);
		}

	}

	public synchronized void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Iterator iterator;
		if (this.isAdded() && this.getActivity() != null) {
			iterator = pendingRunnables.iterator();
			while(iterator.hasNext()) this.getActivity().runOnUiThread((Runnable)iterator.next());
		} else if (this.getView() != null) {
			iterator = pendingRunnables.iterator();
			while(iterator.hasNext()) this.getView().post((Runnable)iterator.next());
		} else return;

		// Reached only after one of the two routes took every runnable; if neither was available
		// the early return keeps them queued.
		pendingRunnables.clear();
	}

	public void onCreate(Bundle b) {
		super.onCreate(b);
	}
}
