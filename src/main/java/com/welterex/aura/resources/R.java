package com.welterex.aura.resources;

public final class R
{
    private R() {}
}
