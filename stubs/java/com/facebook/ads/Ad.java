package com.facebook.ads;

/** Stand-in for Facebook Audience Network's Ad: the type of ad handed to an AdListener. */
public interface Ad {
}
