package com.ixvoza.wifimonitor;

public class Base64 {
    /**
     * The 64 valid Base64 values.
     */
    private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Translates a Base64 character to its 6-bit value.
     */
    private static int[] toInt = new int[128];
    static {
        for (int i= 0; i<ALPHABET.length; i++)
            toInt[ALPHABET[i]]= i;
    }
    
    public static String encodeBytes(byte[] ba) {
    	int aLen = ba.length;
    	int numFullGroups = aLen/3;
    	int numTrailingBytes = aLen %3;
    	char[] msg = new char[ (numFullGroups + (numTrailingBytes!=0 ? 1 : 0)) * 4];
    	int inCursor = 0; int outCursor = 0;
    	for( int i = 0; i < numFullGroups; i++) {
       		int byte0 = ba[inCursor++];
    		int byte1 = ba[inCursor++];
    		int byte2 = ba[inCursor++];
    		msg[outCursor++] = ALPHABET[ (byte0 >> 2) & 0x3f];
    		msg[outCursor++] = ALPHABET[ (((byte0 <<4) | ((byte1 & 0xff) >> 4))) & 0x3f];
    		msg[outCursor++] = ALPHABET[ ((byte1 << 2) | ((byte2 & 0xff) >> 6)) & 0x3f];
    		msg[outCursor++] = ALPHABET[ byte2 & 0x3f];
    	}
    	switch (numTrailingBytes) {
    	case 1: {
        	int byte0 = ba[inCursor++];
  			msg[outCursor++] = ALPHABET[ (byte0 >> 2) & 0x3f];
  			msg[outCursor++] = ALPHABET[ (byte0 <<4) & 0x3f];
 			msg[outCursor++] = '=';
 			msg[outCursor++] = '=';
    	}
    	break;
    	case 2: {
    		int byte0 = ba[inCursor++];
    		int byte1 = ba[inCursor++];
   			msg[outCursor++] = ALPHABET[ (byte0 >> 2) & 0x3f];
   			msg[outCursor++] = ALPHABET[ (((byte0 <<4) | (byte1 & 0xff) >> 4)) & 0x3f];
   			msg[outCursor++] = ALPHABET[ (byte1 << 2) & 0x3f];
  			msg[outCursor++] = '=';
    	}
    	break;
    	}
    	return new String(msg);
    }
    
    /**
     * Decodes a byte array containing Base64 text into
     * a byte array.
     * 
     * @param ibuf input buffer (not null)
     * @return A new byte array containing the decoded data bytes
     */
    public static byte[] decodeBytes(final byte[] ibuf) {
    	String decoded = new String(ibuf);
    	return decode(decoded);
    }

    public static byte[] decode(final String s) {
        boolean lastTwoChars= s.endsWith("==");
        boolean lastChar= !lastTwoChars && s.endsWith("=");
        byte[] buf= new byte[s.length() *3/4 - (lastTwoChars ? 2 : (lastChar ? 1 : 0 ))];
        int i= 0, j= 0;
        while (i < s.length()) {
            int c0= toInt[s.charAt(i)];
            int c1= toInt[s.charAt(i + 1)];
            // The first byte: all 6 bits of the first digit and the upper 2 bits of the second
            buf[j++]= (byte) (((c0 << 2) | (c1 >> 4)) & 0xff);
            if (j >= buf.length)
                break;
            int c2= toInt[s.charAt(i + 2)];
            // The second byte: the lower 4 bits of the second digit and the upper 4 bits of the third
            buf[j++]= (byte) (((c1 << 4) | (c2 >> 2)) & 0xff);
            if (j >= buf.length)
                break;
            // The third byte: the lower 2 bits of the third digit and all 6 bits of the fourth
            buf[j++]= (byte) (((c2 << 6) | toInt[s.charAt(i + 3)]) & 0xff);
            i += 4;
        }
        return buf;
    }
}
