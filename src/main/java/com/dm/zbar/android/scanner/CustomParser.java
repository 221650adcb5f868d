/*
 * Classifies a scanned code's text by its prefix and then breaks it into the pieces that the
 * action screens use. detectType must run first, because it stores the raw text in data and the
 * type code in type, and getReady reads both. For the chosen type, getReady fills data_in with
 * display text, sets actionsArr to the action keys to offer, and fills fields such as action1 to
 * action3, tel, email, name and contact. For the keyed formats, QRparser splits key/value text.
 * All of this state is held in static fields, so each scan overwrites the previous one.
 */
package com.dm.zbar.android.scanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("DefaultLocale") public class CustomParser extends Activity
{
	// Global variables

	// Raw parsed (unchanged) data
	public static String data;
	// Processed data with non-QR format
	public static String data_in;
	// Trimmed raw data
	public static String data_raw = "";

	// Phone number 1 for dialing and SMS messages
	public static String tel = "";
	/**
	 * Holds the first action argument, depending on the type: the URL, the SMS number, the email
	 * address, the latitude or the Wi-Fi SSID.
	 */
	public static String action1 = ""; 
	/**
	 * Holds the second action argument: the shopping search URL, the SMS text, the email body or
	 * subject, the longitude or the Wi-Fi password.
	 */
	public static String action2 = ""; 
	public static String action3 = ""; 
	public static String action4 = ""; 
	/**
	 * Holds a mailto: URI, either the scanned one unchanged or one built from a MATMSG code.
	 */
	public static String actionemail= ""; 
	public static String geo = "";
	public static String actionweb = "";
	public static String name = "";
	
	// Type of QR content
	public static int type;

	public static String email = "";
	/**
	 * Maps each title to its value from the last vCard, MECARD or Wi-Fi parse.
	 */
	public static Map<String, String> contact;

	public static String settings = "1:1:1:0:1:1:1:1:1:0:1:0:1:0:1";

	/**
	 * Holds the titles given to QRparser, whose order also sets the order of the display lines.
	 */
	private static String[] titlesArr;

	public static String[] actionsArr = {"google_search","share","text_copy","raw"};
	/**
	 * Each entry ends at the query parameter's '='.
	 */
	public static String[] searchEngines = {
		"http://www.google.com/search?q=",
		"http://www.bing.com/search?q=",
		"http://search.yahoo.com/search?p=",
		"http://yandex.ru/yandsearch?text=",
		"http://www.baidu.com/s?wd=",
	};
	
	// Detect te type of input QR Code
	public static int detectType(String p)
	{
		type = 0;

		data = p;

		String tmp = p.toLowerCase().trim();

		Log.e("QR DATA:", " " + tmp);

		if(tmp.startsWith("http://") || tmp.startsWith("https://") || tmp.startsWith("www.")){type = 2;}
		else if(tmp.startsWith("tel:")){type = 3;}
		else if(tmp.startsWith("smsto:")){type = 4;}
		else if(tmp.startsWith("mailto:")){type = 5;}
		else if(tmp.startsWith("matmsg:")){type = 6;}
		else if(tmp.startsWith("geo:")){type = 7;}
		else if(tmp.startsWith("begin:vcard")){type = 8;}
		else if(tmp.startsWith("begin:mecard") || tmp.startsWith("mecard:")){type = 9;}
		else if(tmp.startsWith("wifi:")){type = 10;}
		else type = 1;
		
		return type;
	}
	
	// Prepare raw Data for opening in apps
	public void getReady(Context context)
	{
		// makeNice returns its argument as is, so data_in starts as the trimmed raw text.
		data_in = makeNice(data.trim());

		data_raw = data.trim();

		switch (type)
		{
			case 1:
				if(data_in.matches("-?\\d+(\\.\\d+)?")) 
				{
					actionsArr = new String[] {"google_search","product_search","share","text_copy","raw"};
				}
				else
				{
					actionsArr = new String[] {"google_search","product_search","share","text_copy","raw"};
				}
				// Appends the text unchanged to a product search query.
				action2  = "http://www.google.com/m/products?q=" + data_in + "&tbm=shop";
				
				break;

			case 2:
				actionsArr = new String[] {"link_open","share","text_copy","raw"};

				data_in = data_in.replaceAll("(?i)HTTP://", "http://");
				data_in = data_in.replaceAll("(?i)HTTPS://", "https://");
				data_in = data_in.replaceAll("(?i)WWW\\.", "www\\.");

				if(data_in.startsWith("www.")){data_in = "http://"+data_in;}

				action1 = data_in;

				break;

			case 3:
				actionsArr = new String[] {"call_make","contact_add","google_search","share","text_copy","raw"};
				data_in = data_in.replaceAll("(?i)tel:", "");
				tel = data_in;

				break;

			case 4:
				actionsArr = new String[] {"sms_send","call_make","share","text_copy","raw"};

				data_in = data_in.replaceAll("(?i)smsto:", "");

				if(data_in.contains(":")){
					// The -1 limit keeps trailing empty parts. "SMSTO:123:hi" gives action1 "123",
					// action2 "hi" and display text "123\nhi".
					String[] smsData = data_in.split(":", -1);
					action1 = smsData[0];
					action2 = smsData[1];
					data_in = data_in.replace(":", "\n");
				}else{
					action1 = data_in;
				}

				break;

			case 5:
				actionsArr = new String[] {"email_send","google_search","share","text_copy","raw"};

				// actionemail keeps the full mailto: text before the prefix is removed.
				actionemail = data_in;
				data_in = data_in.replaceAll("(?i)mailto:", "");

				String[] emailData={data_in};

				if(data_in.contains("body="))
				{
					emailData = data_in.split("body=");
				} 
				else if(data_in.contains("BODY="))
				{
						emailData = data_in.split("BODY=");
				}

				if(emailData.length>1)
				{ 
					if(emailData[0].length()>1)
					{
						action1 = emailData[0].substring(0,emailData[0].length()-1);
					}
					
					action2 = emailData[1];
					data_in = action1 +"\n"+ action2;
				}

				break;

			case 6:
				actionsArr = new String[] {"email_send","google_search","share","text_copy","raw"};

				titlesArr = new String[] {"TO:", "SUB:", "BODY:"};
				actionemail = "mailto:";

				data_in = data_in.replaceAll("(?i)matmsg:", "");
				action1 = action2 = action3 = "";
				// Separates MATMSG fields with ';'. Missing fields stay empty, so "TO:x;;" yields
				// "mailto:x?subject=&body=".
				Map<String, String> emailDataMap = QRparser(titlesArr, data_in,';'); 

				data_in = "";

				if(emailDataMap.containsKey("TO:"))
				{
					action1 = emailDataMap.get("TO:");
					data_in += action1 + "\n";
				}

				actionemail = actionemail + action1;

				if(emailDataMap.containsKey("SUB:"))
				{
					action2 = emailDataMap.get("SUB:");
					data_in += action2 + "\n";
				}
				
				actionemail = actionemail + "?subject=" + action2;

				if(emailDataMap.containsKey("BODY:"))
				{
					action3 = emailDataMap.get("BODY:");
					data_in += action3 + "\n";
				}
				
				actionemail = actionemail + "&body=" + action3;

				data_in = data_in.trim();

				break;

			case 7:
				actionsArr = new String[] {"geo_find","google_search","share","text_copy","raw"};

				data_in = data_in.replaceAll("(?i)geo:", "");

				geo = data_in.trim();

				if(data_in.contains(",")){
					// "52.1,4.3" gives action1 "52.1", action2 "4.3" and the display "Lat:
					// 52.1\nLon: 4.3".
					String[] geoData = data_in.split(",");
					data_in = "Lat: " + geoData[0] + "\n";
					data_in += "Lon: " + geoData[1];
					action1 = geoData[0];
					action2 = geoData[1];
				}else{
					action1 = data_in;
				}

				break;

			case 8:
				actionsArr = new String[] {"contact_add","call_make","share","text_copy","raw"};

				titlesArr = new String[]{"N:","FN:","TITLE:","ORG:","TEL:","CELL:","TEL;HOME:","FAX:","EMAIL:","INTERNET:","ADR:","ADR;WORK:","ADR;HOME:","URL:"};

				data_in = data_in.replaceAll("(?i);charset=utf-8", "");
				data_in = data_in.replaceAll("(?i)BEGIN:VCARD", "");
				data_in = data_in.replaceAll("(?i)version:", "");

				// vCard fields are line-separated, so '\n' is the separator. A trailing '\r' is
				// removed by QRparser.
				contact = QRparser(titlesArr, data_in,'\n');
				data_in = "";

				int i = 0;

				for (String s : titlesArr)
				{
					// At index 0, the longer of N: and FN: is shown, and only when N: is present.
					// Index 1 (FN:) is skipped because index 0 already covers the name.
					if(i==0)
					{
						String bName = "";

						if(contact.containsKey("N:") && contact.containsKey("FN:"))
						{
							bName = (contact.get("N:").length()>contact.get("FN:").length()) ? contact.get("N:") : contact.get("FN:");
						}else{
							bName = (contact.containsKey("FN:")) ? contact.get("FN:") : contact.get("N:");
						}

						if(contact.containsKey(s))
						{
							data_in += bName.replace(";"," ").replace(",", " ").trim() + "\n";
						}
						
					} else if(i>1) {
						
						if(contact.containsKey(s))
						{
							data_in += contact.get(s).replace(";", " ").replace(",", " ");
							data_in = data_in.trim() + "\n";
						}
						
					}
					
					i++;
				}

				data_in = data_in.trim();
				
				name = (contact.containsKey("FN:")) ? contact.get("FN:")+"\n" : (contact.containsKey("N:")) ? contact.get("N:").replace(";", " ")+"\n" : "" ;
				tel = (contact.containsKey("TEL:")) ? contact.get("TEL:")+"\n" : "";
				tel = (contact.containsKey("TEL;HOME:")) ? contact.get("TEL;HOME:")+"\n" : tel;
				// Among the phone keys, CELL: wins over TEL;HOME:, which wins over TEL:.
				tel = (contact.containsKey("CELL:")) ? contact.get("CELL:")+"\n" : tel;
				email = (contact.containsKey("EMAIL:")) ? contact.get("EMAIL:")+"\n" : "";
				
				break;

			case 9:
				actionsArr = new String[] {"contact_add","call_make","share","text_copy","raw"};

				titlesArr = new String[]{"N:","TEL:","ADR:","EMAIL:"};

				data_in = data_in.replaceAll("(?i);charset=utf-8", "");
				data_in = data_in.replaceAll("(?i)BEGIN:MECARD", "");
				data_in = data_in.replaceAll("(?i)version:", "");

				// MECARD fields are separated by ';', as in "N:Doe,John;TEL:123;;".
				contact = QRparser(titlesArr, data_in,';');
				data_in = "";

				for (String s : titlesArr)
				{
					if(contact.containsKey(s))
					{
						data_in += contact.get(s).trim() + "\n";
					}
				}

				data_in = data_in.replace(";", " ").replace(",", " ").trim();

				name = (contact.containsKey("N:")) ? contact.get("N:")+"\n" : "";
				tel = (contact.containsKey("TEL:")) ? contact.get("TEL:")+"\n" : "";
				email = (contact.containsKey("EMAIL:")) ? contact.get("EMAIL:")+"\n" : "";

				break;
			
			case 10:
				actionsArr = new String[] {"wifi_settings","wifi1_copy","wifi2_copy","share","raw"};

				titlesArr = new String[]{"T:","S:","P:"};

				data_in = data_in.replaceAll("(?i)wifi:", "");

				// Wi-Fi codes look like "T:WPA;S:home;P:secret;;". Here that gives action1
				// "home\n", action2 "secret\n" and action3 "WPA\n".
				contact = QRparser(titlesArr, data_in,';');
				data_in = "";

				for (String s : titlesArr) 
				{
					if(contact.containsKey(s)){
						data_in += contact.get(s).trim() + "\n";
					}
				}
				
				data_in = data_in.replace(";", " ").replace(",", " ").trim();
				
				if(contact.containsKey("S:")){action1 = contact.get("S:")+"\n";}
				if(contact.containsKey("P:")){action2 = contact.get("P:")+"\n";}
				if(contact.containsKey("T:")){action3 = contact.get("T:")+"\n";}
				
				break;
		}
		
	
	}
	
	// Reads the value after each title from data_in up to the next separator
	// (';' not escaped by a backslash, or a line break with optional '\r')
	public static Map<String, String> QRparser(String[] Pars, String Data, char separ)
	{
		// Searches the static data_in rather than Data, so callers assign data_in before the call.
		// Titles that are not found, or that have no closing separator, are left out of the map.
		Map<String, String> ParsedData = new HashMap<String, String>();
		
		for (String s : Pars)
		{
			int parInt = data_in.indexOf(s);

			if(parInt!=-1)
			{
				for(int i=parInt;i<data_in.length();i++)
				{
					if(i>0 && data_in.charAt(i) == separ)
					{
						// Compares with the codes for ';' and '\'. For "P:a\;b;", the escaped ';'
						// is skipped, so the value is "a\;b".
						if((data_in.charAt(i-1) != 92 && separ == 59) || (data_in.charAt(i-1) != '\r' && separ == '\n'))
						{
							ParsedData.put(s, data_in.substring(parInt+s.length(), i));
							break;
						}
						// With a "\r\n" ending, "TEL:123\r\n" yields "123" without the '\r'.
						if(i>1 && separ == '\n' && data_in.charAt(i-1) == '\r'){
							ParsedData.put(s, data_in.substring(parInt+s.length(), i-1));
							break;
						}
					}
				}
			}
		}
		
		return ParsedData;
	}
	
	public static String makeNice(String Data)
	{
		// Returns its input unchanged.
		return Data;
	}
}
