package com.ibm.data.xf;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** XfTableTracer implementation of XFTracer interface

 <P>XfTableTracer traces method calls for table tracing.  Indenting is used
 to make tracing easier to read and interpret.

 <P>XfTableTracer provides additional entry/exit and data tracing
 methods for application level tracing and data dumping.
*/
public class
XfTableTracer
    implements XfTracer
  {

  

  //	Member variables

  private int myTraceLevel;
  private int myMethodTraceThreshold;
  private boolean myMethodTraceOnFlg;
  private int myTraceFormat;
  private XfDbLog myTraceDest;

  private int myIndentLevel;

  //     SCCS variables

  private static final String sccsid = "@(#) XfTableTracer.java, vw_jet, vw5j, 93t  99/05/07 14:32:02";
  private static final String copyright_notice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


  /*
  ** Construct XfTableTracer object
  */

  /** Constructor
    @param rlDbLog Instance of XfDbLog which will receive the trace entries
  */

  public XfTableTracer
   (XfDbLog rlDbLog		// -- Database logger
   )
  {

  // The defaults are trace level 1, method threshold 5 and format 15. Format 15 includes flag 8,
  // so the source prefix is on from the start.
  this.myTraceLevel = 1;
  this.myMethodTraceThreshold = 5;
  this.myMethodTraceOnFlg = false;
  this.myTraceFormat = 15;
  this.myTraceDest = rlDbLog;

  this.initialize();

  }


  //	Method setTraceLevel
  //
  //     Set trace level
  //
  //	Parm:
  //
  // 		riTraceLevel
  //
  //			new trace level

  /** Sets trace level
    @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX)
   */

  public final synchronized void
  setTraceLevel
   (int riTraceLevel
   )
  {

  this.myTraceLevel = riTraceLevel;

  }


  //	Method getTraceLevel
  //
  //     Get trace level

  /** Gets trace level
    @return Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX)
    */

  public final synchronized int
  getTraceLevel
   ()
  {

  return(this.myTraceLevel);

  }


  //	Method setTraceFormat
  //
  //	Set trace format
  //
  //	Parm:
  //
  // 		riTraceFormat
  //
  //			Trace format flags; the flag 8 prefixes entries with their source

  /** Sets the trace format of trace entries
    @param riTraceFormat Trace format flags; the flag 8 prefixes entries with their source
    */

  public final synchronized void
  setTraceFormat
   (int riTraceFormat)
  {
   this.myTraceFormat = riTraceFormat;
  }


  //	Method getTraceFormat
  //
  //	Gets trace format
  //
  //	Parm:
  //
  // 		None
  //


  /** Gets the trace format of trace entries
    @return Trace format
    */

  public final synchronized int
  getTraceFormat
   ()
  {
   return (this.myTraceFormat);
  }


  //	Method turnMethodTracingOn
  //
  //	Turns on method tracing
  //

  /** Turns on method tracing.
   */

  public final synchronized void
  turnMethodTracingOn
   ()
  {
  this.myMethodTraceOnFlg = true;
  }


  //	Method turnMethodTracingOff
  //
  //	Turns off method tracing
  //

  /** Turns off method tracing.
   */

  public final synchronized void
  turnMethodTracingOff
   ()
  {
  this.myMethodTraceOnFlg = false;
  }


  //	Method isMethodTracingOn
  //
  //	Returns method tracing state
  //
  // Returns: true if method tracing is on, false otherwise
  //

  /** Returns method tracing state.
   *@return true if method tracing is on, false otherwise
   */

  public final synchronized boolean
  isMethodTracingOn
   ()
  {
  return(this.myMethodTraceOnFlg);
  }


  //	Method setMethodTraceThreshold
  //
  //	Set method trace threshold
  //
  //	Parm:
  //
  // 		riThreshold
  //
  //			Threshold for method tracing
  //

  /** Sets method trace threshold.

   <P>The value is only stored by this tracer.

   @param riThreshold Threashold (in milliseconds) for timing and displaying method calls
   */

  public final synchronized void
  setMethodTraceThreshold
   (int riThreshold)
  {

  this.myMethodTraceThreshold = riThreshold;

  }


  //	Method getMethodTraceThreshold
  //
  //	Get method trace threshold
  //
  //	Parm:
  //

    /**Gets method trace threshold
         @return Threshold (in milliseconds) for timing and displaying method calls
   */

  public final synchronized int
  getMethodTraceThreshold
   ()
  {

  return(this.myMethodTraceThreshold);

  }


  //	Method entry
  //
  //	Entry to a method that is trace enabled
  //
  //	Parm:
  //
  //		laSource
  //
  //      laMessage
  //
  //			Entry string.  The
  //			string should contain the name of the method being traced
  //			and any important and meaningful data.

   /**Entry to a method that is trace enabled
    @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX)
    @param laSource The object which will be identified in the trace. This will generally be "this"
    @param laMessage The information that will be traced.
    */

    public final synchronized void
    entry
     (int riTraceLevel,
      Object laSource,
      String laMessage
     )
      {
      // An entry is written only when the tracer's level is at least the requested level. A higher
      // tracer level lets more through.
      if (this.myTraceLevel >= riTraceLevel) {
        entry(laSource,laMessage);
        }
      }


  //	Method entry
  //
  //	Entry to a method that is trace enabled
  //
  //	Parm:
  //
  //		risSource
  //
  //      risMessage
  //
  //			Entry string.  The
  //			string should contain the name of the method being traced
  //			and any important and meaningful data.


  /**Entry to a method that is trace enabled
   @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX)
   @param risSource The source which will be identified in the trace. This will generally be the class name.
   @param risMessage The information that will be traced.
   */

   public final synchronized void
   entry
    (int riTraceLevel,
     String risSource,
     String risMessage
    )
     {
     if (this.myTraceLevel >= riTraceLevel) {
       entry(risSource,risMessage);
       }
     }


  //	Method entry
  //
  //	Entry to a method that is trace enabled
  //
  //	Parm:
  //
  //		laSource
  //
  //      laMessage
  //
  //			Entry string.  The
  //			string should contain the name of the method being traced
  //			and any important and meaningful data.

    /**Entry to a method that is trace enabled
     @param laSource The object which will be identified in the trace. This will generally be "this"
     @param laMessage The information that will be traced.
     */

    public final synchronized void
    entry
     (Object laSource,
      String laMessage
     )
      {
      // The arrow is written at the current depth before the indent grows. The matching exit
      // decrements first, so both lines align.
      this.writeTrace(laSource.toString(),traceIndent() + "==> " + laMessage);
      incrementIndent();
      }


  //	Method entry
  //
  //	Entry to a method that is trace enabled
  //
  //	Parm:
  //
  //		risSource
  //
  //      risMessage
  //
  //			Entry string.  The
  //			string should contain the name of the method being traced
  //			and any important and meaningful data.

    /**Entry to a method that is trace enabled
     @param risSource The source which will be identified in the trace. This will generally be the class name.
     @param risMessage The information that will be traced.
     */

    public final synchronized void
    entry
     (String risSource,
      String risMessage
     )
      {
      this.writeTrace(risSource,traceIndent() + "==> " + risMessage);
      incrementIndent();
      }


  //	Method exit
  //
  //	Exit from a traceable method
  //
  //	Parm:
  //
  //		laSource
  //
  //      laMessage
  //
  //			Exit string.  The
  //			string should contain the name of the method being traced
  //			and any important and meaningful data.

    /**Exit to a method that is trace enabled
      @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX)
      @param laSource The object which will be identified in the trace. This will generally be "this"
      @param laMessage The information that will be traced.
    */

     public final synchronized void
     exit
      (int riTraceLevel,
       Object laSource,
       String laMessage
      )
       {
       if (this.myTraceLevel >= riTraceLevel) {
         exit(laSource,laMessage);
         }
       }

  //	Method exit
  //
  //	Exit from a traceable method
  //
  //	Parm:
  //
  //		risSource
  //
  //      risMessage
  //

  /**Exit to a method that is trace enabled
   @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX)
   @param risSource The source which will be identified in the trace. This will generally be the class name.
   @param risMessage The information that will be traced.
   */

    public final synchronized void
    exit
     (int riTraceLevel,
      String risSource,
      String risMessage
     )
      {
      if (this.myTraceLevel >= riTraceLevel) {
        exit(risSource,risMessage);
        }
      }


  //	Method exit
  //
  //	Exit from a traceable method
  //
  //	Parm:
  //
  //		laSource
  //
  //      laMessage
  //
  //			Exit string.  The
  //			string should contain the name of the method being traced
  //			and any important and meaningful data.

    /**Exit to a method that is trace enabled
     @param laSource The object which will be identified in the trace. This will generally be "this"
     @param laMessage The information that will be traced.
     */

     public final synchronized void
     exit
      (Object laSource,
       String laMessage
      )
       {
       // The indent is decremented before writing, so the exit line lines up with its entry line.
       decrementIndent();
       this.writeTrace(laSource.toString(),traceIndent() + "<== " + laMessage);
       }


  //	Method exit
  //
  //	Exit from a traceable method
  //
  //	Parm:
  //
  //		risSource
  //
  //      risMessage
  //

  /**Exit to a method that is trace enabled
   @param risSource The source which will be identified in the trace. This will generally be the class name.
   @param risMessage The information that will be traced.
   */

     public final synchronized void
     exit
      (String risSource,
       String risMessage
      )
       {
       decrementIndent();
       this.writeTrace(risSource,traceIndent() + "<== " + risMessage);

       }


   //	Method trace
   //
   //	Invoked to log a trace message
   //
   //	Parm:
   //
   //		laSource
   //
   //      laMessage
   //
   //			 Trace string.

    /**Invoked to log a trace message
     @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX)
     @param laSource The object which will be identified in the trace. This will generally be "this"
     @param laMessage The information that will be traced.
     */

      public final synchronized void
      trace
       (int riTraceLevel,
        Object laSource,
        String laMessage
       )
        {
        if (this.myTraceLevel >= riTraceLevel) {
          trace(laSource,laMessage);
          }
        }


  //	Method trace
  //
  //	Invoked to log a trace message
  //
  //	Parm:
  //
  //		risSource
  //
  //      risMessage
  //


  /**Invoked to log a trace message
   @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX)
   @param risSource The source which will be identified in the trace. This will generally be the class name.
   @param risMessage The information that will be traced.
   */

     public final synchronized void
     trace
      (int riTraceLevel,
       String risSource,
       String risMessage
      )
       {
       if (this.myTraceLevel >= riTraceLevel) {
         trace(risSource,risMessage);
         }
       }


   //	Method trace
   //
   //	Invoked to log a trace message
   //
   //	Parm:
   //
   //		laSource
   //
   //      laMessage
   //
   //			 Trace string.

    /**Invoked to log a trace message
     @param laSource The object which will be identified in the trace. This will generally be "this"
     @param laMessage The information that will be traced.
     */

     public final synchronized void
     trace
      (Object laSource,
       String laMessage
      )
       {
       this.writeTrace(laSource.toString(),laMessage);
       }


   //	Method trace
   //
   //	Invoked to log a trace message
   //
   //	Parm:
   //
   //		risSource
   //
   //      risMessage
   //

    /**Invoked to log a trace message
     @param risSource The source which will be identified in the trace. This will generally be the class name.
     @param risMessage The information that will be traced.
     */

     public final synchronized void
     trace
      (String risSource,
       String risMessage
      )
       {
       this.writeTrace(risSource,risMessage);
       }


   //	Method dumpData
   //
   //	Invoked to display data to a trace file.
   //	The bytes are written
   //
   //	Parm:
   //
   //		laSource
   //			Object identified in the trace
   //
   //      laData
   //			Data to dump
   //

    /**Invoked to display data to a trace file.

     <P>Each line shows up to 19 bytes in hex, followed by their
     printable characters ('.' for the others).

     @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX)
     @param laSource The object which will be identified in the trace. This will generally be "this"
     @param laData Unsigned byte array
     */

  public final synchronized void
  dumpData
   (int riTraceLevel,
    Object laSource,
    byte[] laData
   )
  {
  if (this.myTraceLevel >= riTraceLevel) {
    this.writeTrace(laSource.toString(),"Data trace, " + laData.length
      + " bytes of data follow:");
    this.writeHexBytes(laData);            // -- Send the data to the output stream
    }

  }


  //	Method dumpCallStack
  //
  //	Invoked to generate a stack trace
  //

    /** Invoked to generate a stack trace
    */

  public final synchronized void
  dumpCallStack()
  {
    this.dumpCallStack("");
  }



    /** Invoked to generate a stack trace with a label added to the message before the stack trace
       @param laLabel Label written before the stack trace
    */

  public final synchronized void
  dumpCallStack
  (String laLabel
  )
  {

  XfCallStackTrace thr = new XfCallStackTrace();
  BufferedReader lMsgTxtReader = null;

  try {
    // The exception is thrown and caught only to capture the current call stack. Its stack trace
    // is then copied line by line into the log.
    throw thr;
    }

  catch(XfCallStackTrace lrThr) {
    // The label goes through the one-argument writeTrace, so it never gets the source prefix.
    this.writeTrace("Stack Trace follows: " + laLabel);
    CharArrayWriter lResStream = new CharArrayWriter();
    PrintWriter lfrThr = new PrintWriter(lResStream);
    // The stack trace is rendered into memory first, so it can be split into lines and each line
    // logged separately.
    thr.printStackTrace(lfrThr);
    lfrThr.flush();
    CharArrayReader lMsgTxtStream = new CharArrayReader(lResStream.toCharArray());
    lMsgTxtReader = new BufferedReader(lMsgTxtStream);
    String s;
    try {
      do {
        if((s = lMsgTxtReader.readLine()) != null) {
          this.writeTrace(s);
          }
        }
      while(s != null);
      }

    catch(IOException rIOErr) {
      }
  }

  }


  //-- **************************************************************************************************************** --//
  //-- *** XfTableTracer private methods ******************************************************************************* --//
  //-- **************************************************************************************************************** --//


  //	Method initialize
  //
  //	Invoked on constrution
  //

  private final void
  initialize
   ()
  {
  }


  //	Method writeTrace
  //
  //	Invoked to log a trace message
  //
  //	Parm:
  //
  //		message
  //
  //			Trace string.  The
  //			string should contain the name of the method being traced
  //			and any important and meaningful data.

  private final void
  writeTrace
   (String laMsg
   )
  {

  this.myTraceDest.log(laMsg);


  }


  //	Method writeTrace
  //
  //	Invoked to log a trace message
  //
  //	Parm:
  //
  //		message
  //
  //			Trace string.  The
  //			string should contain the name of the method being traced
  //			and any important and meaningful data.

  private final void
  writeTrace
   (String laClass,
    String laMsg
   )
  {
  String lCon = "";

  // An empty source adds no prefix, whatever the format flags are set to.
  if (laClass.length() > 0) {
    // format flag 8 prefixes the entry with its source
    if ((this.myTraceFormat & 8) != 0) lCon = laClass + " ";
    }

  this.myTraceDest.log(lCon + laMsg);

  }


  //	Method incrementIndent
  //
  //	Increments the trace indent level.  The indent level
  //  indentation is increased.
  //
  //	Parm:
  //

  private final void
  incrementIndent
   ()
  {
  ++this.myIndentLevel;
  }


  //	Method decrementIndent
  //
  //	Decrements the indent level.
  //
  //	Parm:
  //

  private final void
  decrementIndent
   ()
  {
  // The indent level never goes below 0, so an unmatched exit cannot produce a negative indent.
  if (this.myIndentLevel > 0) --this.myIndentLevel;
  }


  //	Method getIndentLevel
  //
  //	Gets the  indent level
  //
  //	Parm:
  //

  private final int
  getIndentLevel
   ()
  {
  return(this.myIndentLevel);
  }


  //	Method traceIndent
  //
  //	Returns the indent string for the current indentation
  //	level
  //
  //	Parm:
  //

  private final String
  traceIndent
   ()
  {
  StringBuffer lIndentBuf = new StringBuffer();
  int k;
  int lMaxIndentLevel = this.getIndentLevel();

  for (k=0;k<lMaxIndentLevel;++k) {
    // Each level adds "+ ", so depth 3 gives "+ + + ".
    lIndentBuf.append("+ ");
    }

  return(lIndentBuf.toString());
  }


  //	Method writeHexBytes
  //
  //	Send a  byte array in hex and ascii to the trace destination
  //
  //	Parm:
  //
  //     laData
  //        Data array to write
  //

  private void
  writeHexBytes
   (byte[] laData
   )
  {
  StringBuffer lbHexStr = new StringBuffer();
  StringBuffer lbAscStr = new StringBuffer();

  // Each line holds 19 bytes. For example, 40 bytes give rows of 19, 19 and 2.
  for (int l=0,k,m;l<laData.length;l += 19) {
    lbHexStr.setLength(0);
    lbAscStr.setLength(0);
    m = Math.min(l + 19,laData.length);
    for (k=l;k<m;++k) {
      int i = laData[k];
      // Java bytes are signed, so 256 is added to map -1 to 255.
      if (i < 0) i += 256;
      String s = Integer.toString(i,16);
      // Single hex digits are zero-padded, so every byte takes exactly 3 columns.
      if (i < 16) lbHexStr.append('0');
      lbHexStr.append(s + " ");
      // Only printable ASCII from 0x20 to 0x7e is shown as characters. Anything else is shown as
      // '.'.
      if (i < 0x20 || i > 0x7e) lbAscStr.append('.');
      else lbAscStr.append((char)i);
      }
    // Short final rows are padded with 3 spaces for each missing byte, so the character column
    // stays aligned.
    for (int k1 = 0;k1 < 19-(m-l);++k1) {
      lbHexStr.append("   ");
      }

    this.myTraceDest.log(lbHexStr + "  " + lbAscStr);

    }

  }

}
