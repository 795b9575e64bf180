/*
 * The parameters and the key are joined and hashed as UTF-8, and the 16-byte digest becomes 32 hex
 * digits.
 */
package com.dallania.sdkbridge.util;

import com.dallania.sdkbridge.order.OrderConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The sign is the lower-case hex MD5 of the parameter string followed by OrderConfig.SECRET_KEY.
 */
public class SignUtil
{
	public static String GetSign( String params )
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest((params + OrderConfig.SECRET_KEY).getBytes(StandardCharsets.UTF_8));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest)
			{
				// b & 0xff gives a value from 0 to 255, and %02x keeps the leading zero, so 0x0a
				// becomes "0a".
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		}catch( NoSuchAlgorithmException e )
		{
			throw new IllegalStateException(e);
		}
	}
}
