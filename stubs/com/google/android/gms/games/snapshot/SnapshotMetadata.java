// Stand-in for the saved-games service's SnapshotMetadata, see SnapshotsClient. Parcelable, since
// the snapshot picker returns it in an Intent.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

public class SnapshotMetadata implements Parcelable
{
	private final String uniqueName;
	private final String description;
	private final long lastModifiedTimestamp;

	/**
	 * The library's SnapshotMetadata is an interface; here any name, description and timestamp can
	 * be built.
	 */
	public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp)
	{
		this.uniqueName = uniqueName;
		this.description = description;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}
	public String getUniqueName()
	{
		return uniqueName;
	}
	public String getDescription()
	{
		return description;
	}
	public long getLastModifiedTimestamp()
	{
		return lastModifiedTimestamp;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(uniqueName);
		out.writeString(description);
		out.writeLong(lastModifiedTimestamp);
	}
	public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>()
	{
		@Override
		public SnapshotMetadata createFromParcel(Parcel in)
		{
			return new SnapshotMetadata(in.readString(), in.readString(), in.readLong());
		}
		@Override
		public SnapshotMetadata[] newArray(int size)
		{
			return new SnapshotMetadata[size];
		}
	};
}
