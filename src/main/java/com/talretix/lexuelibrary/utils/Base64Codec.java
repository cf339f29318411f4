/*
 * Converts bytes to standard Base64 text with '=' padding and back, using two lookup tables filled
 * once in the static initializer. encode turns each 3-byte group into 4 characters and pads a
 * final partial group. decode first strips whitespace in place with compact, then reverses the
 * mapping, and only the last 4-character group may carry padding. Malformed input makes decode
 * return null instead of throwing.
 */
package com.talretix.lexuelibrary.utils;

/**
 * 用于Mime的Base64加解密
 */
public class Base64Codec {

	
	// 解码表
	private static final byte[] DECODE_TABLE = new byte[128];
	
	// 编码表
	private static final char[] ENCODE_TABLE = new char[64];
	
	static { 
		// 初始化解码表
		int i, j;
		// Every slot starts at -1, so any character not assigned below, '=' included, fails
		// isValidBase64Char.
		for (i = 0; i < 128; i++) DECODE_TABLE[i] = -1;
		for (i = 'Z'; i >= 'A'; i--) DECODE_TABLE[i] = (byte) (i - 'A');
		for (i = 'z'; i >= 'a'; i--) DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		for (i = '9'; i >= '0'; i--) DECODE_TABLE[i] = (byte) (i - '0' + 52);
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
		
		// 初始化编码表
        for (i = 0; i <= 25; i ++ ) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }
        for (i = 26, j = 0; i <= 51; i ++, j ++ ) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }
        for (i = 52, j = 0; i <= 61; i ++, j ++ ) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';

	}
	
	/**
	 * 判断空白字符
	 */
	private static boolean isWhitespace(char ch) {
		return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
	}
	
	/**
	 * 判断非法字符
	 */
	private static boolean isValidBase64Char(char ch) {
		// The ch < 128 test runs first, so a non-ASCII character returns false instead of indexing
		// past the 128-entry table.
		return ch < 128 && DECODE_TABLE[ch] != -1;
	}
	
	/**
	 * 判断结束字符
	 */
	private static boolean isPadding(char ch) {
		return ch == '=';
	}
	
	/*
	 * 去除空白字符
	 */
	private static int compact(char[] chars) {
		if (chars == null) return 0;

		int i = 0;		// 原数组位置
		int j = 0;		// 新数组位置
		for (int len = chars.length; i < len; ++i) {
			if (!isWhitespace(chars[i]))
				chars[j++] = chars[i];
		}
		
		// Slots from j onward keep stale characters, and decode reads only the first j.
		return j;
	}
	
	/*
	 * 编码
	 */
	public static String encode(byte[] bytes) {
		if (bytes == null) return null;
		
		int dataBits = bytes.length * 8;			// 数据总位数
		if (dataBits == 0) return "";
		
		// fillBits is the bit count of the bytes left after the whole 3-byte groups. For 4 input
		// bytes there are 32 bits, so fillBits is 8, dataChars is 1 and blockChars is 2, giving 8
		// output characters.
		int fillBits = dataBits % 24;				// 填充字节的位数 0或8或16
		int dataChars = dataBits / 24;				// 完整的3字节组数
		int blockChars = fillBits != 0 ? dataChars + 1 : dataChars;
		char[] out = new char[blockChars * 4];		// 编码后结果字符数组
		
		// 处理3个连续数据字节，分割成4个base64字节
		int i = 0, j = 0, outIndex = 0;
		while (i < dataChars) {
			byte b0 = bytes[j++];
			byte b1 = bytes[j++];
			byte b2 = bytes[j++];
			
			// 取5、6、7、8位(0-3)
			byte b01 = (byte) (b1 & 0x0f);
			
			// 取7、8位(0-1)
			byte b02 = (byte) (b0 & 0x03);
			
			// 取1-6位(6-0)
			byte b03 = (byte) ((b0 & 0x80) == 0 ? b0 >> 2 : (b0 >> 2) ^ 0xc0);
			
			// 取1、2、3、4位(4-1)
			byte b11 = (byte) ((b1 & 0x80) == 0 ? b1 >> 4 : (b1 >> 4) ^ 0xf0);
			
			// 取1、2位(1、0) 
			byte b21 = (byte) ((b2 & 0x80) == 0 ? b2 >> 6 : (b2 >> 6) ^ 0xfc);
			
			// The XORs above clear the copies of the sign bit that >> brings in for a negative
			// byte, which keeps every index in 0..63: (byte) 0x80 >> 2 is -32, and XOR 0xc0 leaves
			// index 32. For input "Man" (0x4D 0x61 0x6E) the four indices are 19, 22, 5 and 46,
			// giving "TWFu".
			out[outIndex++] = ENCODE_TABLE[b03];
			out[outIndex++] = ENCODE_TABLE[b11 | (b02 << 4)];
			out[outIndex++] = ENCODE_TABLE[(b01 << 2) | b21];
			out[outIndex++] = ENCODE_TABLE[b2 & 0x3f];
			i++;
		}
		
		// 处理剩下的1个字节
		if (fillBits == 8) {
			byte b0 = bytes[j];
			byte b02 = (byte) (b0 & 0x03);
			byte b03 = (byte) ((b0 & 0x80) == 0 ? b0 >> 2 : (b0 >> 2) ^ 0xc0);
			
			out[outIndex++] = ENCODE_TABLE[b03];
			// The byte's two low bits become the top of a 6-bit index. "M" (0x4D) gives indices 19
			// and 16, so the output is "TQ==".
			out[outIndex++] = ENCODE_TABLE[b02 << 4];
			out[outIndex++] = '=';
			out[outIndex++] = '=';
		}
		// 处理剩下的2个字节
		else if (fillBits == 16) {
			byte b0 = bytes[j++];
			byte b1 = bytes[j++];
			
			// 取5、6、7、8位(0-3)
			byte b01 = (byte) (b1 & 0x0f);
			
			// 取7、8位(0-1)
			byte b02 = (byte) (b0 & 0x03);
			
			// 取1-6位(6-0)
			byte b03 = (byte) ((b0 & 0x80) == 0 ? b0 >> 2 : (b0 >> 2) ^ 0xc0);
			
			// 取1、2、3、4位(4-1)
			byte b11 = (byte) ((b1 & 0x80) == 0 ? b1 >> 4 : (b1 >> 4) ^ 0xf0);
	
			out[outIndex++] = ENCODE_TABLE[b03];
			out[outIndex++] = ENCODE_TABLE[b11 | (b02 << 4)];
			out[outIndex++] = ENCODE_TABLE[b01 << 2];
			out[outIndex++] = '=';
		}
		
		return new String(out);
	}
	
	/*
	 * 解码
	 */
	public static byte[] decode(String code) {
		if (code == null) return null;
		
		char[] chars = code.toCharArray();			
		int len = compact(chars);			// 去除空白字符
		
		// Each group has four characters, padding included, so any other length is rejected. An
		// all-whitespace string passes this check and returns an empty array.
		if (len % 4 != 0)  return null;		// 字符数不是4的倍数，非法
	
		int dataChars = len / 4;			// 4字符组数
		if (dataChars == 0) return new byte[0];
		
		// 解码4个字符，转换成3个字节
		byte[] out = new byte[3 * dataChars];
		int i = 0, j = 0, outIndex = 0;
		byte b0, b1, b2, b3;
		// Stops one group early, because the last group is the only one allowed to hold '=' and is
		// decoded below.
		for (; i < dataChars - 1; i++) {
			char ch0 = chars[j++];
			char ch1 = chars[j++];
			char ch2 = chars[j++];
			char ch3 = chars[j++];
			
			if (!isValidBase64Char(ch0) || !isValidBase64Char(ch1) || 
					!isValidBase64Char(ch2) || !isValidBase64Char(ch3)) 
				return null;
			
			b0 = DECODE_TABLE[ch0];
			b1 = DECODE_TABLE[ch1];
			b2 = DECODE_TABLE[ch2];
			b3 = DECODE_TABLE[ch3];
			out[outIndex++] = (byte) (b0 << 2 | (b1 & 0x30) >> 4);		// 取6位(来自b0) 2位(来自b1)
			out[outIndex++] = (byte) (((b1 & 0x0f) << 4) | ((b2 & 0x3c) >> 2));		// 取4位(来自b1) 4位(来自b2)
			out[outIndex++] = (byte) (b2 << 6 | b3);				// 取2位(来自b2) 6位(来自b3)
		}
		
		// 解码剩下的四个字符
		byte last[] = new byte[3];
		
		char ch0 = chars[j++];
		if (!isValidBase64Char(ch0)) return null;
		char ch1 = chars[j++];
		if (!isValidBase64Char(ch1)) return null;
		
		b0 = DECODE_TABLE[ch0];
		b1 = DECODE_TABLE[ch1];
		
		char ch2 = chars[j++];
		char ch3 = chars[j++];
		
		// 四位全是合法的base64字节
		if (isValidBase64Char(ch2) && isValidBase64Char(ch3)) {
			b2 = DECODE_TABLE[ch2];
			b3 = DECODE_TABLE[ch3];
			last[0] = (byte) (b0 << 2 | (b1 & 0x30) >> 4);			
			last[1] = (byte) (((b1 & 0x0f) << 4) | ((b2 & 0x3c) >> 2));			
			last[2] = (byte) (b3 | b2 << 6);	
		}
		// 后两位为结束标记
		else if (isPadding(ch2) && isPadding(ch3)) {
			// With "xx==" the 12 bits yield one byte, so the low 4 bits of b1 must be zero. For
			// "TQ==", b1 is 16, the check passes, and the byte is 19 << 2 | 1 = 77, 'M'.
			if ((b1 & 0xf) != 0) return null;		// 最后四位必须是全0
			// outIndex equals 3 * i here, since each loop pass wrote three bytes.
			byte tail[] = new byte[3 * i + 1];
			System.arraycopy(out, 0, tail, 0, 3 * i);
			tail[outIndex] = (byte) (b0 << 2 | (b1 & 0x30) >> 4);
			return tail;
		}
		// 后一位为结束标记
		else if (!isPadding(ch2) && isPadding(ch3)) {
			b2 = DECODE_TABLE[ch2];
			// One '=' leaves 18 bits for two bytes, so the two spare bits of b2 must be zero.
			if ((b2 & 0x3) != 0) return null;		// 最后两位必须是全0
			byte tail[] = new byte[3 * i + 2];
			System.arraycopy(out, 0, tail, 0, 3 * i);
			
			tail[outIndex] = (byte) (b0 << 2 | (b1 & 0x30) >> 4);
			tail[outIndex + 1] = (byte) (((b1 & 0x0f) << 4) | ((b2 & 0x3c) >> 2));
		
			return tail;
		}
		// 不是结束标记，非法
		else {
			 return null;
		}
		
		byte result[] = new byte[3 * i + 3];
		System.arraycopy(out, 0, result, 0, 3 * i);
		System.arraycopy(last, 0, result, outIndex, 3);
		
		
		return result;
	}	    
}
