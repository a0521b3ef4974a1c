/*
 * Gson target for role events: a type name plus a list of key/value parameters.
 */
package com.pellalix.Bean;

import java.util.List;

/**
 * A role event from the game: {"type": ..., "param": [{"k": ..., "v": ...}]}.
 */
public class BehaveiousInfo {
    public String type;
    public List<ParamDTO> param;

    public static class ParamDTO {
        public String k;
        /**
         * An Object, so the JSON value keeps its kind: text, boolean, number (which Gson reads as
         * a Double) or a nested map.
         */
        public Object v;
    }
}
