package com.ibm.data.xf;

import java.sql.SQLException;

/**
 * JETs For Java class XfRowCache
 *
 * This class manages a local cache of one row from
 * a result set.  Both an internal version (with the columns
 * maintaining their internal type) and a String version (with
 * all columns converted to a string representation)
 * are managed.
 *
 * <pre>
 * This class is meant for internal use by JETs.  
 * Interfaces may change.
 * </pre>
 *
 * @see   java.sql
 *
 */


public class XfRowCache
{


   private Object[] myCachedRow;    ///< Cache the current row
   private String[] myStringCachedRow;    ///< Cache the current row as strings
   private int myColCount;          ///< Number of columns in the cached result set row


   private static final String sccsid="@(#) XfRowCache.java, vw_jet, vw5j, 93t  99/05/07 14:31:49";
   private static final String copyright_notice="Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft 1998     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";


   /**
    * Constructor.
    *
    * @param colCount number of columns in the rows to cache
    *
    */


   public XfRowCache (int colCount)
   {

      myColCount=colCount;
      return;
   }


   /**
    * Cache the current row in the passed result set.
    * Data is stored in the internal format, i.e. BigDecimal, Integer, etc.
    * Call this version of cache when the data needs to remain accessible
    * in the internal format (i.e. pure numeric data remains numeric without
    * converting to a string in between).
    *
    * @return  void
    * @throws  SQLException
    *
    */


   public void cacheRow(java.sql.ResultSet rs) throws SQLException
   {

      // The array has colCount+1 slots so the 1-based JDBC column number indexes it directly, and
      // slot 0 is never filled. Each call builds a new array, so nothing from the earlier row
      // survives.
      myCachedRow=new Object[myColCount+1];
      for ( int i=1; i<myCachedRow.length; i++)
      {

         myCachedRow[i]=rs.getObject(i);
         // wasNull refers to the last value read, so it must come right after the getObject for
         // this column. A null entry also skips the class checks below, which call getClass().
         if ( rs.wasNull() )
            myCachedRow[i]=null;

         //
         // Date, Time and Timestamp values are copied into
         // new objects of the same type.
         //

         else if ( myCachedRow[i].getClass().getName().equals("java.sql.Date") )
            myCachedRow[i]=new java.sql.Date(((java.sql.Date)myCachedRow[i]).getTime());

         else if ( myCachedRow[i].getClass().getName().equals("java.sql.Time") )
            myCachedRow[i]=new java.sql.Time(((java.sql.Time)myCachedRow[i]).getTime());

         else if ( myCachedRow[i].getClass().getName().equals("java.sql.Timestamp") )
            myCachedRow[i]=new java.sql.Timestamp(((java.sql.Timestamp)myCachedRow[i]).getTime());
      }

      return;
   }


   /**
    * Cache the current row in the passed result set.
    * Every column is stored as a String, as returned by getString().
    *
    * @return  void
    * @throws  SQLException
    *
    */


   public void cacheRowAsStrings(java.sql.ResultSet rs) throws SQLException
   {

      myStringCachedRow=new String[myColCount+1];
      for ( int i=1; i<myStringCachedRow.length; i++)
      {

         myStringCachedRow[i]=rs.getString(i);
         if ( rs.wasNull() )
            myStringCachedRow[i]=null;
      }

      return;
   }


   /**
    * Get the value of one column in the row, as a java.lang.Object.
    *
    * @return  Object
    *
    */


   public Object getColumn(int col)
   {

      // Column numbers run from 1 to colCount, and 0 returns null. cacheRow must have been called
      // first.
      return(myCachedRow[col]);
   }


   /**
    * Get the value of one column in the row, as a String.
    *
    * @return  String
    *
    */


   public String getString(int col)
   {

      // Reads only what cacheRowAsStrings stored; the object and string caches are filled
      // independently.
      return(myStringCachedRow[col]);
   }
}
