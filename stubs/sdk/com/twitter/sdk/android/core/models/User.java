package com.twitter.sdk.android.core.models;

/** Stand-in for Twitter Kit 3's User model (twitter-core): the fields the SDK reads. */
public class User {
    public String idStr;
    public String name;
    public String email;
    public String profileImageUrl;
    public String description;
}
