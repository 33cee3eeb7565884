package com.tormeria.beautylibrary.filter.glfilter.adjust.bean;

public class AdjustParams {
    public float brightness = 0f; //added to each channel
    public float contrast = 1f;
    public float saturation = 1f;
    public float exposure = 0f;   //in stops
}
