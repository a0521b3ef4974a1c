/*
 * Text and progress values for the loading bar, with the strings defaulting to empty.
 */
package com.pellalix.Bean;

/**
 * Loading-bar labels and progress from setProTipText2; pro is a fraction of the full bar.
 */
public class ProTipTextInfo {
    public String speed = "";
    public String title = "";
    public String proText = "";
    public double pro;
}
