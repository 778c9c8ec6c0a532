package com.ibm.data.xf;

/** Jet Tracer interface for the com.ibm.data.xf package

 <P>XfTracer is the set of calls that XfTrace routes to the active tracer.
 XfFileTracer writes to a PrintWriter, XfTableTracer to the log table, and
 XfDummyTracer, used while tracing is off, does nothing.
 */

public interface
XfTracer
  {

  //     SCCS variables

  static final String sccsid = "@(#) XfTracer.java, vw_jet, vw5j, 93t  99/05/07 14:32:24";
  static final String copyright_notice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /** Sets the trace level: calls with a higher level are not written. */
  void setTraceLevel(int riTraceLevel);

  /** Returns the trace level. */
  int getTraceLevel();

  /** Sets the trace header format bits. */
  void setTraceFormat(int riTraceFormat);

  /** Returns the trace header format bits. */
  int getTraceFormat();

  /** Turns on method tracing. */
  void turnMethodTracingOn();

  /** Turns off method tracing. */
  void turnMethodTracingOff();

  /** Returns true while method tracing is on. */
  boolean isMethodTracingOn();

  /** Sets the method trace threshold. */
  void setMethodTraceThreshold(int riThreshold);

  /** Returns the method trace threshold. */
  int getMethodTraceThreshold();

  /** Traces the entry to a method, when the level is at or below the trace level. */
  void entry(int riLevel, Object roSource, String rsMethod);

  /** Traces the entry to a method of a class, when the level is at or below the trace level. */
  void entry(int riLevel, String rsClass, String rsMethod);

  /** Traces the entry to a method. */
  void entry(Object roSource, String rsMethod);

  /** Traces the entry to a method of a class. */
  void entry(String rsClass, String rsMethod);

  /** Traces the exit from a method, when the level is at or below the trace level. */
  void exit(int riLevel, Object roSource, String rsMethod);

  /** Traces the exit from a method of a class, when the level is at or below the trace level. */
  void exit(int riLevel, String rsClass, String rsMethod);

  /** Traces the exit from a method. */
  void exit(Object roSource, String rsMethod);

  /** Traces the exit from a method of a class. */
  void exit(String rsClass, String rsMethod);

  /** Traces a message, when the level is at or below the trace level. */
  void trace(int riLevel, Object roSource, String rsMessage);

  /** Traces a message of a class, when the level is at or below the trace level. */
  void trace(int riLevel, String rsClass, String rsMessage);

  /** Traces a message. */
  void trace(Object roSource, String rsMessage);

  /** Traces a message of a class. */
  void trace(String rsClass, String rsMessage);

  /** Dumps a byte array, when the level is at or below the trace level. */
  void dumpData(int riLevel, Object roSource, byte[] raData);

  /** Dumps the current call stack. */
  void dumpCallStack();

  /** Dumps the current call stack with a message. */
  void dumpCallStack(String rsMessage);
  }
