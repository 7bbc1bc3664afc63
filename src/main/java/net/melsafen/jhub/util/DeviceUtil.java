/*
 * Reads hidden system properties by reflection, derives 15-digit numeric device ids, and converts
 * ASCII digits for display.
 */
package net.melsafen.jhub.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Locale;

public final class DeviceUtil {

	public static String getSystemProperty(String propName, String def) {
		try {
			// SystemProperties is not public API and is reached by reflection; any failure, such
			// as a missing class or method, returns def.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method method = systemProperties.getMethod("get", new Class[] { String.class, String.class });
			return (String) method.invoke(systemProperties, new Object[] { propName, def });
		} catch (Exception ex) {
			return def;
		}
	}

	public static String getFingerprintId() {
		String id;
		try {
			// BigInteger.mod is never negative, so even with a negative hashCode the value lies in
			// 0 to 10^13-1 and pads to 13 digits after "00", 15 characters in all.
			Long h = new BigInteger(android.os.Build.FINGERPRINT.getBytes()).multiply(BigInteger.valueOf(Build.FINGERPRINT.hashCode()))
					.mod(BigInteger.valueOf(10000000000000L)).longValue();
			id = String.format(Locale.US, "00%013d", h);
		} catch (Exception e) {
			id = "111111111111111";
		}
		return id;
	}

	public static String getDeviceId2(Context appContext) {
		String deviceId2 = null;

		try {
			TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId2 = telephonyManager.getDeviceId();
		} catch (Exception e) {
		}

		if (deviceId2 == null) {
			// fall back to a numeric id derived from the hardware serial
			deviceId2 = DeviceUtil.getSystemProperty("ro.serialno", DeviceUtil.getSystemProperty("ril.serialnumber", "000000000000000"));
			if (!"000000000000000".equals(deviceId2)) {
				char[] c = deviceId2.toCharArray();
				long t = 1;
				for (int i = 0; i < c.length; i++) {
					// Each char code times 10^i is added modulo 10^13. For example "AB" gives 1+65
					// = 66, then 66+660 = 726, so the result is 990000000000726.
					t = (long) (t + c[i] * Math.pow(10.0, i)) % 10000000000000L;
				}
				deviceId2 = String.format(Locale.US, "99%013d", t);
			}
		}
		return deviceId2;

	}

	public static String toPersianDigits(String s) {
		if (s != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < s.length(); i++) {
				char ch = s.charAt(i);
				// Adding 1728 moves '0' (U+0030) to U+06F0, the extended Arabic-Indic zero, and
				// likewise up to '9'. The output has one char per input char, so lengths and
				// indexes are unchanged.
				if (ch >= '0' && ch <= '9')
					ch += 1728;
				sb.append(ch);
			}
			return sb.toString();
		} else {
			return s;
		}
	}

}
