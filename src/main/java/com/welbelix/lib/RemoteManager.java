package com.welbelix.lib;

public class RemoteManager
{
    private static RemoteManager _instance = null;

    /** The app-store review switch; nothing remote sets it, so it stays off. */
    public boolean mInReview = false;

    public static RemoteManager sharedManager()
    {
        if (_instance == null) {
            _instance = new RemoteManager();
        }
        return _instance;
    }

    public boolean inReview()
    {
        return mInReview;
    }
}
