package com.melmera.tools.encoder;

import java.io.IOException;

/**
 * An exception indicating that a read or decode data
 * stream has been exhausted (i.e. has input EOF).
 */
public class CEStreamExhausted extends IOException {

}
