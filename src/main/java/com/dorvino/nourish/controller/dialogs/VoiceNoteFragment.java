package com.dorvino.nourish.controller.dialogs;

/**
 * The voice tip player opened by the home screen on Lollipop and later. It is the same screen as
 * VoiceNoteDialogFragment; only the factory differs, so that it returns this type.
 */
public class VoiceNoteFragment extends VoiceNoteDialogFragment {

    /**
     * Callback method which used to create VoiceNoteFragment instance and
     * set the voice tip id inside Bundle instance.
     * @param voiceTipId : Id of the VoiceTipOfDay row to play.
     */
    public static VoiceNoteFragment newInstance(Long voiceTipId) {
        VoiceNoteFragment fragment = new VoiceNoteFragment();
        fragment.setArguments(createArguments(voiceTipId));
        return fragment;
    }
}
