/*
 * Gson target for the vibrateShort message payload, duration and amplitude.
 */
package com.pellalix.Bean;

import com.google.gson.annotations.SerializedName;

public class VibrateShortInfo {
    @SerializedName("duration")
    public  long  duration;
    @SerializedName("amplitude")
    public int  amplitude;
}
