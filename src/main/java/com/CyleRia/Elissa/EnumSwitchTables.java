package com.CyleRia.Elissa;

// ordinal lookup tables for switches over enums
final class EnumSwitchTables
{
   /**
    * Keyed by PlaylistMode constants: SEQUENTIAL gives 1 and SHUFFLE gives 2.
    */
   static final int[] $SwitchMap$com$CyleRia$Elissa$PlayOrder = new int[PlaylistMode.values().length];
   static final int[] $SwitchMap$com$CyleRia$Elissa$PlaylistStatus;
   static final int[] $SwitchMap$com$CyleRia$Elissa$PlayerState;
   static final int[] $SwitchMap$com$CyleRia$Elissa$RepeatMode;

   static
   {
      // Every store has its own try, so a constant absent from the enum at run time throws
      // NoSuchFieldError for that entry alone. That slot stays 0, and the other entries are still
      // set.
      try
      {
         $SwitchMap$com$CyleRia$Elissa$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      }
      catch(NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$CyleRia$Elissa$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
      }
      catch(NoSuchFieldError e)
      {
      }
      $SwitchMap$com$CyleRia$Elissa$PlaylistStatus = new int[PlaylistStatus.values().length];
      try
      {
         $SwitchMap$com$CyleRia$Elissa$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      }
      catch(NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$CyleRia$Elissa$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      }
      catch(NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$CyleRia$Elissa$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      }
      catch(NoSuchFieldError e)
      {
      }
      // Preparing gives 1, Stopped 2, Playing 3 and Paused 4. A switch on Playing therefore reads
      // 3 and takes the case numbered 3.
      $SwitchMap$com$CyleRia$Elissa$PlayerState = new int[PlayerState.values().length];
      try
      {
         $SwitchMap$com$CyleRia$Elissa$PlayerState[PlayerState.Preparing.ordinal()] = 1;
      }
      catch(NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$CyleRia$Elissa$PlayerState[PlayerState.Stopped.ordinal()] = 2;
      }
      catch(NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$CyleRia$Elissa$PlayerState[PlayerState.Playing.ordinal()] = 3;
      }
      catch(NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$CyleRia$Elissa$PlayerState[PlayerState.Paused.ordinal()] = 4;
      }
      catch(NoSuchFieldError e)
      {
      }
      // OFF gives 1, ONE_TRACK 2 and ALL_TRACKS 3. Sizing by values().length leaves room for added
      // constants, which read 0.
      $SwitchMap$com$CyleRia$Elissa$RepeatMode = new int[RepeatMode.values().length];
      try
      {
         $SwitchMap$com$CyleRia$Elissa$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      }
      catch(NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$CyleRia$Elissa$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      }
      catch(NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$CyleRia$Elissa$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      }
      catch(NoSuchFieldError e)
      {
      }
   }
}
