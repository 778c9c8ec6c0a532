package com.ibm.data.xf;

//! A statistic of a correlation set: its id (101 to 104) and its output column.
public class CorrXfFunction extends StatXfFunction {

    private static final String sccsid = "@(#) CorrXfFunction.java, vw_jet, vw5j, 93t  99/05/07 14:12:35";
    private static final String copyright_notice = "Licensed Materials - Property of Sample (c) Copyright Sample Corp. 1998 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Corp.";

    //! Constructs from the statistic id and the output column.
    public CorrXfFunction( int id, StatXfCol outCol ) {
        // The id is kept as given; CorrXfSet.getResults treats any id other than 101, 102 and 103
        // as the p value.
        super( id, outCol );
    }
} // end CorrXfFunction class
