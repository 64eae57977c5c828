// Stand-in for the saved-games service's SnapshotContents: the bytes of an open snapshot, see SnapshotsClient.
package com.google.android.gms.games.snapshot;

public class SnapshotContents
{
	private byte[] bytes;

	public SnapshotContents(byte[] bytes)
	{
		this.bytes = bytes;
	}
	public byte[] readFully()
	{
		// Throws no IOException, unlike the library's readFully.
		return bytes;
	}
	public void writeBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}
}
