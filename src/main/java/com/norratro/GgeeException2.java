/*
 * Checked exception that carries only a detail message.
 */
package com.norratro;

public class GgeeException2 extends Exception
{
    public GgeeException2( String detailMessage )
    {
        super( detailMessage );
    }
}
