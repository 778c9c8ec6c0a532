package com.ibm.data.xf;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Splits a parameter string into values separated by ',' and definitions separated by ';'. Values
 * may be double-quoted, with "" as an escaped quote, or wrapped in parentheses.
 */
public class CleanXfParm
{
  private static final String sccsid =
       "@(#) CleanXfParm.java, vw_jet, vw5j, 93t  99/05/07 14:11:05";

  private static final String copyright_notice =
       "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  private static final char DEFINITION_DELIMITER         = ';';
  private static final char PARAMETER_DELIMITER          = ',';
  private static final char SUBPARAMETER_BEGIN_DELIMITER = '(';
  private static final char SUBPARAMETER_END_DELIMITER   = ')';

  private CharacterIterator iter;
  private String mondoParm;

  public CleanXfParm( String parameter )
  {
    mondoParm = new String( parameter );
    iter      = new StringCharacterIterator(parameter);
    currentChar = iter.first();
  }

  private boolean endOfString     = false;
  private boolean endOfDefinition = false;
  private boolean error = false;

  private char currentChar;

  public boolean isEndOfString()
  {
     return endOfString;
  }

  public boolean isEndOfDefinition()
  {
     return endOfDefinition;
  }

//------------------------------------------------------------------------------
//
// Method : String stripQuotes( String value )
//
// input :  String 
//
// return : String - input String stripped of enclosing quotes
//
//-------------------------------------------------------------------------------
  public String stripQuotes( String value )
  {
    if ( (value.length() > 1) && (value.indexOf('"') == 0) && (value.lastIndexOf('"') == value.length()-1) )
     {
       return value.substring( 1 , value.length()-1 );
     }
    return value;
  }

//-------------------------------------------------------------------------------
//
// Method : String nextParm()
//
// input : None 
//
// return :  String -- the next parameter value; also updates the
//           end of definition and end of string state
//
//------------------------------------------------------------------------------
  public String nextParm() 
   { 
     // local variable for return value
     String parmValue  = new String(); 
     // the end of a definition is reached by ';'
     // or the end of the string. 
     endOfDefinition = false; 

     int parameterStart = 0;            // index of the parameter start character
     char nextChar;                     // character following the current one inside double-quotes



     // skip white spaces to advance to parameter start character 
     while ( Character.isWhitespace( currentChar ) && (currentChar !=  CharacterIterator.DONE ) )
      {
        currentChar = iter.next();
      } 
 
     // Trailing white space or an empty string yields an empty value with both end flags set.
     if ( currentChar == CharacterIterator.DONE )
      { 
        // At end of line; no parameter
        endOfString = true;
        endOfDefinition = true;
      } 
     else 
      {
        parameterStart = iter.getIndex();

        // The returned substring keeps the enclosing quotes and doubled quotes; stripQuotes
        // removes only the outer pair.
        if ( currentChar == '"' )
         {
           // find the matching quote
           currentChar = iter.next();
           while ( currentChar != CharacterIterator.DONE )
            {
              if ( currentChar == '"' )
               {
                  nextChar = iter.next();

                  // Compare the pair of characters for two double-quotes
                  if ( nextChar != '"' )
                   {
                     // not an escaped quote: this one closes the value
                     currentChar = iter.previous();
                     break;
                   }
               }
              currentChar = iter.next();
            }

           if ( currentChar == CharacterIterator.DONE )
            {
              // Unbalanced double-quotes 
              endOfDefinition = true;
              endOfString = true;
              error = true;
            }
           else
            {
              currentChar = iter.next();
            } 
         } 
         else if ( currentChar == SUBPARAMETER_BEGIN_DELIMITER )
         {
           // The opening parenthesis is excluded from the value. The index after the loop points
           // at ')', so the closing parenthesis is excluded too.
           parameterStart++;
           boolean inSubDoubleQuotes = false;
           while ( ((currentChar != SUBPARAMETER_END_DELIMITER) || inSubDoubleQuotes) && (currentChar != CharacterIterator.DONE) )
            {
              currentChar = iter.next();
              if ( currentChar == '"' ) inSubDoubleQuotes = !inSubDoubleQuotes;
            }
         }
        else
         {        
           // plain parameter: read up to a delimiter or white space 
           while 
           (
              (currentChar != PARAMETER_DELIMITER) && 
              (currentChar != DEFINITION_DELIMITER) && 
              !Character.isWhitespace( currentChar ) && ( currentChar != CharacterIterator.DONE )
            )
           {
             currentChar = iter.next();
           }
         } 


        // Get the value of parameter; the current index is one past its last character

        parmValue = mondoParm.substring( parameterStart, iter.getIndex() );

        if ( currentChar == SUBPARAMETER_END_DELIMITER ) currentChar = iter.next();

        while 
        ( 
          Character.isWhitespace( currentChar ) && 
          (currentChar != CharacterIterator.DONE)
        )
            currentChar = iter.next();

        // either we are at end of string
        if ( currentChar == CharacterIterator.DONE )
         {
           endOfDefinition = true;
           endOfString = true;
         } 
        else 
         {
           // After ';' the parser looks ahead over white space. A trailing ';' therefore also ends
           // the string, so no empty extra definition is produced.
           if ( currentChar == DEFINITION_DELIMITER )
            {
               endOfDefinition = true;
               int savedIndex = iter.getIndex(); 
               currentChar = iter.next();
               while ( Character.isWhitespace( currentChar ) && (currentChar != CharacterIterator.DONE) )
                 currentChar = iter.next();

               if ( currentChar == CharacterIterator.DONE )
               {
                   endOfString = true;
               }
               else
               {
                   // The index is restored so that the next() call below steps just past the ';'.
                   iter.setIndex(savedIndex);
               }
            }
           // This skips the delimiter, either ',' or the ';' restored above.
           currentChar = iter.next();
         } 
     } 

     return parmValue;
  }

/**
 * Prints each value of a sample string together with its end-of-definition flag.
 */
public static void main (String argv[])
{
  String def = "\"1st Parm\", 2ndparm, \"third \"\"parm\"\"\";    round2_a, round2_b;";
  CleanXfParm  b = new CleanXfParm( def );
  
  System.out.println ( "parm=>" + def + "<" );

  int i = 0;

  while ( !b.isEndOfString() )
    {

      i++;
      String parmVal = new String( b.nextParm() );
          
      System.out.println ( 
        "parm " + i + " = " + 
          parmVal + "\t" + 
        "end of definition = " + 
          b.isEndOfDefinition() + "  " + 
        (parmVal.length() == 0)  ) ;
    }

} //main
}
