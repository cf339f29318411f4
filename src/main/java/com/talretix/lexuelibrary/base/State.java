package com.talretix.lexuelibrary.base;

/**
 * Stage of a request as screens observe it.
 */
public enum State {
    PROGRESSING, SUCCESS, FAILED
}
