/*
 * Applies one configurable cleaning rule to single column values: find-and-replace using SQL LIKE
 * patterns or a numeric tolerance, discretization into ranges, or clipping at numeric bounds. A
 * caller configures the rule through the setters and loads a table of rule rows with setObjData.
 * It then calls crunch once per value and reads isWriteThisRow afterwards to learn whether the row
 * should be kept. crunch dispatches on the rule number to one of three scanners; each walks the
 * rows in order, stops at the first match and records the outcome in myCompare, which crunch reads
 * straight after. String comparisons pass through processSpaceAndCase, so the case and white-space
 * flags apply to both sides. LIKE matching is done by compareTo, with indexOf locating each
 * literal segment that follows a %.
 */
package com.ibm.data.xf;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * The rule-number, column-index and JAVA_* type constants used below are inherited from
 * CleanXfRuleSupport.
 */
public class CleanXfRule implements CleanXfRuleSupport
{
  private static final String sccsid = "@(#) CleanXfRule.java, vw_jet, vw5j, 93t  99/05/07 14:11:10";
  private static final String copyright_notice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1998  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  /**
   * Stays null until setEscapeCharacter is called; compareTo and indexOf test it for null to
   * decide whether any pattern character escapes % and _.
   */
  private Character myEscapeCharacter;
  /**
   * Selects which scanner crunch runs; a value equal to none of the three rule constants runs no
   * scanner at all.
   */
  private byte myRuleNumber = 0;
  /**
   * Only reported by trace; none of the matching steps here read it.
   */
  private boolean myCopy = false;
  /**
   * When true, a value that matches a row also clears myWriteThisRow, so the caller can drop the
   * row.
   */
  private boolean myRowClean = false;
  /**
   * When false, both sides of every string comparison are upper-cased first.
   */
  private boolean myRespectCase = true;
  /**
   * Removes every white-space character before a string comparison, and takes precedence over
   * compression in processSpaceAndCase.
   */
  private boolean myIgnoreWhiteSpace = false;
  /**
   * Collapses white-space runs for comparison, and crunch also applies it to string output.
   */
  private boolean myCompressWhiteSpace = false;
  private float myNumericTolerance;
  /**
   * One of the JAVA_* codes chosen by setDataType; it decides which cast each scanner applies, so
   * both the value and the table cells must already hold that Java type.
   */
  private int myDataType;
  /**
   * Outcome of the last scanner run: true when some row matched, which is how crunch tells "no
   * match" apart from "matched with a null replacement".
   */
  private boolean myCompare;
  /**
   * Reset to true at the start of every crunch call.
   */
  private boolean myWriteThisRow;
  /**
   * Rule table with one row per entry; the column constants index into each row, and each scanner
   * reads only its own columns.
   */
  public Object[][] myObjData;

  /**
   * Dumps the configuration at level 3, and dumps every cell of the rule table only when the
   * tracer reports a level above 3.
   */
  void trace(XfTracer t) {
    t.trace(3, this, "Rule number : "+myRuleNumber);
    t.trace(3, this, "  Escape Character         : "+myEscapeCharacter);
    t.trace(3, this, "  Copy flag                : "+myCopy);
    t.trace(3, this, "  Row clean flag           : "+myRowClean);
    t.trace(3, this, "  Respect case flag        : "+myRespectCase);
    t.trace(3, this, "  Ignore white space flag  : "+myIgnoreWhiteSpace);
    t.trace(3, this, "  Compress white space flag: "+myCompressWhiteSpace);
    t.trace(3, this, "  Numeric tolerance        : "+myNumericTolerance);
    t.trace(3, this, "  Data type                : "+myDataType);
    t.trace(3, this, "  Compare flag             : "+myCompare);
    t.trace(3, this, "  Write this row flag      : "+myWriteThisRow);

    if (t.getTraceLevel() > 3) {
      if (myObjData != null) {
        for (int i=0; i < myObjData.length; i++) {
          for (int j=0; j < myObjData[i].length; j++) {
            if (myObjData[i][j]!=null) {
              t.trace(4, this, "  data["+i+"]["+j+"] = >"+myObjData[i][j].toString()+"<");
            } else {
              t.trace(4, this, "  data["+i+"]["+j+"] = null");
            }
          }
        }
      }
    }
  }

  /**
   * Stores the reference, so later changes to the caller's array, or calls to setDataElement,
   * change the rule in place; it must be called before crunch or setDataElement.
   */
  public void setObjData(Object[][] objData)
  {
    myObjData = objData;
  }

  /**
   * x selects the row and y the column; both must lie within the table loaded by setObjData.
   */
  public void setDataElement(int x, int y, Object element)
  {
    myObjData[x][y] = element;
  }

  /**
   * Meaningful after crunch: false only when the value matched a row and the row-clean flag is
   * set.
   */
  public boolean isWriteThisRow()
  {
    return myWriteThisRow;
  }
  
  public void setRuleNumber(byte rn)
  {
    myRuleNumber = rn;
  }

  public byte getRuleNumber()
  {
    return myRuleNumber;
  }

  public void setEscapeCharacter(char escapeChar)
  {
    myEscapeCharacter = new Character(escapeChar);
  }

  public void setCopy(boolean copy)
  {
    myCopy = copy;
  }

  public void setRowClean(boolean rowClean)
  {
    myRowClean = rowClean;
  }

  public void setRespectCase(boolean respectCase)
  {
    myRespectCase = respectCase;
  }

  public void setIgnoreWhiteSpace(boolean whiteSpace)
  {
    myIgnoreWhiteSpace = whiteSpace;
  }

  public void setCompressWhiteSpace(boolean whiteSpace)
  {
    myCompressWhiteSpace = whiteSpace;
  }

  /**
   * Integer comparisons promote both sides to float. BigDecimal comparisons convert the tolerance
   * with new BigDecimal, which keeps its exact binary value, so 0.1f becomes
   * 0.100000001490116119384765625.
   */
  public void setNumericTolerance(float tolerance)
  {
    myNumericTolerance = tolerance;
  }

  public float getNumericTolerance()
  {
    return myNumericTolerance;
  }

  /**
   * Maps a java.sql.Types code to the Java class its values must arrive as. Date and time columns
   * are handled as strings, so their values must already be strings. Any other code, such as
   * BIGINT, becomes JAVA_UNKNOWN; for that code the scanners match only rows that need no value
   * comparison.
   */
  public void setDataType(int type)
  {
    switch (type)
    {
      // TINYINT and SMALLINT share the short code, but the scanners still cast these values to
      // Integer.
      case Types.TINYINT :
      case Types.SMALLINT :
        myDataType = JAVA_SHORT;
        break;
      case Types.INTEGER :
        myDataType = JAVA_INTEGER;
        break;
      case Types.FLOAT :
      case Types.DOUBLE :
        myDataType = JAVA_DOUBLE;
        break;
      case Types.REAL :
        myDataType = JAVA_FLOAT;
        break;
      case Types.NUMERIC :
      case Types.DECIMAL :
        myDataType = JAVA_BIG_DECIMAL;
        break;
      case Types.CHAR :
      case Types.LONGVARCHAR :
      case Types.VARCHAR :
      case Types.DATE :
      case Types.TIME :
      case Types.TIMESTAMP :
        myDataType = JAVA_STRING;
        break;
      default :
        myDataType = JAVA_UNKNOWN;
    }
  }

  /**
   * Returns the FIND_REPLACEMENT of the first row whose FIND_TARGET equals the value. It returns
   * null both when no row matched and when the matching row's replacement is null; myCompare tells
   * the two cases apart. A null value matches only a row with a null target, and a null target
   * never matches a non-null value.
   */
  private Object crunchFindReplace(Object data)
  {
    Object outData = null;
    boolean compare = false; 

    // The loop stops at the first match, so earlier rows win over later ones.
    for (int i = 0; i < myObjData.length && !compare; i++)
    {
      if (data == null)
      {
        if (myObjData[i][FIND_TARGET] == null)
        {
          compare = true;
          if (myObjData[i][FIND_REPLACEMENT] != null)
            outData = myObjData[i][FIND_REPLACEMENT];
        }
      }
      else
      {
        if (myObjData[i][FIND_TARGET] != null)
          switch (myDataType)
          {
            case JAVA_SHORT :  // Integer (or SMALLINT)
            case JAVA_INTEGER :  // Integer
              // Both sides become float because the tolerance is a float. With target 10 and
              // tolerance 0.5, the value 10 is accepted (10 <= 10.5 and 10 >= 9.5) but 11 is
              // rejected; a tolerance of 0 means exact equality.
              if ((((Integer)data).intValue() <= ((Integer)myObjData[i][FIND_TARGET]).intValue() + myNumericTolerance) && (((Integer)data).intValue() >= ((Integer)myObjData[i][FIND_TARGET]).intValue() - myNumericTolerance))
              {
                compare = true;
                if (myObjData[i][FIND_REPLACEMENT] != null)
                  outData = myObjData[i][FIND_REPLACEMENT];
              }
              break;
            case JAVA_DOUBLE :  // Double
              if ((((Double)data).doubleValue() <= ((Double)myObjData[i][FIND_TARGET]).doubleValue() + myNumericTolerance) && (((Double)data).doubleValue() >= ((Double)myObjData[i][FIND_TARGET]).doubleValue() - myNumericTolerance))
              {
                compare = true;
                if (myObjData[i][FIND_REPLACEMENT] != null)
                  outData = myObjData[i][FIND_REPLACEMENT];
              }
              break;
            case JAVA_FLOAT :  // Float
              if ((((Float)data).floatValue() <= ((Float)myObjData[i][FIND_TARGET]).floatValue() + myNumericTolerance) && (((Float)data).floatValue() >= ((Float)myObjData[i][FIND_TARGET]).floatValue() - myNumericTolerance))
              {
                compare = true;
                if (myObjData[i][FIND_REPLACEMENT] != null)
                  outData = myObjData[i][FIND_REPLACEMENT];
              }
              break;
            case JAVA_BIG_DECIMAL :  // BigDecimal
              // BigDecimal.compareTo ignores scale, so 1.0 and 1.00 count as equal.
              if ((((BigDecimal)data).compareTo(((BigDecimal)myObjData[i][FIND_TARGET]).add(new BigDecimal(myNumericTolerance))) <= 0) && (((BigDecimal)data).compareTo(((BigDecimal)myObjData[i][FIND_TARGET]).subtract(new BigDecimal(myNumericTolerance))) >= 0))
              {
                compare = true;
                if (myObjData[i][FIND_REPLACEMENT] != null)
                  outData = myObjData[i][FIND_REPLACEMENT];
              }
              break;
            case JAVA_STRING :  // String
              // The table cell is the LIKE pattern and the value is the subject; compareTo
              // normalizes both for case and white space.
              if (compareTo((String)data, (String)myObjData[i][FIND_TARGET]))
              {
                compare = true;
                if (myObjData[i][FIND_REPLACEMENT] != null)
                  outData = myObjData[i][FIND_REPLACEMENT];
              }
              break;
          }
      }
    }
    // Read by crunch immediately after this call returns.
    myCompare = compare;
    return outData;
  }

  /**
   * Returns the replacement of the first row whose closed range [lower - tolerance, upper +
   * tolerance] contains the value. A null bound leaves that side open, and a row with both bounds
   * null accepts every non-null value. Strings are ordered with String.compareTo after case and
   * white-space processing, and the tolerance plays no part for them.
   */
  private Object crunchDiscretization(Object data)
  {
    Object outData = null;
    boolean compare = false;

    for (int i = 0; i < myObjData.length && !compare; i++)
    {
      // A null value matches any row that has at least one null bound, without comparing the other
      // bound.
      if (data == null)
      {
        if (myObjData[i][DISCRET_LOWER_BOUND] == null)
        {
          compare = true;
          if (myObjData[i][DISCRET_REPLACEMENT] != null)
            outData = myObjData[i][DISCRET_REPLACEMENT];
        }
        else if (myObjData[i][DISCRET_UPPER_BOUND] == null)
        {
          compare = true;
          if (myObjData[i][DISCRET_REPLACEMENT] != null)
            outData = myObjData[i][DISCRET_REPLACEMENT];
        }
      }
      else
      {
        // For a non-null value, which bounds are null picks one of four range shapes: open on both
        // sides, open below, open above, or closed.
        if (myObjData[i][DISCRET_LOWER_BOUND] == null)
          if (myObjData[i][DISCRET_UPPER_BOUND] == null)
          {
            compare = true;
            if (myObjData[i][DISCRET_REPLACEMENT] != null)
              outData = myObjData[i][DISCRET_REPLACEMENT];
          }
          else
          {
            switch (myDataType)
            {
              case JAVA_SHORT :  // Integer (or SMALLINT)
              case JAVA_INTEGER :  // Integer
                // Open lower side: with upper bound 100 and tolerance 2, any value up to 102
                // matches.
                if (((Integer)data).intValue() <= ((Integer)myObjData[i][DISCRET_UPPER_BOUND]).intValue() + myNumericTolerance)
                {
                  compare = true;
                  if (myObjData[i][DISCRET_REPLACEMENT] != null)
                    outData = myObjData[i][DISCRET_REPLACEMENT];
                }
                break;
              case JAVA_DOUBLE :  // Double
                if (((Double)data) <= ((Double)myObjData[i][DISCRET_UPPER_BOUND]).doubleValue() + myNumericTolerance)
                {
                  compare = true;
                  if (myObjData[i][DISCRET_REPLACEMENT] != null)
                    outData = myObjData[i][DISCRET_REPLACEMENT];
                }
                break;
              case JAVA_FLOAT :  // Float
                if (((Float)data) <= ((Float)myObjData[i][DISCRET_UPPER_BOUND]).floatValue() + myNumericTolerance)
                {
                  compare = true;
                  if (myObjData[i][DISCRET_REPLACEMENT] != null)
                    outData = myObjData[i][DISCRET_REPLACEMENT];
                }
                break;
              case JAVA_BIG_DECIMAL :  // BigDecimal
                if (((BigDecimal)data).compareTo(((BigDecimal)myObjData[i][DISCRET_UPPER_BOUND]).add(new BigDecimal(myNumericTolerance))) <= 0)
                {
                  compare = true;
                  if (myObjData[i][DISCRET_REPLACEMENT] != null)
                    outData = myObjData[i][DISCRET_REPLACEMENT];
                }
                break;
              case JAVA_STRING :  // String
                // Tests upper >= value. With case ignored, "apple" falls under upper bound "B"
                // because "APPLE" sorts before "B".
                if (processSpaceAndCase((String)myObjData[i][DISCRET_UPPER_BOUND]).compareTo(processSpaceAndCase((String)data)) >= 0)
                {
                  compare = true;
                  if (myObjData[i][DISCRET_REPLACEMENT] != null)
                    outData = myObjData[i][DISCRET_REPLACEMENT];
                }
                break;
            }
          }
        else if (myObjData[i][DISCRET_UPPER_BOUND] == null)
        {
          switch (myDataType)
          {
            case JAVA_SHORT :  // Integer (or SMALLINT)
            case JAVA_INTEGER :  // Integer
              // Open upper side: with lower bound 10 and tolerance 0.5, any value from 9.5 upward
              // matches.
              if (((Integer)data).intValue() >= ((Integer)myObjData[i][DISCRET_LOWER_BOUND]).intValue() - myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][DISCRET_REPLACEMENT] != null)
                  outData = myObjData[i][DISCRET_REPLACEMENT];
              }
              break;
            case JAVA_DOUBLE :  // Double
              if (((Double)data) >= ((Double)myObjData[i][DISCRET_LOWER_BOUND]).doubleValue() - myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][DISCRET_REPLACEMENT] != null)
                  outData = myObjData[i][DISCRET_REPLACEMENT];
              }
              break;
            case JAVA_FLOAT :  // Float
              if (((Float)data) >= ((Float)myObjData[i][DISCRET_LOWER_BOUND]).floatValue() - myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][DISCRET_REPLACEMENT] != null)
                  outData = myObjData[i][DISCRET_REPLACEMENT];
              }
              break;
            case JAVA_BIG_DECIMAL :  // BigDecimal
              if (((BigDecimal)data).compareTo(((BigDecimal)myObjData[i][DISCRET_LOWER_BOUND]).subtract(new BigDecimal(myNumericTolerance))) >= 0)
              {
                compare = true;
                if (myObjData[i][DISCRET_REPLACEMENT] != null)
                  outData = myObjData[i][DISCRET_REPLACEMENT];
              }
              break;
            case JAVA_STRING :  // String
              if (processSpaceAndCase((String)myObjData[i][DISCRET_LOWER_BOUND]).compareTo(processSpaceAndCase((String)data)) <= 0)
              {
                compare = true;
                if (myObjData[i][DISCRET_REPLACEMENT] != null)
                  outData = myObjData[i][DISCRET_REPLACEMENT];
              }
              break;
          }
        }
        else
        {
          switch (myDataType)
          {
            case JAVA_SHORT :  // Integer (or SMALLINT)
            case JAVA_INTEGER :  // Integer
              // Both ends are inclusive: lower 1, upper 5 and tolerance 0 accept 1 through 5.
              // Where ranges overlap, the earlier row takes the value.
              if (((Integer)data).intValue() >= ((Integer)myObjData[i][DISCRET_LOWER_BOUND]).intValue() - myNumericTolerance && ((Integer)data).intValue() <= ((Integer)myObjData[i][DISCRET_UPPER_BOUND]).intValue() + myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][DISCRET_REPLACEMENT] != null)
                  outData = myObjData[i][DISCRET_REPLACEMENT];
              }
              break;
            case JAVA_DOUBLE :  // Double
              if (((Double)data) >= ((Double)myObjData[i][DISCRET_LOWER_BOUND]).doubleValue() - myNumericTolerance && ((Double)data) <= ((Double)myObjData[i][DISCRET_UPPER_BOUND]).doubleValue() + myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][DISCRET_REPLACEMENT] != null)
                  outData = myObjData[i][DISCRET_REPLACEMENT];
              }
              break;
            case JAVA_FLOAT :  // Float
              if (((Float)data) >= ((Float)myObjData[i][DISCRET_LOWER_BOUND]).floatValue() - myNumericTolerance && ((Float)data) <= ((Float)myObjData[i][DISCRET_UPPER_BOUND]).floatValue() + myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][DISCRET_REPLACEMENT] != null)
                  outData = myObjData[i][DISCRET_REPLACEMENT];
              }
              break;
            case JAVA_BIG_DECIMAL :  // BigDecimal
              if (((BigDecimal)data).compareTo(((BigDecimal)myObjData[i][DISCRET_LOWER_BOUND]).subtract(new BigDecimal(myNumericTolerance))) >= 0 && ((BigDecimal)data).compareTo(((BigDecimal)myObjData[i][DISCRET_UPPER_BOUND]).add(new BigDecimal(myNumericTolerance))) <= 0)
              {
                compare = true;
                if (myObjData[i][DISCRET_REPLACEMENT] != null)
                  outData = myObjData[i][DISCRET_REPLACEMENT];
              }
              break;
            case JAVA_STRING :  // String
              if (processSpaceAndCase((String)myObjData[i][DISCRET_LOWER_BOUND]).compareTo(processSpaceAndCase((String)data)) <= 0 && processSpaceAndCase((String)myObjData[i][DISCRET_UPPER_BOUND]).compareTo(processSpaceAndCase((String)data)) >= 0)
              {
                compare = true;
                if (myObjData[i][DISCRET_REPLACEMENT] != null)
                  outData = myObjData[i][DISCRET_REPLACEMENT];
              }
              break;
          }
        }
      }
    }
    myCompare = compare;
    return outData;
  }

  // rule columns: [0] lower bound, [1] value below it, [2] upper bound, [3] value above it
  private Object crunchNumericClip(Object data)
  {
    // Replaces a value lying outside a row's bounds with that row's out-of-range replacement.
    // Values inside the bounds count as no match, so crunch keeps them. A null value, a row with
    // both bounds null and the string type never match. The tolerance widens the kept band, so a
    // value must pass a bound by at least the tolerance before it is clipped.
    Object outData = null;
    boolean compare = false;

    for (int i = 0; i < myObjData.length && !compare; i++)
    {
      if (data != null)
      {
        if (myObjData[i][CLIP_LOWER_BOUND] == null)
        {
          if (myObjData[i][CLIP_UPPER_BOUND] != null)
            switch (myDataType)
            {
              case JAVA_SHORT :  // Integer (or SMALLINT)
              case JAVA_INTEGER :  // Integer
                // Clipped from above when the value >= upper + tolerance: with upper 100 and
                // tolerance 5, 105 and beyond are clipped and 104 is kept.
                if (((Integer)data).intValue() >= ((Integer)myObjData[i][CLIP_UPPER_BOUND]).intValue() + myNumericTolerance)
                {
                  compare = true;
                  if (myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT] != null)
                    outData = myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT];
                }
                break;
              case JAVA_DOUBLE :  // Double
                if (((Double)data) >= ((Double)myObjData[i][CLIP_UPPER_BOUND]).doubleValue() + myNumericTolerance)
                {
                  compare = true;
                  if (myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT] != null)
                    outData = myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT];
                }
                break;
              case JAVA_FLOAT :  // Float
                if (((Float)data) >= ((Float)myObjData[i][CLIP_UPPER_BOUND]).floatValue() + myNumericTolerance)
                {
                  compare = true;
                  if (myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT] != null)
                    outData = myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT];
                }
                break;
              case JAVA_BIG_DECIMAL :  // BigDecimal
                if (((BigDecimal)data).compareTo(((BigDecimal)myObjData[i][CLIP_UPPER_BOUND]).add(new BigDecimal(myNumericTolerance))) >= 0)
                {
                  compare = true;
                  if (myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT] != null)
                    outData = myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT];
                }
                break;
            }
        }
        else if (myObjData[i][CLIP_UPPER_BOUND] == null)
        {
          switch (myDataType)
          {
            case JAVA_SHORT :  // Integer (or SMALLINT)
            case JAVA_INTEGER :  // Integer
              // Clipped from below when the value <= lower - tolerance; with tolerance 0, a value
              // equal to the bound is itself replaced.
              if (((Integer)data).intValue() <= ((Integer)myObjData[i][CLIP_LOWER_BOUND]).intValue() - myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT];
              }
              break;
            case JAVA_DOUBLE :  // Double
              if (((Double)data) <= ((Double)myObjData[i][CLIP_LOWER_BOUND]).doubleValue() - myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT];
              }
              break;
            case JAVA_FLOAT :  // Float
              if (((Float)data) <= ((Float)myObjData[i][CLIP_LOWER_BOUND]).floatValue() - myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT];
              }
              break;
            case JAVA_BIG_DECIMAL :  // BigDecimal
              if (((BigDecimal)data).compareTo(((BigDecimal)myObjData[i][CLIP_LOWER_BOUND]).subtract(new BigDecimal(myNumericTolerance))) <= 0)
              {
                compare = true;
                if (myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT];
              }
              break;
          }
        }
        else
        {
          switch (myDataType)
          {
            case JAVA_SHORT :  // Integer (or SMALLINT)
            case JAVA_INTEGER :  // Integer
              // The low test runs first, so with lower 10 and upper 0 the value 5 satisfies both
              // tests and receives the low replacement.
              if (((Integer)data).intValue() <= ((Integer)myObjData[i][CLIP_LOWER_BOUND]).intValue() - myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT];
              }
              else if (((Integer)data).intValue() >= ((Integer)myObjData[i][CLIP_UPPER_BOUND]).intValue() + myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT];
              }
              break;
            case JAVA_DOUBLE :  // Double
              if (((Double)data) <= ((Double)myObjData[i][CLIP_LOWER_BOUND]).doubleValue() - myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT];
              }
              else if (((Double)data) >= ((Double)myObjData[i][CLIP_UPPER_BOUND]).doubleValue() + myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT];
              }
              break;
            case JAVA_FLOAT :  // Float
              if (((Float)data) <= ((Float)myObjData[i][CLIP_LOWER_BOUND]).floatValue() - myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT];
              }
              else if (((Float)data) >= ((Float)myObjData[i][CLIP_UPPER_BOUND]).floatValue() + myNumericTolerance)
              {
                compare = true;
                if (myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT];
              }
              break;
            case JAVA_BIG_DECIMAL :  // BigDecimal
              if (((BigDecimal)data).compareTo(((BigDecimal)myObjData[i][CLIP_LOWER_BOUND]).subtract(new BigDecimal(myNumericTolerance))) <= 0)
              {
                compare = true;
                if (myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_LOWER_BOUND_REPLACEMENT];
              }
              else if (((BigDecimal)data).compareTo(((BigDecimal)myObjData[i][CLIP_UPPER_BOUND]).add(new BigDecimal(myNumericTolerance))) >= 0)
              {
                compare = true;
                if (myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT] != null)
                  outData = myObjData[i][CLIP_UPPER_BOUND_REPLACEMENT];
              }
              break;
          }
        }
      }
    }
    myCompare = compare;
    return outData;
  }

  /**
   * Runs the configured rule on one value and returns the cleaned value. The row-write flag is
   * reset first, so each call reports only its own outcome.
   */
  public Object crunch(Object data)
  {
    Object outData = null;

    myWriteThisRow = true;
    switch (myRuleNumber)
    {
      case FIND_AND_REPLACE :
        outData = crunchFindReplace(data);
        break;
      case DISCRETIZATION :
        outData = crunchDiscretization(data);
        break;
      case NUMERIC_CLIP :
        outData = crunchNumericClip(data);
        break;
    }

    // An unmatched value passes through unchanged; a matched value becomes the row's replacement,
    // which may be null.
    if (!myCompare)
      outData = data;
    else
      if (myRowClean)
        myWriteThisRow = false;

    // Compression applies whether or not the value matched, so unmatched strings are compressed
    // too, and a null result stays null.
    if (myCompressWhiteSpace && myDataType == JAVA_STRING)
      outData = compressWhiteSpace((String)outData);

    return outData;
  }

  /**
   * Removes every character that Character.isWhitespace accepts, so "a b\tc" becomes "abc"; s must
   * not be null.
   */
  private String stripSpaces(String s)
  {
    final StringBuffer strippedBuffer = new StringBuffer(s.length());
    final StringCharacterIterator inputIterator =
                                  new StringCharacterIterator(s);
    for ( char ch = inputIterator.first(); ch != CharacterIterator.DONE;
                                    ch = inputIterator.next())
    {
      if (!Character.isWhitespace(ch))
        strippedBuffer.append(ch);

    }
    return strippedBuffer.toString();
   }

  /**
   * Keeps the first white-space character of each run, drops the rest of the run, then trims both
   * ends. "a\t b" becomes "a\tb" and "  a  b  " becomes "a b". Null and empty input are returned
   * as given.
   */
  private String compressWhiteSpace(String s)
  {

    if (s == null) {
        return(null);
    } else if (s.length() <= 0) {
        return(s);
    }

    // True while inside a run of white space, so only the first character of the run is appended.
    boolean whiteSpace = false;

    final StringBuffer compressedBuffer = new StringBuffer(s.length());
    final StringCharacterIterator inputIterator =
                                  new StringCharacterIterator(s);
    for ( char ch = inputIterator.first(); ch != CharacterIterator.DONE;
                                    ch = inputIterator.next())
    {
      if (!Character.isWhitespace(ch))
      {
        compressedBuffer.append(ch);
        whiteSpace = false;
      }
      else if (!whiteSpace)
      {
        compressedBuffer.append(ch);
        whiteSpace = true;
      }
    }
    
    String strippedString = compressedBuffer.toString();

    // trim also drops control characters at either end, since it removes every character up to
    // U+0020.
    return strippedString.trim();
  }

  /**
   * Normalizes one side of a string comparison. Ignoring white space wins over compressing it, and
   * case folding uses toUpperCase in the default locale after either step.
   */
  private String processSpaceAndCase(String s)
  {
    if (myIgnoreWhiteSpace)
      if (myRespectCase)
        return stripSpaces(s);
      else
        return stripSpaces(s).toUpperCase();
    else if (myCompressWhiteSpace)
      if (myRespectCase)
        return compressWhiteSpace(s);
      else
        return compressWhiteSpace(s).toUpperCase();
    else if (!myRespectCase)
      return s.toUpperCase();
    else
      return s;
  }

    /**
     *  Checks if the specified string corresponds to the given SQL LIKE 
     *  string.  This is the main routine for the LIKE method.  It is
     *  conceptually similar to the String.indexOf routine, except that it
     *  correctly interprets the % and _ characters in the LIKE string.
     *  @param s the string to be matched
     *  @param match the LIKE string against which the match is performed
     *  @return <code>true</code> if the strings match, <code>false</code> 
     *          otherwise
     */
    private boolean compareTo(String s, String match)
    {
      int si = 0;  // index in the corresponding string
      int mi = 0;  // index in the match string

      // a null match string only matches a null string
      if (match == null)
        if (s == null)
          return true;
        else
          return false;

      // if the length of the match string is 0, only the empty string matches
      if (match.length() == 0)
        if (s == null)
          return false;
        else
          if (s.length() == 0)
            return true;
          else
            return false;

      // unless the match string starts with %, it can only match s if s is
      // neither null nor empty
      if (match.charAt(0) != '%')
        if (s == null)
          return false;
        else
          if (s.length() == 0)
            return false;

      // The null and empty checks above look at the raw strings; only here are the pattern and
      // subject normalized, so white space inside the pattern is stripped or compressed as well.
      char [] matchArray = processSpaceAndCase(match).toCharArray();
      char [] sArray = processSpaceAndCase(s).toCharArray();

      // Without an escape character every % and _ in the pattern is a wildcard; otherwise the
      // second loop treats the character after an escape as literal.
      if (myEscapeCharacter == null)
        // perform a simple comparison of the two character arrays one
        // character at a time.  If a character is %, match with any sub-
        // string of the individual characters in si.  If the character is 
        // _, then match it with any single character.  If the characters
        // disagree, discontinue with an answer of FALSE.
        while (si < sArray.length && mi < matchArray.length)
        {
          // Each step consumes one character from both arrays, even when the pattern character is
          // %.
          char ch2 = sArray[si++];
          char ch1 = matchArray[mi++];
          if (ch1 == '%')
          {
            // since a % matches any substring of the corresponding string,
            // try to match the next substring in the match string to *some* 
            // substring of the corresponding string
            while (mi < matchArray.length && matchArray[mi] == '%')
              mi++;
            // After collapsing a run of %, a % at the end of the pattern accepts the rest of the
            // subject.
            if (matchArray.length == mi) return true;
            // mi2 stops one past the next %, so mi2-mi-1 is the segment length when a % ends the
            // segment. When the pattern ends first, the count covers all but the last character,
            // and the character loop checks that last one.
            int mi2 = mi;
            // The search starts at si-1 because the subject character consumed together with the %
            // was not really matched. si then points at the first occurrence of the segment, and
            // the loop compares onward from there without trying any later occurrence.
            char ch1next = matchArray[mi2];
            // extract a substring from the match string to the next %
            // in the match string
            while (ch1next != '%' && mi2 < matchArray.length)
              ch1next = matchArray[mi2++];
            // find the index of the substring between mi and mi2 in our
            // actual string, starting the search at index si-1 in our actual
            // string
            si = indexOf(sArray, si-1, matchArray, mi, mi2-mi-1);
            // if the substring was not found, fail
            if (si < 0)
              return false;
          }
          else if (ch2 != ch1 && ch1 != '_')
            return false;
        }
      else
        while (si < sArray.length && mi < matchArray.length)
        {
          char ch2 = sArray[si++];
          char ch1 = matchArray[mi++];
          // The character after the escape is compared with the subject directly, so an escaped %
          // matches only a literal %.
          if (ch1 == myEscapeCharacter.charValue())
          {
            ch1 = matchArray[mi++];
            if (ch2 != ch1 && ch1 != '_')
             return false;
          }
          else if (ch1 == '%')
          {
            // since a % matches any substring of the corresponding string,
            // try to match the next substring in the match string to *some* 
            // substring of the corresponding string
            while (mi < matchArray.length && matchArray[mi] == '%')
              mi++;  // contract the % sequence
            if (matchArray.length == mi) return true;
            int mi2 = mi;
            // Records whether the character just read was escaped, so that an escaped % does not
            // end the segment.
            boolean escape = false;
            char ch1next = matchArray[mi2];
            // extract a substring from the match string to the next %
            // in the match string
            while (!(ch1next == '%' && !escape) && mi2 < matchArray.length)
            {
              ch1next = matchArray[mi2++];
              if (ch1next == myEscapeCharacter.charValue())
              {
                escape = true;
                if (mi2 < matchArray.length)
                  ch1next = matchArray[mi2++];
                else
                  return false;
              }
              else
                escape = false;
            }
            // find the index of the substring between mi and mi2 in our
            // actual string, starting the search at index si-1 in our actual
            // string
            si = indexOf(sArray, si-1, matchArray, mi, mi2-mi-1);
            // if the substring was not found, fail
            if (si < 0)
              return false;
          }
          else if (ch2 != ch1 && ch1 != '_')
            return false;
        }
    
      // if both the match and corresponding strings have been completed,
      // then they match
      if (sArray.length == si &&
          matchArray.length == mi)
        return true;
      // the match string may have concluded with one or more percents
      // in a row, which would match the remaining empty string
      if (mi < matchArray.length)
      {
        // The subject is used up but pattern remains: only a tail of % characters can still match,
        // as in "AB" against "AB%%".
        while (mi < matchArray.length && matchArray[mi] == '%')
          mi++;
        if (mi == matchArray.length)
          return true;  // matches with remaining empty string
      }
      // Also reached when subject characters remain after the pattern runs out, as in "ABC"
      // against "AB".
      return false;
    }

  /**
   * Returns the index within the source array of the first occurrence of
   * the given part of the target array, where _ in the target matches any
   * character and an escaped character matches literally.
   * If there is no such occurrence, <code>-1</code> is returned.
   *
   * @param   source        the characters to search.
   * @param   sourceOffset  the index from which to begin the search.
   * @param   target        the characters holding the substring to search for.
   * @param   targetOffset  the index of the substring in the target.
   * @param   targetCount   the length of the substring.
   * @return  the index within the source of the first occurrence of the
   *          substring; <code>-1</code> if there is no such occurrence.
   */
  private int indexOf(char[] source,
		      int sourceOffset
		      ,
		      char[] target,
		      int targetOffset, int targetCount) throws ArrayIndexOutOfBoundsException
		      {
    // Saved before the escape skip, so the end bound firstTargetOffset+targetCount stays where the
    // caller put it even when targetOffset moves past a leading escape.
    int firstTargetOffset = targetOffset;
  try
    {

    // Out-of-range arguments report "not found" instead of searching.
    if (sourceOffset < 0) {
      return(-1);
    }
    if (sourceOffset >= source.length) {
      return(-1);
    }
    if (targetOffset < 0) {
      return(-1);
    }
    if (targetOffset + targetCount > target.length) {
      return(-1);
    }
    // Too few subject characters remain to hold the segment.
    if (source.length - sourceOffset < targetCount) {
      return(-1);
    }

    // A leading escape is skipped, so the character after it is the one searched for first.
    if (myEscapeCharacter != null)
        // ignore the escape character in the matching process from here on
        if (target[targetOffset] == myEscapeCharacter.charValue())
          targetOffset++;

    // A _ as the first target character matches at the current position at once; each restart
    // resumes the first-character search one position after the previous candidate.
    source_loop:
    for ( ; ; )
    {

      /* Look for first character. */
      while (sourceOffset < source.length && target[targetOffset] != source[sourceOffset] && target[targetOffset] != '_') {
        sourceOffset++;
      }
      if (sourceOffset >= source.length)
        return -1;
            
      /* Found first character, now look at the rest of the substring */
      int i = sourceOffset + 1;

      // j walks the target up to the original offset plus count, so a skipped escape still counts
      // toward the length.
      int j = targetOffset + 1;

      // If the subject ends before the segment does, the candidate position is still returned, and
      // the caller's character loop decides the match.
      while (i < source.length && j < firstTargetOffset+targetCount)
      {

        // The escape is skipped, and the next target character must equal the subject character
        // exactly.
        if (myEscapeCharacter != null && target[j] == myEscapeCharacter.charValue())
        {
          // an escaped character must match literally
          j++;
          if (source[i] != target[j])
          {
            i++;
            j++;
            // Advancing sourceOffset and restarting discards i and j, which are recomputed from
            // the new candidate.
            sourceOffset++;
            continue source_loop;
          }
          i++;
          j++;
          continue;
        }

        // A _ in the target matches any subject character here.
        if (source[i] != target[j] && target[j] != '_')
        {
          i++;
          j++;
          sourceOffset++;
          continue source_loop;
        }
        i++;
        j++;
      }
  
      return sourceOffset;

    }
    } catch (ArrayIndexOutOfBoundsException a) { 
     // Any index running past the end of either array lands here: the stack trace is printed and
     // the segment is reported as not found.
     a.printStackTrace(); 
     return(-1);
    }
  }

  /**
   * Exercises the escape path: with '/' as escape and case ignored, "%/%LAX%" matches "18
   * 11%LAX4599". indexOf finds the segment "/%LAX" at subject index 5, the loop then matches %, L,
   * A and X, and the final % accepts the rest, so compareTo returns true; the result is discarded.
   */
  public static void main(String[] args)
  {
    String test = "18 11%LAX4599";
    String pattern = "%/%LAX%";
    
    CleanXfRule rule = new CleanXfRule();
    rule.setEscapeCharacter('/');
    rule.setRespectCase(false);
    rule.compareTo(test, pattern);
  }
}
