package com.ibm.data.xf;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/** Database List Tokenizer

 <p>XfStringTokenizer is similar to java.util.StringTokenizer, however it
 keeps quoted text together within a token.  Refer to the Java language doc for information on
 java.util.StringTokenizer.

 <p>You set the delimiter set using the risDelimSet attribute of the XfStringTokenizer
 constructor (or nextToken method).  Each nonspace character in the delimiter set defines
 a delimiter value, i.e., multiple consecutive occurrances of the same delimiter
 value are NOT treated as a single delimiter. White space characters are ignored if
 preceeded or followed by a delimiter.  White space characters are treated as normal
 characters if they are contained within open and closing quotes.

 Example
```java
 XfStringTokenizer ctk = new XfStringTokenizer("This is a test of the XF tokenizer class", " ");
 while (ctk.hasMoreTokens()) {
   System.out.println("Tok: " + ctk.nextToken());
 }
```
 */

public class
XfStringTokenizer
    extends StringTokenizer
  {

  //    Instance Variables

  private String myStr;
  private String myDelimSet;
  private boolean myRetDelimFlg;
  private StringCharacterIterator myIter;
  private String myOpenQuoteList;
  private String myCloseQuoteList;

  //    SCCS variables

  private static final String sccsid = "@(#) XfStringTokenizer.java, vw_jet, vw5j, 93t  99/05/07 14:32:00";
  private static final String copyright_notice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /** Create a new XfStringTokenizer object using the specified inital state

     @param risInitString the string to parse into tokens.
     @param risDelimSet string containing the delimiters characters.  Each nonspace character
         in the delimiter set defines a delimiter value, i.e., multiple consecutive
         occurrances of the same delimiter value are NOT treated as a single delimiter.
         White space characters are ignored if preceeded or followed by a delimiter.
         White space characters are treated as normal characters if they are contained
         within open and closing quotes -- see below.
     @param rlRetDelimFlg return delimiters as tokens if true;



     */

  public
  XfStringTokenizer
     ( String risInitString,
       String risDelimSet,
       boolean rlRetDelimFlg
     )
   {

   // The parent tokenizer gets a placeholder string. Every public method below works on myIter and
   // myStr instead.
   super("x");                                           //  Create StringTokenizer

   initialize(risInitString,risDelimSet,rlRetDelimFlg);

  }


  //   Constructor: XfStringTokenizer
  //
  //   Constructor for 2-parameters i.e. without rlRetDelimFlg

 public
 XfStringTokenizer
    (
      String risInitString,
      String risDelimSet
    )
  {
  super("x");                                       //  Create StringTokenizer
  initialize(risInitString,risDelimSet,false);
 }

   //   Private method: initialize
   //
   //   Set up parms

 private void
 initialize
    (
      String risInitString,
      String risDelimSet,
      boolean rlRetDelimFlg
    )
   {
   // The input is trimmed, so leading and trailing spaces never form tokens. A null input throws
   // here.
   myStr = new String(risInitString.trim());
   myDelimSet = risDelimSet;
   myRetDelimFlg = rlRetDelimFlg;
   // All parsing state is the position of this iterator. Tokens are consumed by advancing it.
   myIter = new StringCharacterIterator(myStr);
   myOpenQuoteList = "'" + "\"";                    // single and double quote
   myCloseQuoteList = "\'" + "\"";                  // matching closing quotes
  }


 /**  Calculate the number tokens in the string.
    @return The number of tokens in the string
    */
 public int
 countTokens
  ()
  {
  int k;
  int l;

  // The start position is saved so that counting does not consume tokens.
  k = this.myIter.getIndex();
  l = 0;
  while (this.hasMoreTokens()) {
    nextToken();
    ++l;
    }
  // The position is restored only when counting did not start at the end. If the start was already
  // at the end, there is nothing to restore.
  if (k != this.myIter.getEndIndex()) {
    this.myIter.setIndex(k);
    }

  return(l);
  }

 /** Tests for existence of additional tokens.
    @return true if exisits or false if not.
    */
 public boolean
 hasMoreTokens
  ()
  {
  // More tokens exist until the iterator reaches DONE. A trailing delimiter therefore yields one
  // last empty token.
  if (this.myIter.current() == CharacterIterator.DONE) {
    return(false);
    }

  return(true);
  }

 //   Method: hasMoreElements
 //
 //      Returns true if there are more tokens
 //
 //   Parms:
 //
 //   Returns:
 //
 //        boolean true or false

 /** Tests for existence of additional tokens
     @return Returns true if exisits or false if not.
     @see #hasMoreTokens()
     */
 public boolean
 hasMoreElements
  ()
  {
  return(this.hasMoreTokens());
  }

 /** Returns next token in the specified delimiter set.
     @param risDelimSet A string containing the delimiters for this token.
     @return The next token.
  */
 public String
 nextToken
 (  String risDelimSet
 )
 throws NoSuchElementException
 {
  // set new delimiters
  this.myDelimSet = risDelimSet;

  // return next token
  return nextToken();
 }

 /** Return the next token.
     @return The next token.
  */
 public String
 nextToken
  ()
  throws NoSuchElementException
  {
  String tok;
  boolean lDone;
  boolean lInQuote;
  int k, l, m, n;
  char c, d;

  //   Initialize

  tok = "";
  lDone = false;
  lInQuote = false;
  d = ' ';

  c = this.myIter.current();
  // An exhausted iterator throws, as java.util.StringTokenizer does.
  if (c == CharacterIterator.DONE) throw new NoSuchElementException();

  k = this.myIter.getIndex();
  l = k + 1;

  // check delimiter

  if (this.myDelimSet.indexOf(c) != -1) {
    if (this.myRetDelimFlg) {        // make return token
      if (! Character.isWhitespace(c)) {
        lDone = true;
        tok = this.myStr.substring(k,l);
        }
      }
    // k and l move past the skipped delimiter, so the token text starts after it.
    c = this.myIter.next();         // skip delimiter
    ++k;
    ++l;
    }

  //  scan string for token

  while(! lDone) {
    // End of input closes the current token, even when a quote is still open.
    if (c == CharacterIterator.DONE) {
      lDone = true;
      m = this.myIter.getIndex();
      tok = this.myStr.substring(k,m);
      }
    else {
      if (! lInQuote) {
        // The close quote for each opener is at the same index in myCloseQuoteList.
        if (((n = this.myOpenQuoteList.indexOf(c)) != -1)) {
          lInQuote = true;
          d = this.myCloseQuoteList.charAt(n);
          }
        else {
          // Delimiters end a token only outside quotes. The delimiter is left in place for the
          // next call.
          if (this.myDelimSet.indexOf(c) != -1) {
            lDone = true;
            m = this.myIter.getIndex();
            tok = this.myStr.substring(k,m);
            }
          }
        }
      else {
        // a doubled closing quote stays inside the quoted text
        if (c == d) {
          // When the quote is not doubled, the lookahead is stepped back. The loop's own next()
          // then moves past the quote.
          if (this.myIter.next() != d) {
          lInQuote = false;
          c = this.myIter.previous();
          }
        }
      }
    }


    // Once a token is done, the iterator stays on the ending delimiter so the next call can see
    // it.
    if (! lDone) c = this.myIter.next();
    }

    // Whitespace next to delimiters is dropped by trimming each token.
    return(tok.trim());
  }

//   Method: nextElement
//
//      Returns the next tokens
//
//   Parms:
//
//   Returns:
//
//        Next token

 /** Returns the next token
     @return The next token.
    */
 public Object
 nextElement
  ()
  throws NoSuchElementException
  {
  return(nextToken());
  }

 //   Method: stripQuotes
 //
 //      Strips leading and trailing quotes from the specified string.
 //      Leading and trailing quotes are checked to insure that they
 //      match, i.e., a leading double quote must have a matching trailing
 //      double quote.
 //
 //   Parms:
 //
 //      restrToStrip - String to strip
 //
 //   Returns:
 //
 //        String with leading and trailing quotes stripped

 /** Returns the specified string with leading/trailing quotes stripped.
     @return The string without its enclosing double quotes.
    */
 public String
 stripQuotes
  (String restrToStrip
  )
  {
  String tok;
  // Only double quotes at both the first and last position are removed. Single quotes and
  // one-sided quotes are left as they are.
  if(restrToStrip.length() > 1 && restrToStrip.indexOf((int)'\"') == 0 && (restrToStrip.lastIndexOf((int)'\"') == restrToStrip.length()-1) ) {
   tok = restrToStrip.substring(1,(restrToStrip.length()-1));
  }
  else {
    tok = restrToStrip;
  }
  return(tok);
  }

/*
** main -- used for testing
*/

 public static void
 main
  (String[] args
  )
 {

  // The test data covers nested parentheses, quoted delimiters, doubled quotes inside quotes, and
  // a trailing delimiter.
  String testDt = "  a1  , (a2.1,' a2.2',a2.3), \"a3\";  b1,\" ' \"\" b2 ' \"  ,  ' ''b3 ' ,  ";

//  XfStringTokenizer(String,String) constructor

  System.out.println("Test string is: " + testDt);
  System.out.println("Don't return delimiters, delim is comma");
  XfStringTokenizer tk = new XfStringTokenizer(testDt, ",");
  System.out.println("Token count: " + tk.countTokens());
  while (tk.hasMoreTokens()) {
    System.out.println("tok: " + tk.nextToken());
  }

//  XfStringTokenizer(String,String,boolean) constructor

  System.out.println("Return delimiters, delims are comma, semi, parens");
  tk = new XfStringTokenizer(testDt, ",;()", true);
  System.out.println("Token count: " + tk.countTokens());
  while (tk.hasMoreTokens()) {
    System.out.println("tok: " + tk.nextToken());
  }

  }
}
