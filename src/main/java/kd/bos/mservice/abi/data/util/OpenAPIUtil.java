/*
 * Converts strings to and from Base64 text over UTF-8, parses date and date-time strings with
 * per-thread formatters, and uses reflection to test whether any declared field of an object is
 * null or prints as an empty string. Checked failures are rethrown as OpenAPIException, with code
 * 2061102 for parse errors and 2061202 for reflection errors. The only shared state is the two
 * ThreadLocal formatters, which are created lazily the first time each thread uses them.
 */
package kd.bos.mservice.abi.data.util;

import com.kingdee.abi.data.exception.api.OpenAPIException;
import com.kingdee.abi.util.StackTraceUtil;
import com.kingdee.abi.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/** 
 * 工具类 
 *  
 *
 */  
public class OpenAPIUtil {
    /** 
     * 从string格式的url解码成原来格式的解码url, 
     *  
     * @param url 
     *            string格式的url 
     * @return string格式的url解码 
     * @throws OpenAPIException 
     */  
    public static String decodeUrl(String url)  throws OpenAPIException {  
        try {  
            // No URL escaping happens here: the input is Base64 text, and the decoded bytes are
            // read as UTF-8, so for example "aGk=" gives back "hi".
            return new String(Base64.decodeBase64(url), "UTF-8");  
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so in practice this branch is not reached.
            throw new OpenAPIException(StackTraceUtil.getStackTrace(e.fillInStackTrace()));  
        }  
    }  
  
    /** 
     * 将url转换成转码后string格式的url 
     *  
     * @param url 
     *            格式的url 
     * @return string格式的url 
     * @throws OpenAPIException 
     */  
    public static String encodeUrl(String url)  throws OpenAPIException {  
        try {  
            // The string is turned into UTF-8 bytes and then into standard Base64, so "hi" becomes
            // "aGk="; a null url throws NullPointerException from getBytes rather than
            // OpenAPIException.
            return new String(Base64.encodeBase64(url.getBytes("UTF-8")), "UTF-8");  
        } catch (UnsupportedEncodingException e) {  
        	throw new OpenAPIException(StackTraceUtil.getStackTrace(e.fillInStackTrace()));  
        }  
    }  
    //线程安全的SimpleDateFormat
	private static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {  
	    protected DateFormat initialValue() {  
	          return new SimpleDateFormat("yyyy-MM-dd");  
	    }  
	};  
	private static final ThreadLocal<DateFormat> dateTimeFormat = new ThreadLocal<DateFormat>() {  
	    protected DateFormat initialValue() {  
	          return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    }  
	};
	/**
	 * 以yyyy-MM-dd HH:mm:ss格式解析日期时间
	 * @param asString
	 * @return
	 * @throws OpenAPIException
	 */
	public static Date parseDateTime(String asString) throws OpenAPIException {
		// Input that StringUtils.isNotBlank rejects returns null instead of throwing, unlike
		// parseDate.
		if(StringUtils.isNotBlank(asString)){
			try {
				// DateFormat.parse reads from the start and ignores trailing text, and
				// SimpleDateFormat is lenient by default, so a month of 13 rolls into the next
				// year instead of failing.
				return dateTimeFormat.get().parse(asString);
			} catch (ParseException e) {
				 throw new OpenAPIException(2061102, asString + "parse Date error");
			}
		}
		return null;
	
	}
	/**
	 * 以yyyy-MM-dd格式解析日期
	 * @param asString
	 * @return
	 * @throws OpenAPIException
	 */
	public static Date parseDate(String asString) throws OpenAPIException {
		try {
			// There is no blank check here, so an empty string fails to parse and is rethrown with
			// code 2061102.
			return dateFormat.get().parse(asString);
		} catch (ParseException e) {
			 throw new OpenAPIException(2061102, asString + "parse Date error");
		}
	}
	/**
	 * 检查对象每个属性是否为空
	 * @param obj 检查的对象
	 * @return 是否有属性为空
	 * @throws OpenAPIException
	 */
	public static boolean checkPropertyValueIsNull(Object obj) throws OpenAPIException{
		// A null object counts as having an empty property.
		if(obj == null) return true;
		// getDeclaredFields returns only this class's own fields, static ones included; inherited
		// fields are not checked.
		Field[] fields = obj.getClass().getDeclaredFields();
		return checkFieldsValue(fields,obj);
	}
	private static boolean checkFieldsValue(Field[] fields,Object obj) throws OpenAPIException {
		for(Field f : fields){
			try {
                    f.setAccessible(true);
                    // The method returns at the first empty field, and emptiness is judged by
                    // toString: a String field holding "" counts as empty, while an int 0 does
                    // not, because "0" is not empty.
                    if (f.get(obj) == null || f.get(obj).toString().isEmpty()) {
                        return true;
                    }
                    f.setAccessible(false);
				
			} catch (IllegalArgumentException e) {
				throw new OpenAPIException(2061202, StackTraceUtil.getStackTrace(e.fillInStackTrace()));
			} catch (IllegalAccessException e) {
				throw new OpenAPIException(2061202, StackTraceUtil.getStackTrace(e.fillInStackTrace()));
			}	
		}
		return false;
	}
}
