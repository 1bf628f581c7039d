package com.sytenia.powerclean2020.view;

/**
 * Tooltip settings; TooltipDrawable reads the corner radius and background colour.
 */
public class Tooltip {

    public static class Builder {
        public float cornerRadius;
        public int backgroundColor;
    }
}
