/*
 * Lookup tables from enum ordinals to small case numbers, used to switch over PlaylistMode,
 * PlaylistStatus, PlayerState and RepeatMode. Each array holds one slot per enum constant. A known
 * constant gets a case number from 1 up, and any other slot stays 0.
 */
package com.CyleRia.Elissa;

final class EnumSwitchMaps {
    /**
     * Sized by PlaylistMode.values(), so every ordinal has a slot; SEQUENTIAL maps to 1 and
     * SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$CyleRia$Elissa$ShuffleMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$CyleRia$Elissa$PlaylistError;
    static final int[] $SwitchMap$com$CyleRia$Elissa$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$Elissa$RepeatMode;

    static {
        // Each assignment has its own NoSuchFieldError guard. If a constant is missing from the
        // enum at run time, only that slot stays 0, and the class still loads.
        try {
            $SwitchMap$com$CyleRia$Elissa$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$Elissa$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // PlaylistStatus ordinals map as ERROR_SAVING to 1, ERROR_LOADING to 2 and ERROR_EXPANDING
        // to 3. Any other status reads 0, which matches no case.
        $SwitchMap$com$CyleRia$Elissa$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$CyleRia$Elissa$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$Elissa$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$Elissa$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // PlayerState.Playing, for example, is looked up by its ordinal and yields 3, whatever
        // position the enum declares it at.
        $SwitchMap$com$CyleRia$Elissa$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$CyleRia$Elissa$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$Elissa$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$Elissa$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$Elissa$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // The RepeatMode slots are filled last, with OFF, ONE_TRACK and ALL_TRACKS as 1, 2 and 3.
        $SwitchMap$com$CyleRia$Elissa$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$Elissa$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$Elissa$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$Elissa$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
