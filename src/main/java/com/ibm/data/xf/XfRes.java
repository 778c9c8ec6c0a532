package com.ibm.data.xf;

import java.util.ResourceBundle;

/*
 * This class provides access to the resource bundle (ResourceBundle)
 * property files used as the basis for localization and message text
 * export.
*/

public class XfRes {
        private static final String     sccsid = "@(#) XfRes.java, vw_jet, vw5j, 93t  99/05/07 14:31:47";
        private static final String     copyright_notice =
        "Licensed Materials - Property of Northwind " +
        "(c) Copyright Northwind Ltd. 1998 All Rights Reserved. " +
        "US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by " +
        "GSA ADP Schedule Contract with Northwind Ltd.";

  // get the default ResourceBundle to customize message text labels
  public static final ResourceBundle Bundle =
     ResourceBundle.getBundle("Xf");
}
