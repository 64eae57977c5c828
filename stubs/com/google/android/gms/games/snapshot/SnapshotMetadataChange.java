// Stand-in for the saved-games service's SnapshotMetadataChange: the description that a commit
// stores, see SnapshotsClient.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange
{
	private final String description;

	private SnapshotMetadataChange(String description)
	{
		this.description = description;
	}
	public String getDescription()
	{
		return description;
	}

	public static final class Builder
	{
		/**
		 * The library's builder also sets a cover image, played time and progress.
		 */
		private String description;

		public Builder setDescription(String description)
		{
			this.description = description;
			return this;
		}
		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange(description);
		}
	}
}
