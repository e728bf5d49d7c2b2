package o;

/**
 * Stand-in for the speech recognizer's error type, which is outside code that cannot be had here.
 * WSNuanceVoiceListener.onError receives it; nothing reads it.
 */
public class tj {
}
