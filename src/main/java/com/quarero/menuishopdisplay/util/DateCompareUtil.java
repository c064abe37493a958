package com.quarero.menuishopdisplay.util;

import com.quarero.menuishopdisplay.constant.Cache;

public class DateCompareUtil {
	/** 是否锁定店铺的逻辑判断 */
	public boolean compare(String time, int year, int month, int day) {
		int year1 = Integer.parseInt(time.substring(0, 4));
		String monthl = time.substring(5, 7);
		if (monthl.substring(0, 1).equals("0")) {
			monthl = monthl.substring(1, 2);
		}
		int month1 = Integer.parseInt(monthl);
		String day1 = time.substring(8, 10);
		if (day1.substring(0, 1).equals("0")) {
			day1 = day1.substring(1, 2);
		}
		int day2 = Integer.parseInt(day1);
		//同年同月、当前未过20日，且记录日在10日之后或当前未过10日时不锁定
		if (year == year1 && month == month1 && day <= 20 && (day2 > 10 || day <= 10)) {
			return false;
		}
		return true;
	}
	
	/**获取当前年份*/
	public int getYear(){
		int year = Integer.parseInt(Cache.dataCache.substring(0, 4));
		return year;
	}
	
	/**获取当前月**/
	public int getMonth(){
		String month2 = Cache.dataCache.substring(5,7);
		if(month2.substring(0, 1).equals("0")){
			month2 = month2.substring(1,2);
		}
		int month1 = Integer.parseInt(month2);
		return month1;
	}
	
	
	/**获取当前日期**/
	public int getDay(){
		String day2 = Cache.dataCache.substring(8,10);
		if(day2.substring(0, 1).equals("0")){
			day2 = day2.substring(1,2);
		}
		int day1 = Integer.parseInt(day2);
		return day1;
	}
}
