package com.ibm.data.xf;

/**
 * Shared constants of the Invert and Pivot Transformers: the DB2 type keyword
 * used in DDL for each index that InvertXf.getColumnTypeName gives a JDBC type.
 * The length, precision and scale are appended by the caller; the last entry
 * stands for a type that has no keyword here.
 */
public interface InvertXfConstants {
    static final String
        sccsid = "@(#) InvertXfConstants.java, vw_jet, vw5j, 93t  99/05/07 14:12:40",
        copyright_notice = "Licensed Materials - Property of Example Corp. " +
                   "(c) Copyright Example Corp. 1998 " +
                   "All Rights Reserved. " +
                   "US Government Users Restricted Rights - " +
                   "Use, duplication or disclosure restricted by " +
                   "GSA ADP Schedule Contract with Example Corp.";

    /**
     * The order is the contract: each index is the value InvertXf.getColumnTypeName returns, so
     * inserting or moving an entry changes the DDL for every type after it. Index 13 yields an
     * empty keyword.
     */
    static final String[] DATA_TYPE = {
        "CHAR",          // 0
        "VARCHAR",       // 1
        "LONG VARCHAR",  // 2
        "SMALLINT",      // 3
        "INTEGER",       // 4
        "FLOAT",         // 5
        "REAL",          // 6
        "DOUBLE",        // 7
        "NUMERIC",       // 8
        "DECIMAL",       // 9
        "DATE",          // 10
        "TIME",          // 11
        "TIMESTAMP",     // 12
        ""               // 13, no known type
    };
}
