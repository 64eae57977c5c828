// Stand-in for the saved-games service's entry point: see SnapshotsClient.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account)
	{
		// Ignores the activity and account, unlike the library; all clients share one store.
		return new SnapshotsClient();
	}
}
