package com.ibm.data.xf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;

/**
 * Transform a series of input columns into rows.
 */
public class PivotXf implements InvertXfConstants {
     boolean myTraceFlg;
     XfTracer myTracer;
     //debug field
     private static final String sccsid = "@(#) PivotXf.java, vw_jet, vw5j, 93t  99/05/07 14:23:00";
     private static final String copyright_notice =
             "Licensed Materials - "
             + "Property of IBM "
             + "(c) Copyright IBM Corp. 1998  "
             + "All Rights Reserved. "
             + "US Government Users Restricted Rights - Use, duplication or "
             + "disclosure restricted by GSA ADP Schedule Contract with "
             + "IBM Corp.";

    /**
     * Extracts the infomation relating to the ResultSet metadata
     * that will be needed for each pass through the select loop.
     *
     * @param rs the input table.
     *
     * @return True if the column in the result set should be quoted, and
     *         false if it doesn't need quotation.
     *
     * @exception java.sql.SQLException
     */
    public boolean[] getColumnDelimiterQuoteReq(ResultSet rs)
      throws SQLException
    {
      ResultSetMetaData selectMeta = rs.getMetaData();
      int columnCount = selectMeta.getColumnCount();
      // The array is indexed by 1-based JDBC column position, so element 0 stays false and unused.
      // A table with 3 columns gives an array of length 4.
      boolean[] delimiterQuote = new boolean[columnCount+1];
      for (int i = 1; i <= columnCount; i++)
      {
        // Character and date/time types need quoting when written out delimited. Numeric and all
        // other types do not.
        switch (selectMeta.getColumnType(i))
        {
          case Types.CHAR:
          case Types.LONGVARCHAR:
          case Types.VARCHAR:
          case Types.DATE:
          case Types.TIME:
          case Types.TIMESTAMP:
            delimiterQuote[i] = true;
            break;
          default:
            delimiterQuote[i] = false;
        }
      }
      return(delimiterQuote);
    }

    /**
     * Pivots the input table, storing output into the output table.
     *
     * @param db the DB2 connection
     * @param inputTableName the input table name
     * @param outputTableName the output table name
     * @param log activity logger
     * @param runNumber  the unique run number for the metadata table
     * @param carryOverColumns semi-colon separated list of
     *                         "inputColumn,outputColumn" pairs copied
     *                         unchanged from the input to the output table
     * @param dataColumns comma separated list of output data column names
     * @param pivotColumns semi-colon separated groups of comma separated
     *                     column names; each group has as many names as
     *                     there are data columns
     * @param sequentialColumn name of the sequential column, optionally
     *                         followed by comma separated sort columns
     *                         for the input table
     *
     * @exception java.sql.SQLException
     * @exception java.lang.Exception
     */
    public void run(Connection db,
                    String inputTableName,
                    String outputTableName,
                    XfDbLog log,
                    int runNumber,
                    String carryOverColumns,
                    String dataColumns,
                    String pivotColumns,
                    String sequentialColumn)
            throws SQLException, Exception {
        String rtnMethodName = "run";

        XfRowSelector inputTableSelector = null,
                      outputTableSelector = null;
        XfRowInserter inputTableInserter = null;

        StringBuffer
        inputSelectList = new StringBuffer(64),
        outputInsertList = new StringBuffer(64);

        // for tokenizing carry over columns: aInputCol,aOutputCol;...
        String carryOverMap[][] = null;

        // The log level is shifted down by 4, so tracing is on only at level 4 or above. Level 6
        // gives trace level 2.
        int traceLevel = log.getLoggingLevel() - 4;

        if (traceLevel >= 0)
        {
            myTracer = new XfTableTracer(log);
            myTraceFlg = true;
            myTracer.setTraceLevel(traceLevel);
            myTracer.setTraceFormat(15);
        }
        else
        {
            myTraceFlg = false;
        }

        if (myTraceFlg)
        {
            myTracer.entry(1,
                                            this,
                                            rtnMethodName);
            myTracer.trace(0,
                                                   this,
                                                   "sccsid: "+sccsid);
            myTracer.trace(2,
                                                this,
                                                "connection: " + db.toString());
            myTracer.trace(2,
                                                this,
                                                "Source tbl: "+inputTableName);
            myTracer.trace(2,
                                                this,
                                                "Target tbl: "+outputTableName);
            myTracer.trace(2,
                                                this,
                                                "Log tbl: "+log.getLogTableName());
            myTracer.trace(2,
                                                this,
                                                "Run Id: "+runNumber);
            myTracer.trace(2,
                                                this,
                                                "CarryOver cols: "+carryOverColumns);
            myTracer.trace(2,
                                                this,
                                                "Data cols: "+dataColumns);
            myTracer.trace(2,
                                                this,
                                                "Pivot cols: "+pivotColumns);
            myTracer.trace(2,
                                                this,
                                                "Sequential col: "+sequentialColumn);

        }
        try
        {
            // Both tables are opened before any argument parsing. A parse failure below still
            // reaches the finally block, which releases them.
            inputTableSelector = (new XfDbTable(db, inputTableName,
                               myTracer, myTraceFlg)).getSelector();
            inputTableInserter = (new XfDbTable(db, outputTableName,
                               myTracer, myTraceFlg)).getInserter();
            // This selector reads the output table, so the mapped output column names can be
            // checked by a trial select.
            outputTableSelector = inputTableInserter.getTable().getSelector();

            String carryOverColumnList = null;
            if (isColSpecified(carryOverColumns))
              carryOverColumnList = carryOverColumns;

            // Get the column name that identifies the order
            String localSequentialColumn = null;
            String sortColumns = null;
            if (isColSpecified(sequentialColumn)) {
              // Token count is used to decide if sort columns must be parsed
              int tokenCount = 0;
              // Only non-empty tokens are counted, so "SEQ," counts 1 and no sort columns are
              // parsed.
              XfStringTokenizer stcnt = new XfStringTokenizer(sequentialColumn, ",");
              while(stcnt.hasMoreTokens()) {
                String colname = stcnt.nextToken();
                if (colname.length()>0) {
                  tokenCount++;
                }
              }
              // Get the sequential column name
              XfStringTokenizer st = new XfStringTokenizer(sequentialColumn, ",");
              // The first token is the sequential column even when it is empty. With a leading
              // comma, the name can be an empty string.
              localSequentialColumn = st.nextToken();
              // Get the sort column names (lists of two or more separated by ",")
              if (tokenCount > 1) {
                // Sort columns are taken from the raw string after the first name, so "SEQ,A,B"
                // gives "A,B". Empty tokens are kept here even though the count above skipped
                // them.
                String sortCols = sequentialColumn.substring(
                    localSequentialColumn.length());
                int startLoc = sortCols.indexOf(",");
                sortColumns = sortCols.substring(startLoc + 1);
              }
            }
            if (myTraceFlg)
            {
              myTracer.trace(4, this, "local sequential col name = >" + localSequentialColumn + "<");
              myTracer.trace(4, this, "sort col names = >" + sortColumns + "<");
            }

            // Tokenize by ";" then "," to get map input columns to
            // output
            if (carryOverColumnList!=null)
            {
              XfStringTokenizer carryOverST,
                              carryOverST2;

              //count the non-empty mapping entries
              int tokenCount = 0;
              carryOverST = new XfStringTokenizer(carryOverColumnList,
                                                ";");
              while(carryOverST.hasMoreTokens())
              {
                String aToken = carryOverST.nextToken();
                if (aToken.length() > 0)
                  tokenCount++;
              }

              if (tokenCount > 0)
              {
                // The map is sized by the non-empty entries only. An empty entry such as
                // "a,b;;c,d" would fail the two-token check below rather than overflow.
                carryOverMap = new String[tokenCount][2];
                carryOverST = new XfStringTokenizer(carryOverColumnList,
                                                ";");
                int inputCol = 0;

                while (carryOverST.hasMoreTokens())
                {
                  String aToken = carryOverST.nextToken();
                  if (myTraceFlg)
                    myTracer.trace(4,
                                              this,
                                              "carryover tokenString="+aToken);

                  carryOverST2 = new XfStringTokenizer(aToken,
                                                    ",");
                  //verify that there are only 2 columns in mapping list
                  if (carryOverST2.countTokens() != 2)
                  {
                    if (myTraceFlg)
                    {
                      myTracer.trace(4,
                                              this,
                                              "Carry over column count =" +
                                              inputCol);
                    }

                    throw new java.lang.Exception(
                                   XfRes.Bundle.getString("carryOverCount"));
                  }

                  //each row of carryOverMap represents one mapping
                  carryOverMap[inputCol][0]  = carryOverST2.nextToken();

                  carryOverMap[inputCol++][1]  = carryOverST2.nextToken();
                }
              }
            }

            //check for input blanks in dataColumn name
            int tokenCount = 0;
            XfStringTokenizer dataColumnST = new XfStringTokenizer(dataColumns,
                                                               ",");
            while (dataColumnST.hasMoreTokens())
            {
              String aToken = dataColumnST.nextToken();
              if (aToken.length() > 0)
                tokenCount++;
            }

            int dataColumnCount = tokenCount;
            // At least one data column name is required, or the run stops before any SQL is
            // issued.
            if (dataColumnCount <= 0)
            {
              if (myTraceFlg)
              {
                myTracer.trace(4,
                                                       this,
                                                       "Data column count =" +
                                                       dataColumnCount);
              }

              throw new java.lang.Exception(
                             XfRes.Bundle.getString("pivotColumnsCount"));
            }

            String dataColumnName[] = new String[dataColumnCount];
            int count = 0;
            dataColumnST = new XfStringTokenizer(dataColumns,",");
            while (dataColumnST.hasMoreTokens())
            {
              // Empty names are skipped, as they are when counted.
              String aToken = dataColumnST.nextToken();
              if (aToken.length() > 0)
                dataColumnName[count++] = aToken;
            }

            // count the pivot column groups
            tokenCount = 0;
            XfStringTokenizer targetColumnST = new XfStringTokenizer(pivotColumns,
                                                             ";");
            while (targetColumnST.hasMoreTokens())
            {
                String aToken = targetColumnST.nextToken();
                if (aToken.length() > 0)
                  tokenCount++;
            }

            int targetColumnCount = tokenCount;
            if (targetColumnCount <=  0)
            {
              if (myTraceFlg)
              {
                myTracer.trace(4,
                                                       this,
                                                       "Pivot column count =" +
                                                       targetColumnCount);
              }

              throw new java.lang.Exception(
                             XfRes.Bundle.getString("aggregationColumnCount"));
            }

            String pivotColumnName[][] = new String[targetColumnCount][];
            count = 0;
            targetColumnST = new XfStringTokenizer(pivotColumns, ";");
            while (targetColumnST.hasMoreTokens())
            {
              String tokenString = targetColumnST.nextToken();
              if (myTraceFlg)
                myTracer.trace(4,
                                         this,
                                         "pivot tokenString="+tokenString);

              XfStringTokenizer subTokenizer = new XfStringTokenizer(tokenString,
                                                                 ",");
              // Every pivot group must list exactly as many names as there are data columns, so
              // all groups map positionally onto the same data columns.
              if (subTokenizer.countTokens() != dataColumnCount)
              {
                if (myTraceFlg)
                {
                  myTracer.trace(4,
                                                  this,
                                                  "Data column count=" +
                                          dataColumnCount);
                  myTracer.trace(4,
                                                  this,
                                                  "subTokenizer.countTokens()=" +
                                                  subTokenizer.countTokens());
                }

                throw new java.lang.Exception(
                      XfRes.Bundle.getString("pivotAggregationCount"));
              }

              int tempMemberCount=0;
              // Rows of pivotColumnName are filled in token order. The positions line up with
              // dataColumnName.
              pivotColumnName[count] = new String[dataColumnCount];
              while(subTokenizer.hasMoreTokens())
                pivotColumnName[count][tempMemberCount++] =
                subTokenizer.nextToken();

              count++;
            }

            //set input table select list
            //verify that column names are valid
            if (carryOverMap!=null)
            {
                //input select list is just aInputColumn1, aInputColumn2
                for (int i = 0; i < carryOverMap.length; i++)
                {
                    // The input and output lists are built in parallel, so the i-th carry-over
                    // input column pairs with the i-th output column.
                    if(i != 0)
                    {
                        inputSelectList.append(", ");
                        outputInsertList.append(", ");
                    }
                    inputSelectList.append(carryOverMap[i][0]);
                    outputInsertList.append(carryOverMap[i][1]);
                }

                inputTableSelector.setColumns(inputSelectList.toString());
                if (myTraceFlg)
                  myTracer.trace(4,
                                                 this,
                        "carry-over input buffer=" + inputSelectList.toString());

                outputTableSelector.setColumns(outputInsertList.toString());

                // Verify columns are correct by attempting to retrieve them
                try {
                  // Opening and closing a result set with the chosen columns is the validation
                  // step. A bad name surfaces as an SQLException and is reported by table name.
                  inputTableSelector.rows().close();
                } catch (SQLException se) {
                  Object args[] =
                    {inputTableSelector.getTable().getTableName()};
                  String badColumnMsg =
                    XfRes.Bundle.getString("carryOverColumns");
                  String format = MessageFormat.format(badColumnMsg, args);
                  throw new java.lang.Exception(format);
                }

                try {
                  outputTableSelector.rows().close();
                } catch (SQLException se) {
                  Object args[] =
                    {inputTableInserter.getTable().getTableName()};
                  String badColumnMsg =
                    XfRes.Bundle.getString("carryOverColumns");
                  String format = MessageFormat.format(badColumnMsg, args);
                  throw new java.lang.Exception(format);
                }
            }

            //a single data column with a single pivot column pivots every
            //input column that is not a carry over column
            if (dataColumnName.length == 1 && pivotColumnName.length == 1 &&
                pivotColumnName[0].length == 1)
            {
              if (myTraceFlg)
                myTracer.trace(4,
                                 this,
                                 "Special case of unknown number of columns for pivoting");
              String aDataColumnName = new String(dataColumnName[0]);
              String aPivotColumnName = new String(pivotColumnName[0][0]);

              int columnCount = inputTableSelector.getTable().
                colInfo().getColumnCount();

              int carryOverCount= 0;
              if (carryOverColumnList != null)
                carryOverCount = carryOverMap.length;

              // The size is all input columns minus the carry-over columns, plus slot 0. For 5
              // columns with 2 carried over, that gives 4. If a carry-over name matches no input
              // column, fewer slots are filled and the rest stay null.
              dataColumnName = new String[columnCount-carryOverCount+1];
              pivotColumnName = new String[1][columnCount-carryOverCount+1];
              if (myTraceFlg)
              {
                myTracer.trace(4,
                                 this,
                                 "out Pivot column name=" + aDataColumnName);

                myTracer.trace(4,
                                 this,
                                 "out pivot column name=" + aPivotColumnName);

                myTracer.trace(4,
                                 this,
                                 "input table col count=" + columnCount);

                myTracer.trace(4,
                               this,
                               "Carry-over col count" + carryOverCount);

              }

              int k = 0;
              dataColumnName[k] = aDataColumnName;
              pivotColumnName[0][k++] = aPivotColumnName;

              for(int i = 1; i <= columnCount; i++)
              {
                boolean addIt = true;
                String aString = new String(inputTableSelector.getTable().
                  colInfo().getColumnName(i));

                //filter out carry over columns
                //undelimited names are compared in upper case,
                //delimited ones as given
                for (int j = 0; j < carryOverCount; j++)
                {
                  // A name without double quotes is folded to upper case before comparing,
                  // matching how undelimited identifiers are stored. A quoted name is compared
                  // exactly, in its quotes.
                  if (carryOverMap[j][0].indexOf("\"") == -1)
                  {
                    if (carryOverMap[j][0].toUpperCase().equals(aString))
                      addIt = false;
                  }
                  else
                  {
                    if (carryOverMap[j][0].equals("\"" + XfUtil.tweakDoubleQuotes(aString) + "\""))
                      addIt = false;
                  }
                }

                if (addIt)
                {
                  dataColumnName[k] = aString;
                  pivotColumnName[0][k++] = aString;
                }

                if (myTraceFlg)
                {
                  myTracer.trace(4,
                                 this,
                                 "useIt=" + addIt +
                                 "; getColumnName()=" + aString);
                }
              }

            }

            //construct input list of columns to select
            //assumes all pivot column # match
            //they should based on check above

            inputSelectList.setLength(0);
            outputInsertList.setLength(0);

            // The first name of each group is an output column and the rest are input columns. So
            // "OUT1,IN1,IN2;OUT2,IN3,IN4" selects IN1..IN4 and inserts into OUT1, OUT2.
            for (int i = 0; i < pivotColumnName.length; i++)
            {
              for (int j = 0; j < pivotColumnName[i].length; j++)
              {
                //the first name of each group goes to the output list,
                //the others to the input list
                if(j == 0)
                {
                  if (outputInsertList.length() != 0)
                      outputInsertList.append(", ");
                  outputInsertList.append(pivotColumnName[i][j]);
                }
                else
                {
                  if (inputSelectList.length() != 0)
                      inputSelectList.append(", ");

                  inputSelectList.append(pivotColumnName[i][j]);
                }
              }
            }

            // Refresh clears the column lists set for the carry-over check before the pivot lists
            // replace them.
            inputTableSelector.refresh();
            outputTableSelector.refresh();


            inputTableSelector.setColumns(inputSelectList.toString());
            if (sortColumns != null)
            {
              inputTableSelector.setSortColumns(sortColumns);
            }

            //now construct output list of columns to insert
            outputTableSelector.setColumns(outputInsertList.toString());

            if (myTraceFlg)
            {
              myTracer.trace(4,
                                this,
                                "in table data select string ="+
                                inputSelectList.toString());
              myTracer.trace(4,
                                this,
                                "out table data select string="+
                                outputInsertList.toString());
            }

            //if pivot columns are all the same data type go ahead and
            //assume its OK
            validateDataTypeHomogeneousness(inputTableSelector,
                                            pivotColumnName);

            // Retrieving rows checks that the output column list is valid before data is moved.
            outputTableSelector.rows();

            PivotXfSimple xfData = new PivotXfSimple(this);
            xfData.doIt(inputTableSelector,
                        inputTableInserter,
                        carryOverMap,
                        dataColumnName,
                        pivotColumnName,
                        localSequentialColumn);
        }
        finally
        {
          if (inputTableSelector != null)
          {
            inputTableSelector.getTable().release();
            inputTableSelector.release();
          }
          if (inputTableInserter != null)
          {
            inputTableInserter.getTable().release();
            inputTableInserter.release();
          }
          if (outputTableSelector != null)
          {
            outputTableSelector.release();
          }

          if (myTraceFlg)
            myTracer.exit(1,
                                            this,
                                            rtnMethodName);
        }
    }

    /**
     * Types are stored 0-based, so JDBC column n is at index n-1.
     */
    private int[] cacheColumnTypes(ResultSetMetaData metaData)
      throws SQLException
    {
      int columns = metaData.getColumnCount();
      int[] columnTypes = new int[columns];
      for (int i=0; i < columns; i++)
      {
        columnTypes[i] = metaData.getColumnType(i+1);
      }
      return columnTypes;
    }

    /**
     * Verify that all of the output columns will contain the same datatype.
     *
     * @param aDataSelector selector from which to extract the data type of
     *                      the pivot value of processed column.
     * @param targetColumnName matrix of output column identifiers. The first
     * entry of each row is skipped.
     *
     * @return the datatype in common to all of the output columns.
     *
     * @exception java.sql.SQLException
     * @exception java.lang.Exception
     */
    private int validateDataTypeHomogeneousness(XfRowSelector aDataSelector,
                                                String targetColumnName[][])
      throws SQLException,
             java.lang.Exception
    {
        String rtnMethodName = "validateDataTypeHomogeneousness";
        if (myTraceFlg)
          myTracer.entry(1,
                                          this,
                                          rtnMethodName);

        int previousDataType = 0;
        int returnDataType = 0;
        int[] returnColumnTypes = cacheColumnTypes(aDataSelector.colInfo());

        for (int i = 0; i < targetColumnName.length; i++)
        {
          for (int j = 0; j < targetColumnName[i].length; j++)
          {
            //ignore the data column name in 0
            if (j==0)
            {
            }
            else if (j==1) //forward to first member
            {
              //type NULL (0) is returned if the driver doesn't provide one
              previousDataType = aDataSelector.colInfo().
                getColumnType(aDataSelector.findColumn(
                                            targetColumnName[i][j]));
            }
            else
            {
              int objectType =
                aDataSelector.findColumn(targetColumnName[i][j]);

              //not the designated first column in matrix
              returnDataType = maxDataType(previousDataType,
                                           returnColumnTypes[objectType - 1]);

              previousDataType = returnDataType;
              if (previousDataType == 0) //type is undeterminable
              {
                throw new java.lang.Exception(
                      XfRes.Bundle.getString("homogeneousDataType"));
              }
            }
          }
        }

        if (myTraceFlg)
          myTracer.exit(1,
                                            this,
                                            rtnMethodName);
          // Across groups, the running type is reset by each group's first input column. It is not
          // merged with the earlier groups.
          return previousDataType;
    }

    /**
     * Determines the datatype between two JDBC Type values that will have
     * the greatest size.
     *
     * @param aDataType1 JDBC datatype 1
     * @param aDataType2 JDBC datatype 2
     *
     * @return the greater of datatype 1 and 2 that will have the
     *         greatest size, or 0 if the types are not compatible.
     */
    private int maxDataType(int aDataType1, int aDataType2)
    {
        // The result is 0 (Types.NULL) when the pair is not listed as compatible. Any type not
        // named in the switch also gives 0.
        int returnDataType = 0;

        // This algorithm goes through a case statement based on aDataType1
        // and makes sure the max of aDataType1 and aDataType2 are found.
        switch (aDataType1)
        {
            case (Types.LONGVARCHAR) :
                if (aDataType2 == Types.LONGVARCHAR)
                    returnDataType = aDataType2;
                else if (aDataType2 == Types.CHAR || aDataType2 == Types.VARCHAR)
                    returnDataType = aDataType1;
                break;
            case (Types.CHAR) :
                // CHAR always takes the second type when it is a character type. CHAR with VARCHAR
                // gives VARCHAR.
                if (aDataType2 == Types.CHAR || aDataType2 == Types.VARCHAR ||
                    aDataType2 == Types.LONGVARCHAR)
                    returnDataType = aDataType2;
                break;
            case (Types.NUMERIC) :
            case (Types.DECIMAL) :
                if (aDataType2 == Types.NUMERIC || aDataType2 == Types.DECIMAL)
                    returnDataType = aDataType2;
                else if (aDataType2 == Types.SMALLINT || aDataType2 == Types.INTEGER ||
                         aDataType2 == Types.DOUBLE || aDataType2 == Types.REAL ||
                         aDataType2 == Types.FLOAT)
                    returnDataType = aDataType1;
                break;
            case (Types.INTEGER) :
                if (aDataType2 == Types.INTEGER || aDataType2 == Types.FLOAT ||
                    aDataType2 == Types.DOUBLE || aDataType2 == Types.REAL ||
                    aDataType2 == Types.NUMERIC || aDataType2 == Types.DECIMAL)
                    returnDataType = aDataType2;
                else if (aDataType2 == Types.SMALLINT)
                    returnDataType = aDataType1;
                break;
            case (Types.SMALLINT) :
                if (aDataType2 == Types.SMALLINT || aDataType2 == Types.INTEGER ||
                    aDataType2 == Types.FLOAT || aDataType2 == Types.DOUBLE ||
                    aDataType2 == Types.REAL || aDataType2 == Types.NUMERIC ||
                    aDataType2 == Types.DECIMAL)
                    returnDataType = aDataType2;
                break;
            // FLOAT ranks above DOUBLE and REAL here, so FLOAT with DOUBLE gives FLOAT.
            case (Types.FLOAT) :
                if (aDataType2 == Types.FLOAT || aDataType2 == Types.NUMERIC ||
                    aDataType2 == Types.DECIMAL)
                    returnDataType = aDataType2;
                else if (aDataType2 == Types.SMALLINT || aDataType2 == Types.INTEGER ||
                         aDataType2 == Types.DOUBLE || aDataType2 == Types.REAL)
                    returnDataType = aDataType1;
                break;
            case (Types.REAL) :
            case (Types.DOUBLE) :
                if (aDataType2 == Types.FLOAT || aDataType2 == Types.DOUBLE ||
                    aDataType2 == Types.REAL || aDataType2 == Types.NUMERIC ||
                    aDataType2 == Types.DECIMAL)
                    returnDataType = aDataType2;
                else if (aDataType2 == Types.SMALLINT || aDataType2 == Types.INTEGER)
                    returnDataType = aDataType1;
                break;
            case (Types.VARCHAR) :
                if (aDataType2 == Types.VARCHAR || aDataType2 == Types.LONGVARCHAR)
                    returnDataType = aDataType2;
                else if (aDataType2 == Types.CHAR)
                    returnDataType = aDataType1;
                break;
            case (Types.TIME) :
                if (aDataType2 == Types.TIME)
                    returnDataType = aDataType2;
                break;
            case (Types.DATE) :
                if (aDataType2 == Types.DATE)
                    returnDataType = aDataType2;
                break;
            case (Types.TIMESTAMP) :
                if (aDataType2 == Types.TIMESTAMP)
                    returnDataType = aDataType2;
                break;
        }

        //if returnDataType is not one listed above set null, meaning
        //is unknown
        if (myTraceFlg)
        {
          if (returnDataType == 0)
          {
            myTracer.trace(1,
                                       this,
                                       "return data type = NULL; aDataType1=" +
                                       aDataType1 + "; aDataType2=" +
                                       aDataType2);
          }
        }

        return (returnDataType);
    }

    /**
     * Is a column specified?
     */
    protected boolean isColSpecified(String col) {
      // Whitespace-only strings count as specified.
      if (col == null || col.length() == 0) return false;
      return true;
    }
}
