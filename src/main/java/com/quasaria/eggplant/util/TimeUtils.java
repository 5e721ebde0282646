/*
 * Pads hour or minute strings for display and computes the minute difference between two clock
 * times.
 */
package com.quasaria.eggplant.util;

public class TimeUtils {

	/*
	 *格式话时间显示
	 * */
	public static final String timeModel(String time)
	{
		if(time!=null&&!"".equals(time))
		{
			// "7" becomes "07" and "12" stays as it is; non-numeric text throws
			// NumberFormatException.
			if(Integer.valueOf(time)<10)
			{
				time="0"+time;
			}
			else
			{
				time=""+time;
			}
		}
		else
		{
			time="";
		}
		return time;
	}
	
	/*
	 *计算时间差(分钟)
	 * */
	public static final String time_Value(String Hour1,String Hour2,String Minute1,String Minutel2)
	{
		String time="";
		if(Hour2!=null&&Hour1!=null&&Minute1!=null&&Minutel2!=null)
		{
			// Example: 9:50 to 11:05 gives 120 + 5 - 50 = 75. A second time earlier than the first
			// gives a negative result.
			int D_Value=(Integer.valueOf(Hour2)-Integer.valueOf(Hour1))*60;
			time=D_Value+Integer.valueOf(Minutel2)-Integer.valueOf(Minute1)+"";
		}
		else
		{
			time="";
		}
		return time;
	}
}
