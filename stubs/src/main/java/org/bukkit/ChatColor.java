// A stand-in of the Bukkit API.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * Bukkit's ChatColor is an enum of colour constants; this stub lacks them and only translates
 * codes.
 */
public final class ChatColor
{
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate)
	{
		return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-or])", Pattern.CASE_INSENSITIVE).matcher(textToTranslate).replaceAll(code -> "\u00a7" + code.group(1).toLowerCase());
	}
}
