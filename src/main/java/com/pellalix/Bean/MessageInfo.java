/*
 * Two-field Gson target for a message and its type.
 */
package com.pellalix.Bean;

/**
 * A message from the game: {"type": ..., "msg": ...}; msg may itself hold JSON.
 */
public class MessageInfo {
    public String type;
    public String msg;
}
