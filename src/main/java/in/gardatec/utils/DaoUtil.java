/*
 * Fills in missing fiscal_year labels on one table with two raw UPDATE statements run through the
 * given Dao. The first covers the previous fiscal year's window; the second covers everything from
 * the current fiscal year's start onward. Both windows take their month and day from
 * fiscalYearDate and their years from the current clock. Any failure is printed and the method
 * returns normally.
 */
package in.gardatec.utils;

import com.j256.ormlite.dao.Dao;

import java.util.Calendar;
import java.util.Date;

import brivomex.Common;
import brivomex.SBConstants;

public class DaoUtil {
    
    private DaoUtil (){}
    
    public static void endFiscalYear(Dao dao, String tableName, Date fiscalYearDate) {
        
        try {
            
            System.out.println("going to end fiscal year for " + tableName);
            
            // With current year Y and a start day S later than the first day of the year:
            // previousFrom is the day before S in Y-1, previousTo is the day before S in Y, and
            // realFiscalYearDate is S in Y. The labels are "(Y-1)-Y" and "Y-(Y+1)".
            Calendar c = Calendar.getInstance();
            int currentYear = c.get(Calendar.YEAR);
            
            // fiscal year start date in the previous year
            c.setTime(fiscalYearDate);
            c.set(Calendar.YEAR, currentYear - 1);
            
            //move one day back, to the day before the previous fiscal year starts
            c.add(Calendar.DATE, -1);
            Date previousFrom = c.getTime();
            
            // same day in the current year: end of the previous fiscal year
            c.set(Calendar.YEAR, currentYear);
            Date previousTo = c.getTime();
            
            //move one day to start of this fiscal year
            c.add(Calendar.DATE, 1);
            Date realFiscalYearDate = c.getTime();

            String previousFiscalYear = (currentYear - 1) + "-" + currentYear;
            String currentFiscalYear = currentYear + "-" + (currentYear + 1);
                
            // The window excludes previousFrom and includes previousTo, so it runs from S in Y-1
            // through the day before S in Y. fiscal_year IS NULL leaves labelled rows alone, so a
            // rerun only fills gaps.
            String queryPreviousFy = String.format("UPDATE %s SET fiscal_year = '%s' WHERE deleted = 'n' AND issue_date > '%s' AND issue_date <= '%s' AND fiscal_year IS NULL", 
                    tableName, previousFiscalYear, SBConstants.shortDateFormat.format(previousFrom), SBConstants.shortDateFormat.format(previousTo));
            
            System.out.println("previous FY query: " + queryPreviousFy);
            
            int result = dao.executeRaw(queryPreviousFy, new String[]{});
            
            System.out.println("previous FY update result: " + result);
            
            // Open-ended, so rows dated after the current fiscal year also get the current label.
            String query = String.format("UPDATE %s SET fiscal_year = '%s' WHERE deleted = 'n' AND issue_date >= '%s' AND fiscal_year IS NULL", 
                    tableName, currentFiscalYear, SBConstants.shortDateFormat.format(realFiscalYearDate));
            
            System.out.println("current FY query: " + query);
            
            result = dao.executeRaw(query, new String[]{});
            System.out.println("current FY update result: " + result);
            
        } catch (Exception ex) {
            // If the first UPDATE throws, the second never runs.
            ex.printStackTrace();
        }
    }
}
