package com.ibm.data.xf;

import COM.ibm.db2.app.UDF;

import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

//! This is the Java User Defined Function FORMATDATE
public class FormatDateXfUDF extends UDF {
  private static final String sccsid = "@(#) FormatDateXfUDF.java, vw_jet, vw5j, 93t  99/05/07 14:12:45";
  private static final String copyright_notice = "Licensed Materials - Property of Sample (c) Copyright Sample Corp. 1998  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Corp.";

  //-----------------------------------------------------------------------------//
  //! This entry-point is used by the Java DB2 User Defined Function infrastructure.
  /*!
   * It reads a date/time text with one java.text.SimpleDateFormat pattern and
   * writes it with another, for example '07/05/1999', 'dd/MM/yyyy', 'yyyy-MM-dd'
   * gives '1999-05-07'. When any input is NULL the result stays NULL.
   * \param value the date/time text
   * \param inFormat the pattern that value is written in
   * \param outFormat the pattern of the result
   * \param result the formatted date/time text (argument 4)
   */
  public void FormatDate( String value,
                          String inFormat,
                          String outFormat,
                          String result )
    throws Exception {
    // Leaving argument 4 unset makes the UDF result NULL.
    if ( isNull(1) || isNull(2) || isNull(3) ) {
      return;
    }

    // The whole value must match the input pattern, and no day or month may overflow.
    SimpleDateFormat inDateFormat = new SimpleDateFormat( inFormat );
    // Non-lenient parsing rejects values such as '32/01/1999' instead of rolling them over into
    // February.
    inDateFormat.setLenient( false );
    ParsePosition position = new ParsePosition( 0 );
    Date date = inDateFormat.parse( value, position );
    // parse with a ParsePosition returns null rather than throwing on failure, and it stops at the
    // first unmatched character, so the index check rejects trailing text such as '07/05/1999x'.
    if ( date == null || position.getIndex() != value.length() ) {
      Object[] args = { value, inFormat };
      throw new Exception( MessageFormat.format( XfRes.Bundle.getString( "formatDateMismatch" ), args ) );
    }

    set( 4, new SimpleDateFormat( outFormat ).format( date ) );
  } // end FormatDate() method
} // end FormatDateXfUDF
