package com.ibm.data.xf;

/**
 * Utility methods for quoting strings and splitting table attributes.
 */
public class XfUtil
{
    private static final String sccsid="@(#) XfUtil.java, vw_jet, vw5j, 93t  99/05/07 14:32:26";
    private static final String copyright_notice="Licensed Materials - Property of Examplecorp (c) Copyright Examplecorp Corp. 1998     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplecorp Corp.";

    /**
     * These constants serve as indices into the String array
     * returned by getTableAttributeArray().
     */
    public static final int TABLE_NAME=0;
    public static final int TABLE_SPACE_NAME=1;
    public static final int INDEX_TABLE_SPACE_NAME=2;


    public static String tweakSingleQuotes(String theString)
    {
        return tweakQuotes(theString, '\'');
    }

    public static String tweakDoubleQuotes(String theString)
    {
        return tweakQuotes(theString, '"');
    }

    /**
     * Doubles every occurrence of the given quote character. A null string throws, and an empty
     * string comes back empty.
     */
    public static String tweakQuotes(String theString, char quote)
    {
        int indexOfQuote=0;
        int numQuotes=0;
        int lengthOfString=theString.length();
        // Ten extra places leave room for a few doubled quotes before the buffer has to grow.
        StringBuffer tweakedString=new StringBuffer(lengthOfString + 10);
        tweakedString.append(theString);
        indexOfQuote=theString.indexOf(quote);
        while (indexOfQuote != -1)
        {
            // Each earlier insertion shifts later positions right by one, so the insert goes at
            // the original index plus the count of quotes already doubled, placing the copy just
            // after the quote. "a'b'c" becomes "a''b''c".
            tweakedString.insert(indexOfQuote+ ++numQuotes,
                quote);
            // The search runs on the unchanged input, so quotes already inserted into the buffer
            // are never found again.
            indexOfQuote=theString.indexOf(quote, indexOfQuote + 1);
        }
        return tweakedString.toString();
    }

    /**
     * Splits the delimited string into a String array. The parts are expected
     * to be in the following order:
     * table,table_tablespace,index_tablespace
     * The indexes of the String array are give by:
     * TABLE_NAME
     * TABLE_SPACE_NAME
     * INDEX_TABLE_SPACE_NAME
     *
     * @param tableName string expected to be delimited by ","
     * @return String array of table, table space, and index table space names.
     */
    public static String[] getTableAttributeArray(String tableName)
    {
        String[] tableAttributes=new String[3];
        XfStringTokenizer tokens=new XfStringTokenizer(tableName, ",");

        // The first entry is the table name; an empty spec gives an empty name.
        tableAttributes[XfUtil.TABLE_NAME]=tokens.hasMoreTokens() ? tokens.nextToken() : "";
        // The second entry is the name of the table space.
        if(tokens.hasMoreTokens())
        {
            tableAttributes[XfUtil.TABLE_SPACE_NAME]=tokens.nextToken();
        }
        else
        {
            // Absent parts are set to empty strings rather than left null, so callers can index
            // all three entries.
            tableAttributes[XfUtil.TABLE_SPACE_NAME]="";
        }
        // The third entry is the name of the index table space.
        if(tokens.hasMoreTokens())
        {
            tableAttributes[XfUtil.INDEX_TABLE_SPACE_NAME]=tokens.nextToken();
        }
        else
        {
            tableAttributes[XfUtil.INDEX_TABLE_SPACE_NAME]="";
        }
        return tableAttributes;
    }

}   // end class XfUtil
