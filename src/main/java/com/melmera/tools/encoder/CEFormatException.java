package com.melmera.tools.encoder;

import java.io.IOException;

/**
 * An exception indicating a formatting error in input or output.
 */
public class CEFormatException extends IOException	{

    /**
     * Construct this object with the specified descriptive string.
     * @param	s	the descriptive string.
     */
    public CEFormatException(String s) {
            // The message goes to IOException, so getMessage returns it.
            super(s);
    }

}
