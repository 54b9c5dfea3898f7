package com.dorvino.nourish.controller.dialogs;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.interfaces.VoiceNoteListener;
import com.dorvino.nourish.model.provider.VoiceTipOfDay;
import com.dorvino.nourish.utils.ImageUtil;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.TimeUtil;

import java.io.IOException;

/**
 * <pre>
 * A VoiceNoteDialogFragment plays a voice tip of the day: its recording (streamed from the tip's
 * voice url) with play/pause and a seek bar, the tip text, and a like button.
 * The use of the interface returned by static newInstance() method that this fragment
 * was instantiated. A like is saved on the tip (unsynced, so the tip sync uploads it) and reported
 * to the VoiceNoteListener set by the caller.
 * </pre>
 */
public class VoiceNoteDialogFragment extends DialogFragment {

    /**
     * Simple name which helps for logcat filter. This name will be print in front of
     * every message.
     */
    private static final String TAG = VoiceNoteDialogFragment.class.getSimpleName();

    /**
     * A argument key for the id of the voice tip.
     */
    protected static final String ARG_VOICE_TIP_ID = "voice_tip_id";

    /**
     * How often the seek bar follows the playback, in milliseconds.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private VoiceNoteListener voiceNoteListener;
    private VoiceTipOfDay voiceTipOfDay;
    private MediaPlayer mediaPlayer;
    private boolean prepared;

    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView timeTV, likeCountTV;
    private ImageView likeIV;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Moves the seek bar along while playing, and stops rescheduling itself once paused.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                updateTime(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Callback method which used to create VoiceNoteDialogFragment instance and
     * set the voice tip id inside Bundle instance.
     * @param voiceTipId : Id of the VoiceTipOfDay row to play.
     */
    public static VoiceNoteDialogFragment newInstance(Long voiceTipId) {
        VoiceNoteDialogFragment fragment = new VoiceNoteDialogFragment();
        fragment.setArguments(createArguments(voiceTipId));
        return fragment;
    }

    /**
     * The arguments of an instance for the given voice tip id.
     */
    protected static Bundle createArguments(Long voiceTipId) {
        Bundle args = new Bundle();
        args.putLong(ARG_VOICE_TIP_ID, voiceTipId);
        return args;
    }

    /**
     * Sets who is told about a like. May stay unset.
     * @param voiceNoteListener : VoiceNoteListener instance.
     */
    public void setVoiceNoteListener(VoiceNoteListener voiceNoteListener) {
        this.voiceNoteListener = voiceNoteListener;
    }

    /**
     * This callback method will call when fragment is first instantiated.
     * @param savedInstanceState : A Bundle instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            voiceTipOfDay = VoiceTipOfDay.findById(VoiceTipOfDay.class, getArguments().getLong(ARG_VOICE_TIP_ID));
        }
    }

    /**
     * This callback method will call to initialize the fragment's UI.
     * @param inflater : LayoutInflater instance.
     * @param container : ViewGroup instance.
     * @param savedInstanceState : Bundle instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_note, container, false);
    }

    /**
     * This callback method will be called after onCreateView(LayoutInflater, ViewGroup, Bundle) and before onViewStateRestored(Bundle).
     * @param view : A View instance returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState : A Bundle instance.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tipTV = (TextView) view.findViewById(R.id.voice_tip_tv);
        playButton = (ImageButton) view.findViewById(R.id.play);
        seekBar = (SeekBar) view.findViewById(R.id.progress_bar);
        timeTV = (TextView) view.findViewById(R.id.timer);
        likeIV = (ImageView) view.findViewById(R.id.voice_like_iv);
        likeCountTV = (TextView) view.findViewById(R.id.voice_like_count_tv);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The tip may have been deleted since the caller read its id.
        if (voiceTipOfDay == null) {
            tipTV.setText(R.string.voice_note_not_available);
            playButton.setEnabled(false);
            likeIV.setEnabled(false);
            return;
        }

        tipTV.setText(voiceTipOfDay.getTipInfo());
        updateLike();
        likeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tip can be liked once. No path here clears the like.
                if (!voiceTipOfDay.isLike()) {
                    voiceTipOfDay.setLikeCount(voiceTipOfDay.getLikeCount() + 1);
                    voiceTipOfDay.setLike(true);
                    // Marked unsynced so the like is uploaded later.
                    voiceTipOfDay.setSync(false);
                    voiceTipOfDay.save();
                    updateLike();
                    if (voiceNoteListener != null) {
                        voiceNoteListener.onVoiceNoteLike(voiceTipOfDay);
                    }
                }
            }
        });

        playButton.setEnabled(false);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    mediaPlayer.start();
                    playButton.setImageResource(android.R.drawable.ic_media_pause);
                    handler.post(progressUpdater);
                }
            }
        });
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && prepared) {
                    mediaPlayer.seekTo(progress);
                    updateTime(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        preparePlayer();
    }

    /**
     * Starts loading the recording. Play is enabled once it is ready; a tip without a voice url,
     * or a recording that fails to load, leaves it disabled and says so.
     */
    private void preparePlayer() {
        if (StringUtil.isNullOrEmpty(voiceTipOfDay.getVoiceUrl())) {
            timeTV.setText(R.string.voice_note_not_available);
            return;
        }
        timeTV.setText(R.string.voice_note_loading);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                seekBar.setMax(mp.getDuration());
                seekBar.setEnabled(true);
                playButton.setEnabled(true);
                updateTime(0);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
                seekBar.setProgress(0);
                updateTime(0);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "VoiceNote : onError : " + what + ", " + extra);
                prepared = false;
                playButton.setEnabled(false);
                seekBar.setEnabled(false);
                timeTV.setText(R.string.voice_note_not_available);
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(voiceTipOfDay.getVoiceUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "VoiceNote : preparePlayer : IOException : " + e.getMessage());
            timeTV.setText(R.string.voice_note_not_available);
        }
    }

    /**
     * Shows "position / duration" in minutes and seconds.
     */
    private void updateTime(int positionMillis) {
        int position = positionMillis / 1000;
        int duration = mediaPlayer.getDuration() / 1000;
        timeTV.setText(TimeUtil.formatTime(position / 60, position % 60) + " / " + TimeUtil.formatTime(duration / 60, duration % 60));
    }

    /**
     * Shows the like count, and a filled red heart once liked.
     */
    private void updateLike() {
        likeCountTV.setText(String.valueOf(voiceTipOfDay.getLikeCount()));
        if (voiceTipOfDay.isLike()) {
            likeIV.setImageDrawable(ImageUtil.getTintDrawable(ContextCompat
                    .getDrawable(getContext(), R.drawable.ic_like_filled_24dp), ContextCompat.getColor(getContext(), R.color.red)));
        } else {
            likeIV.setImageDrawable(ImageUtil.getTintDrawable(ContextCompat
                    .getDrawable(getContext(), R.drawable.ic_like_empty_24dp), ContextCompat.getColor(getContext(), R.color.gray_300)));
        }
    }

    /**
     * The recording stops when the dialog goes, however it is closed.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        super.onDestroyView();
    }

    /**
     * Android API callback method to get Dialog.
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run here, before DialogFragment sets the dialog content, since a window feature
        // cannot be requested afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
