/*
 * Priority constants for load tasks: HIGH 1, NORMAL 2, LOW 3.
 */
package com.lanteMex.lib.load;

public interface LoadPriority {

    public final static int HIGH = 1;
    
    public final static int NORMAL = 2;
    
    public final static int LOW = 3;
}
