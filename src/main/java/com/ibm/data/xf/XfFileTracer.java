package com.ibm.data.xf;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * XfFileTracer - class implementing a simple tracing feature.
 * This tracer uses a PrintWriter to route trace information, by default
 * to standard error.
 *
 * Trace header format bits: 1 = timestamp, 2 = timestamp in milliseconds,
 * 4 = thread name, 8 = object or class name.
 */
public class XfFileTracer implements XfTracer {

  private int myTraceLevel = 1;           // current trace level
  private int myMethodTraceThreshold = 5; // method trace threshold setting
  private boolean myMethodTraceOnFlg = false; // method trace setting
  private int myTraceFormat = 15;         // trace header format, all header fields
  private PrintWriter myTraceDest;        // the stream to send trace information to
  private Hashtable myIndentsTable;       // trace indentation amounts for a given thread
  private DateFormat myDateFormat;        // current date format

  // ********************************************************************************
  // copyright and sccs
  private static final String sccsid =
    "@(#) XfFileTracer.java, vw_jet, vw5j, 93t  99/05/07 14:31:40";
  private static final String copyright_notice =
    "Licensed Materials - Property of ExampleCo " +
    "(c) Copyright ExampleCo Corp. 1998" +
    "     All Rights Reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
    "by GSA ADP Schedule Contract with ExampleCo Corp.";
  // ********************************************************************************

  // -------------------------------------------------------------------------------
  // constructor(s)

  /**
   * Default constructor. Sends all trace information to standard error.
   */
  public XfFileTracer() {
    // Autoflush is on, so each println reaches standard error right away.
    myTraceDest = new PrintWriter(System.err,true);
    initialize();
  }

  /**
   * Parameterized constructor.
   * @param out the output stream to direct trace information to
   */
  public XfFileTracer(PrintWriter out) {
    // The writer passed in is used as given. A null writer here is kept, unlike in setTraceStream,
    // and the first trace then throws NullPointerException.
    myTraceDest = out;
    initialize();
  }

  // ------------------------------------------------------------------------
  // accessor methods

  /**
   * Sets the current trace level.
   * @param level the trace level
   */
  public final synchronized void setTraceLevel(int level) {
    myTraceLevel = level;
  }

  /**
   * Gets the current trace level.
   * @return the trace level
   */
  public final synchronized int getTraceLevel() {
    return myTraceLevel;
  }

  /**
   * Sets the trace header format.
   * @param format the new header format
   */
  public final synchronized void setTraceFormat(int format) {
    myTraceFormat = format;
  }

  /**
   * Gets the current trace header format.
   * @return the header format setting
   */
  public final synchronized int getTraceFormat() {
    return myTraceFormat;
  }

  /**
   * Enable method tracing.
   */
  public final synchronized void turnMethodTracingOn() {
    myMethodTraceOnFlg = true;
  }

  /**
   * Disable method tracing.
   */
  public final synchronized void turnMethodTracingOff() {
    myMethodTraceOnFlg = false;
  }

  /**
   * Returns the state of method tracing.
   * @return true if method tracing is on, false otherwise
   */
  public final synchronized boolean isMethodTracingOn() {
    return myMethodTraceOnFlg;
  }

  /**
   * Set the method tracing threshold.
   * @param threshold the value for the threshold
   */
  public final synchronized void setMethodTraceThreshold(int threshold) {
    myMethodTraceThreshold = threshold;
  }

  /**
   * Get the current value of the method tracing threshold.
   * @return the value of the method tracing threshold
   */
  public final synchronized int getMethodTraceThreshold() {
    return myMethodTraceThreshold;
  }

  /**
   * Set the stream that trace information will be directed to.
   * A null stream is ignored.
   * @param out the stream to send trace information to
   */
  public final synchronized void setTraceStream(PrintWriter out) {
    // A null argument leaves the current stream in place, so tracing always has a destination
    // after construction with a non-null writer.
    if (out != null) myTraceDest = out;
  }

  /**
   * Get the trace stream that is currently being used for tracing.
   * @return the trace stream
   */
  public final synchronized PrintWriter getTraceStream() {
    return myTraceDest;
  }

  // --------------------------------------------------------------------------
  // basic tracer methods

  /**
   * Before method execution trace entry.
   * @param level the current trace level
   * @param source the tracing object instance
   * @param method the method being traced
   */
  public final synchronized void entry(int level, Object source, String method) {
    // A message is written only when its level is at or below the current trace level. With the
    // default level 1, only level 0 and level 1 calls appear.
    if (myTraceLevel >= level) {
      entry(source,method);
    }
  }

  /**
   * Before method execution trace entry.
   * @param level the current trace level
   * @param clazz the name of the tracing class
   * @param method the method being traced
   */
  public final synchronized void entry(int level, String clazz, String method) {
    if (myTraceLevel >= level) {
      entry(clazz,method);
    }
  }

  /**
   * Before method execution trace entry.
   * @param source the tracing object instance
   * @param method the method being traced
   */
  public final synchronized void entry(Object source, String method) {
    writeTraceHeader(source);
    writeTraceBody(traceIndent()+"==> "+method );
    // The indent is raised after the entry line is written. Nested entries on the same thread then
    // print one "+ " deeper, and the entry line itself stays at the caller's depth.
    incrementIndent();
  }

  /**
   * Before method execution trace entry.
   * @param clazz the name of the tracing class
   * @param method the method being traced
   */
  public final synchronized void entry(String clazz, String method) {
    writeStaticTraceHeader(clazz);
    writeTraceBody(traceIndent()+"==> "+method );
    incrementIndent();
  }

  /**
   * After method execution trace entry.
   * @param level the current trace level
   * @param source the tracing object instance
   * @param method the method being traced
   */
  public final synchronized void exit(int level, Object source, String method) {
    if (myTraceLevel >= level) {
      exit(source,method);
    }
  }

  /**
   * After method execution trace entry.
   * @param level the current trace level
   * @param clazz the name of the tracing class
   * @param method the method being traced
   */
  public final synchronized void exit(int level, String clazz, String method) {
    if (myTraceLevel >= level) {
      exit(clazz,method);
    }
  }

  /**
   * After method execution trace entry.
   * @param source the tracing object instance
   * @param method the method being traced
   */
  public final synchronized void exit(Object source, String method) {
    // The indent is decremented before the line is written. That way the exit line gets the same
    // depth of "+ " markers as its matching entry line, which was written before the increment.
    decrementIndent();
    writeTraceHeader(source);
    writeTraceBody(traceIndent()+"<== "+method );
  }

  /**
   * After method execution trace entry.
   * @param clazz the name of the tracing class
   * @param method the method being traced
   */
  public final synchronized void exit(String clazz, String method) {
    decrementIndent();
    writeStaticTraceHeader(clazz);
    writeTraceBody(traceIndent()+"<== "+method );
  }

  /**
   * Trace the given information.
   * @param level the current trace level
   * @param source the tracing object instance
   * @param message the message to trace
   */
  public final synchronized void trace(int level, Object source, String message) {
    if (myTraceLevel >= level) {
      trace(source,message);
    }
  }

  /**
   * Trace the given information.
   * @param level the current trace level
   * @param clazz the name of the tracing class
   * @param message the message to trace
   */
  public final synchronized void trace(int level, String clazz, String message) {
    if (myTraceLevel >= level) {
      trace(clazz,message);
    }
  }

  /**
   * Trace the given information.
   * @param source the tracing object instance
   * @param message the message to trace
   */
  public final synchronized void trace(Object source, String message) {
    writeTraceHeader(source);
    writeTraceBody(message);
  }

  /**
   * Trace the given information.
   * @param clazz the name of the tracing class
   * @param message the message to trace
   */
  public final synchronized void trace(String clazz, String message) {
    writeStaticTraceHeader(clazz);
    writeTraceBody(message);
  }

  /**
   * Logs the data described by the byte array.
   * @param level the current trace level
   * @param source the tracing object instance
   * @param trace the data to trace
   */
  public final synchronized void dumpData(int level, Object source, byte[] trace) {
    // This data dump checks the level itself, unlike the other level-taking
    // methods, which delegate. A null array throws NullPointerException on trace.length.
    if (myTraceLevel >= level) {
      writeTraceHeader(source);
      writeTraceBody("Data trace, "+trace.length+" bytes of data follow:");
      writeHexBytes(trace);
    }
  }

  /**
   * Dumps a stack trace to the current trace stream.
   */
  public final synchronized void dumpCallStack() {
    dumpCallStack("");
  }

  /**
   * Dumps a stack trace to the current trace stream.
   * @param trcmsg a message to include with the dump
   */
  public final synchronized void dumpCallStack(String trcmsg) {
    // An XfCallStackTrace is thrown and caught here only to get an exception whose printStackTrace
    // output shows the current call path.
    XfCallStackTrace cst = new XfCallStackTrace();
    try {
      throw cst;
    }
    catch (XfCallStackTrace tExc) {
      // An empty class name is passed, so with bit 8 set the header ends in a bare "::".
      writeStaticTraceHeader("");
      writeTraceBody("Stack Trace follows: "+trcmsg);
      tExc.printStackTrace(myTraceDest);
    }
  }

  // ---------------------------------------------------------------------------
  // helper methods

  /**
   * Initialize the tracer.
   */
  private final void initialize() {
    myIndentsTable = new Hashtable();
    myDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM);
  }

  /**
   * Writes out the current trace header.
   * @param source the object instance being traced
   */
  private final void writeTraceHeader(Object source) {

    String ts = "";
    // Bit 1 adds a date-time stamp. Bit 2 only has an effect through getTimestamp, so it is
    // ignored unless bit 1 is also set. The default of 15 enables every field.
    if ((myTraceFormat & 1) != 0) {
      ts = getTimestamp() + " ";
    }

    String tn = "";
    if ((myTraceFormat & 4) != 0) {
      tn = "[" + Thread.currentThread().getName() + "] ";
    }

    String cn = "";
    if ((myTraceFormat & 8) != 0) {
      // With format bit 8 set, a null source throws NullPointerException here, and the header is
      // not printed.
      cn = source.toString() + " ";
    }
    myTraceDest.print(ts+tn+cn);

  }

  /**
   * Writes out the current trace header.
   * @param clazz the name of the class being traced
   */
  private final void writeStaticTraceHeader(String clazz) {

    String ts = "";
    if ((myTraceFormat & 1) != 0) {
      ts = getTimestamp() + " ";
    }

    String tn = "";
    if ((myTraceFormat & 4) != 0) {
      tn = "[" + Thread.currentThread().getName() + "] ";
    }

    String cn = "";
    if ((myTraceFormat & 8) != 0) {
      // Static headers join the class name and method with "::", while object headers separate
      // them with a space.
      cn = clazz + "::";
    }
    myTraceDest.print(ts+tn+cn);
  }

  /**
   * Writes to the stream which a trace message is directed.
   * @param message the message to write
   */
  private final void writeTraceBody(String message) {
    myTraceDest.println(message);
  }

  /**
   * Returns the current timestamp in a string format.
   * @return the timestamp as a String
   */
  private final String getTimestamp() {
    StringBuffer timeStamp = new StringBuffer();
    Date now = new Date();
    timeStamp.append(myDateFormat.format(now));
    // Bit 2 appends epoch milliseconds after the formatted date, for example " [925997500123]".
    if ((myTraceFormat & 2) != 0) {
      timeStamp.append(" ["+now.getTime()+"]");
    }
    return timeStamp.toString();
  }

  /**
   * Increments the current indent level.
   */
  private final void incrementIndent() {
    int indentLevel = getIndentLevel();
    indentLevel++;
    // Indents are kept per thread, keyed by the Thread object. Interleaved traces from different
    // threads therefore do not disturb each other's depth. Entries are never removed, so the table
    // grows by one entry for each thread that ever traces.
    myIndentsTable.put(Thread.currentThread(),new Integer(indentLevel));
  }

  /**
   * Decrements the current indent level.
   */
  private final void decrementIndent() {
    int indentLevel = getIndentLevel();
    // The depth never goes below zero. An exit without a matching entry prints at depth 0 instead
    // of going negative, which would leave traceIndent printing nothing.
    if (indentLevel > 0) {
      indentLevel--;
    }
    myIndentsTable.put(Thread.currentThread(),new Integer(indentLevel));
  }

  /**
   * Get the current indent level for the current thread.
   * @return the indent level
   */
  private final int getIndentLevel() {
    int indentLevel = 0;
    if (myIndentsTable.containsKey(Thread.currentThread())) {
      indentLevel = ((Integer)(myIndentsTable.get(Thread.currentThread()))).intValue();
    }
    return indentLevel;
  }

  /**
   * Get the current indent string.
   * @return the indent string
   */
  private final String traceIndent() {
    StringBuffer sb = new StringBuffer();
    int indent = getIndentLevel();
    int i = 0;
    while (i < indent) {
      sb.append("+ ");
      i++;
    }
    return sb.toString();
  }

  /**
   * Helper which writes out byte array's characters in hex.
   * @param data the bytes to write
   */
  private void writeHexBytes(byte[] data) {
    StringBuffer hexNum = new StringBuffer();
    StringBuffer charData = new StringBuffer();
    // The dump prints 19 bytes per line. Each byte takes 3 hex columns, so a full line has 57 hex
    // characters, then two spaces, then 19 characters of text.
    final int maxStrLen = 19;
    // An empty array prints only the header line written by the caller, with no hex lines.
    for (int g=0;g<data.length;g=g+maxStrLen) {  // chop into strings that fit on line
      hexNum.setLength(0);
      charData.setLength(0);
      int endloop = Math.min(g+maxStrLen,data.length);
      for (int i=g;i<endloop;i++) {
        int hexOut = data[i];
        // A Java byte ranges from -128 to 127. Adding 256 maps negative values into 0 to 255, so
        // for example -1 becomes 255, which prints as "ff".
        if (hexOut < 0) hexOut += 256;           // bytes are signed
        String hex = Integer.toString(hexOut,16);
        // Values below 16 get a leading zero so every byte takes exactly two hex digits, for
        // example 10 prints as "0a".
        if (hexOut < 16) hexNum.append('0');
        hexNum.append(hex+" ");
        // Control characters, and bytes above 126, print as '.' so the text column stays one
        // character per byte on a single line.
        if (hexOut < 32 || hexOut > 126) {
          charData.append('.');
        }
        else {
          charData.append((char)hexOut);
        }
      }
      // A short last line is padded with three spaces per missing byte so its text column lines up
      // with full lines. For 5 bytes, rem is 14, giving 42 spaces.
      int rem = maxStrLen - (endloop-g);
      for (int i=0;i<rem;i++) hexNum.append("   ");
      myTraceDest.println(hexNum+"  "+charData);
    }
  }
}
