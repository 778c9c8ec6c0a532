package com.ibm.data.xf;

/** XfDummyTracer implementation of XfTracer interface

 <P>XfTrace routes every call to this tracer while tracing is off.
 It writes nothing; the levels and flags it is given are kept so that
 they read back as they were set.
 */

public class
XfDummyTracer
    implements XfTracer
  {

  //	Member variables

  private int myTraceLevel = 1;
  /**
   * These defaults are what the getters return until a setter runs. They match nothing a real
   * tracer writes, since this one writes nothing.
   */
  private int myMethodTraceThreshold = 5;
  private boolean myMethodTraceOnFlg = false;
  private int myTraceFormat = 15;

  //     SCCS variables

  private static final String sccsid = "@(#) XfDummyTracer.java, vw_jet, vw5j, 93t  99/05/07 14:31:35";
  private static final String copyright_notice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1998     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * The setters only store their values so that code switching tracers can read the settings back
   * unchanged.
   */
  public void setTraceLevel(int riTraceLevel) { myTraceLevel = riTraceLevel; }
  public int getTraceLevel() { return myTraceLevel; }
  public void setTraceFormat(int riTraceFormat) { myTraceFormat = riTraceFormat; }
  public int getTraceFormat() { return myTraceFormat; }
  public void turnMethodTracingOn() { myMethodTraceOnFlg = true; }
  public void turnMethodTracingOff() { myMethodTraceOnFlg = false; }
  public boolean isMethodTracingOn() { return myMethodTraceOnFlg; }
  public void setMethodTraceThreshold(int riThreshold) { myMethodTraceThreshold = riThreshold; }
  public int getMethodTraceThreshold() { return myMethodTraceThreshold; }

  //	Tracing is off: nothing is written

  public void entry(int riLevel, Object roSource, String rsMethod) { }
  /**
   * All output calls are empty on purpose. Callers may pass null sources or data, since nothing is
   * read.
   */
  public void entry(int riLevel, String rsClass, String rsMethod) { }
  public void entry(Object roSource, String rsMethod) { }
  public void entry(String rsClass, String rsMethod) { }
  public void exit(int riLevel, Object roSource, String rsMethod) { }
  public void exit(int riLevel, String rsClass, String rsMethod) { }
  public void exit(Object roSource, String rsMethod) { }
  public void exit(String rsClass, String rsMethod) { }
  public void trace(int riLevel, Object roSource, String rsMessage) { }
  public void trace(int riLevel, String rsClass, String rsMessage) { }
  public void trace(Object roSource, String rsMessage) { }
  public void trace(String rsClass, String rsMessage) { }
  public void dumpData(int riLevel, Object roSource, byte[] raData) { }
  public void dumpCallStack() { }
  public void dumpCallStack(String rsMessage) { }
  }
