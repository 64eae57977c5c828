/*
 * Tracks which snapshot names are open so that callers can wait for one to close before opening it
 * again. The open and open-by-metadata calls record the name before the client's task finishes.
 * They clear the name if that open fails. commitAndClose and discardAndClose clear the name once
 * the close task completes, whether it succeeds or fails. Clearing a name completes the task that
 * waitForClosed handed out for it. All of this state lives in the one shared instance's map.
 */
package org.briritra;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands snapshot calls on to the SnapshotsClient and keeps which snapshot names are open, so that
 * a save or a load never opens a snapshot that is still open.
 */
public class SnapshotCoordinator
{
	/**
	 * There is one shared instance, so every caller sees the same set of open names.
	 */
	private static final SnapshotCoordinator theInstance = new SnapshotCoordinator();
	// Each open snapshot's name, with what completes when it is closed.
	private final Map<String, TaskCompletionSource<Result>> openSnapshots = new HashMap<>();

	public static SnapshotCoordinator getInstance()
	{
		return theInstance;
	}

	/** Completes at once when the name is not open, otherwise when it is committed or discarded. */
	public Task<Result> waitForClosed(String name)
	{
		TaskCompletionSource<Result> closed = openSnapshots.get(name);
		// Two waiters on the same open name get the same task, so one close resumes them both.
		return closed == null ? Tasks.<Result>forResult(Status.RESULT_SUCCESS) : closed.getTask();
	}

	public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient snapshotsClient, String name, boolean createIfNotFound)
	{
		// The name is recorded before the client's task completes, so a waitForClosed made in
		// between already waits.
		return setOpen(name, snapshotsClient.open(name, createIfNotFound));
	}

	public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient snapshotsClient, SnapshotMetadata metadata)
	{
		// The entry is keyed by the metadata's unique name, which must match the name on the
		// opened snapshot for its later close to clear the entry.
		return setOpen(metadata.getUniqueName(), snapshotsClient.open(metadata));
	}

	public Task<SnapshotMetadata> commitAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot, SnapshotMetadataChange change)
	{
		return setClosedWhenDone(snapshot, snapshotsClient.commitAndClose(snapshot, change));
	}

	public Task<Void> discardAndClose(SnapshotsClient snapshotsClient, Snapshot snapshot)
	{
		return setClosedWhenDone(snapshot, snapshotsClient.discardAndClose(snapshot));
	}

	/**
	 * This passes straight through, because showing the picker opens no snapshot.
	 */
	public Task<Intent> getSelectSnapshotIntent(SnapshotsClient snapshotsClient, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots)
	{
		return snapshotsClient.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots);
	}

	/**
	 * The client's own task is returned, since addOnFailureListener returns the task it is called
	 * on; the listener only updates the map.
	 */
	private <T> Task<T> setOpen(final String name, Task<T> openTask)
	{
		// A second open of a name already open keeps the first source, so earlier waiters are kept
		// and one close clears the name.
		if (!openSnapshots.containsKey(name))
		{
			openSnapshots.put(name, new TaskCompletionSource<Result>());
		}
		// A failed open leaves the snapshot closed.
		return openTask.addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				setClosed(name);
			}
		});
	}

	private <T> Task<T> setClosedWhenDone(Snapshot snapshot, Task<T> closeTask)
	{
		final String name = snapshot.getMetadata().getUniqueName();
		// The listener runs on failure too, so a failed commit still frees the name for the next
		// open.
		return closeTask.addOnCompleteListener(new OnCompleteListener<T>()
		{
			@Override
			public void onComplete(Task<T> task)
			{
				setClosed(name);
			}
		});
	}

	private void setClosed(String name)
	{
		// The entry is removed before completing it, so a second setClosed for the name finds null
		// and never calls setResult twice, which TaskCompletionSource rejects.
		TaskCompletionSource<Result> closed = openSnapshots.remove(name);
		if (closed != null)
		{
			closed.setResult(Status.RESULT_SUCCESS);
		}
	}
}
