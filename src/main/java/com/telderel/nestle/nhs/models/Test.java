/*
 * Stores a test's type string in a protected field that subclasses can read.
 */
package com.telderel.nestle.nhs.models;

public class Test
{
    protected String mType;

    public Test(String type)
    {
        mType = type;
    }
}
