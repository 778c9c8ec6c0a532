package com.ibm.data.xf;

import COM.ibm.db2.app.StoredProc;

//! This is the Java Stored Procedure the installer calls to test the registration
public class XfTestSP extends StoredProc {
  private static final String sccsid = "@(#) XfTestSP.java, vw_jet, vw5j, 93t  99/05/07 14:32:10";
  private static final String copyright_notice = "Licensed Materials - Property of Sample (c) Copyright Sample Corp. 1998  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Corp.";

  //-----------------------------------------------------------------------------//
  //! This entry-point is used by the Java DB2 Stored procedure infrastructure.
  /*!
   * XfInstall calls it with 999 once the procedures are registered; reaching it
   * shows that the database finds and runs the transformer classes. It does no work.
   * \param dummy any integer
   */
  public void xfTestSP( int dummy ) {
    // The method must exist with this signature and return normally. A successful CALL is the
    // whole test.
    return;
  } // end xfTestSP() method
} // end XfTestSP
