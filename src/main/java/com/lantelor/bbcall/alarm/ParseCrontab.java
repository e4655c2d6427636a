package com.lantelor.bbcall.alarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Parses a six-field crontab (minute hour day month week year) into one list of allowed values per
 * field. A time matches when each of its parts is in the matching list.
 */
public class ParseCrontab {
	//日志
	private final static String TAG = "ParseCrontab";

	//预置时间片断下标值
	public final static int MINUTE_INDEX = 0;
	public final static int HOUR_INDEX = 1;
	public final static int DAY_INDEX = 2;
	public final static int MONTH_INDEX = 3;
	public final static int WEEK_INDEX = 4;
	public final static int YEAR_INDEX = 5;
	/**
	 * Number of fields. A parsed crontab must have exactly this many lists to match.
	 */
	public final static int MAX_SIZE = 6;

	//预置正则表达式
	//"^[0-9]+$":    匹配数值
	//"^[0-9]+([,][0-9]+)+$":    匹配数值列表 ，号分隔
	//"^\*$":    匹配 * 星号
	//"^\*\/[0-9]+$":    匹配 *（通配符） / 步进值
	//"^[0-9]+[\-][0-9]+$":    匹配 数值-数值
	//"^[0-9]+[\-][0-9]+[\/][0-9]+$":    匹配 数值-数值/步进值 
	//"^([0-9]+[\-][0-9]+[\/][0-9]+)([,][0-9]+)+$":    匹配 数值-数值/步进值,数值,数值
	private static String[] PATTEN = new String[] {"^[0-9]+$","^[0-9]+([,][0-9]+)+$","^\\*$","^\\*\\/[0-9]+$",
		"^[0-9]+[\\-][0-9]+$","^[0-9]+[\\-][0-9]+[\\/][0-9]+$","^([0-9]+[\\-][0-9]+[\\/][0-9]+)([,][0-9]+)+$"};

	/*
	 * 
	 * crontab时间分片解析
	 * 
	 */

	/**
	 * 将时间戳转换成时间列表
	 * @param time_stamp_int 时间戳
	 * @return 时间列表
	 */
	public static List<Integer> get_struct_time(long time_stamp_int){
		// The list order follows the *_INDEX constants.
		List<Integer> res = new ArrayList<Integer>();

		Calendar timeCal = Calendar.getInstance();
		timeCal.setTimeInMillis(time_stamp_int);
		
		int minute = timeCal.get(Calendar.MINUTE);  
		int hour = timeCal.get(Calendar.HOUR_OF_DAY);
		if(24 == hour){
			hour = 0;
		}
		int date = timeCal.get(Calendar.DATE);   
		// Month becomes 1-12 and weekday becomes 0 (Sunday) to 6, matching the ranges in
		// time_limit.
		int month = timeCal.get(Calendar.MONTH)+1;   //0-11
		int week = timeCal.get(Calendar.DAY_OF_WEEK)-1;	//星期日开始 0-6
		int year = timeCal.get(Calendar.YEAR); 
		
		res.add(minute);
		res.add(hour);
		res.add(date);
		res.add(month);
		res.add(week);
		res.add(year);
		return res;
	}

	/*
	 * 
	 * 日期时间正则表达式解析处理
	 * 
	 */
	/**
	 * 正则表达式匹配
	 * @param patten 表达式
	 * @param cont 匹配对象
	 * @return 匹配结果
	 */
	private static boolean match_cont(String patten,String cont){
		return Pattern.matches(patten, cont);
	}

	/**
	 * 匹配数值
	 * @param val 匹配数值
	 * @param MIN_RANGE 允许的最小值
	 * @param MAX_RANGE 允许的最大值
	 * @return 解析的返回结果
	 */
	private static List<Integer> handle_num(String val,int MIN_RANGE,int MAX_RANGE){
		List<Integer> res = new ArrayList<Integer>();

		// An out-of-range value gives an empty list, so that field can never match.
		int nVal = Integer.parseInt(val);
		if(nVal >= MIN_RANGE && nVal <= MAX_RANGE){
			res.add(nVal);
		}

		return res;
	}

	/**
	 * 匹配数值列表
	 * @param nList 列表
	 * @param MIN_RANGE 允许的最小值
	 * @param MAX_RANGE 允许的最大值
	 * @return 解析的返回结果
	 */
	private static List<Integer> handle_nlist(String nList,int MIN_RANGE,int MAX_RANGE){
		List<Integer> res = new ArrayList<Integer>();

		String[] val_list = nList.split(",");
		for(int i=0;i<val_list.length;i++){
			if(!val_list.equals("")){
				int val = Integer.valueOf(val_list[i]);
				if(val >= MIN_RANGE && val <= MAX_RANGE){
					res.add(val);
				}
			}
		}

		return res;
	}

	/**
	 * 匹配通配符 *
	 * @param val 匹配值: val = "*"
	 * @param MIN_RANGE 允许的最小值
	 * @param MAX_RANGE 允许的最大值
	 * @return 解析的返回结果
	 */
	private static List<Integer> handle_star(String val,int MIN_RANGE,int MAX_RANGE){
		List<Integer> res = new ArrayList<Integer>();

		if(val.equals("*")){
			// Expands to every value in the range; for the week field that is 0..6.
			for(int tmp_val = MIN_RANGE;tmp_val <= MAX_RANGE;tmp_val++){
				res.add(tmp_val);
			}
		}

		return res;
	}

	/**
	 * 匹配通配符 *  加步进值 星号/步进值
	 * @param val 匹配条件: val = "*\\/[0-9]+"
	 * @param MIN_RANGE 允许的最小值
	 * @param MAX_RANGE 允许的最大值
	 * @return 解析的返回结果
	 */
	private static List<Integer> handle_starnum(String val,int MIN_RANGE,int MAX_RANGE){
		List<Integer> res = new ArrayList<Integer>();

		String[] tmp = val.split("/");
		int val_step = Integer.parseInt(tmp[1]);
		//步进值至少为1
		if(val_step >= 1){
			int val_tmp = MIN_RANGE;
			while(val_tmp<=MAX_RANGE){
				res.add(val_tmp);
				val_tmp += val_step;
			}
		}

		return res;
	}

	/**
	 * 匹配范围格式 数值-数值
	 * @param val 值   条件: "^[0-9]+[\\-][0-9]+$"
	 * @param MIN_RANGE 允许的最小值
	 * @param MAX_RANGE 允许的最大值
	 * @return 解析的返回结果
	 */
	private static List<Integer> handle_range(String val,int MIN_RANGE,int MAX_RANGE){
		List<Integer> res = new ArrayList<Integer>();

		String[] tmp = val.split("-");
		int range1 = Integer.parseInt(tmp[0]);
		int range2 = Integer.parseInt(tmp[1]);
		//数值不能为负
		int tmp_val = range1;
		// Stops at MAX_RANGE; the lower end is not checked against MIN_RANGE. A reversed range
		// such as "5-2" gives an empty list.
		if(range1>=0){
			while(tmp_val<=range2 && tmp_val<=MAX_RANGE) {
				res.add(tmp_val++);
			}
		}

		return res;
	}

	/**
	 * 匹配范围格式 数值-数值/步进值 "^[0-9]+[\\-][0-9]+[\\/][0-9]+$"
	 * @param val 匹配值
	 * @param MIN_RANGE 允许的最小值
	 * @param MAX_RANGE 允许的最大值
	 * @return 解析的返回结果
	 */
	private static List<Integer> handle_rangedv(String val,int MIN_RANGE,int MAX_RANGE){
		List<Integer> res = new ArrayList<Integer>();

		String[] tmp = val.split("/");
		String[] range2 = tmp[0].split("-");
		int val_start = Integer.parseInt(range2[0]);
		int val_end = Integer.parseInt(range2[1]);
		int val_step = Integer.parseInt(tmp[1]);
		//步进值至少为1
		if(val_step>=1 && val_start>=0){
			int val_tmp = val_start;
			while(val_tmp<=val_end && val_tmp<=MAX_RANGE){
				res.add(val_tmp);
				val_tmp += val_step;
			}
		}

		return res;
	}

	/**
	 * 正则表达式对应的处理函数
	 * @param index 表达式索引，根据预设表达式进行匹配
	 * @param val 要匹配的值
	 * @param MIN_RANGE 允许的最小值
	 * @param MAX_RANGE 允许的最大值
	 * @return 解析的返回结果
	 */
	//根据PATTEN 转入的正则列表序号对应的另外一种处理方式，第零个就是直接输出
	private static List<Integer> PATTEN_HANDLER(int index,String val,int MIN_RANGE,int MAX_RANGE){
		List<Integer> res = null;

		// "^[0-9]+$":    匹配数值
		// "^[0-9]+([,][0-9]+)+$":    匹配数值列表 ，号分隔
		// "^\*$":    匹配 * 星号
		// "^\*\/[0-9]+$":    匹配 *（通配符） / 步进值
		// "^[0-9]+[\-][0-9]+$":    匹配 数值-数值
		// "^[0-9]+[\-][0-9]+[\/][0-9]+$":    匹配 数值-数值/步进值
		// "^([0-9]+[\-][0-9]+[\/][0-9]+)([,][0-9]+)+$":    匹配 数值-数值/步进值,数值,数值
		switch(index){
		// The case numbers are indices into PATTEN, so reordering PATTEN changes which handler
		// runs.
		case 0:
			//匹配数值
			res = handle_num(val,MIN_RANGE,MAX_RANGE);
			break;
		case 1:
			//匹配数值列表 ，号分隔
			res = handle_nlist(val,MIN_RANGE,MAX_RANGE);
			break;
		case 2:
			//匹配 * 星号
			res = handle_star(val,MIN_RANGE,MAX_RANGE);
			break;
		case 3:
			//匹配 * step
			res = handle_starnum(val,MIN_RANGE,MAX_RANGE);
			break;
		case 4:
			//匹配 range 范围
			res = handle_range(val,MIN_RANGE,MAX_RANGE);
			break;
		case 5:
			//匹配 数值-数值/步进值
			res = handle_rangedv(val,MIN_RANGE,MAX_RANGE);
			break;
		case 6:
			//匹配 数值-数值/步进值,数值,数值
			String[] temp = val.split(",");
			res = handle_rangedv(temp[0],MIN_RANGE,MAX_RANGE);
			if(temp.length>1){
				for(int i=1;i<temp.length;i++){
					res.addAll(handle_num(temp[i],MIN_RANGE,MAX_RANGE));
				}
			}
			break;
		default:
			break;
		}

		return res;
	}

	/**
	 * 配置解析
	 * @param conf 配置
	 * @param MIN_RANGE 对应配置的允许最小值
	 * @param MAX_RANGE 对应配置的允许最大值
	 * @return 配置解析的实际整数列表
	 */
	private static List<Integer> parse_conf(String conf,int MIN_RANGE,int MAX_RANGE){

		List<Integer> res = new ArrayList<Integer>();
		// The string is split on commas before any pattern is matched. Empty pieces are skipped.
		String[] conf_list = conf.trim().split(",");

		List<String> other_conf = new ArrayList<String>();
		List<Integer> number_conf = new ArrayList<Integer>();
		for(String conf_val:conf_list){
			if(!conf_val.equals("")){
				boolean match_flag = match_cont(PATTEN[0],conf_val);
				if(match_flag){
					// Plain numbers are added as written, without the range check that the
					// handlers apply.
					number_conf.add(Integer.parseInt(conf_val));
				}else{
					other_conf.add(conf_val);
				}
			}
		}

		//处理非数字的正则表达式
		if(!other_conf.isEmpty()){
			List<Integer> r;
			for(String conf_val:other_conf){
				for(int i=0;i<PATTEN.length;i++){
					boolean match_flag = match_cont(PATTEN[i],conf_val);
					if(match_flag){
						r = PATTEN_HANDLER(i,conf_val,MIN_RANGE,MAX_RANGE);
						// A piece is tried against every pattern, and each pattern that matches
						// adds its values.
						res.addAll(r);
					}
				}
			}
		}
		//处理数字的正则表达式
		if(!number_conf.isEmpty()){
			// The result may hold duplicates and is unordered. Callers only use contains().
			res.addAll(number_conf);
		}

		return res;
	}

	/**
	 * 解析crontab时间
	 * @param conf_string 原始配置，通常是5个空格或者6个空格分开的数字，符号或者正则表达式
	 * @return 解析后的配置
	 */
	private static List<List<Integer>> parse_crontab_time(String conf_string){
		List<List<Integer>> crontab_range = new ArrayList<List<Integer>>();

		List<String> clist = new ArrayList<String>();
		//crontab一般有五位或者六位数字，这里目前处理的是六位数字的情况
		int conf_length = MAX_SIZE;
		// Splits on single spaces and skips empty pieces left by repeated spaces. Fields beyond
		// the sixth are ignored, and fewer than six give an empty result.
		String[] tmp_list = conf_string.split(" ");

		for(String val:tmp_list){
			if(conf_length == clist.size()){
				break;
			}else{
				if(!val.equals("")){
					clist.add(val);
				}
			}
		}

		if(conf_length==clist.size()){
			// Allowed {min, max} per field, in *_INDEX order.
			int[][] time_limit = new int[][]{
					{0,59},
					{0,23},
					{1,31},
					{1,12},
					{0,6},
					{2000,2100}
					}; 

					int cindex = 0;
					for(String conf:clist){
						int MIN_RANGE = time_limit[cindex][0];
						int MAX_RANGE = time_limit[cindex][1];
						List<Integer> res_conf = parse_conf(conf,MIN_RANGE,MAX_RANGE);
						crontab_range.add(res_conf);
						cindex++;
					}
		}
		return crontab_range;
	}



	/**
	 * 判断 time_stamp_int 是否符合定时配置
	 * @param conf_string 配置文件，通常是6个空格区分开
	 * @param time_stamp_int 时间戳
	 * @return  是否满足条件
	 */
	public static boolean time_match_crontab(String conf_string,long time_stamp_int){
		List<Integer> time_struct = get_struct_time(time_stamp_int);
		List<List<Integer>> crontab_time = parse_crontab_time(conf_string); 
		// A malformed conf_string gives fewer than six lists, so the result is false.
		if(time_struct.size()==MAX_SIZE && MAX_SIZE==crontab_time.size()){
			for (int i=0;i<time_struct.size();i++){
				if(!crontab_time.get(i).contains(time_struct.get(i))){
					return false;
				}
			}
		}else{
			return false;
		}
		return true;
	}

	/**
	 * 判断日期是否符合定时配置
	 * @param conf_string 配置文件
	 * @param day 日
	 * @param month 月
	 * @param week 周
	 * @param year 年
	 * @return 是否满足条件
	 */
	public static boolean date_match_crontab(String conf_string,Integer day,Integer month,Integer week,Integer year){
		List<List<Integer>> crontab_time = parse_crontab_time(conf_string);
		// conf_string needs six fields; otherwise the parsed list is empty and get throws
		// IndexOutOfBoundsException. Minute and hour are not checked.
		if(!crontab_time.get(DAY_INDEX).contains(day)){
			return false;
		}else if(!crontab_time.get(MONTH_INDEX).contains(month)){
			return false;
		}else if(!crontab_time.get(YEAR_INDEX).contains(year)){
			return false;
		}else if(!crontab_time.get(WEEK_INDEX).contains(week)){
			return false;
		}

		return true;
	}

	/**
	 * 判断日期时间是否符合定时配置
	 * @param conf_string 配置文件
	 * @param minute 分钟
	 * @param hour 小时
	 * @param day 日
	 * @param month 月
	 * @param year 年
	 * @return 是否满足条件
	 */
	public static boolean datetime_match_crontab(String conf_string,Integer minute,Integer hour,Integer day,Integer month,Integer year){
		List<List<Integer>> crontab_time = parse_crontab_time(conf_string);
		// The week field is not checked, and the six-field precondition above applies here too.
		if(!crontab_time.get(MINUTE_INDEX).contains(minute)){
			return false;
		}else if(!crontab_time.get(HOUR_INDEX).contains(hour)){
			return false;
		}else if(!crontab_time.get(DAY_INDEX).contains(day)){
			return false;
		}else if(!crontab_time.get(MONTH_INDEX).contains(month)){
			return false;
		}else if(!crontab_time.get(YEAR_INDEX).contains(year)){
			return false;
		}

		return true;
	}

}
