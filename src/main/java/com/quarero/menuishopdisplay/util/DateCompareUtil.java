/*
 * Decides whether a shop is locked by comparing a record date string with the current date taken
 * from Cache.dataCache. Both strings are read by position as four year digits, two month digits at
 * offsets 5–6 and two day digits at offsets 8–9. A string shorter than 10 characters throws
 * StringIndexOutOfBoundsException, and non-digits at those offsets throw NumberFormatException.
 */
package com.quarero.menuishopdisplay.util;

import com.quarero.menuishopdisplay.constant.Cache;

public class DateCompareUtil {
	/** 是否锁定店铺的逻辑判断 */
	public boolean compare(String time, int year, int month, int day) {
		int timeYear = Integer.parseInt(time.substring(0, 4));
		String timeMonthStr = time.substring(5, 7);
		if (timeMonthStr.substring(0, 1).equals("0")) {
			timeMonthStr = timeMonthStr.substring(1, 2);
		}
		int timeMonth = Integer.parseInt(timeMonthStr);
		String timeDayStr = time.substring(8, 10);
		if (timeDayStr.substring(0, 1).equals("0")) {
			timeDayStr = timeDayStr.substring(1, 2);
		}
		int timeDay = Integer.parseInt(timeDayStr);
		//同年同月、当前未过20日，且记录日在10日之后或当前未过10日时不锁定
		if (year == timeYear && month == timeMonth && day <= 20 && (timeDay > 10 || day <= 10)) {
			return false;
		}
		return true;
	}
	
	/**获取当前年份*/
	public int getYear(){
		// Reads Cache.dataCache in the same layout that compare expects.
		return Integer.parseInt(Cache.dataCache.substring(0, 4));
	}
	
	/**获取当前月**/
	public int getMonth(){
		String month = Cache.dataCache.substring(5,7);
		if(month.substring(0, 1).equals("0")){
			month = month.substring(1,2);
		}
		return Integer.parseInt(month);
	}
	
	
	/**获取当前日期**/
	public int getDay(){
		String day = Cache.dataCache.substring(8,10);
		if(day.substring(0, 1).equals("0")){
			day = day.substring(1,2);
		}
		return Integer.parseInt(day);
	}
}
