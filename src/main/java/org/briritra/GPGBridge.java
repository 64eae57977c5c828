/*
 * Connects the native game to Google Play Games saved games: it signs the player in, opens a
 * snapshot by name or by a picked entry, and copies bytes between that snapshot and one local save
 * file. showSave and showDownload are the entry points; with no account held they record the
 * wanted action in pendingTo and launch sign-in, and the account change later runs it. The
 * activity must forward its results to onActivityResult for sign-in and the snapshot picker to
 * continue. Each snapshot open goes through waitForClosedAndOpen, and each outcome reaches native
 * code through the two native callbacks. Most methods return at once unless the app's package name
 * equals one hard-coded value.
 */
package org.briritra;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.cocos2dx.cpp.AppActivity;

/**
 * One instance serves one activity; the account, snapshots client, pending action, save name and
 * loading dialog are shared between the entry points and the completion listeners that run later.
 */
public class GPGBridge
{
	private static final String TAG = "GPGBridge";
	// Request code used to invoke sign in user interactions.
	private static final int RC_SIGN_IN = 9001;
	// Client used to interact with Google Sign-In.
	private GoogleSignInClient mGoogleSignInClient;
	/**
	 * Used for the package check, for starting the sign-in and picker intents, and as the scope of
	 * the sign-in listeners.
	 */
	private AppActivity appActivity;
	// Tracks the currently signed in account, if any.
	GoogleSignInAccount mSignedInAccount = null;
	// Client used to interact with the Snapshots system.
	private SnapshotsClient mSnapshotsClient = null;
	/**
	 * Name used when a snapshot is opened without metadata; _showSave replaces it with a
	 * timestamped name, and a picked snapshot replaces it with its unique name.
	 */
	private String currentSaveName = "snapshotTemp";
	/**
	 * Matched in onActivityResult to route the snapshot picker's result.
	 */
	private static final int RC_LIST_SAVED_GAMES = 9002;
	/**
	 * Created lazily in loadFromSnapshot and set back to null after each dismissal, so the next
	 * load builds a new dialog.
	 */
	ProgressDialog mLoadingDialog = null;

	// Callbacks implemented in native code.
	public native void gpgDidDownloadFromCloud(boolean success);
	/**
	 * Receives false on every failure path of a save, including a failed sign-in started for a
	 * save, and true only after the snapshot commit completes.
	 */
	public native void gpgDidSaveToCloud(boolean success);

	/**
	 * Set only by the constructor, so it stays false when the package check there fails.
	 */
	private boolean isGpInitSuccessfully = false;
	public boolean isGpInitSuccessfully()
	{
		return isGpInitSuccessfully;
	}

	private String localSavePath;
	private String strLoadFromCloud;
	/**
	 * Must run before any save or download: localSavePath is the file read for a save and
	 * overwritten by a download, and strLoadFromCloud is the picker title.
	 */
	public void config(String localSavePath,String strLoadFromCloud)
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		this.localSavePath = localSavePath;
		this.strLoadFromCloud = strLoadFromCloud;
	}

	/**
	 * Requests the default games sign-in plus the Drive app-folder scope, which saved-game
	 * snapshots are stored under.
	 */
	public GPGBridge(AppActivity appAct)
	{
		appActivity = appAct;
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		// Create the client used to sign in.
		mGoogleSignInClient = GoogleSignIn.getClient(appAct,
			new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
				.requestScopes(Drive.SCOPE_APPFOLDER)
				.build());
		isGpInitSuccessfully = (mGoogleSignInClient != null);
	}
	/**
	 * pendingTo holds 0 for no action, PENDING_DOWNLOAD or PENDING_SAVE; it is set before an
	 * interactive sign-in and consumed when the account changes.
	 */
	private int PENDING_SAVE = 2;
	private int PENDING_DOWNLOAD = 1;
	private int pendingTo = 0;
	/**
	 * With an account already held this opens the picker directly; otherwise the download resumes
	 * from onAccountChanged after sign-in succeeds.
	 */
	public void showDownload()
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		if (mSignedInAccount == null)
		{
			pendingTo = PENDING_DOWNLOAD;
			startSignInIntent();
		}
		else
		{
			_showDownload();
		}
	}
	/**
	 * Same flow as showDownload, but the resumed action is a save under a new snapshot name.
	 */
	public void showSave()
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		if (mSignedInAccount == null)
		{
			pendingTo = PENDING_SAVE;
			startSignInIntent();
		}
		else
		{
			_showSave();
		}
	}
	/**
	 * Clearing pendingTo first keeps a later account change from replaying this action; the picker
	 * is shown with no add button and with delete allowed.
	 */
	private void _showDownload()
	{
		pendingTo = 0;
		showSnapshots(strLoadFromCloud, false, true);
	}
	/**
	 * Each save gets a fresh name, "diner-" followed by the current milliseconds, for example
	 * "diner-12345", and passing null metadata makes the open go by that name.
	 */
	private void _showSave()
	{
		pendingTo = 0;
		currentSaveName = "diner-"+Long.toString(System.currentTimeMillis());
		saveSnapshot(null);
	}

	// Handle the result of the save / select snapshot Intent to extract the selected snapshot metadata,
	// or to collect data for a new snapshot.
	public boolean onActivityResult(int requestCode, int responseCode, Intent result)
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return false;
		}
		// The sign-in Task here is already complete, so getResult throws ApiException at once when
		// sign-in failed or was cancelled.
		if (requestCode == RC_SIGN_IN)
		{
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result);
			try
			{
				GoogleSignInAccount account = task.getResult(ApiException.class);
				// onConnected runs the pending action only when this account object differs from
				// the one already held.
				onConnected(account);
			}
			catch (ApiException apiException)
			{
				onDisconnected();
				// The action that asked for the sign-in fails, and a later sign-in does not replay it.
				if (pendingTo == PENDING_SAVE)
				{
					gpgDidSaveToCloud(false);
				}
				else
				{
					gpgDidDownloadFromCloud(false);
				}
				// Any pendingTo other than a pending save, including 0 after a direct
				// startSignInIntent call, is reported as a failed download before being cleared.
				pendingTo = 0;
			}
		}
		else if (requestCode == RC_LIST_SAVED_GAMES)
		{
			// A null result, as when the picker is left without a choice, counts as a failed
			// download.
			if (result != null)
			{
				if (result.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA))
				{
					// Load a snapshot.
					SnapshotMetadata snapshotMetadata = result.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
					// Remembered so later opens by name use the picked snapshot.
					currentSaveName = snapshotMetadata.getUniqueName();
					// Load the game data from the Snapshot
					loadFromSnapshot(snapshotMetadata);
				}
				else if (result.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW))
				{
					// Choosing a new snapshot is not a download, so native code is told the
					// download failed.
					gpgDidDownloadFromCloud(false);
				}
			}
			else{
				gpgDidDownloadFromCloud(false);
			}
		}
		// Returns false on every path, so the caller cannot tell from it whether the result was
		// consumed here.
		return false;
	}

	public void startSignInIntent()
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		// The outcome returns through onActivityResult under RC_SIGN_IN.
		appActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
	}

	public void signInSilently()
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		Log.d(TAG, "signInSilently()");
		// Success takes the same path as an interactive sign-in; failure clears the account and
		// client but leaves pendingTo alone and sends no native callback.
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(appActivity,
				new OnCompleteListener<GoogleSignInAccount>()
				{
					@Override
					public void onComplete(Task<GoogleSignInAccount> task)
					{
						if (task.isSuccessful())
						{
							Log.d(TAG, "signInSilently(): success");
							onConnected(task.getResult());
						}
						else
						{
							Log.d(TAG, "signInSilently(): failure", task.getException());
							onDisconnected();
						}
					}
				});
	}
	public void signOut()
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		Log.d(TAG, "signOut()");
		// Local sign-in state is cleared whether or not the sign-out task succeeded.
		mGoogleSignInClient.signOut().addOnCompleteListener(appActivity,
				new OnCompleteListener<Void>()
				{
					@Override
					public void onComplete(Task<Void> task)
					{
						if (task.isSuccessful())
						{
							Log.d(TAG, "signOut(): success");
						}
						else
						{
							handleException(task.getException(), "signOut() failed!");
						}
						onDisconnected();
					}
				});
	}

	/**
	 * maxSnapshots is passed as the picker's limit of five listed snapshots; the chosen entry
	 * comes back through onActivityResult under RC_LIST_SAVED_GAMES.
	 */
	void showSnapshots(String title, boolean allowAddButton, boolean allowDelete)
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		int maxSnapshots = 5;
		Task<Intent> intentTask = SnapshotCoordinator.getInstance().
				getSelectSnapshotIntent(mSnapshotsClient, title, allowAddButton, allowDelete, maxSnapshots);
		intentTask.addOnCompleteListener(new OnCompleteListener<Intent>()
		{
			@Override
			public void onComplete(Task<Intent> task)
			{
				if (task.isSuccessful())
				{
					Intent intent = task.getResult();
					appActivity.startActivityForResult(intent, RC_LIST_SAVED_GAMES);
				}
				else
				{
					handleException(task.getException(), "There was a problem getting the select snapshot intent!");
					// Without a picker intent the download cannot proceed, so native code is told
					// it failed.
					gpgDidDownloadFromCloud(false);
				}
			}
		});
	}

	private void onConnected(GoogleSignInAccount googleSignInAccount)
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		Log.d(TAG, "onConnected(): connected to Google APIs");

		// The comparison is by reference, so the same account object delivered twice does not
		// rebuild the client or rerun a pending action.
		if (mSignedInAccount != googleSignInAccount)
		{
			mSignedInAccount = googleSignInAccount;
			// update the clients
			onAccountChanged(googleSignInAccount);
		}



	}

	private void onAccountChanged(GoogleSignInAccount googleSignInAccount)
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		// Rebuilt before the pending action runs, because _showSave and _showDownload open
		// snapshots through this client.
		mSnapshotsClient = Games.getSnapshotsClient(appActivity, googleSignInAccount);


		Log.d(TAG, "Sign-in successful! ");
		if (pendingTo==PENDING_SAVE)
		{
			_showSave();
		}
		else if (pendingTo==PENDING_DOWNLOAD)
		{
			_showDownload();
		}

	}

	/**
	 * Clearing both fields makes the next showSave or showDownload go through interactive sign-in
	 * again.
	 */
	private void onDisconnected()
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		Log.d(TAG, "onDisconnected()");
		mSnapshotsClient = null;
		mSignedInAccount = null;
	}
	private void handleException(Exception exception, String details)
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		// Stays 0 for exceptions that are not ApiException; any status other than the three
		// snapshot codes below is neither logged nor shown.
		int status = 0;

		if (exception instanceof ApiException)
		{
			ApiException apiException = (ApiException) exception;
			status = apiException.getStatusCode();
		}

		// handle specific API exceptions here.
		if (status == SnapshotsClient.SNAPSHOT_NOT_FOUND)
		{
			Log.i(TAG, "Error: Snapshot not found");
			Toast.makeText(appActivity, "Error: Snapshot not found", Toast.LENGTH_SHORT).show();
		}
		else if (status == SnapshotsClient.SNAPSHOT_CONTENTS_UNAVAILABLE)
		{
			Log.i(TAG, "Error: Snapshot contents unavailable");
			Toast.makeText(appActivity, "Error: Snapshot contents unavailable", Toast.LENGTH_SHORT).show();

		}
		else if (status == SnapshotsClient.SNAPSHOT_FOLDER_UNAVAILABLE)
		{
			Log.i(TAG, "Error: Snapshot folder unavailable");
			Toast.makeText(appActivity, "Error: Snapshot folder unavailable.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * On a conflict, the snapshot with the later last-modified timestamp wins: with 1000 on the
	 * primary and 2000 on the conflicting one, the conflicting one is returned; equal timestamps
	 * keep the primary.
	 */
	Snapshot processOpenDataOrConflict(SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount){
		if (!result.isConflict())
		{
			return result.getData();
		}

		Log.i(TAG,"Open resulted in a conflict!");

		SnapshotsClient.SnapshotConflict conflict = result.getConflict();
		Snapshot snapshot = conflict.getSnapshot();
		Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

		Snapshot resolvedSnapshot = snapshot;
		if (snapshot.getMetadata().getLastModifiedTimestamp()< conflictSnapshot.getMetadata().getLastModifiedTimestamp())
		{
			resolvedSnapshot = conflictSnapshot;
		}
		return resolvedSnapshot;
	}
	void loadFromSnapshot(SnapshotMetadata metadata)
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		if (mLoadingDialog == null)
		{
			mLoadingDialog = new ProgressDialog(appActivity);
			mLoadingDialog.setMessage("loading_from_cloud");
		}
		// Shown before the open and dismissed in both the failure and the success listener.
		mLoadingDialog.show();

		Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = waitForClosedAndOpen(metadata);
		openTask.addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(Exception e)
			{
				Log.d(TAG, "onFailure: ",e);
				gpgDidDownloadFromCloud(false);
				if (mLoadingDialog != null && mLoadingDialog.isShowing())
				{
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
			}
		}).addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>()
		{
			@Override
			public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result)
			{
				// if there is a conflict  - then resolve it.
				Snapshot snapshot = processOpenDataOrConflict(result, 0);
				if (snapshot==null)
				{
					Log.w(TAG,"Conflict was not resolved automatically, waiting for user to resolve.");
				}else{

					try
					{
						readSavedGame(snapshot);
						Log.i(TAG,"Snapshot loaded.");
					}
					catch (IOException e)
					{
						Log.e(TAG,"Error while reading snapshot contents: " + e.getMessage());
						gpgDidDownloadFromCloud(false);
					}
				}
				// The snapshot is only read, so it is discarded rather than committed once its
				// contents are copied.
				SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot).addOnFailureListener(
						new OnFailureListener()
						{
							@Override
							public void onFailure(Exception exception)
							{
								handleException(exception, "There was a problem discarding the snapshot!");
								// A snapshot that was read has told native code already.
								if (snapshot == null)
								{
									gpgDidDownloadFromCloud(false);
								}
							}
						}
				);
				if (mLoadingDialog != null && mLoadingDialog.isShowing())
				{
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
			}
		});
	}


	/**
	 * Overwrites the whole local save file with the snapshot's bytes and reports the write's
	 * result; an IOException from reading the contents is reported by the caller instead.
	 */
	private void readSavedGame(Snapshot snapshot) throws IOException{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		// Read the game data from snapshot.
		byte[] data = snapshot.getSnapshotContents().readFully();
		boolean ret = writeToFile(localSavePath, data);
		Log.d(TAG, "readSavedGame: "+ret);
		if (ret)
		{
			Toast.makeText(appActivity, "load_from_cloud_succ", Toast.LENGTH_SHORT).show();
		}
		// Report the result to native code.
		gpgDidDownloadFromCloud(ret);
	}
	/**
	 * The returned task fails without writing when the local file yields no bytes, and otherwise
	 * completes with the committed snapshot's metadata.
	 */
	private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot)
	{
		// Null when the file is missing, is not a regular file, or is empty: the snapshot is
		// discarded and the save fails.
		byte[] data = readFromFile(localSavePath);
		if (data == null)
		{
			SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot);
			return Tasks.forException(new IOException("No save data at " + localSavePath));
		}

		// The snapshot's contents become the entire local file, and the commit's description
		// records the current time.
		snapshot.getSnapshotContents().writeBytes(data);
		// Save the snapshot.
		SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
			.setDescription("Modified data at: " + Calendar.getInstance().getTime())
			.build();
		return SnapshotCoordinator.getInstance().commitAndClose(mSnapshotsClient, snapshot, metadataChange);
	}
	/**
	 * The drawing-cache bitmap is copied so it remains valid after the cache is disabled in the
	 * finally block; a null cache makes the copy throw, which is caught and yields null.
	 */
	Bitmap getScreenShot()
	{
		final View view = appActivity.getGLSurfaceView(); //glsurfaceview
		Bitmap bitmap = null;
		try
		{
			view.setDrawingCacheEnabled(true);
			bitmap = view.getDrawingCache();
			bitmap = bitmap.copy(bitmap.getConfig(), false);
		}
		catch (Exception e)
		{
			Log.i(TAG, "Failed to create screenshot", e);
			bitmap = null;
		}
		finally
		{
			view.setDrawingCacheEnabled(false);
		}

		return bitmap;
	}


	/**
	 * Each failure before or during the write reports false to native code; only a completed
	 * commit reports true.
	 */
	void saveSnapshot(SnapshotMetadata snapshotMetadata)
	{
		if (!appActivity.getPackageName().equals("com.chillyroom.happy"))
		{
			return;
		}
		Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = waitForClosedAndOpen(snapshotMetadata);
		openTask.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>()
		{
			@Override
			public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
			{
				// A failed open has no snapshot to write to and ends the save as a failure.
				if (!task.isSuccessful())
				{
					gpgDidSaveToCloud(false);
					return;
				}
				SnapshotsClient.DataOrConflict<Snapshot> data =task.getResult();

				Snapshot snapshot = processOpenDataOrConflict(data,0);
				if(snapshot==null)
				{
					gpgDidSaveToCloud(false);
					return;
				}

				// Reaching this point means a snapshot is open and must be closed on every path
				// below, by discard or by commit.
				Log.d(TAG,"Writing data to snapshot: "+snapshot.getMetadata().getUniqueName());

				// An empty save path ends the save before any data is written to the snapshot, which
				// is discarded.
				if (localSavePath.isEmpty())
				{
					SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot);
					Toast.makeText(AppActivity.cppSharedContext, "err_local_save_path_empty", Toast.LENGTH_SHORT).show();
					gpgDidSaveToCloud(false);
					return;
				}
				// A missing or empty local file makes writeSnapshot return a failed task, which
				// this listener reports as a failed save.
				writeSnapshot(snapshot).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>()
				{
					@Override
					public void onComplete(Task<SnapshotMetadata> task)
					{
						if (task.isSuccessful())
						{
							Log.i(TAG, "Snapshot saved!");
							Toast.makeText(AppActivity.cppSharedContext, "save_to_cloud_succ", Toast.LENGTH_SHORT).show();
							gpgDidSaveToCloud(true);
						}
						else
						{
							handleException(task.getException(),"write_snapshot_error");
							gpgDidSaveToCloud(false);
						}
					}
				});
			}
		});
	}

	/**
	 * Opens by the metadata when it carries a unique name, otherwise by currentSaveName; the name
	 * is fixed before the asynchronous steps, so later changes to currentSaveName do not affect
	 * this open.
	 */
	private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(SnapshotMetadata snapshotMetadata)
	{
		boolean openByMetadata =snapshotMetadata!=null && snapshotMetadata.getUniqueName()!=null;
		if (openByMetadata)
		{
			Log.i(TAG,"Opening snapshot using metadata: "+ snapshotMetadata);
		}
		else
		{
			Log.i(TAG,"Opening snapshot using currentSaveName: "+ currentSaveName);
		}
		String saveName = (openByMetadata ? snapshotMetadata.getUniqueName():currentSaveName);
		// continueWithTask runs whether the wait succeeded or failed, so the open is still
		// attempted after a failed wait; the failure listener only reports the exception.
		return SnapshotCoordinator.getInstance().waitForClosed(saveName).addOnFailureListener(
				new OnFailureListener()
				{
					@Override
					public void onFailure(Exception exception)
					{
						handleException(exception,"There was a problem waiting for the file to close!");
					}
				}
		).continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>()
		{
			@Override
			public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task)
				throws Exception
			{
				Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask = openByMetadata ? SnapshotCoordinator.getInstance().open(
						mSnapshotsClient, snapshotMetadata) :
						SnapshotCoordinator.getInstance().open(mSnapshotsClient, saveName, true);
				openTask=openTask.addOnFailureListener(
						new OnFailureListener()
						{
							@Override
							public void onFailure(Exception exception)
							{
								handleException(exception,openByMetadata ? "error_opening_metadata":"error_opening_filename");
							}
						});
				return openTask;
			}
		});
	}

	/**
	 * Returns null for a missing path, a directory, a zero-length file, or a read error; the file
	 * size is cast to int for the buffer length.
	 */
	private byte[] readFromFile(String path)
	{
		byte[] buffer = null;
		File file = new File(path);
		if (!file.exists() || !file.isFile()) return null;
		long fileSize = file.length();
		if (fileSize <= 0) return buffer;

		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file)))
		{
			buffer = new byte[(int) fileSize];
			while (bis.read(buffer) != -1) {}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return buffer;
	}
	private boolean writeToFile(String path,byte[] data)
	{
		// FileOutputStream creates the file or truncates an existing one, and any I/O failure,
		// including a missing parent directory, yields false.
		try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(path)))
		{
			os.write(data);
			return true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return  false;
	}
	/**
	 * Holds no resources to release, so this does nothing.
	 */
	public void dispose(){}
}
