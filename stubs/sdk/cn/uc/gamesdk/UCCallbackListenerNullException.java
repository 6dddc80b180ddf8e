package cn.uc.gamesdk;

/** Stand-in for the UC game SDK's exception for a missing callback. */
public class UCCallbackListenerNullException extends Exception {
}
