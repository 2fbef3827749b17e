/*
 * Reads the tax_names XML resource into a lookup table at construction and maps tax names through
 * it. A name with no entry is returned unchanged. A parse error stops loading but keeps the
 * entries already read.
 */
package com.zenderio.mobile.android.tioclient.utilities;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.zenderio.mobile.android.tioclient.library.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class TaxRenamer {
	private XmlResourceParser taxNames;
	private HashMap<String,String> translations;
	
	public TaxRenamer(Context ctx){
		taxNames = ctx.getResources().getXml(R.xml.tax_names);
		parseData(taxNames);
		taxNames.close();
	}
	
	private void parseData(XmlResourceParser xml){
    	translations = new HashMap<String,String>();
    	try{
	    	taxNames.next();

			while (taxNames.getEventType() != XmlPullParser.END_DOCUMENT) {   
				if(taxNames.getEventType() == XmlPullParser.START_TAG  ){  	
					if(taxNames.getName().equals("name") ){
						// On each name tag, the first attribute (trimmed) is the key and the
						// second is the value. A later duplicate key overwrites the earlier one.
						translations.put(taxNames.getAttributeValue(0).trim(), taxNames.getAttributeValue(1).trim());
						Log.i("Added a key",taxNames.getAttributeValue(0).trim() + " " + taxNames.getAttributeValue(1).trim());
					}
				}
				taxNames.next();
			}
		}catch(Exception e){

		}
    }
	
	public String parse(String taxName){
		// The lookup trims the input, but an unmatched name comes back untrimmed.
		if (translations.containsKey(taxName.trim())){
			return translations.get(taxName.trim());
		}else{
			return taxName;
		}
	}
	
}
