package com.miroria.app.plist.interfaces;

/** Patient search in a Medisoft database, done as the Mount Sinai search with its own settings. */
public class MedisoftInterface extends MtSinaiInterface
{
    public MedisoftInterface()
    {
    }

    @Override
    public String toString()
    {
        return "Medisoft";
    }

    @Override
    String prefix()
    {
        return "Medisoft.";
    }
}
