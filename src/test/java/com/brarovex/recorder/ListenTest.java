/*
 * Drives the Listen tab of MainActivity under Robolectric over two recordings from Host.recording,
 * which the shadow players report as lasting 5 seconds each. Tests find rows by their name text
 * after forcing a layout, then act through row taps, the play button, the seek bar and each row's
 * popup menu. They check files on disk, toasts, dialogs and the MediaPlayer captured by the create
 * listener. ConvertTime is checked here as well.
 */
package com.brarovex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarovex.recorder.activities.MainActivity;
import com.brarovex.recorder.utils.ConvertTime;
import com.brarovex.recorder.utils.SdFinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {
    private MainActivity mActivity;
    private File mFirst;
    private File mSecond;
    /**
     * The most recently created player, so after a tap on another row it points to the new one.
     */
    private MediaPlayer mPlayer;

    @Before
    public void setUp() throws IOException {
        Host.grantPermissions();
        mFirst = Host.recording("first.wav", 5000);
        mSecond = Host.recording("second.wav", 5000);
        // Moves first.wav's modification time to a fixed point well before second.wav's, so the
        // newest-first sort lists second.wav first, and the details test checks the year this
        // gives.
        mFirst.setLastModified(1_000_000_000_000L);
        // Captures each player the app creates, so tests can query its playing state and position
        // directly.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.show(mActivity);
        ((ViewPager) mActivity.findViewById(R.id.record_pager)).setCurrentItem(1);
        // The pager has just moved to index 1, the Listen tab; idling lets the main looper's
        // pending work run before any test reads the list.
        Host.idle(Duration.ZERO);
    }

    private RecyclerView list() {
        return mActivity.findViewById(R.id.record_audio_recycler_view);
    }

    private View row(String name) {
        RecyclerView list = list();
        // RecyclerView creates no child rows until it is measured and laid out, so a 1080 by 1920
        // pass is forced on every lookup, and only rows inside that area can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(text(row, R.id.name_text_view))) {
                return row;
            }
        }
        // A missing row fails the test here instead of returning null.
        throw new AssertionError("no row " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void menu(String name, int itemId) {
        row(name).findViewById(R.id.option_text_view).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener that the app set on the popup with the chosen item, as a tap on that
        // item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Host.idle(Duration.ZERO);
    }

    @Test
    public void listsTheWavFilesOfTheAppFolder() throws IOException {
        new File(SdFinder.SDPathApp(), "notes.txt").createNewFile();
        assertEquals(2, list().getAdapter().getItemCount());
        // The test expects the row's created-at text to begin with "on ".
        assertTrue(text(row("first.wav"), R.id.created_at_text_view).startsWith("on "));
        // row throws for a missing name, so this call is itself the check that second.wav is
        // listed.
        row("second.wav");
    }

    @Test
    public void aMissingFolderListsNothing() {
        mFirst.delete();
        mSecond.delete();
        // With both files gone the folder is empty and can be deleted, so listFiles returns null
        // and getRecordAudios takes its early empty return.
        Host.recordingsFolder().delete();
        assertTrue(RecordLab.get(mActivity).getRecordAudios().isEmpty());
    }

    @Test
    public void playWithoutAChosenRecordingToasts() {
        // No row has been tapped yet, so play has no recording to act on.
        mActivity.findViewById(R.id.play_record_image_button).performClick();
        assertEquals(mActivity.getString(R.string.no_record_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowPlaysItAndThePlayButtonToggles() {
        assertEquals(View.GONE, mActivity.findViewById(R.id.playing_container).getVisibility());
        row("first.wav").performClick();
        // Advancing the main looper 1.5 seconds puts the position near 1500 ms, which ConvertTime
        // truncates to 00:00:01, shown against the 5000 ms total of 00:00:05.
        Host.idle(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.playing_container).getVisibility());
        assertEquals("first.wav", text(mActivity.getWindow().getDecorView(), R.id.playing_record_text_view));
        assertEquals("00:00:01/00:00:05", text(mActivity.getWindow().getDecorView(), R.id.remain_time_text_view));
        assertTrue(mPlayer.isPlaying());

        // The same button pauses a playing player and then starts it again.
        mActivity.findViewById(R.id.play_record_image_button).performClick();
        assertFalse(mPlayer.isPlaying());
        mActivity.findViewById(R.id.play_record_image_button).performClick();
        assertTrue(mPlayer.isPlaying());

        // Keeps the old player so the test can check that tapping another row released it; END is
        // the shadow state after release.
        MediaPlayer first = mPlayer;
        row("second.wav").performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void draggingTheSeekBarSeeksToThatMillisecond() {
        row("second.wav").performClick();
        SeekBar seekBar = mActivity.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // Setting progress between start and stop tracking acts as a drag; the test expects the
        // seek on stop tracking, with progress counted in milliseconds.
        seekBar.setProgress(3000);
        listener.onStopTrackingTouch(seekBar);
        Host.idle(Duration.ZERO);
        int position = mPlayer.getCurrentPosition();
        // The lower bound of 3000 and the 500 ms margin above it allow for any playback time that
        // passes after the seek.
        assertTrue(position + " ms", position >= 3000 && position < 3500);
    }

    @Test
    public void deleteRemovesTheFileAndRefreshesTheList() {
        menu("first.wav", R.id.delete_menu);
        // The positive button confirms; the list is then expected to reload from disk and hold one
        // item.
        Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(mFirst.exists());
        assertEquals(mActivity.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void aDeleteThatFailsToastsFail() {
        menu("first.wav", R.id.delete_menu);
        // Deleting the file while the dialog is open makes the app's own delete fail, which must
        // show the fail toast.
        mFirst.delete();
        Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(mActivity.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameMovesTheFileInTheAppFolder() {
        menu("first.wav", R.id.rename_menu);
        TextView input = ShadowDialog.getLatestDialog().findViewById(R.id.rename_input);
        // The field is filled without the .wav extension, and the new name gets it back, as
        // interview becomes interview.wav below.
        assertEquals("first", input.getText().toString());
        input.setText("interview");
        Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(mFirst.exists());
        assertTrue(new File(SdFinder.SDPathApp(), "interview.wav").exists());
        assertEquals(mActivity.getString(R.string.updated), ShadowToast.getTextOfLatestToast());
        // Finding the row under its new name shows that the list was reloaded.
        row("interview.wav");
    }

    @Test
    public void renameToATakenNameKeepsBothRecordings() {
        menu("first.wav", R.id.rename_menu);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rename_input)).setText("second");
        // second.wav already exists, so first.wav is expected to stay where it is and a fail toast
        // to appear.
        Host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mFirst.exists());
        assertEquals(mActivity.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailsShowNameDurationDateAndFolder() {
        menu("first.wav", R.id.details_menu);
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("first.wav", text(details, R.id.record_audio_name));
        // The 5000 ms set by Host.recording formats through ConvertTime as 00:00:05.
        assertEquals("00:00:05", text(details, R.id.record_audio_duration));
        assertTrue(text(details, R.id.record_audio_created_at).endsWith("2001"));
        // The folder is shown as the app folder path on its own, without the file name.
        assertEquals(SdFinder.SDPathApp(), text(details, R.id.record_audio_uri));
    }

    @Test
    public void shareOffersTheFileAsAudio() {
        menu("second.wav", R.id.share_menu);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        // A file Uri of second.wav is expected, the same one that Uri.fromFile builds.
        assertEquals(Uri.fromFile(mSecond), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void convertTimeGivesHoursMinutesAndSeconds() {
        assertEquals("01:02:05", ConvertTime.millisecondsToTime(3725000));
        // One millisecond short of an hour; truncation gives 59 seconds instead of rounding up to
        // 01:00:00.
        assertEquals("00:59:59", ConvertTime.millisecondsToTime(3599999));
    }
}
