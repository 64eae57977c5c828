// Stand-in for the sign-in service's GoogleSignIn (play-services-auth only forwards to the Google
// Play services app, which cannot run here). The sign-in screen is the system's account chooser; an
// account chosen there signs in and is remembered, for this process, for silent sign-in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
	// The account that signed in last, or null once signed out.
	static GoogleSignInAccount signedInAccount;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		// Ignores the activity and options, unlike the library, whose client signs in with the
		// options' scopes.
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (name == null)
		{
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "sign-in cancelled")));
		}
		signedInAccount = GoogleSignInAccount.fromAccount(new Account(name, "com.google"));
		return Tasks.forResult(signedInAccount);
	}
}
