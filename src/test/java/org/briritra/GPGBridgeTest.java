/*
 * Drives GPGBridge under Robolectric. Each test launches AppActivity, signs out, writes "level 1"
 * to a save file and configures the bridge with it. It then calls the bridge as the native side
 * would and answers the screens it starts as the user would. Screens are matched by request code,
 * 9001 for sign-in and 9002 for the snapshot picker, and a null answer means cancelled. Outcomes
 * are read from the save file, the latest toast and the messages logged under the Game tag. Steps
 * that post work end with idle() so that queued main-looper tasks run before the next assertion.
 */
package org.briritra;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Launches the app as Android does and plays the game's native side and the user. */
@RunWith(RobolectricTestRunner.class)
public class GPGBridgeTest
{
	private static final String ACCOUNT = "player@example.com";
	private AppActivity activity;
	private GPGBridge bridge;
	private File saveFile;

	@Before
	public void startSignedOut() throws IOException
	{
		launch();
		// The sign-in stand-in remembers the last account for the whole test run.
		bridge.signOut();
		// This lets the sign-out finish before the test body runs, so every test starts with no
		// account.
		idle();
		saveFile = new File(activity.getFilesDir(), "save.dat");
		write("level 1");
		// Every test starts with this path and title; configGivesThePickerItsTitle overrides the
		// title.
		bridge.config(saveFile.getPath(), "Load from cloud");
	}

	private void launch()
	{
		// setup() runs onCreate through onResume, so the bridge exists and silent sign-in has been
		// asked for before getGPGBridge is read.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		bridge = AppActivity.getGPGBridge();
		idle();
	}

	private static void idle()
	{
		// Task listeners are delivered through the main looper, so their effects show only after
		// its queued work is run here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private IntentForResult started(int requestCode)
	{
		// This takes the next started-for-result intent off the activity's queue and fails the
		// test when it is a different screen, as when a sign-in screen is expected but the picker
		// comes up.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	private void answer(IntentForResult started, Intent result)
	{
		// A null result arrives as RESULT_CANCELED and anything else as RESULT_OK; idle() then
		// lets the bridge finish handling it.
		shadowOf(activity).receiveResult(started.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		idle();
	}

	private void signIn()
	{
		bridge.startSignInIntent();
		chooseAccount();
	}

	/** Answers the sign-in screen that was started last with ACCOUNT. */
	private void chooseAccount()
	{
		answer(started(9001), new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
	}

	private void save(String data) throws IOException
	{
		write(data);
		// When signed out, showSave starts the sign-in screen instead, and the caller must answer
		// it.
		bridge.showSave();
		idle();
	}

	private IntentForResult openPicker()
	{
		bridge.showDownload();
		idle();
		return started(9002);
	}

	private static Intent choice(SnapshotMetadata metadata)
	{
		return new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, metadata);
	}

	private static SnapshotMetadata newest(IntentForResult picker)
	{
		ArrayList<SnapshotMetadata> snapshots = picker.intent.getParcelableArrayListExtra("snapshots");
		// The picker lists snapshots newest first, so entry 0 is the last save.
		return snapshots.get(0);
	}

	private void write(String data) throws IOException
	{
		Files.write(saveFile.toPath(), data.getBytes());
	}

	private String read() throws IOException
	{
		return new String(Files.readAllBytes(saveFile.toPath()));
	}

	/** What the game's native code was told. */
	private static List<String> told()
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game"))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void startCreatesTheBridgeAndSignsInSilently()
	{
		assertSame(activity, AppActivity.cppSharedContext);
		assertTrue(bridge.isGpInitSuccessfully());
		assertTrue(ShadowLog.getLogsForTag("GPGBridge").stream().anyMatch(item -> item.msg.equals("signInSilently()")));
	}

	@Test
	public void configGivesThePickerItsTitle()
	{
		bridge.config(saveFile.getPath(), "Pick a save");
		signIn();
		assertEquals("Pick a save", openPicker().intent.getStringExtra("title"));
	}

	@Test
	public void silentSignInSignsInTheAccountThatSignedInBeforeOrNone()
	{
		signIn();
		// The fresh activity's silent sign-in finds the account chosen in the previous one.
		launch();
		assertEquals(ACCOUNT, bridge.mSignedInAccount.getEmail());

		bridge.signOut();
		idle();
		launch();
		// After a sign-out, silent sign-in finds no account and fails quietly, with no toast.
		assertNull(bridge.mSignedInAccount);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void interactiveSignInSignsInTheChosenAccount()
	{
		signIn();
		assertEquals(ACCOUNT, bridge.mSignedInAccount.getEmail());
	}

	@Test
	public void cancelledSignInSignsOutAndReportsAFailure()
	{
		signIn();
		bridge.startSignInIntent();
		// Cancelling a second sign-in clears the account that was signed in.
		answer(started(9001), null);
		assertNull(bridge.mSignedInAccount);
		// Cancelled for a save: the save fails, and the next sign-in does not replay it.
		bridge.showSave();
		answer(started(9001), null);
		signIn();
		// The cancel with no save pending is reported as a failed download; the cancel made for a
		// save is reported as a failed save; the final sign-in reports nothing.
		assertEquals(Arrays.asList("gpgDidDownloadFromCloud(false)", "gpgDidSaveToCloud(false)"), told());
	}

	@Test
	public void saveWritesTheLocalFileToANewSnapshot() throws Exception
	{
		signIn();
		save("level 7");
		assertEquals("save_to_cloud_succ", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("gpgDidSaveToCloud(true)"), told());

		SnapshotMetadata saved = newest(openPicker());
		assertTrue(saved.getUniqueName().matches("diner-\\d+"));
		assertTrue(saved.getDescription().startsWith("Modified data at: "));
		// A new SnapshotsClient reads the committed contents back.
		Snapshot stored = new SnapshotsClient().open(saved).getResult().getData();
		assertEquals("level 7", new String(stored.getSnapshotContents().readFully()));

		// A save asked for while the sign-out is still on its way cannot open a snapshot.
		bridge.signOut();
		save("level 8");
		assertEquals(Arrays.asList("gpgDidSaveToCloud(true)", "gpgDidSaveToCloud(false)"), told());
	}

	@Test
	public void emptySavePathOrSaveFileWritesNothing() throws Exception
	{
		signIn();
		save("level 7");
		SnapshotMetadata before = newest(openPicker());
		// An empty file fails the save, and so does an empty path, with its own toast; neither
		// adds a snapshot, so the newest is still the "level 7" one.
		save("");
		bridge.config("", "Load from cloud");
		save("level 8");
		assertEquals("err_local_save_path_empty", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("gpgDidSaveToCloud(true)", "gpgDidSaveToCloud(false)", "gpgDidSaveToCloud(false)"), told());
		assertEquals(before.getUniqueName(), newest(openPicker()).getUniqueName());
	}

	@Test
	public void loadReplacesTheLocalFileWithTheChosenSnapshot() throws Exception
	{
		signIn();
		save("level 7");
		write("level 8");
		IntentForResult picker = openPicker();
		assertEquals(5, picker.intent.getIntExtra("maxSnapshots", 0));
		assertTrue(picker.intent.getBooleanExtra("allowDelete", false));
		assertFalse(picker.intent.getBooleanExtra("allowAddButton", true));

		SnapshotMetadata chosen = newest(picker);
		answer(picker, choice(chosen));
		assertEquals("level 7", read());
		assertEquals("load_from_cloud_succ", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("gpgDidSaveToCloud(true)", "gpgDidDownloadFromCloud(true)"), told());
		// The load closed what it opened, so the name is no longer open in the coordinator.
		assertTrue(SnapshotCoordinator.getInstance().waitForClosed(chosen.getUniqueName()).isComplete());
	}

	@Test
	public void pickerClosedWithoutAChoiceOrWithNewLoadsNothing() throws Exception
	{
		signIn();
		answer(openPicker(), null);
		// A request for a new snapshot loads nothing and counts as a failed load.
		answer(openPicker(), new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
		assertEquals("level 1", read());
		assertEquals(Arrays.asList("gpgDidDownloadFromCloud(false)", "gpgDidDownloadFromCloud(false)"), told());
	}

	@Test
	public void chosenSnapshotThatIsGoneLoadsNothing() throws Exception
	{
		signIn();
		// diner-0 was never committed, so opening it fails; the bridge reports the error and
		// leaves the file alone.
		answer(openPicker(), choice(new SnapshotMetadata("diner-0", null, 0)));
		assertEquals("Error: Snapshot not found", ShadowToast.getTextOfLatestToast());
		assertEquals("level 1", read());
		assertEquals(Arrays.asList("gpgDidDownloadFromCloud(false)"), told());
	}

	@Test
	public void saveAndLoadStartedWhileSignedOutGoOnAfterSignIn() throws Exception
	{
		// The save asked for while signed out waits on the sign-in screen, and answering that
		// screen runs it.
		save("level 7");
		chooseAccount();
		assertEquals(Arrays.asList("gpgDidSaveToCloud(true)"), told());

		bridge.signOut();
		idle();
		bridge.showDownload();
		// A download asked for while signed out opens the picker once the account is chosen.
		chooseAccount();
		started(9002);
	}

	@Test
	public void signOutMakesTheNextSaveSignInAgain() throws Exception
	{
		signIn();
		bridge.signOut();
		idle();
		assertNull(bridge.mSignedInAccount);
		save("level 7");
		started(9001);
		// The save is still waiting on the sign-in screen, so the native side has been told
		// nothing yet.
		assertTrue(told().isEmpty());
	}

	@Test
	public void conflictKeepsTheNewerSnapshotAndOnATieGetSnapshots()
	{
		Snapshot older = new Snapshot(new SnapshotMetadata("a", null, 1), new SnapshotContents(new byte[0]));
		Snapshot newer = new Snapshot(new SnapshotMetadata("a", null, 2), new SnapshotContents(new byte[0]));
		Snapshot tie = new Snapshot(new SnapshotMetadata("a", null, 2), new SnapshotContents(new byte[0]));
		// The larger last-modified timestamp wins from either side: 1 against 2 gives the
		// timestamp-2 snapshot; on equal timestamps, 2 and 2, getSnapshot() wins.
		assertSame(newer, bridge.processOpenDataOrConflict(conflict(older, newer), 0));
		assertSame(newer, bridge.processOpenDataOrConflict(conflict(newer, older), 0));
		assertSame(newer, bridge.processOpenDataOrConflict(conflict(newer, tie), 0));
	}

	private static SnapshotsClient.DataOrConflict<Snapshot> conflict(Snapshot snapshot, Snapshot conflicting)
	{
		return new SnapshotsClient.DataOrConflict<>(null, new SnapshotsClient.SnapshotConflict(snapshot, conflicting));
	}

	@Test
	public void loadWaitsForTheChosenSnapshotToClose() throws Exception
	{
		signIn();
		save("level 7");
		IntentForResult picker = openPicker();
		SnapshotMetadata chosen = newest(picker);
		SnapshotsClient client = new SnapshotsClient();
		// This holds the chosen snapshot open through the coordinator, so the bridge's load must
		// wait for it to close.
		Snapshot stillOpen = SnapshotCoordinator.getInstance().open(client, chosen).getResult().getData();
		write("level 8");

		answer(picker, choice(chosen));
		// Nothing is loaded yet, and the loading dialog stays up while the snapshot is open.
		assertEquals("level 8", read());
		assertTrue(bridge.mLoadingDialog.isShowing());

		// Discarding closes the name, which releases the waiting load; idle() then lets it
		// overwrite the file.
		SnapshotCoordinator.getInstance().discardAndClose(client, stillOpen);
		idle();
		assertEquals("level 7", read());
		assertEquals(Arrays.asList("gpgDidSaveToCloud(true)", "gpgDidDownloadFromCloud(true)"), told());
	}
}
