/*
 * Declares a checked exception subclass with no members of its own beyond two private string
 * constants, so only the implicit no-argument constructor exists.
 */
package com.ibm.data.xf;

/**
 * XfCallStackTrace - provide Exception subclass to get call stack
 */
public class XfCallStackTrace extends Exception {
   /**
    * Private and not read anywhere in this class.
    */
   private static final String sccsid = "@(#) XfCallStackTrace.java, vw_jet, vw5j, 93t  99/05/07 14:31:30";
   private static final String copyright_notice = "Licensed Materials - Property of Examplesoft (c) Copyright Examplesoft 1997 " +
           "    All Rights Reserved. US Government Users Restricted Rights - Use, " +
           "duplication or disclosure restricted by GSA ADP Schedule Contract " +
           "with Examplesoft.";
   }
