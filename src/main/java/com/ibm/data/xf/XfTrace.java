package com.ibm.data.xf;

/** Jet Tracer Utility class for the com.ibm.data.xf package

 <P>XfTrace gets and invokes the active tracer installed the currently loaded trace uitlity.

 <P>The default tracer that is installed is the XfFileTracer. Tracing may be
  turned on by using one of the turnTracingOn() methods.

 */

public class
XfTrace
  {

  //     Instance & class variables variables

  private static XfTracer myTracer = new XfFileTracer(); // use File tracing by default
  /**
   * While tracing is off, every call is routed to this dummy, so callers never have to test
   * isTracingOn.
   */
  private static XfTracer myDummyTracer = new XfDummyTracer(); // used while tracing is off
  /**
   * Tracing starts off, even though a file tracer has already been created.
   */
  private static XfTracer myActiveTracer = myDummyTracer;

  //     SCCS variables

  private static final String sccsid = "@(#) XfTrace.java, vw_jet, vw5j, 93t  99/05/07 14:32:22";
  private static final String copyright_notice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


  /*
  ** Set Tracer
  */

  /** Set the tracer used while tracing is on
   @param laTracerObj An instance of a class which implements XfTracer
   @see XfTracer
   */

  public static final void
  setTracer
   (XfTracer laTracerObj
   )
   {
   // A new tracer set while tracing is on does not take effect until turnTracingOn is called
   // again. Until then, myActiveTracer still points at the old tracer.
   myTracer = laTracerObj;
   }


  /*
  ** Get Tracer
  */

  /** Get the tracer used while tracing is on
   @return The tracer
   @see XfTracer
   */

  public static final XfTracer
  getTracer
   ()
  {
   return(myTracer);
  }


  /*
  ** turnTracingOn
  */

  /** Turns on tracing.
   */

  public static final void
  turnTracingOn
   ()
  {
  myActiveTracer = myTracer;
  }


  /*
  ** turnTracingOn
  */

  /** Turns on tracing and sets the threshold level used to controll how much is written to the trace log.
   * @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX).
   */

  public static final void
  turnTracingOn
   (int riTraceLevel
   )
  {
  // The level is set on myTracer even when tracing is currently off.
  myTracer.setTraceLevel(riTraceLevel);
  myActiveTracer = myTracer;
  }


  /*
  ** turnTracingOff
  */

  /** Turns off tracing.
   */

  public static final void
  turnTracingOff
   ()
  {
  myActiveTracer = myDummyTracer;
  }


  /*
  ** isTracingOn
  */

  /** Determine if tracing is on.
   @return True if the active tracer is on.
   */

  public static final boolean
  isTracingOn
  ()
  {
  // Tracing counts as on only while the active tracer is the same object as myTracer. Replacing it
  // with setTracer therefore makes this false until tracing is turned on again.
  if (myActiveTracer == myTracer) {
    return(true);
  } else {
    return(false);
    }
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

  /**  Sets trace level.
   * @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX).
    */

  public static final void
  setTraceLevel
   (int riTraceLevel
   )
  {
  // Settings always go to myTracer, not the active tracer. They therefore apply even while tracing
  // is off and take effect when tracing is turned on.
  myTracer.setTraceLevel(riTraceLevel);
  }


  //	Method getTraceLevel
  //
  //     Get trace level

  /** Get trace level.
   * @return Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX).
    */

  public static final int
  getTraceLevel
   ()
  {
  return(myTracer.getTraceLevel());
  }


  //	Method setTraceFormat
  //
  //	Set trace format
  //
  //	Parm:
  //
  // 		riTraceFormat
  //
  //			TRACE_FMT_DATE; 	-- Print date
  //			TRACE_FMT_TIME; 	-- Print Time
  //			TRACE_FMT_CLASS; 	-- Print class name
  //			TRACE_FMT_METHOD;   -- Print method name
  //			TRACE_FMT_ALL;      -- Print all data
  //			TRACE_FMT_NONE; 	-- Print none of the data

  /** Sets the trace format.
   * @param riTraceFormat Trace format TRACE_FMT_DATE, TRACE_FMT_TIME, etc.
    */

  public static final void
  setTraceFormat
   (int riTraceFormat
   )
   {
   myTracer.setTraceFormat(riTraceFormat);
  }


  //	Method getTraceFormat
  //
  //	Gets trace format
  //
  //	Parm:
  //
  // 		None
  //


  /** Gets the trace format.
   * @return Trace format TRACE_FMT_DATE, TRACE_FMT_TIME, etc.
   */

  public static final int
  getTraceFormat
   ()
  {
   return(myTracer.getTraceFormat());
  }


  //	Method turnMethodTracingOn
  //
  //	Turns back on method tracing
  //

  /** Turns on method tracing.
   */

  public static final void
  turnMethodTracingOn
   ()
  {
  // Method tracing is switched on the real tracer even while tracing is off.
  myTracer.turnMethodTracingOn();
  }


  //	Method turnMethodTracingOff
  //
  //	Turns off method tracing
  //

  /** Turns off method tracing.
   */

  public static final void
  turnMethodTracingOff
   ()
  {
  myTracer.turnMethodTracingOff();
  }


  //	Method isMethodTracingOn
  //
  //	Returns method tracing state
  //
  // Returns: true if method tracing is on, false otherwise
  //

  /** Returns true if method tracing is on.
   * @return true if method tracing is on, false otherwise.
   */

  public static final boolean
  isMethodTracingOn
   ()
  {
  return(myTracer.isMethodTracingOn());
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

  /** Sets the method tracing threashold. The threashold (in milliseconds) is used to determine the amount of method timing that is displayed.
   * @param riThreshold Threashold (in milliseconds) for timing and displaying method calls.
   */


  public static final void
  setMethodTraceThreshold
   (int riThreshold
   )
  {

  myTracer.setMethodTraceThreshold(riThreshold);
  }


  //	Method getMethodTraceThreshold
  //
  //	Get method trace threshold
  //
  //	Parm:
  //

  /** Gets the method tracing threashold. The threashold (in milliseconds) is used to determine the amount of method timing that is displayed.
   * @return Threashold (in milliseconds) for timing and displaying method calls.
   */

  public static final int
  getMethodTraceThreshold
   ()
  {
  return(myTracer.getMethodTraceThreshold());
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

  /** Entry to a method that is trace enabled.
   * @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX).
   * @param laSource Source for related trace entry
   * @param laMessage Trace message
   */

  public static final void
  entry
   (int riTraceLevel,
    Object laSource,
    String laMessage
   )
  {
  // Output calls go to the active tracer, so they are routed to the dummy while tracing is off.
  myActiveTracer.entry(riTraceLevel,laSource,laMessage);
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

  /** Entry to a method that is trace enabled.
   * @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX).
   * @param risSource Char string of source for related trace entry
   * @param risMessage Trace message
   */

  public static final void
  entry
   (int riTraceLevel,
    String risSource,
    String risMessage
   )
  {
  myActiveTracer.entry(riTraceLevel,risSource,risMessage);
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

  /** Entry to a method that is trace enabled.
   * @param laSource Source for related trace entry
   * @param laMessage Trace message
   */

  public static final void
  entry
   (Object laSource,
    String laMessage
   )
  {
  myActiveTracer.entry(laSource,laMessage);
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

  /** Entry to a method that is trace enabled.
   * @param risSource Char string of source for related trace entry
   * @param risMessage Trace message
   */

  public static final void
  entry
   (String risSource,
    String risMessage
   )
  {
  myActiveTracer.entry(risSource,risMessage);
  }


  //	Method exit
  //
  //	Exit from a traceable method
  //
  //	Parm:
  //
  //		riTraceLevel
  //
  //		laSource
  //
  //      laMessage
  //

  /** Exit from a traceable method.
   * @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX).
   * @param laSource Source for related trace entry
   * @param laMessage Trace message
   */

  public static final void
  exit
   (int riTraceLevel,
    Object laSource,
    String laMessage
   )
  {
  myActiveTracer.exit(riTraceLevel,laSource,laMessage);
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

  /** Exit from a traceable method.
   * @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX).
   * @param risSource Char string of source for related trace entry
   * @param risMessage Trace message
   */

  public static final void
  exit
   (int riTraceLevel,
    String risSource,
    String risMessage
   )
  {
  myActiveTracer.exit(riTraceLevel,risSource,risMessage);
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

  /** Exit from a traceable method.
   * @param laSource Source for related trace entry
   * @param laMessage Trace message
   */

  public static final void
  exit
   (Object laSource,
    String laMessage
   )
  {
  myActiveTracer.exit(laSource,laMessage);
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

  /** Exit from a traceable method.
   * @param risSource Char string of source for related trace entry
   * @param risMessage Trace message
   */

  public static final void
  exit
   (String risSource,
    String risMessage
   )
  {
  myActiveTracer.exit(risSource,risMessage);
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

  /** Invoked to log a trace message
   * @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX).
   * @param laSource Source for related trace entry
   * @param laMessage Trace message
   */

  public static final void
  trace
   (int riTraceLevel,
    Object laSource,
    String laMessage
   )
  {
  myActiveTracer.trace(riTraceLevel,laSource,laMessage);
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

  /** Invoked to log a trace message.
   * @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX).
   * @param risSource Char string of source for related trace entry
   * @param risMessage Trace message
   */

  public static final void
  trace
   (int riTraceLevel,
    String risSource,
    String risMessage
   )
  {
    myActiveTracer.trace(riTraceLevel,risSource,risMessage);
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

  /** Invoked to log a trace message.
   * @param laSource Source for related trace entry
   * @param laMessage Trace message
   */

  public static final void
  trace
   (Object laSource,
    String laMessage
   )
  {
  myActiveTracer.trace(laSource,laMessage);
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

  /** Invoked to log a trace message.
   * @param risSource Char string of source for related trace entry
   * @param risMessage Trace message
   */

  public static final void
  trace
   (String risSource,
    String risMessage
   )
  {
  myActiveTracer.trace(risSource,risMessage);
  }


  //	Method dumpData
  //
  //	Invoked to dump data to the trace log.
  //
  //	Parm:
  //

  /** Invoked to dump data to the trace log.
   * @param riTraceLevel Trace level (TRACE_LVL_LOW, TRACE_LVL_MED, TRACE_LVL_HI, TRACE_LVL_MAX).
   * @param laSource Source for related data
   * @param abBuf Byte buffer to be dumped to the trace log
   */

  public static final void
  dumpData
   (int riTraceLevel,
    Object laSource,
    byte abBuf[]
   )
  {
  // A null buffer is passed through unchanged to the active tracer.
  myActiveTracer.dumpData(riTraceLevel,laSource,abBuf);
  }


  //	Method dumpCallStack
  //
  //	Invoked to write a call stack dump to the trace log.
  //

  /** Invoked to write a call stack dump to the trace log. This is based upon the call stack when this method is invoked.
   */

  public static final void
  dumpCallStack
   ()
  {
  myActiveTracer.dumpCallStack();
  }


  //	Method dumpCallStack
  //
  //	Invoked to write a call stack dump to the trace log.
  //
  //	Parm:
  //

  /** Invoked to write a call stack dump to the trace log. This is based upon the call stack when this method is invoked.
   * @param risMessage Message provided to describe the condition which caused the stack trace to be written to the log.
   */

  public static final void
  dumpCallStack
   (String risMessage
   )
  {
  myActiveTracer.dumpCallStack(risMessage);
  }

  }
