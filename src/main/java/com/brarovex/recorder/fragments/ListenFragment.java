/*
 * Lists the recordings held by RecordLab and plays one at a time. updateUI builds or refreshes a
 * RecordAdapter, whose RecordHolder rows either open a popup of delete, details, rename and share
 * actions or, when tapped, start a new MediaPlayer on that record. The fragment owns the single
 * player, the record marked as playing and the bottom controls. The play button, the seek bar and
 * the UpdateSongTime runnable all share this state, and a Handler reposts the runnable every 100
 * ms to move the bar and the time text. The delete and rename dialogs report back through
 * onActivityResult, which reloads the list.
 */
package com.brarovex.recorder.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarovex.recorder.R;
import com.brarovex.recorder.RecordLab;
import com.brarovex.recorder.models.RecordAudio;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ListenFragment extends Fragment {

    private static final String DIALOG_RECORD_DETAILS = "DialogDetails";
    private static final String DIALOG_RECORD_DELETE = "DialogDelete";
    private static final String DIALOG_RECORD_RENAME = "DialogReName";
    /**
     * Passed to the dialogs as target request codes. onActivityResult refreshes the list only for
     * delete and rename.
     */
    private static final int REQUEST_DETAILS = 1;
    private static final int REQUEST_DELETE = 0;
    private static final int REQUEST_RENAME = 2;
    public static int mOneTimeOnly = 0;

    private RecyclerView mRecordAudioRecyclerView;
    /**
     * Null until a row is tapped, and null again after onDestroy or a failed prepare. The play
     * button, the seek listener and UpdateSongTime all check it before use.
     */
    private MediaPlayer mMediaPlayer;
    private RecordAdapter mRecordAdapter;
    private ImageButton mPlayRecordImageButton;
    private SeekBar mSeekBar;
    private TextView mRemainTimeTextView;
    /**
     * Set before mMediaPlayer is created, so whenever the player is non-null this is non-null too.
     */
    private RecordAudio mPlayingRecordAudio;
    private LinearLayout mPlayingContainer;
    private TextView mPlayingTextView;
    /**
     * Playback position and total length in milliseconds, kept as doubles and cast to int or long
     * where they are used.
     */
    private double mStartTime = 0;
    private double mFinalTime = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment. UpdateSongTime runs on it
     * and updates views from there.
     */
    private Handler mHandler = new Handler();

    public ListenFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listen, container, false);
        mRecordAudioRecyclerView = view.findViewById(R.id.record_audio_recycler_view);
        mRecordAudioRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecordAudioRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // A fragment that outlives its view hands its adapter to the new list.
        mRecordAudioRecyclerView.setAdapter(mRecordAdapter);
        mPlayRecordImageButton = view.findViewById(R.id.play_record_image_button);
        // Only toggles pause and resume on the current player. A player is created only by a row
        // tap.
        mPlayRecordImageButton.setOnClickListener(v -> {
            if (null == mMediaPlayer) {
                Toast.makeText(getContext(), getString(R.string.no_record_selected), Toast.LENGTH_SHORT).show();
                return;
            }
            // The record's playing flag, not the player, decides which way to toggle, so the flag
            // has to follow every start, pause and end of playback.
            if (mPlayingRecordAudio.isPlaying()) {
                mPlayRecordImageButton.setImageResource(R.drawable.ic_play_small);
                mMediaPlayer.pause();
                mPlayingRecordAudio.setPlaying(false);
            } else {
                mPlayingRecordAudio.setPlaying(true);
                mPlayRecordImageButton.setImageResource(R.drawable.ic_pause_small);
                mMediaPlayer.start();
            }
        });
        mSeekBar = view.findViewById(R.id.seekBar);
        mRemainTimeTextView = view.findViewById(R.id.remain_time_text_view);
        mPlayingTextView = view.findViewById(R.id.playing_record_text_view);
        mPlayingContainer = view.findViewById(R.id.playing_container);
        // The playback controls stay hidden until a row tap starts a player.
        if (null == mMediaPlayer) {
            mPlayingContainer.setVisibility(View.GONE);
        }
        // An empty VM policy lets the share action pass a file:// Uri
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        updateUI();
        return view;
    }

    /**
     * Reloads the list when visibility changes. Before onCreateView has run, updateUI would reach
     * a null list view, so the refresh waits until an adapter exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (null != mRecordAdapter) {
            updateUI();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled dialog leaves the list as it is. The details request code falls through with
        // no refresh.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_DELETE) {
            updateUI();
        }
        if (requestCode == REQUEST_RENAME) {
            updateUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop and release free the player. Setting the field to null makes the next
        // UpdateSongTime run end without reposting and sends play-button taps to the toast.
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * The first call creates the adapter and attaches it, so onCreateView must have run once.
     * Later calls hand the current RecordLab list to the same adapter and redraw every row.
     */
    public void updateUI() {
        RecordLab recordLab = RecordLab.get(getActivity());
        List<RecordAudio> recordAudios = recordLab.getRecordAudios();
        if (null == mRecordAdapter) {
            mRecordAdapter = new RecordAdapter(recordAudios);
            mRecordAudioRecyclerView.setAdapter(mRecordAdapter);
        } else {
            mRecordAdapter.setRecordAudios(recordAudios);
            mRecordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the list it is given and binds rows to it by position, so the list's size is the row
     * count.
     */
    private class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {
        private List<RecordAudio> mRecordAudios;

        public RecordAdapter(List<RecordAudio> recordAudios) {
            mRecordAudios = recordAudios;
        }

        @Override
        public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new RecordHolder(layoutInflater, parent);
        }

        @Override
        public void onBindViewHolder(RecordHolder holder, int position) {
            RecordAudio recordAudio = mRecordAudios.get(position);
            holder.bind(recordAudio);
        }

        @Override
        public int getItemCount() {
            return mRecordAudios.size();
        }

        public void setRecordAudios(List<RecordAudio> recordAudios) {
            mRecordAudios = recordAudios;
        }
    }

    /**
     * Holders are reused, so mRecordAudio is replaced on each bind. The popup and tap handlers
     * read it at click time and act on the row shown at that moment.
     */
    private class RecordHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mNameTextView;
        private TextView mCreatedAtTextView;
        private TextView mOptionTextView;
        private RecordAudio mRecordAudio;

        public RecordHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.list_item_record, container, false));
            mNameTextView = itemView.findViewById(R.id.name_text_view);
            mCreatedAtTextView = itemView.findViewById(R.id.created_at_text_view);
            mOptionTextView = itemView.findViewById(R.id.option_text_view);
            mOptionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getContext(), mOptionTextView);
                    popup.inflate(R.menu.record_audio_menu);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each dialog gets the record's full path and this fragment as its
                            // target with a request code, so its result comes back to
                            // onActivityResult.
                            FragmentManager manager = getFragmentManager();
                            switch (item.getItemId()) {
                                case R.id.delete_menu:
                                    DeleteRecordDialogFragment deleteRecordDialogFragment = DeleteRecordDialogFragment.newInstance(mRecordAudio.getFullPath());
                                    deleteRecordDialogFragment.setTargetFragment(ListenFragment.this, REQUEST_DELETE);
                                    deleteRecordDialogFragment.show(manager, DIALOG_RECORD_DELETE);
                                    return true;

                                case R.id.details_menu:
                                    DetailsDialogFragment detailsDialog = DetailsDialogFragment.newInstance(mRecordAudio.getFullPath());
                                    detailsDialog.setTargetFragment(ListenFragment.this, REQUEST_DETAILS);
                                    detailsDialog.show(manager, DIALOG_RECORD_DETAILS);
                                    return true;
                                case R.id.rename_menu:
                                    ReNameDialogFragment reNameDialogFragment = ReNameDialogFragment.newInstance(mRecordAudio.getFullPath());
                                    reNameDialogFragment.setTargetFragment(ListenFragment.this, REQUEST_RENAME);
                                    reNameDialogFragment.show(manager, DIALOG_RECORD_RENAME);
                                    return true;
                                case R.id.share_menu:
                                    String path = mRecordAudio.getFullPath();
                                    Uri uri = Uri.fromFile(new File(path));
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("audio/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(shareIntent, getString(R.string.intent_share)));
                                    return true;
                            }
                            // Menu ids not listed above are reported as unhandled.
                            return false;
                        }
                    });
                    popup.show();
                }
            });
            itemView.setOnClickListener(this);
        }

        public void bind(RecordAudio recordAudio) {
            mNameTextView.setText(recordAudio.getName());
            mCreatedAtTextView.setText("on " + recordAudio.getCreatedAtFormated());
            mRecordAudio = recordAudio;
        }

        @Override
        public void onClick(View v) {
            try {
                // Playback always begins at the start of the tapped record. Any earlier player is
                // released first so it stops sounding before it is replaced.
                mPlayingRecordAudio = mRecordAudio;
                if (null != mMediaPlayer) {
                    mMediaPlayer.release();
                }
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(mPlayingRecordAudio.getFullPath());
                // The listener is replaced on each tap, but it reads the mMediaPlayer field when
                // called, so it always seeks the current player.
                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Stopping updates keeps the tick from moving the thumb while it is being
                        // dragged.
                        mHandler.removeCallbacks(UpdateSongTime);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (null != mMediaPlayer) {
                            mHandler.removeCallbacks(UpdateSongTime);
                            mMediaPlayer.getDuration();
                            // The bar's max is the duration in ms, so progress is a position in
                            // ms. For example, a thumb released at 12000 seeks to 12 s, and then
                            // updates resume.
                            int currentPosition = seekBar.getProgress();
                            mMediaPlayer.seekTo(currentPosition);
                            mHandler.postDelayed(UpdateSongTime, 100);
                        }
                    }
                });
                mPlayRecordImageButton.setImageResource(R.drawable.ic_pause_small);
                mPlayingRecordAudio.setPlaying(true);
                // prepare() is synchronous and must come before start() and getDuration(). An
                // IOException, such as a missing file, ends the tap here and drops the player.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                mPlayingContainer.setVisibility(View.VISIBLE);
                // The max is taken from the prepared duration in milliseconds, so seek bar
                // progress and player position share one unit.
                mFinalTime = mMediaPlayer.getDuration();
                mSeekBar.setMax((int) mFinalTime);
                mPlayingTextView.setText(mPlayingRecordAudio.getName());
                mSeekBar.setProgress((int) mStartTime);
                mHandler.postDelayed(UpdateSongTime, 100);
            } catch (IOException e) {
                e.printStackTrace();
                // Undoes the playing flag and pause icon set before prepare. The play button then
                // shows stopped and toasts until another row is tapped.
                mMediaPlayer.release();
                mMediaPlayer = null;
                mPlayingRecordAudio.setPlaying(false);
                mPlayRecordImageButton.setImageResource(R.drawable.ic_play_small);
            }

        }

        /**
         * Reads the position, writes elapsed/total time as hh:mm:ss, moves the bar and posts
         * itself again in 100 ms. It stops reposting only once mMediaPlayer is null.
         */
        private Runnable UpdateSongTime = new Runnable() {
            public void run() {
                if (null != mMediaPlayer) {
                    mStartTime = mMediaPlayer.getCurrentPosition();
                    // Each part is the total in its unit minus the larger units. For example,
                    // 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds,
                    // shown as 01:02:05.
                    mRemainTimeTextView.setText(String.format("%02d:%02d:%02d/%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours((long) mStartTime),
                            TimeUnit.MILLISECONDS.toMinutes((long) mStartTime) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) mStartTime)),
                            TimeUnit.MILLISECONDS.toSeconds((long) mStartTime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) mStartTime)),
                            TimeUnit.MILLISECONDS.toHours((long) mFinalTime),
                            TimeUnit.MILLISECONDS.toMinutes((long) mFinalTime) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours((long) mFinalTime)),
                            TimeUnit.MILLISECONDS.toSeconds((long) mFinalTime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) mFinalTime))
                    ));
                    mSeekBar.setProgress((int) mStartTime);
                    mHandler.postDelayed(this, 100);
                    // Compares whole seconds. With a 4520 ms record, the flag and icon switch to
                    // stopped once the position reaches 4000 ms. The loop keeps running, so this
                    // check repeats on later ticks.
                    if ((int) mStartTime / 1000 == (int) mFinalTime / 1000) {
                        mPlayingRecordAudio.setPlaying(false);
                        mPlayRecordImageButton.setImageResource(R.drawable.ic_play_small);
                    }
                }
            }
        };
    }
}
