/*
 * Builds and checks 18-digit numeric registration codes that bind a device string to an expiry
 * month in yyyyMM form. Generation takes a two-digit prefix from an MD5 of the current time. It
 * then derives an 8-digit check from the prefix plus the device string, encodes the month through
 * table rows chosen by the prefix, and adds two check digits over those parts. Validation splits a
 * code at the same fixed positions, recomputes both checks and decodes the month by reverse
 * lookup. Hashing goes through md5 or md5digital, which each render the 16-byte digest as 32
 * characters.
 */
package com.zensarel.utils;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 注册码工具。18位注册码由2位前缀、3位日期编码、1位校验码、8位设备号校验码、3位日期编码、1位校验码组成，
 * 日期编码解出后为有效期yyyyMM，精确到月。
 */
public class newMD5Utils {
	
	public static String getMD5s(String str_IMEI) {//算出的是大写的8位校验码
		
		String str_md5 ;
		str_md5 = md5(str_IMEI);
		return str_md5.substring(0, 8);
	}
	public static String getMD5s(String str_IMEI,int len) {//算出的是大写的len（1~32）位校验码
		
		// Capping at 32 keeps the substring end within the 32-character digest.
		len =Math.min(len, 32); 
		String str_md5 ;
		str_md5 = md5(str_IMEI);
		return str_md5.substring(0, len);
	}
	
	public static String getMD5d(String str_IMEI) {//算出的是纯数字的8位校验码
		String str_md5d ;
		str_md5d = md5digital(str_IMEI);
		return str_md5d.substring(0, 8);
	}
	
	public static String getMD5d(String str_IMEI, int len) {//算出的是纯数字的len(1~32)位校验码
		len =Math.min(len, 32); 
		
		String str_md5d ;
		str_md5d = md5digital(str_IMEI);
		return str_md5d.substring(0, len);
	}
	
	public static boolean isValidCodeS(String str_IMEI, String Code) {//比较大写8位校验码是否一致
		if (str_IMEI == null || Code == null){
			return false;
		}
		String codestr ;
		codestr = getMD5s(str_IMEI);
		if (Code.equals(codestr))
			return true;
		else
			return false;
	}
	
	public static boolean isValidCodeD(String str_IMEI, String Code) {//比较纯数字8位校验码是否一致
		if (str_IMEI == null ||  Code== null){
			return false;
		}
		String codestr ;
		codestr = getMD5d(str_IMEI);
		if (Code.equals(codestr))
			return true;
		else
			return false;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static DateFormat df=new SimpleDateFormat("yyyyMM");//有效期按月统计
	public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	/**
	 * Nibble values 10–15 map to digits 0–5, so the output is all digits but several digests can
	 * give the same string.
	 */
	public static final char[] HEX_DIGITS1 = {'0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', '0', '1', '2', '3', '4', '5'};
	// 日期编码表：第i位数字按第(index+i)%5行替换
	private static final String[][] HEX_DATE={ 
		{"2","0","3","6","7","9","8","1","4","5"},
		{"1","4","5","2","0","8","9","7","6","3"},
		{"3","5","6","2","0","4","8","9","7","1"}, 
		{"8","6","9","5","3","0","1","2","4","7"},
		{"9","8","7","6","2","1","5","4","3","0"}};
	/** 	
	 * @Title: getMD5d18
	 * @Description: 通过设备号和日期计算18位纯数字注册码
	 * @param IMEIstr, Datestr yyyyMM精确到月
	 * @return 算出的是纯数字的18位注册码
	 */
	public static String getMD5d18(String IMEIstr, String Datestr) {
		if (IMEIstr == null || Datestr == null){ return null;}	
		// The prefix is two digits from the MD5 of the current milliseconds, so repeated calls
		// with the same inputs usually give different codes; it salts both hashes and selects the
		// table rows.
		String md5dex=null,dex1="",dex2="",dex3="",dex4="";dex1=getMD5d(String.valueOf(System.currentTimeMillis()),2);
		dex2=getMD5d(dex1+IMEIstr);// 计算IMEI部分的校验码
		dex3=SetDateCode(dex1,Datestr);// 注册码中日期编码的处理
		dex4=getMD5d(dex1+dex2+dex3,2); // 计算效验码
		// Layout: 0–1 prefix, 2–4 first three date digits, 5 first check digit, 6–13 device check,
		// 14–16 last three date digits, 17 second check digit; Datestr must have six characters or
		// substring(3,6) throws.
		md5dex=dex1+dex3.substring(0,3)+dex4.substring(0,1)+dex2+dex3.substring(3,6)+dex4.substring(1,2);
		return md5dex;
	}
	
	private static String SetDateCode(String dex1, String Str) {
		// Digit i uses row (prefix%5 + i)%5; e.g. prefix "37" gives index 2, so a leading '2'
		// becomes HEX_DATE[2][2] = "6" and the next digit uses row 3; a non-digit character makes
		// Integer.valueOf throw.
		int index = Integer.valueOf(dex1)%5,indextmp=0;
		String D_code="";
		for (int i = 0; i < Str.length(); i++) {
				indextmp=(index + i)%5;
				D_code+=HEX_DATE[indextmp][Integer.valueOf(Str.substring(i, i + 1))];
		}
		return D_code;
	}
	
	/**
	 * Does not verify either check, so any 18-character code decodes.
	 */
	public static String getDateEncoded(String regcode18){//逆处理算出有效期yyyyMM
		String Str="";
		if (regcode18==null||regcode18.length()!=18){
			return "000000";
		}
		int index = Integer.valueOf(regcode18.substring(0, 2)).intValue() % 5;
		String dex3 = regcode18.substring(2, 5) + regcode18.substring(14, 17);
		// Each table row holds 0–9 once, so every encoded digit matches exactly one j; a non-digit
		// character matches none and shortens the result.
		for (int i = 0; i < dex3.length(); i++) {
			for (int j = 0; j <= 9; j++) {
				if (HEX_DATE[(index + i) % 5][j].toString().equals(dex3.substring(i, i + 1))) {
					Str += String.valueOf(j);
				}
			}
		}
		return Str;
	}
	// 逆处理算出有效期yyyyMM，确保不早于内置日期
	public static int getExpireDate(int buildinD,String regcode18){
		// A null or wrong-length code decodes to "000000", which parses to 0, so buildinD is
		// returned.
		int regD=Integer.valueOf(getDateEncoded(regcode18));
		if (regD >= buildinD) return regD;
		else 
			return buildinD;
	}
	
	/** 
	 * @Title: isValidRegcode18
	 * @Description: 验证18注册码 合法且未过期
	 * @param IMEIstr, regcode
	 * @return true该码可以注册，false无法注册
	 */
	public static Boolean isValidRegcode18(String IMEIstr, String regcode) {
		if (IMEIstr == null || regcode == null){
			return false;
		}
		if (regcode.length()!=18) return false;	
		// 先对输入注册码分拆
		String dex1=regcode.substring(0, 2),dex2=regcode.substring(6, 14),dex3=regcode.substring(2, 5) + regcode.substring(14, 17);
		String dex4=regcode.substring(5, 6) + regcode.substring(17, 18);//日期编码及校验码分解
		// 2) 首先确认设备号部分及校验码正确
		if (!dex2.equals(getMD5d(dex1+IMEIstr)))  return false;
		// The two check digits cover prefix, device check and the six encoded date digits
		// concatenated in generation order.
		if (!dex4.equals(getMD5d(dex1+dex2+dex3,2))) return false;
		// 3)获取该注册码日期编码解
		String Str="";
		int index = Integer.valueOf(dex1).intValue() % 5;
		for (int i = 0; i < dex3.length(); i++) {
			for (int j = 0; j <= 9; j++) {
				if (HEX_DATE[(index + i) % 5][j].toString().equals(dex3.substring(i, i + 1))) {
					Str += String.valueOf(j);
				}
			}
		}
		// 4)报注册码过期
		if (Integer.valueOf(Str).intValue()< Integer.valueOf(df.format(System.currentTimeMillis())).intValue()) return false;
		return true;
	}

	/** 
	 * @Title: isRegerestered
	 * @Description: 验证18注册码 合法
	 * @param IMEIstr, regcode
	 * @return true注册码拆分后合法，false注册码拆分后不合法
	 */
	public static Boolean isRegerestered(String IMEIstr, String regcode) {
		if (IMEIstr == null || regcode == null){
			return false;
		}
		if (regcode.length()!=18) return false;	
		// 先对输入注册码分拆
		String dex1=regcode.substring(0, 2),dex2=regcode.substring(6, 14),dex3=regcode.substring(2, 5) + regcode.substring(14, 17);
		String dex4=regcode.substring(5, 6) + regcode.substring(17, 18);//日期编码及校验码分解
		// 2) 首先确认设备号部分及校验码正确
		if (!dex2.equals(getMD5d(dex1+IMEIstr)))  return false;
		if (!dex4.equals(getMD5d(dex1+dex2+dex3,2))) return false;
		return true;
	}

	/**
	 * @see md5 计算大写32位md5值
	 */
	private static String md5(String Str) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// it.
			md5.update(Str.getBytes());
			byte[] messageDigest = md5.digest();
			// 取得的字符串是32位长的，如果不够，这里自动补零
			return toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// An empty string here makes the callers' substring calls throw.
		return "";
	}
	
	/**
	 * @see md5digital 计算纯数字32位md5值
	 */
	private static String md5digital(String Str) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(Str.getBytes());
			byte[] messageDigest = md5.digest();
			// 取得的字符串是32位长的，如果不够，这里自动补零
			return toHexDigital(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * @see toHexString 字母大写
	 */
	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking before the shift drops sign extension, keeping the index 0–15; e.g. byte
			// 0xA7 gives "A7" here and "07" in toHexDigital.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);// 除以16
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}
	
	/**
	 * @see toHexDigital 只含数字，A-F映射为0-5
	 */
	private static String toHexDigital(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS1[(b[i] & 0xf0) >>> 4]);// 除以16
			sb.append(HEX_DIGITS1[b[i] & 0x0f]);
		}
		return sb.toString();
	}
	
}
