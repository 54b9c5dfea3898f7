package com.dorvino.nourish.model.interfaces;

import com.dorvino.nourish.model.provider.VoiceTipOfDay;

/**
 * Told when the user likes the voice tip that is playing.
 */
public interface VoiceNoteListener {
    void onVoiceNoteLike(VoiceTipOfDay voiceTipOfDay);
}
