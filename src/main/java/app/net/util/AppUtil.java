/*
 * Static Android helpers for a VPN client that answer device-state questions, build the status-bar
 * notification, convert hex, byte and CRC values, and read text, browser or app details from the
 * platform. Most methods read a system service and swallow platform exceptions, returning a fixed
 * default instead. Several methods read shared static state from VpnSettings (its preferences,
 * device identifiers and MAC address string), so those values must be loaded before these methods
 * are called. Some results feed one another: bytesToHex gives getDeviceUuid its hex form,
 * formatDuration supplies buildQuotaMessage, and checkBlockedApps relies on matchWildcard.
 */
package app.net.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.format.Formatter;
import android.view.Display;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.h;

import cipher.CipherSpec;

import com.welvovio.sslvpncservice.AxMainActivity;
import com.welvovio.sslvpncservice.openssl.NativeCipher;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AppUtil
{
	/**
	 * Uppercase hex alphabet indexed by nibble value 0–15; bytesToHexUpper reads it, while
	 * bytesToHex produces lowercase through Integer.toHexString.
	 */
	public static final char[] HEX_DIGITS = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

	static public short version = 1;
	/**
	 * Defaults to true, so a failed PowerManager query is treated as already exempt from battery
	 * optimization.
	 */
	static public boolean isBatteryOptimizationIgnored(AxMainActivity activity)
	{
		PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		
		boolean result = true;
		
		try {
			result = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
        }
		catch (Exception e)
		{
		}
		
		return result;
	}
	
	/**
	 * Returns true only when the PowerManager reports non-interactive and every display reports
	 * STATE_OFF; any display in another state counts as on, and an exception leaves the result
	 * false.
	 */
	static public boolean isScreenOff(VpnService vpn)
	{
		PowerManager powerManager = (PowerManager) vpn.getSystemService(vpn.POWER_SERVICE);
		
		boolean isScreenOff = false;
		
		try {
			boolean interactive = powerManager.isInteractive();
			DisplayManager displayManager = (DisplayManager) vpn.getSystemService(vpn.DISPLAY_SERVICE);
			for (Display display : displayManager.getDisplays()) {
				if (display.getState() != Display.STATE_OFF) {
					interactive = true;
					break;
				}
			}
			isScreenOff = false == interactive;
		}
		catch (Exception e)
		{
		}
		
		return isScreenOff;
	}
	
	/**
	 * Returns null when the hide-status-bar setting is on or when building fails. Otherwise it
	 * posts the notification under id 2000, the same id placed in the disconnect broadcast extra,
	 * and returns it; posting again with that id replaces the earlier notification.
	 */
	public static Notification buildStatusNotification(VpnService vpnService, String msg, boolean disconnectable)
	{
		Notification notification = null;
		
		if( false == VpnSettings.isHideStatusbarInfo() )
		{
			try
			{
				Intent disconnectActionIntent = new Intent("com.welvovio.vpn.statusbardisconnect");
				disconnectActionIntent.putExtra("notificationId", 2000);
				PendingIntent disconnectPendingIntent = PendingIntent.getBroadcast(vpnService, 0, disconnectActionIntent, 67108864);
				
				// The disconnect button is hidden when disconnectable is false but keeps its click
				// intent, so its visibility alone decides whether the user can trigger the
				// broadcast.
				RemoteViews customView = new RemoteViews(vpnService.getPackageName(), 2131492902); //create a RemoteViews instance for the notification
				customView.setTextViewText(2131296464, msg);
				customView.setViewVisibility(2131296413, disconnectable? View.VISIBLE: View.GONE);
				customView.setOnClickPendingIntent(2131296413, disconnectPendingIntent); // set the button click event listener in the RemoteViews instance
				
				NotificationManager mNotificationManager = (NotificationManager) vpnService.getSystemService(Context.NOTIFICATION_SERVICE);
				
				String NOTIFICATION_CHANNEL_ID = "10002";
				String channelName = "Northwind Connect Channel";
				// The channel is created on every call with the same id; re-creating an existing
				// channel keeps its user-changed settings rather than duplicating it.
				NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
				chan.setShowBadge(false);
				mNotificationManager.createNotificationChannel(chan);
				
				h mBuilder = new h(vpnService, NOTIFICATION_CHANNEL_ID);
				mBuilder.m = customView;
				mBuilder.h = -2;
				Notification defaults = mBuilder.p;
				defaults.defaults = 0;
				defaults.icon = 2131623936;
				
				mBuilder.e = h.b("Northwind Connect");
				mBuilder.f = h.b(msg);
				mBuilder.g = null;
		
		        mBuilder.c(Notification.FLAG_AUTO_CANCEL);
		        mBuilder.c(Notification.FLAG_ONGOING_EVENT);
		        notification = mBuilder.a();  
		        mNotificationManager.notify(2000, notification);
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		return notification;
	}
    
    /**
     * Any failure of the idle-mode query is reported as not idle.
     */
    public static boolean isDeviceIdle(VpnService vpn)
	{
		PowerManager powerManager = (PowerManager) vpn.getSystemService(vpn.POWER_SERVICE);
		
		boolean result = false;
		
		try {
			result = powerManager.isDeviceIdleMode();
        }
		catch (Exception e)
		{
		}
		
		return result;
	}
    
    /**
     * True only when the active network is metered and background data is restricted for this app;
     * either condition alone yields false.
     */
    public static boolean isDataRestricted(ContextWrapper context)
    {
    	ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	boolean result = false;
    	
    	try {
    		result = connectivityManager.isActiveNetworkMetered() && connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    	}
    	catch(Exception exception)
    	{
    	}
    	
        return result;
    }
	
	/**
	 * Accepts both uppercase and lowercase hex digits, for example 'b' and 'B' both give 11; any
	 * other character throws a RuntimeException rather than returning a sentinel.
	 */
	public static int parseHexDigit(char c) {
        if ((c >= '0') && (c <= '9')) {
            return c - '0';
            
        } else if ((c >= 'A') && (c <= 'F')) {
            return c - 'A' + 10;
            
        } else if ((c >= 'a') && (c <= 'f')) {
            return c - 'a' + 10;
        }
        
        throw new RuntimeException("Invalid hex char '" + c + "'");
    }
	
	/**
	 * Reads two characters per output byte, high nibble first, so "0aFF" gives {0x0A, (byte)0xFF}.
	 * An odd-length string fails on the final charAt(i + 1), and an invalid digit throws through
	 * parseHexDigit.
	 */
	public static byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] b = new byte[length / 2];
        
        for (int i = 0; i < length; i += 2) {
            b[i / 2] = (byte) ((parseHexDigit(hex.charAt(i)) << 4) + parseHexDigit(hex.charAt(i + 1)));
        }
        return b;
    }
	
	public static String bytesToHexUpper(byte[] buffer) 
	{
		int length = buffer.length;
        char[] out = new char[length * 2];
        
        for (int i = 0, j = 0; i < length; i++)
        {
            // The byte is sign-extended to int, but the masks below keep only its low eight bits,
            // so (byte)-1 still becomes "FF".
            int v = buffer[i];
            out[j++] = HEX_DIGITS[(0xF0 & v) >>> 4];
            out[j++] = HEX_DIGITS[0x0F & v];
        }
        
        return new String(out);
    }
	
	/**
	 * Throws IllegalArgumentException for a null source; the put calls advance the positions of
	 * both buffers.
	 */
	public static int transferBuffer(ByteBuffer source, ByteBuffer target) 
	{
		if (source == null) {
			throw new IllegalArgumentException();
		}
		
		final int remaining = source.remaining();
		final int targetis = target.remaining();
		
		if (remaining > targetis) {
			final int count = Math.min(remaining, targetis);
			source.limit(count);
			target.put(source);
			return count;
			
		} else {
			// When the target has room for everything, the whole remaining source is copied and
			// its size returned.
			target.put(source);
			return remaining;
		}
	}
	
	/**
	 * Tries connected Ethernet first, then connected Wi-Fi, then the generic local-address lookup;
	 * an exception from any of them leaves the empty string.
	 */
	public static String getNetworkAddress(Context context)
	{
		String address = "";
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);				
        NetworkInfo ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);        
        
		try {
			if( null != ethernetInfo && ethernetInfo.getState() == NetworkInfo.State.CONNECTED )
			{
				address = NetUtils.getEthernetAddress();
			}
			else if (null != wifiNetworkInfo && NetworkInfo.State.CONNECTED == wifiNetworkInfo.getState() )
			{
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// formatIpAddress expects the Wi-Fi int in its native byte order and renders it as
				// a dotted quad.
				address = Formatter.formatIpAddress(wifiInfo.getIpAddress());
			}
			else
			{
				address = NetUtils.getLocalIpAddress();
			}
		}
		catch(Exception e)
		{
		}
		
		return address;
	}
	
	/**
	 * The JSON fields are strings that hold JSON arrays, read in parallel by index, so orList and
	 * messageList must be at least as long as nameList; a shorter array or a missing field throws
	 * and the method returns null. Entries are matched against application labels, not package
	 * names. Returns a message and redirect object when a requirement is unmet, otherwise null.
	 */
	public static JSONObject checkBlockedApps(Context context, JSONObject json)
	{
		int result = 0;
		String firstInfo = "";
		
		try
		{
			PackageManager packageManager = context.getPackageManager();
			List<ApplicationInfo> packages
			  = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

			String nameList = json.getString("nameList");
			String orList = json.getString("orList");
			String messageList = json.getString("messageList");
			String notify = json.getString("notify");
			String redirect = json.getString("redirect");
			
			JSONArray nameListObj = new JSONArray(nameList);
			JSONArray orListObj = new JSONArray(orList);
			JSONArray messageListObj = new JSONArray(messageList);
			
			for( int i = 0; i < nameListObj.length(); i++ )
			{
				String appName = nameListObj.getString(i);
				String blockMessage = messageListObj.getString(i);
				boolean isOrCondition = orListObj.getString(i).equals("1")? true: false;
				
				// Patterns that split into more than two pieces around '*', such as "a*b*c", are
				// skipped entirely.
				String[] ret = appName.split("\\*");
				if (ret != null && ret.length > 2) 
					continue;
				
				boolean isInstalled = false;
				for( ApplicationInfo packageInfo: packages )
				{
					String packageName = packageManager.getApplicationLabel(packageInfo).toString(); 
					
					// A lone "*" matches as soon as any application is installed; with an empty
					// package list it never matches.
					if( appName.equals("*") )
						isInstalled = true;
					else if (appName.contains("*")) isInstalled = matchWildcard(appName, packageName);
					else if( packageName.equals(appName) )
						isInstalled = true;
					
					if( isInstalled )
						break;
				}
				
				// The default text formats a resource string with the pattern; with notify "1" a
				// non-empty per-entry message overrides it, and with any other value the message
				// is empty.
				String message = String.format(context.getString(2131820669), appName);

				if( notify.equals("1") )
				{
					message = blockMessage.length() != 0? blockMessage : message;
				}
				else
					message = "";

				// Or-flagged entries never return early. result becomes 1 once any of them is
				// installed and never leaves 1 afterwards, so it ends at 1 if any or-entry is
				// installed, at -1 if all are missing, and at 0 if there are none. firstInfo keeps
				// the message of the first missing or-entry.
				if( isOrCondition || isInstalled){
					if (isOrCondition){
						if (result <= 0 && isInstalled){
							result = 1;
						}
						else if (result <= 0 && !isInstalled) {
							result = -1;
							if (firstInfo.length() == 0)
								firstInfo = message;
						}
					}
					continue;
				}

				// A non-or entry that is not installed returns at once, so earlier entries take
				// precedence over the or-group outcome.
				JSONObject blockInfo = new JSONObject();
				blockInfo.put("message", message);
				blockInfo.put("redirect", redirect);
				
				return blockInfo;
			}

			if (result < 0) {
				JSONObject blockInfo = new JSONObject();
				blockInfo.put("message", firstInfo);
				blockInfo.put("redirect", redirect);
				return blockInfo;
			}

			return null;
		}
		catch( Exception e ){}
		
		return null;
	}

	/**
	 * Case-insensitive match. A leading '*' means a suffix that the input must be strictly longer
	 * than, so "*app" matches "myapp" but not "app", and a lone "*" matches nothing. Otherwise the
	 * text before '*' must be a prefix and any text after it a suffix. Any exception yields false.
	 */
	static public boolean matchWildcard(String wildcard, String input)
	{
		boolean result = false;

		if (wildcard.length() == 0)
			return result;

		if (input == null || input.length() == 0)
			return result;

		wildcard = wildcard.toLowerCase();
		input = input.toLowerCase();

		try
		{
			if( wildcard.startsWith("*") )
			{
				String startPart = wildcard.substring(1, wildcard.length());
				if( null != startPart && startPart.length() > 0 )
				{
					if( input.length() > startPart.length() && input.substring(input.length() - startPart.length()).equals(startPart) )
						result = true;
				}
			}
			else
			{
				// Without a leading '*', "abc*" and plain "abc" both split to one piece and act as
				// prefix tests; "net*app" checks "networkapp" for both the prefix "net" and the
				// suffix "app" and returns true.
				String[] ret = wildcard.split("\\*");
				if (ret != null && ret.length > 0 && ret.length <= 2)
				{
					result = true;
					String startPart = ret[0];
					if( null != startPart && startPart.length() > 0 )
					{
						if( false == input.startsWith(ret[0]) )
							result = false;
					}
					if (result && ret.length == 2) {
						String endPart = ret[1];
						if (null != endPart && endPart.length() > 0) {
							if (!input.endsWith(ret[1]))
								result = false;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}
	
	/**
	 * With a package name, returns that app's label converted by convertToLatin1 plus its version.
	 * If that lookup throws, or when no name is given, it returns the versions of a fixed list of
	 * browser packages, leaving out any that are not installed.
	 */
	public static String getBrowserInfo(Context context, String inputPackageName)
	{
		String packageName;
		String info = "";
		boolean isOnlyDefaultBrowser = false;

		if( inputPackageName != null && inputPackageName.length() > 0 )
		{
			packageName = inputPackageName;
			isOnlyDefaultBrowser = true;
		}		
		else
		{
			packageName = "";
			info = appendAppVersion(context, "Chrome", "com.android.chrome", "");
			info = appendAppVersion(context, "Microsoft Edge", "", info);
			info = appendAppVersion(context, "Opera", "com.opera.browser", info);
			info = appendAppVersion(context, "Opera mini", "com.opera.mini.native", info);
			info = appendAppVersion(context, "Firefox", "org.mozilla.firefox", info);
			info = appendAppVersion(context, "Samsung Internet Browser", "com.sec.android.app.sbrowser", info);
		}
		
		if( isOnlyDefaultBrowser )
		{
			try {
				PackageManager packageManager = context.getPackageManager();
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				info = packageManager.getApplicationLabel(applicationInfo).toString();
				info = convertToLatin1(info);
				info = appendAppVersion(context, info, packageName, ""); 				
			} catch (Exception e) {
				info = appendAppVersion(context, "Chrome", "com.android.chrome", "");
				info = appendAppVersion(context, "Microsoft Edge", "", info);
				info = appendAppVersion(context, "Opera", "com.opera.browser", info);
				info = appendAppVersion(context, "Opera mini", "com.opera.mini.native", info);
				info = appendAppVersion(context, "Firefox", "org.mozilla.firefox", info);
				info = appendAppVersion(context, "Samsung Internet Browser", "com.sec.android.app.sbrowser", info);
				return info;			
			}
		}
				
		return info;
	}
	
    /**
     * Adds "Name(version)" to info, separated by ", " when info is non-empty, so two found
     * packages give "A(1.0), B(2.3)"; a package that is not installed returns info unchanged.
     */
    public static String appendAppVersion(Context context, String appName, String packageName, String info)
    {
    	try
    	{
    		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
    		if( info.length() == 0)
    			return appName + "(" + packageInfo.versionName + ")";
    		
    		if( info.length() > 0 )
    			return info + ", " + appName + "(" + packageInfo.versionName + ")";
    	}
    	catch(PackageManager.NameNotFoundException e)
    	{
    	}
    	
    	return info;
    }
    
    public static String convertToLatin1(String sourceString)
    {
    	try
    	{
    		// Encodes with the platform default charset, UTF-8 on Android, then reads each byte as
    		// one ISO-8859-1 character, so a two-byte UTF-8 character becomes two Latin-1
    		// characters.
    		byte[] bytes = sourceString.getBytes();
    		
    		return new String(bytes, "ISO-8859-1");
    	}
    	catch (Exception e) {}
    	
    	return sourceString;
    }
    
	/**
	 * The key is taken from the first non-empty of deviceId, ethernetMac and androidId. When the
	 * native hash yields more than 24 hex characters they are grouped 8-4-4-4-rest, so 16 bytes
	 * give the usual 36-character form; otherwise the raw key is returned.
	 */
	public static String getDeviceUuid()
	{
		String deviceKey = "";
		
		if(null != VpnSettings.deviceId && VpnSettings.deviceId.length() > 0 )
			deviceKey = VpnSettings.deviceId;
		else if(null != VpnSettings.ethernetMac && VpnSettings.ethernetMac.length() > 0 )
			deviceKey = VpnSettings.ethernetMac;
		else if(null != VpnSettings.androidId && VpnSettings.androidId.length() > 0 )
			deviceKey = VpnSettings.androidId;
		
		try
		{
			String uuid = bytesToHex(NativeCipher.getUUIDv5(deviceKey.getBytes())); 
			if( null != uuid && uuid.length() > 24 )
				return uuid.substring(0, 8)  + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20, uuid.length()) ;
		}
		catch(Exception e)
		{
		}
			
		return deviceKey;
	}
	
	/**
	 * Reads the first four bytes big-endian with the top bit of value[0] cleared, so the result
	 * stays in 0 to 2^31-1; {0x80, 0, 1, 2} gives 258. Arrays shorter than four bytes throw.
	 */
	public static Long bytesToLong(byte[] value)
	{
		return (long)((char) (value[3] & (0xff)) + (char) (value[2] & (0xff)) * 256 + (char) (value[1] & (0xff)) * 256 * 256 + (char) (value[0] & (0x7f)) * 256 * 256 * 256 );
	}
	
	/**
	 * Needs a settings MAC string of at least 12 hex characters without separators. The colons are
	 * inserted only so the tokenizer can split the six pairs again, and only the first six of the
	 * 16 returned bytes are set, the rest staying zero.
	 */
	public static byte[] getMacAddress()
	{
		byte[] macBytes;
		String mac = VpnSettings.getMacAddress();
		macBytes = new byte[16];
		String r = mac.substring(0, 2) + ":" + VpnSettings.getMacAddress().substring(2, 4) + ":" +VpnSettings.getMacAddress().substring(4, 6) + ":" +
				   VpnSettings.getMacAddress().substring(6, 8) + ":" + VpnSettings.getMacAddress().substring(8, 10)+ ":" + VpnSettings.getMacAddress().substring(10, 12);

		StringTokenizer st = new StringTokenizer(r, ":");
		Integer hex =  new Integer(0);
		for (int i = 0; i < 6; i++) {
			hex = Integer.parseInt(st.nextToken(), 16);
			macBytes[i] = hex.byteValue();
		}
		
		return macBytes;
	}
	
	// First byte is a fixed 1, followed by the six MAC bytes
	public static byte[] getDeviceIdBytes()
	{
		String mac = VpnSettings.getMacAddress();		
		mac = mac.substring(0, 12);
		
		int len = mac.length();
	    
		// With the 12-character prefix this is always 7 bytes; "A1B2C3D4E5F6" gives {1, 0xA1,
		// 0xB2, 0xC3, 0xD4, 0xE5, 0xF6}.
		byte[] data = new byte[len / 2 + 1];

	    data[0] = 1;
	    
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2 + 1] = (byte) ((parseHexDigit(mac.charAt(i)) << 4)
	                             + parseHexDigit(mac.charAt(i+1)));
	    }

	    return data;
	}
	
	/**
	 * Lowercase hex, returning null rather than "" for null or empty input.
	 */
	public static String bytesToHex(byte[] in) {
		if( null == in || in.length == 0 )
			return null;
		
	    final StringBuffer builder = new StringBuffer(in.length * 2);
	    for(int i=0; i < in.length; i++) {
	    	String hexString=Integer.toHexString(0xFF & in[i]);
	    	// Prefixing "0" and keeping the last two characters pads single digits, so 0x0a gives
	    	// "0a" and 0xff gives "ff".
	    	hexString = "0" + hexString;

	        builder.append(hexString.substring(hexString.length() - 2));
	    }
	    
	    return builder.toString();
	}
	
	/**
	 * Later matches overwrite earlier ones, so the last assignment in the content wins, and null
	 * means none was found. The greedy group stops at the last quote-semicolon pair on the same
	 * line, because '.' does not cross newlines.
	 */
	public static String getResetPassUrl(String content)
	{
		String resetPassUrl = null;
		
		Pattern pattern = Pattern.compile("var resetPassUrl = \"(.+)\";");
		Matcher matcher = pattern.matcher(content);

		while (matcher.find()) {
			resetPassUrl = matcher.group(1);
		}
		
		return resetPassUrl;
	}
	
	/**
	 * The regex must define at least one capturing group; the last match's group 1 wins, and "" is
	 * returned when nothing matches.
	 */
	public static String extractLastMatch(String content, String regex)
	{
		String result = "";
		
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);

		while(matcher.find()) {
			result = matcher.group(1);
		}
		result = result.replace("", "\n");
		result = result.replace("", "\n");
		
		return result;
	}
	
	/**
	 * Leaves the message unchanged when the customPassword preference is empty; VpnSettings.prefs
	 * must be initialised first.
	 */
	public static String applyCustomPassword(String message)
	{
		if( VpnSettings.prefs.getString("customPassword", "").length() > 0 )
			message = message.replace("", VpnSettings.prefs.getString("customPassword", ""));
		
		return message;
	}
	
	/**
	 * Leaves the message unchanged when the customUserId preference is empty; VpnSettings.prefs
	 * must be initialised first.
	 */
	public static String applyCustomUserId(String message)
	{
		if( VpnSettings.prefs.getString("customUserId", "").length() > 0 )
			message = message.replace("", VpnSettings.prefs.getString("customUserId", ""));
		
		return message;
	}
	
	/**
	 * Compares only the current hour and minute with the "HH:MM" end preference, with no start
	 * bound and no day wrap: for end 18:30, 18:31 is outside but 18:30 is not. Non-numeric parts
	 * throw NumberFormatException to the caller.
	 */
	public static boolean isOutsideAllowedTime()
	{
		String endTime = VpnSettings.prefs.getString("allowTimeEnd", "");
		if(0 < endTime.length())
		{
			Calendar calendar = Calendar.getInstance();
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			SimpleDateFormat timeFormat = new SimpleDateFormat("", Locale.getDefault());
			String format = timeFormat.format(new Date());
			String[] startTimes = format.split(":");
			String[] endTimes = endTime.split(":");
			
			if(null != startTimes && startTimes.length == 2 && null != endTimes && endTimes.length == 2)
			{
				int currentHour = Integer.valueOf(startTimes[0]);
				int currentMinute = Integer.valueOf(startTimes[1]);
				int endHour = Integer.valueOf(endTimes[0]);
				int endMinute = Integer.valueOf(endTimes[1]);
				
				if(currentHour > endHour || (currentHour == endHour && currentMinute > endMinute))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	// CRC32 of the input as 4 bytes in little-endian order
	public static byte[] crc32Bytes(byte[] bytes)
	{
		CRC32 crc32 = new CRC32();
		crc32.update(bytes, 0, bytes.length);
		// getValue holds the unsigned 32-bit checksum in the low half of a long.
		long value = crc32.getValue();
		
		ByteBuffer longBuffer = ByteBuffer.allocate(8);
		// putLong writes big-endian, so bytes 4 to 7 are the checksum's most-significant byte
		// first; the loop then reverses them, turning 0x12345678 into {0x78, 0x56, 0x34, 0x12}.
		longBuffer.putLong(value);
		
		byte[] uintBuffer = new byte[4];
		longBuffer.position(4);
		longBuffer.get(uintBuffer, 0, 4);
		
		for (int low = 0, high = uintBuffer.length - 1; high > low; low++, high--)
        {
            byte swap = uintBuffer[high];
            uintBuffer[high] = uintBuffer[low];
            uintBuffer[low] = swap;
        }
		
		return uintBuffer;
	}
	
	/**
	 * Treats duration as seconds split into whole minutes and leftover seconds, so 125 gives 2 and
	 * 5, and zero parts are left out. The text fills the resource format; zero or negative
	 * durations use a separate resource.
	 */
	static public String formatDuration(Context context, int duration)
	{
		String timerMsg = "";
		
		if( duration > 0 )
		{
			timerMsg = context.getString(2131820687);
			int second = duration % 60;
			int minute = duration / 60;
			
			String language = context.getResources().getConfiguration().locale.getDisplayLanguage();
			String timerString = "";
			if( language.equals("") || language.toLowerCase().equals("korean") )
			{
				timerString += minute > 0? minute + "": "";
				timerString += second > 0? (minute > 0? "": "") + second + "": "";
			}
			else
			{
				timerString += minute > 0? minute + "min": "";
				timerString += second > 0? (minute > 0? "": "") + second + "sec": "";
			}
			
			timerMsg = String.format(timerMsg, timerString);
		}
		else
			timerMsg = context.getString(2131820688);
		
		return timerMsg;
	}
	
	/**
	 * When both quota values are positive: a quota still unused with no remaining time formats the
	 * remaining quota with a resource chosen by code; otherwise the remaining time is formatted.
	 * Without quota, a non-zero time is formatted, or else a generic text plus baseMessage for
	 * code 1001 or the code itself. An empty message uses baseMessage or a default.
	 */
	static public String buildQuotaMessage(Context context, String message, int usedQuota, int quota, int remainingTime, String baseMessage)
	{
		String userMsg;
		if( message.length() > 0 )
		{
			int code = CipherSpec.parseCode(message);
			userMsg = context.getString(2131820780);
			// The braceless nesting is deliberate: the first else belongs to the inner test and
			// the second else to this quota test.
			if( usedQuota > 0 && quota > 0 )
				if( usedQuota < quota && remainingTime == 0 )
				{
					// For usedQuota 3, quota 10 and code 1002 this yields 7, formatted with the
					// 1002 resource; unlisted codes keep the format set just above.
					int remainingQuota = (quota - usedQuota);
					userMsg = String.format(context.getString(2131820686), remainingQuota);
					
					switch (code) {
					case 1001:
						userMsg = String.format(context.getString(2131820686), remainingQuota);
						break;
					case 1002:
						userMsg = String.format(context.getString(2131820681), remainingQuota);
						break;
					case 1003:
						userMsg = String.format(context.getString(2131820680), remainingQuota);
						break;
					case 1004:
						userMsg = String.format(context.getString(2131820685), remainingQuota);
						break;
					case 1005:
						userMsg = String.format(context.getString(2131820683), remainingQuota);
						break;
					case 1006:
						userMsg = String.format(context.getString(2131820679), remainingQuota);
						break;
					case 1007:
						userMsg = String.format(context.getString(2131820684), remainingQuota);
						break;
					case 1008:
						userMsg = String.format(context.getString(2131820682), remainingQuota);
						break;
					case 1009:
						userMsg = String.format(context.getString(2131820678), remainingQuota);
						break;
					default:
						break;
					}
				}
				else
				{
					// Reached also when the quota is exhausted with remainingTime 0, where
					// formatDuration returns its no-duration text.
					userMsg = AppUtil.formatDuration(context, remainingTime);
				}
			else 
				if( remainingTime != 0 )
				{
					userMsg = AppUtil.formatDuration(context, remainingTime);
				}
				else
		    	{
		    		userMsg = (code == 1001 && baseMessage != null && baseMessage.length() > 0)? context.getString(2131820582) + " (" + baseMessage + ")" : context.getString(2131820582) + " (" + code + ")" ;
		    	}
		}
		else
		{
			userMsg = (baseMessage != null && baseMessage.length() > 0)? context.getString(2131820582) + " (" + baseMessage + ")" : context.getString(2131820780);
		}
		
		// Every branch passes through the custom-password substitution before returning.
		userMsg = AppUtil.applyCustomPassword(userMsg);
		
		return userMsg;
	}
}
