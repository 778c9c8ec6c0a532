/*
 * Shared constants for clean rules: byte codes for three rule kinds, zero-based argument positions
 * within each kind, and integer codes for Java value types.
 */
package com.ibm.data.xf;

//! The CleanXfRuleSupport interface defines various parsing constants 
interface CleanXfRuleSupport {
    byte FIND_AND_REPLACE = 1;
    byte DISCRETIZATION = 2;
    byte NUMERIC_CLIP = 3;
    
    /**
     * Positions restart at 0 for each rule kind.
     */
    int FIND_TARGET = 0;
    int FIND_REPLACEMENT = 1;
    int DISCRET_LOWER_BOUND = 0;
    int DISCRET_UPPER_BOUND = 1;
    int DISCRET_REPLACEMENT = 2;
    int CLIP_LOWER_BOUND = 0;
    int CLIP_LOWER_BOUND_REPLACEMENT = 1;
    int CLIP_UPPER_BOUND = 2;
    int CLIP_UPPER_BOUND_REPLACEMENT = 3;

    /**
     * Zero marks an unknown type.
     */
    int JAVA_UNKNOWN = 0;
    int JAVA_SHORT = 1;
    int JAVA_INTEGER = 2;
    int JAVA_DOUBLE = 3;
    int JAVA_FLOAT = 4;
    int JAVA_BIG_DECIMAL = 5;
    int JAVA_STRING = 6;
}
