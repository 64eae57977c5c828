// Stand-in for the saved-games server's SnapshotsClient: an in-memory store that keeps what is
// committed for the life of the process. Its select-snapshot Intent carries the stored snapshots'
// metadata, newest first, so that whoever plays the user picks one and returns it under
// EXTRA_SNAPSHOT_METADATA.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient
{
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";
	public static final int SNAPSHOT_NOT_FOUND = 26570;
	public static final int SNAPSHOT_CONTENTS_UNAVAILABLE = 26572;
	public static final int SNAPSHOT_FOLDER_UNAVAILABLE = 26575;

	// The committed snapshots by unique name.
	private static final Map<String, Snapshot> stored = new HashMap<>();

	public static class DataOrConflict<T>
	{
		private final T data;
		private final SnapshotConflict conflict;

		public DataOrConflict(T data, SnapshotConflict conflict)
		{
			this.data = data;
			this.conflict = conflict;
		}
		public boolean isConflict()
		{
			return conflict != null;
		}
		public T getData()
		{
			return data;
		}
		public SnapshotConflict getConflict()
		{
			return conflict;
		}
	}

	public static class SnapshotConflict
	{
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;

		public SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot)
		{
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
		}
		public Snapshot getSnapshot()
		{
			return snapshot;
		}
		public Snapshot getConflictingSnapshot()
		{
			return conflictingSnapshot;
		}
	}

	public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound)
	{
		Snapshot committed = stored.get(name);
		if (committed == null && !createIfNotFound)
		{
			return Tasks.forException(new ApiException(new Status(SNAPSHOT_NOT_FOUND, "Snapshot not found: " + name)));
		}
		// The opened snapshot is a copy: its changes reach the store only through commitAndClose.
		Snapshot snapshot = committed == null
			? new Snapshot(new SnapshotMetadata(name, null, 0), new SnapshotContents(new byte[0]))
			: new Snapshot(committed.getMetadata(), new SnapshotContents(committed.getSnapshotContents().readFully()));
		// Never reports a conflict, unlike the service, which can when another device committed
		// the same snapshot.
		return Tasks.forResult(new DataOrConflict<Snapshot>(snapshot, null));
	}

	public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata)
	{
		return open(metadata.getUniqueName(), false);
	}

	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change)
	{
		// Keeps only the change's description, unlike the service, which also stores a cover
		// image, played time and progress.
		SnapshotMetadata metadata = new SnapshotMetadata(snapshot.getMetadata().getUniqueName(),
			change.getDescription(), System.currentTimeMillis());
		stored.put(metadata.getUniqueName(),
			new Snapshot(metadata, new SnapshotContents(snapshot.getSnapshotContents().readFully())));
		return Tasks.forResult(metadata);
	}

	public Task<Void> discardAndClose(Snapshot snapshot)
	{
		// Does nothing here, while the library's discardAndClose releases the snapshot's contents.
		return Tasks.forResult(null);
	}

	public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots)
	{
		ArrayList<SnapshotMetadata> snapshots = new ArrayList<>();
		for (Snapshot snapshot : stored.values())
		{
			snapshots.add(snapshot.getMetadata());
		}
		snapshots.sort((a, b) -> Long.compare(b.getLastModifiedTimestamp(), a.getLastModifiedTimestamp()));
		Intent intent = new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
			.putExtra("title", title)
			.putExtra("allowAddButton", allowAddButton)
			.putExtra("allowDelete", allowDelete)
			.putExtra("maxSnapshots", maxSnapshots)
			.putParcelableArrayListExtra("snapshots",
				new ArrayList<>(snapshots.subList(0, Math.min(maxSnapshots, snapshots.size()))));
		return Tasks.forResult(intent);
	}
}
